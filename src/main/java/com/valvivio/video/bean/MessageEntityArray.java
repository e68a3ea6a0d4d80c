/*
 * One page of messages for a group, which adds the message list to the paging fields of
 * BaseEntityArray. Each message keeps its title, content and creation time as text, and
 * MessageQueueAdapter shows them unchanged.
 */
package com.valvivio.video.bean;

import java.util.List;

/**
 * 消息列表 of one message group.
 */
public class MessageEntityArray extends BaseEntityArray {

    private List<MessageEntity> messages;

    public List<MessageEntity> getMessages() {
        return messages;
    }

    public static class MessageEntity {
        private String title;
        private String content;
        private String create_time;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
