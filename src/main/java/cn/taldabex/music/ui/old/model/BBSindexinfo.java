/*
 * Declares an empty class with no fields or methods, so instances carry no data.
 */
package cn.taldabex.music.ui.old.model;

public class BBSindexinfo {
}
