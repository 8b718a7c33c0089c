/*
 * Declares an empty abstract class in the utils package with no members.
 */
package cn.taldabex.music.utils;

public abstract class FileUtils$$ExternalSyntheticApiModelOutline0 {
}
