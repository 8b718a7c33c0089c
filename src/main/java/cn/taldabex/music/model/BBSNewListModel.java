/*
 * Holds a list of BBSNewTopicModel in a package-private field, with a plain getter and setter.
 */
package cn.taldabex.music.model;

import java.util.List;

public class BBSNewListModel {


    List<BBSNewTopicModel> topic ;

    public List<BBSNewTopicModel> getTopic() {
        return topic;
    }

    public void setTopic(List<BBSNewTopicModel> topic) {
        this.topic = topic;
    }
}
