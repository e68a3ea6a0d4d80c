/*
 * Lists only text messages, rebuilt from the whole conversation by refresh each time, which also
 * marks them all as read. The event listener is registered only between onResume and onPause, so
 * messages that arrive while paused appear through the refresh in onResume. Sending adds the
 * message and refreshes the list; a failure only shows a toast. mConversation is set in onCreate
 * before the first refresh, and refresh depends on it.
 */
package com.valvivio.video.chat.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.miteto.roadmonitor.R;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.view.ToolBar;

import java.util.ArrayList;
import java.util.List;

/**
 * One-to-one chat with the IM user "username": the conversation's text messages, newest last,
 * and a field to send one. With "called_userid" (the app user behind it) the user can also be
 * invited to go live over the call socket.
 */
public class ChatActivity extends BaseActivity implements EMEventListener {

    /**
     * IM username of the partner: it opens the conversation, is the receipt of sent messages and
     * filters incoming events.
     */
    private String mToChatUsername;
    /**
     * Decides the title and whether the invite button is shown; when it is empty, the username is
     * shown instead.
     */
    private String mCalledUserId;
    private EMConversation mConversation;
    private EditText mInputEt;
    private ListView mListView;
    private ArrayAdapter<String> mAdapter;
    /**
     * The adapter's backing list; refresh clears and refills this same object so the adapter keeps
     * seeing it.
     */
    private List<String> mLines = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        mToChatUsername = getIntent().getStringExtra("username");
        mCalledUserId = getIntent().getStringExtra("called_userid");

        ToolBar toolBar = (ToolBar) findViewById(R.id.my_toolbar);
        toolBar.setTitle(TextUtils.isEmpty(mCalledUserId) ? mToChatUsername : mCalledUserId);
        toolBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mInputEt = (EditText) findViewById(R.id.chat_input_et);
        mListView = (ListView) findViewById(R.id.chat_lv);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mLines);
        mListView.setAdapter(mAdapter);
        findViewById(R.id.chat_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText(mInputEt.getText().toString());
            }
        });

        View inviteBtn = findViewById(R.id.chat_invite_live_btn);
        // Hidden without a called user id, so the invite cannot be sent with an empty callee.
        inviteBtn.setVisibility(TextUtils.isEmpty(mCalledUserId) ? View.GONE : View.VISIBLE);
        inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 1 is an invitation; the relay answers both sides, which opens VoiceActivity.
                mCallSocketUtils.sendCallReq(YZBApplication.getUser_2().getName(), mCalledUserId, 1, 0);
            }
        });

        // Must come before the first refresh, which reads the conversation.
        mConversation = EMChatManager.getInstance().getConversation(mToChatUsername);
        // onResume, which follows onCreate, repeats this refresh; both rebuild the same lines.
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listening only while visible pairs with the unregister in onPause; anything missed
        // meanwhile is caught by the refresh below.
        EMChatManager.getInstance().registerEventListener(this);
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EMChatManager.getInstance().unregisterEventListener(this);
    }

    private void refresh() {
        mConversation.markAllMessagesAsRead();
        mLines.clear();
        // Non-text bodies such as voice or images are skipped; own messages read "我: text", others
        // "sender: text".
        for (EMMessage message : mConversation.getAllMessages()) {
            if (message.getBody() instanceof TextMessageBody) {
                String text = ((TextMessageBody) message.getBody()).getMessage();
                mLines.add((message.direct == EMMessage.Direct.SEND ? "我" : message.getFrom()) + ": " + text);
            }
        }
        mAdapter.notifyDataSetChanged();
        // Scrolls to the newest line; with no lines the position passed is -1.
        mListView.setSelection(mLines.size() - 1);
    }

    private void sendText(String text) {
        // Trimming is only for the check: "   " is dropped, while " hi " is sent with its spaces.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(text));
        // Sets the partner as the recipient of the message.
        message.setReceipt(mToChatUsername);
        // Cleared before the result arrives, so the field is empty even when the send fails.
        mInputEt.setText("");
        // sendMessage keeps the message in the conversation, so it is listed at once.
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, final String error) {
                // The toast is posted to the UI thread, since this callback is not assumed to run
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SingleToast.show(getApplicationContext(), R.string.send_failure_please);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        refresh();
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        // Events without a message payload are ignored.
        if (!(event.getData() instanceof EMMessage)) {
            return;
        }
        EMMessage message = (EMMessage) event.getData();
        // Only messages from this partner refresh the list; refresh touches views, so it goes
        // through runOnUiThread.
        if (mToChatUsername.equals(message.getFrom())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }
}
