package com.valvivio.video.chat;

import com.valvivio.video.chat.applib.controller.HXSDKHelper;
import com.valvivio.video.chat.bean.ChatUser;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's chat helper; it also keeps the IM contacts with their nicknames and avatars.
 */
public class ChatHXSDKHelper extends HXSDKHelper {

    private final Map<String, ChatUser> contactList = new HashMap<String, ChatUser>();

    public static ChatHXSDKHelper getInstance() {
        return (ChatHXSDKHelper) HXSDKHelper.getInstance();
    }

    /**
     * Adds or replaces the contact under its IM username.
     */
    public synchronized void saveContact(ChatUser user) {
        contactList.put(user.getUsername(), user);
    }
}
