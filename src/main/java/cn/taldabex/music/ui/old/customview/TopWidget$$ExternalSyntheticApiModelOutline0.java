/*
 * Declares an empty abstract class that holds no fields or methods.
 */
package cn.taldabex.music.ui.old.customview;

public abstract class TopWidget$$ExternalSyntheticApiModelOutline0 {}
