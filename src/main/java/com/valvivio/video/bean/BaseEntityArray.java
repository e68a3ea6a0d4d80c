package com.valvivio.video.bean;

/**
 * Paged list reply: count is the size of this page, next the start index of the following one.
 */
public class BaseEntityArray {

    private int count;
    private int next;

    public int getCount() {
        return count;
    }

    public int getNext() {
        return next;
    }
}
