/*
 * Pairs a count with a list of RoadMonitorUserEntity entries. The count is stored separately and
 * never derived from the list, which stays null until set.
 */
package com.valvivio.video.bean;

import java.util.List;

public class UserOnlineArray {
    private int count;
    private List<RoadMonitorUserEntity> onlineusers;

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setOnlineusers(List<RoadMonitorUserEntity> onlineusers) {
        this.onlineusers = onlineusers;
    }

    public List<RoadMonitorUserEntity> getOnlineusers() {
        return onlineusers;
    }
}
