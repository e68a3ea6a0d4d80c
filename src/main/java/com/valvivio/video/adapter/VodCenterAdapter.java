package com.valvivio.video.adapter;

import android.content.Context;

/** Rows of the topic centre, drawn as the topic list draws them. */
public class VodCenterAdapter extends TopicsAdapter {

    public VodCenterAdapter(Context context) {
        super(context);
    }
}
