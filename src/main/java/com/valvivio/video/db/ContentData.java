/*
 * Holds the constants shared by the member provider and its database helper: the authority,
 * database name and version, table and column names, the MIME types, and a UriMatcher that maps
 * the table URI to code 1 and the table URI with a numeric last segment to code 2.
 */
package com.valvivio.video.db;

import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content-Provider表常量类
 * 
 */
public class ContentData {
	public static final String AUTHORITY = "com.miteto.roadmonitor.contentprovider";
	public static final String DATABASE_NAME = "RuiMember.db";
	public static final int DATABASE_VERSION = 4;
	public static final String USERS_TABLE_NAME = "rui_member";

	public static final class UserTableData implements BaseColumns {
		public static final String TABLE_NAME = USERS_TABLE_NAME;
		public static final String NAME = "name";
		public static final String PHONE = "phone";
		
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + TABLE_NAME);

		public final static String CONTENT_TYPE = "vnd.android.cursor.dir/hb.android."
				+ TABLE_NAME + "s";

		public final static String CONTENT_TYPE_ITME = "vnd.android.cursor.item/hb.android."
				+ TABLE_NAME;

		public static final int RUI_MEMBERS = 1;
		public static final int RUI_MEMBER = 2;
		public static final UriMatcher uriMatcher;
		static {
			// Any URI matching neither pattern yields NO_MATCH, which each switch in the provider
			// turns into an IllegalArgumentException.
			uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			uriMatcher.addURI(AUTHORITY, TABLE_NAME, RUI_MEMBERS);
			uriMatcher.addURI(AUTHORITY, TABLE_NAME + "/#", RUI_MEMBER);
		}
	}

}
