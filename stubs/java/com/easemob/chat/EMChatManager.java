// Stand-in for the easemob chat SDK (com.easemob.chat.EMChatManager): an in-process chat service
// instead of the chat server. Accounts: the first login of a user name sets its password, later
// logins must give the same one. The current user is EMChat's user name (set by login or by the
// app). A sent message is kept in the sender's conversation with the receiver and delivered, as
// unread, to the receiver's conversation with the sender; registered listeners hear of messages
// that reach the current user. Also downloads files over HTTP.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    public static final int ERROR_INVALID_USER = 202;
    public static final int ERROR_NOT_LOGGED_IN = 201;

    private static final EMChatManager INSTANCE = new EMChatManager();

    private final Map<String, String> mPasswords = new HashMap<>();
    /** owner -> (other user -> conversation) */
    private final Map<String, Map<String, EMConversation>> mConversations = new HashMap<>();
    private final List<EMEventListener> mListeners = new ArrayList<>();

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /** Logs in on a background thread; the callback is called there. */
    public void login(final String userName, final String password, final EMCallBack callback) {
        new Thread("EMChatManager-login") {
            @Override
            public void run() {
                synchronized (EMChatManager.this) {
                    String known = mPasswords.get(userName);
                    if (userName == null || userName.isEmpty() || password == null
                            || (known != null && !known.equals(password))) {
                        callback.onError(ERROR_INVALID_USER, "invalid user name or password");
                        return;
                    }
                    mPasswords.put(userName, password);
                    EMChat.getInstance().setUserName(userName);
                }
                callback.onSuccess();
            }
        }.start();
    }

    public synchronized void registerEventListener(EMEventListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        mListeners.remove(listener);
    }

    /** The current user's conversation with this user, made empty on first use. */
    public synchronized EMConversation getConversation(String userName) {
        return conversation(EMChat.getInstance().getUserName(), userName);
    }

    /** Unread messages over all of the current user's conversations. */
    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        Map<String, EMConversation> own = mConversations.get(EMChat.getInstance().getUserName());
        if (own != null) {
            for (EMConversation conversation : own.values()) {
                count += conversation.getUnreadMsgCount();
            }
        }
        return count;
    }

    /** Sends from the current user to the message's receipt; the callback is called before returning. */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        EMMessage received;
        List<EMEventListener> listeners;
        synchronized (this) {
            String from = EMChat.getInstance().getUserName();
            if (from == null || message.mTo == null) {
                callback.onError(from == null ? ERROR_NOT_LOGGED_IN : ERROR_INVALID_USER, "no sender or receiver");
                return;
            }
            received = message.received(from);
            conversation(from, message.mTo).addMessage(message);
            conversation(message.mTo, from).addMessage(received);
            listeners = message.mTo.equals(from) ? new ArrayList<>(mListeners) : new ArrayList<EMEventListener>();
        }
        callback.onSuccess();
        for (EMEventListener listener : listeners) {
            listener.onEvent(new EMNotifierEvent(received));
        }
    }

    private EMConversation conversation(String owner, String other) {
        Map<String, EMConversation> own = mConversations.get(owner);
        if (own == null) {
            own = new LinkedHashMap<>();
            mConversations.put(owner, own);
        }
        EMConversation conversation = own.get(other);
        if (conversation == null) {
            conversation = new EMConversation();
            own.put(other, conversation);
        }
        return conversation;
    }

    /**
     * Downloads remoteUrl to localPath on a background thread with the given request headers,
     * reporting progress (percent, when the size is known) and the outcome on that thread.
     */
    public void downloadFile(final String remoteUrl, final String localPath, final Map<String, String> headers,
                             final EMCallBack callback) {
        new Thread("EMChatManager-download") {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            conn.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        conn.disconnect();
                        callback.onError(code, "HTTP " + code);
                        return;
                    }
                    long total = conn.getContentLength();
                    File file = new File(localPath);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) {
                            callback.onProgress((int) (done * 100 / total), null);
                        }
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    callback.onSuccess();
                } catch (Exception e) {
                    callback.onError(-1, String.valueOf(e.getMessage()));
                }
            }
        }.start();
    }
}
