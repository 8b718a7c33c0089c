/*
 * Declares an empty abstract class that has no members.
 */
package cn.taldabex.music.ui.old.service;

public abstract class ScreenCloseMusicPlay$$ExternalSyntheticApiModelOutline0 {
}
