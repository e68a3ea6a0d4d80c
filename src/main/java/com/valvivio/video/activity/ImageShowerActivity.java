/*
 * Shows one user portrait on its own screen and closes when the image is tapped.
 */
package com.valvivio.video.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.utils.Utils;

/**
 * Shows a user's portrait full screen from "extra_key_user_portrait_url"; a tap closes it.
 */
public class ImageShowerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_shower);
        ImageView imageView = (ImageView) findViewById(R.id.image_shower_iv);
        String url = getIntent().getStringExtra("extra_key_user_portrait_url");
        // A null or empty URL shows the bundled placeholder drawable instead of loading anything.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.somebody);
        } else {
            // The image at the URL is loaded into the view through the bitmap helper from
            // Utils.getBitmapUtils.
            Utils.getBitmapUtils(this).display(imageView, url);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
