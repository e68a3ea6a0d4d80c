// Stand-in for the share/login library (com.liulishuo.share.model.ShareContentWebpage): a web page
// link with title, text and image.
package com.liulishuo.share.model;

public class ShareContentWebpage extends ShareContent {

    public ShareContentWebpage(String title, String content, String url, String imageUrl) {
        super(title, content, url, imageUrl);
    }
}
