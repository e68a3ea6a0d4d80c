/*
 * Holds search matches: departments with their count, topics with their count, and a further list
 * of related departments. departments holds RoadMonitorGroupEntity items with int counts, while
 * list holds RoadMonitorGroupEntity1 items whose fields are all strings, so merging the two needs
 * field conversion. Counts are set apart from their lists, and every list is null until set.
 */
package com.valvivio.video.bean;

import java.util.List;

public class VideoKeyWordsEntity {
    /**
     * 符合条件的部门总数
     */
    private int department_count;
    /**
     * 符合条件的部门信息
     */
    private List<RoadMonitorGroupEntity> departments;
    /**
     * 符合条件的话题总数
     */

    private int topic_count;

    /**
     * 符合条件的话题信息
     */
    private List<FullTopicEntity> topics;

    /**
     * 相关部门
     */
    private List<RoadMonitorGroupEntity1> list;


    public int getDepartment_count() {
        return department_count;
    }

    public void setDepartment_count(int department_count) {
        this.department_count = department_count;
    }

    public List<RoadMonitorGroupEntity> getDepartments() {
        return departments;
    }

    public void setDepartments(List<RoadMonitorGroupEntity> departments) {
        this.departments = departments;
    }

    public int getTopic_count() {
        return topic_count;
    }

    public void setTopic_count(int topic_count) {
        this.topic_count = topic_count;
    }

    public List<FullTopicEntity> getTopics() {
        return topics;
    }

    public void setTopics(List<FullTopicEntity> topics) {
        this.topics = topics;
    }

    /**
     * Items here are RoadMonitorGroupEntity1, so user_count comes back as a String, not an int.
     */
    public List<RoadMonitorGroupEntity1> getList() {
        return list;
    }

    public void setList(List<RoadMonitorGroupEntity1> list) {
        this.list = list;
    }
}
