/*
 * Plain data holder for one forum topic, with a getter and setter per field and no logic of its
 * own. Getters return each field exactly as stored, so any field never set comes back as null, or
 * as 0 for the int field. Counts are stored as strings, the images as a list of strings, and
 * f_is_goods as the only primitive field.
 */
package cn.taldabex.music.model;

import java.util.List;

public class BBSNewTopicModel {

    private String f_id;
    private String f_title;
    private String f_content;
    private String f_avatar;
    private String f_uname;
    private String f_user_id;
    private String f_timefield;
    /**
     * Views, reviews and likes are strings, so a caller has to parse them before comparing or
     * adding them.
     */
    private String f_views;
    private String f_reviews;
    private String f_likes;
    /**
     * The setter stores the list reference it is given and the getter returns that same reference,
     * so a caller that changes the list changes this model.
     */
    private List<String> f_images;
    /**
     * Being an int, this defaults to 0 when never set, whereas every String field here defaults to
     * null.
     */
    private int f_is_goods;

    public String getF_content() {
        return f_content;
    }

    public void setF_content(String f_content) {
        this.f_content = f_content;
    }

    public String getF_avatar() {
        return f_avatar;
    }

    public void setF_avatar(String f_avatar) {
        this.f_avatar = f_avatar;
    }

    public String getF_timefield() {
        return f_timefield;
    }

    public void setF_timefield(String f_timefield) {
        this.f_timefield = f_timefield;
    }

    public String getF_title() {
        return f_title;
    }

    public void setF_title(String f_title) {
        this.f_title = f_title;
    }

    public String getF_uname() {
        return f_uname;
    }

    public void setF_uname(String f_uname) {
        this.f_uname = f_uname;
    }

    public String getF_views() {
        return f_views;
    }

    public void setF_views(String f_views) {
        this.f_views = f_views;
    }

    public String getF_reviews() {
        return f_reviews;
    }

    public void setF_reviews(String f_reviews) {
        this.f_reviews = f_reviews;
    }

    public String getF_likes() {
        return f_likes;
    }

    public void setF_likes(String f_likes) {
        this.f_likes = f_likes;
    }

    public List<String> getF_images() {
        return f_images;
    }

    public void setF_images(List<String> f_images) {
        this.f_images = f_images;
    }

    public String getF_id() {
        return f_id;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public String getF_user_id() {
        return f_user_id;
    }

    public void setF_user_id(String f_user_id) {
        this.f_user_id = f_user_id;
    }

    public int getF_is_goods() {
        return f_is_goods;
    }

    public void setF_is_goods(int f_is_goods) {
        this.f_is_goods = f_is_goods;
    }
}
