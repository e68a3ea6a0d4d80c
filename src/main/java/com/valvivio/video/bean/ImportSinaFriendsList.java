/*
 * Groups imported friend entries into registered, unregistered and followed lists, together with a
 * result string and two paging numbers. The constructor creates all three lists empty, so the
 * getters return empty lists instead of null until a setter replaces them.
 */
package com.valvivio.video.bean;

import java.util.ArrayList;
import java.util.List;

public class ImportSinaFriendsList {

    /**
     * Kept as a plain string; this class never reads or interprets it.
     */
    private String retval;
    /**
	 * 已注册
	 */
    private List<ImportSinaFriends> registered;
    /**
	 * 未注册
	 */
    private List<ImportSinaFriends> unregistered;
    /**
	 * 已关注
	 */
    private List<ImportSinaFriends> followed;

    /**
     * next and count are stored exactly as given; nothing here ties count to the sizes of the
     * three lists.
     */
    private int next;
    private int count;

    /**
     * Empty ArrayLists let callers iterate over or add to each list without a null check. Calling
     * a setter with null brings the null case back.
     */
    public ImportSinaFriendsList() {
        registered = new ArrayList<>();
        unregistered = new ArrayList<>();
        followed = new ArrayList<>();
    }

    public String getRetval() {
        return retval;
    }

    public void setRetval(String retval) {
        this.retval = retval;
    }

    public List<ImportSinaFriends> getRegistered() {
        return registered;
    }

    /**
     * Stores the caller's list reference directly, so later changes the caller makes to that list
     * show up here.
     */
    public void setRegistered(List<ImportSinaFriends> registered) {
        this.registered = registered;
    }

    public List<ImportSinaFriends> getUnregistered() {
        return unregistered;
    }

    public void setUnregistered(List<ImportSinaFriends> unregistered) {
        this.unregistered = unregistered;
    }

    public List<ImportSinaFriends> getFollowed() {
        return followed;
    }

    public void setFollowed(List<ImportSinaFriends> followed) {
        this.followed = followed;
    }

    public int getNext() {
        return next;
    }

    public void setNext(int next) {
        this.next = next;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
