/*
 * Carries one new title string, read through its only getter.
 */
package com.valvivio.video.bean.socket;

public class TopicUpdate {

    private String title;

    public String getTitle() {
        return title;
    }
}
