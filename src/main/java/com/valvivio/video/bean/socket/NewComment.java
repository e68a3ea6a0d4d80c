package com.valvivio.video.bean.socket;

/**
 * 评论: type "txt" or "audio"; an audio comment's content is its file name, url its download path
 * and length its seconds.
 */
public class NewComment {

    private String name;
    private String nickname;
    private String remarks;
    private String content;
    private String type;
    private String url;
    private int length;

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getLength() {
        return length;
    }
}
