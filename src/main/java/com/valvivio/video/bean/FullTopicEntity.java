package com.valvivio.video.bean;

/**
 * 话题 as the keyword search lists it; the id comes as text.
 */
public class FullTopicEntity {

    private String id;
    private String description;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
