// Stand-in for the share/login library (com.liulishuo.share.model.ShareContent): what is shared.
package com.liulishuo.share.model;

public abstract class ShareContent {
    private final String mTitle;
    private final String mURL;
    private final String mImageUrl;

    protected ShareContent(String title, String content, String url, String imageUrl) {
        mTitle = title;
        mURL = url;
        mImageUrl = imageUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getURL() {
        return mURL;
    }

    /** An image url or a local file path. */
    public String getImageUrl() {
        return mImageUrl;
    }
}
