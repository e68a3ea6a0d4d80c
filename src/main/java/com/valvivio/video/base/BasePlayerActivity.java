package com.valvivio.video.base;

/**
 * Base of the player screens (PlayerActivity and, through it, RecorderActivity).
 */
public class BasePlayerActivity extends BaseActivity {
}
