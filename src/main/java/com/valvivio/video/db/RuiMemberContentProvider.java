/*
 * Exposes the single member table through a ContentProvider and routes each call by the UriMatcher
 * code from ContentData. The collection URI acts on the rows chosen by the caller's selection. The
 * single-row URI pins the row by its numeric last segment and ANDs any extra selection onto that.
 * The database helper is built in onCreate, so each later call depends on that having run, and
 * each call opens its own readable or writable handle. A URI that matches neither pattern throws
 * IllegalArgumentException.
 */
package com.valvivio.video.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.valvivio.video.db.ContentData.UserTableData;
import com.valvivio.video.utils.Logger;

public class RuiMemberContentProvider extends ContentProvider {
    /**
     * Set in onCreate, and each other method gets its database from it.
     */
    private DBOpenHelper dbOpenHelper = null;
    public static final String TAG = "RuiMemberContentProvider";

    @Override
    public boolean onCreate() {
        dbOpenHelper = new DBOpenHelper(this.getContext(),
                ContentData.DATABASE_NAME, ContentData.DATABASE_VERSION);
        // Returning true marks the provider as loaded, while the database itself is first opened
        // by the first query or write.
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        Uri insertUri = null;
        long id = 0;
        switch (UserTableData.uriMatcher.match(uri)) {
            case UserTableData.RUI_MEMBERS:
                id = db.insert(UserTableData.TABLE_NAME, null, values);
                Logger.e(TAG, TAG + " insert id: " + id);
                insertUri = ContentUris.withAppendedId(uri, id);
                break;
            case UserTableData.RUI_MEMBER:
                id = db.insert(UserTableData.TABLE_NAME, null, values);
                // For a URI ending in /3 and a new row id of 8, the text up to and including the
                // last slash is kept and 8 is appended, giving .../rui_member/8; the 3 has no
                // effect on the insert.
                String url = uri.toString();
                // 用新的id替换uri末尾的id
                insertUri = Uri.parse(url.substring(0, url.lastIndexOf("/") + 1) + id);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return insertUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        int num = 0;
        switch (UserTableData.uriMatcher.match(uri)) {
            case UserTableData.RUI_MEMBERS:
                // With a null selection, SQLiteDatabase.delete removes every row and returns the
                // count.
                num = db.delete(UserTableData.TABLE_NAME, selection, selectionArgs);
                Logger.e(TAG, TAG + " RUI_MEMBERS delete count: " + num);
                break;
            case UserTableData.RUI_MEMBER:
                // The matcher's '#' pattern ensures the last segment is numeric, so parseId reads
                // it as the row id.
                long personid = ContentUris.parseId(uri);
                String where = "_ID=" + personid;// 将id加到whereClause
                where += !TextUtils.isEmpty(selection) ? " and (" + selection + ")" : "";
                // With id 5 and selection "name=?", the clause becomes _ID=5 and (name=?), and
                // selectionArgs bind only the caller's placeholders; the parentheses stop an OR
                // inside the selection from widening past the id filter.
                num = db.delete(UserTableData.TABLE_NAME, where, selectionArgs);
                Logger.e(TAG, TAG + " RUI_MEMBER delete count: " + num);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return num;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        int num = 0;
        switch (UserTableData.uriMatcher.match(uri)) {
            case UserTableData.RUI_MEMBERS:
                // With a null selection, every row in the table is updated.
                num = db.update(UserTableData.TABLE_NAME, values, selection, selectionArgs);
                Logger.e(TAG, TAG + " RUI_MEMBERS update count: " + num);
                break;
            case UserTableData.RUI_MEMBER:
                long personid = ContentUris.parseId(uri);
                String where = "_ID=" + personid;// 将id加到whereClause
                where += !TextUtils.isEmpty(selection) ? " and (" + selection + ")" : "";
                // Uses the same id-plus-selection clause as delete.
                num = db.update(UserTableData.TABLE_NAME, values, where, selectionArgs);
                Logger.e(TAG, TAG + " RUI_MEMBER update count: " + num);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return num;
    }

    @Override
    public String getType(Uri uri) {
        // Returns the directory MIME type for the collection URI and the item type for a single
        // row; both strings are built from the table name.
        String type = null;
        switch (UserTableData.uriMatcher.match(uri)) {
            case UserTableData.RUI_MEMBERS:
                type = UserTableData.CONTENT_TYPE;
                break;
            case UserTableData.RUI_MEMBER:
                type = UserTableData.CONTENT_TYPE_ITME;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // The returned Cursor belongs to the caller, who must close it.
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        Logger.e(TAG, TAG + "query");
        switch (UserTableData.uriMatcher.match(uri)) {
            case UserTableData.RUI_MEMBERS:
                cursor = db.query(UserTableData.TABLE_NAME, projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case UserTableData.RUI_MEMBER:
                long personid = ContentUris.parseId(uri);
                String where = "_ID=" + personid;// 将id加到whereClause
                where += !TextUtils.isEmpty(selection) ? " and (" + selection + ")" : "";
                // Uses the same id-plus-selection clause as delete and update.
                cursor = db.query(UserTableData.TABLE_NAME, projection, where, selectionArgs, null,
                        null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return cursor;
    }

}
