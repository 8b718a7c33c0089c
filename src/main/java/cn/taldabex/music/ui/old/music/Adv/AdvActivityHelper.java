/*
 * Declares an empty abstract class in this package with no members or behavior.
 */
package cn.taldabex.music.ui.old.music.Adv;

public abstract class AdvActivityHelper {
}
