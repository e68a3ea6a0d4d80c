/*
 * Creates one table, named by UserTableData, with an autoincrement id and text name and phone
 * columns. On any version change it drops the table and creates it again empty, so every stored
 * row is lost.
 */
package com.valvivio.video.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valvivio.video.db.ContentData.UserTableData;

/**
 * Opens the member database of RuiMemberContentProvider, with the table ContentData describes.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    /**
     * A null cursor factory gives the default cursors; the caller chooses the file name and
     * version.
     */
    public DBOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + UserTableData.TABLE_NAME + " ("
                + UserTableData._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + UserTableData.NAME + " TEXT, "
                + UserTableData.PHONE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + UserTableData.TABLE_NAME);
        onCreate(db);
    }
}
