/*
 * One page of a friend list reply, which adds the friends to the paging fields of BaseEntityArray.
 * Each friend carries a name, a nickname and a logo URL from the reply, plus sort and selection
 * fields that the client sets.
 */
package com.valvivio.video.bean;

import java.util.List;

/**
 * 好友列表
 */
public class FriendsArray extends BaseEntityArray {

    private List<FriendsEntity> friends;

    public List<FriendsEntity> getFriends() {
        return friends;
    }

    public static class FriendsEntity {
        private String name;
        private String nickname;
        private String logourl;

        // Filled on the client for the letter-sorted list.
        private transient String pinyin;
        /**
         * pinyin has a setter but no getter here. transient keeps all three fields out of Java's
         * default serialized form.
         */
        private transient String sortLetter;
        private transient boolean selected;

        public String getName() {
            return name;
        }

        public String getNickname() {
            return nickname;
        }

        public String getLogourl() {
            return logourl;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }

        public String getSortLetter() {
            return sortLetter;
        }

        public void setSortLetter(String sortLetter) {
            this.sortLetter = sortLetter;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
