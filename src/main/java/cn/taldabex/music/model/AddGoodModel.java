/*
 * Empty model class with no fields or methods of its own.
 */
package cn.taldabex.music.model;

public class AddGoodModel {
}
