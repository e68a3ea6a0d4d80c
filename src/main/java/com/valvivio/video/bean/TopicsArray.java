/*
 * One page of topics, which adds the topic list to BaseEntityArray's paging fields.
 */
package com.valvivio.video.bean;

import java.util.List;

public class TopicsArray extends BaseEntityArray {

    private List<TopicsEntity> topics;

    public List<TopicsEntity> getTopics() {
        return topics;
    }
}
