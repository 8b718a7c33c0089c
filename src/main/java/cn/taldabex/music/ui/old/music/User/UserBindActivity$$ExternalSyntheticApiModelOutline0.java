/*
 * Declares an empty abstract class with no fields or methods.
 */
package cn.taldabex.music.ui.old.music.User;

public abstract class UserBindActivity$$ExternalSyntheticApiModelOutline0 {
}
