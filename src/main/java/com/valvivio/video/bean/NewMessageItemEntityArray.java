/*
 * One page of items in a message group, nested in the shape NewMessageQueueAdapter reads. Each
 * item has a creation time and a content, the content has a title and a data part, and the data
 * holds the user's name, nickname and logo URL.
 */
package com.valvivio.video.bean;

import java.util.List;

/**
 * 消息 of one group; each item's content names the user it is about.
 */
public class NewMessageItemEntityArray extends BaseEntityArray {

    private List<ItemsEntity> items;

    public List<ItemsEntity> getItems() {
        return items;
    }

    public static class ItemsEntity {
        private String create_time;
        /**
         * Nothing here ensures that content or its data is present, yet NewMessageQueueAdapter
         * reads both for every row.
         */
        private ContentEntity content;

        public String getCreate_time() {
            return create_time;
        }

        public ContentEntity getContent() {
            return content;
        }

        public static class ContentEntity {
            private String title;
            private DataEntity data;

            public String getTitle() {
                return title;
            }

            public DataEntity getData() {
                return data;
            }

            public static class DataEntity {
                private String name;
                private String nickname;
                private String logourl;

                public String getName() {
                    return name;
                }

                public String getNickname() {
                    return nickname;
                }

                public String getLogourl() {
                    return logourl;
                }
            }
        }
    }
}
