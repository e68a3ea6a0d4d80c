// Stand-in for the easemob chat SDK (com.easemob.chat.EMConversation): the messages exchanged with
// one user, oldest first, and how many received ones are unread.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final List<EMMessage> mMessages = new ArrayList<>();
    private int mUnreadMsgCount;

    synchronized void addMessage(EMMessage message) {
        mMessages.add(message);
        if (message.direct == EMMessage.Direct.RECEIVE) {
            mUnreadMsgCount++;
        }
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(mMessages);
    }

    public synchronized int getUnreadMsgCount() {
        return mUnreadMsgCount;
    }

    public synchronized void markAllMessagesAsRead() {
        mUnreadMsgCount = 0;
    }
}
