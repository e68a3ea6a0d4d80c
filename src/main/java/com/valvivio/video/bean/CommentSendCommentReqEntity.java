package com.valvivio.video.bean;

/**
 * 发送评论: type "txt" or "audio"; for audio, content is the file name, file its Base64 data and
 * length its seconds.
 */
public class CommentSendCommentReqEntity {

    private String content;
    private String reply_id;
    private String file;
    private int length;
    private String type;

    public CommentSendCommentReqEntity(String content, String reply_id, String file, int length, String type) {
        this.content = content;
        this.reply_id = reply_id;
        this.file = file;
        this.length = length;
        this.type = type;
    }
}
