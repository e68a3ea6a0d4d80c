package com.valvivio.video.adapter;

import android.content.Context;

/** Rows of a topic page (the topic, then its sub-topics), drawn as the topic list draws them. */
public class VodItemAdapter extends TopicsAdapter {

    public VodItemAdapter(Context context) {
        super(context);
    }
}
