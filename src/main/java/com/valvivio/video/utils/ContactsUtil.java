package com.valvivio.video.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.google.gson.Gson;
import com.valvivio.video.bean.ImportSinaFriendsList;
import com.valvivio.video.net.JsonParserUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone's contacts, read through the Contacts provider, and the Weibo friend lists.
 */
public class ContactsUtil {
    private static final String TAG = ContactsUtil.class.getSimpleName();

    private static ContactsUtil mInstance;

    private final Context mContext;

    private ContactsUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ContactsUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ContactsUtil(context);
        }
        return mInstance;
    }

    /**
     * {"contacts":[{"name":..., "phone":...}, ...]} of every phone number in the contacts, or null
     * when they cannot be read.
     */
    public JSONObject getUploadContactsJson() {
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        try (Cursor cursor = mContext.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)) {
            JSONArray contacts = new JSONArray();
            while (cursor != null && cursor.moveToNext()) {
                JSONObject contact = new JSONObject();
                contact.put("name", cursor.getString(0));
                contact.put("phone", StringUtil.splitString(cursor.getString(1)));
                contacts.put(contact);
            }
            return new JSONObject().put("contacts", contacts);
        } catch (SecurityException | JSONException e) {
            Logger.e(TAG, "read contacts failed", e);
            return null;
        }
    }

    /**
     * The Weibo friends of a weibofindfriends reply: its retinfo holds the lists, next and
     * count. null when the reply cannot be read.
     */
    public static ImportSinaFriendsList getSinaEntity(String response) {
        JSONObject json = JsonParserUtil.getJsonObject(response);
        if (json == null) {
            return null;
        }
        String info = JsonParserUtil.getResultInfo(json);
        ImportSinaFriendsList list = info.isEmpty()
                ? new ImportSinaFriendsList() : new Gson().fromJson(info, ImportSinaFriendsList.class);
        list.setRetval(json.optString("retval"));
        return list;
    }
}
