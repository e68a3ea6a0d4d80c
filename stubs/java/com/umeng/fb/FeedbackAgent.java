// Stand-in for Umeng feedback (com.umeng.fb.FeedbackAgent): there is no feedback server. The user
// info and the feedback texts are kept on the device, in the SharedPreferences "umeng_fb" (the
// info as JSON under "user_info", the texts as a JSON array under "feedbacks").
// startFeedbackActivity shows a dialog to write a feedback text (the context must be an Activity).
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.Gson;
import com.umeng.fb.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAgent {
    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final List<String> mFeedbacks = new ArrayList<>();
    private UserInfo mUserInfo;

    public FeedbackAgent(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
    }

    /** Loads the stored feedback texts. */
    public synchronized void sync() {
        mFeedbacks.clear();
        try {
            JSONArray array = new JSONArray(mPrefs.getString("feedbacks", "[]"));
            for (int i = 0; i < array.length(); i++) {
                mFeedbacks.add(array.getString(i));
            }
        } catch (JSONException e) {
            android.util.Log.w("FeedbackAgent", "stored feedbacks unreadable: " + e);
        }
    }

    public void startFeedbackActivity() {
        final EditText input = new EditText(mContext);
        new AlertDialog.Builder(mContext)
                .setTitle("Feedback")
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString().trim();
                        if (!TextUtils.isEmpty(text)) {
                            addFeedback(text);
                        }
                    }
                })
                .show();
    }

    /** The stored user info, or null when none was stored. */
    public synchronized UserInfo getUserInfo() {
        if (mUserInfo == null) {
            String json = mPrefs.getString("user_info", null);
            mUserInfo = json == null ? null : new Gson().fromJson(json, UserInfo.class);
        }
        return mUserInfo;
    }

    public synchronized void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    /** Stores the user info set last. Blocking. */
    public synchronized boolean updateUserInfo() {
        return mPrefs.edit().putString("user_info", new Gson().toJson(mUserInfo)).commit();
    }

    private synchronized void addFeedback(String text) {
        sync();
        mFeedbacks.add(text);
        mPrefs.edit().putString("feedbacks", new JSONArray(mFeedbacks).toString()).apply();
    }
}
