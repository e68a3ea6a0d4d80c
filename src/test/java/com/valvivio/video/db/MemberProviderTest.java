/*
 * Exercises the members content provider end to end through the application's ContentResolver
 * under Robolectric: it inserts two rows, reads them back, then updates and deletes them both by
 * item URI and by a selection on the collection URI. The member helper builds the values for one
 * row, and phoneOf reads one column back, so each step is checked against stored data as well as
 * against the returned counts. The test relies on the order of its steps, since later assertions
 * read rows that earlier steps created or changed.
 */
package com.valvivio.video.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.valvivio.video.db.ContentData.UserTableData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 34: the members provider, registered under its authority, through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class MemberProviderTest {

    /**
     * Only the name and phone columns are set; no other column is put in the values.
     */
    private static ContentValues member(String name, String phone) {
        ContentValues v = new ContentValues();
        v.put(UserTableData.NAME, name);
        v.put(UserTableData.PHONE, phone);
        return v;
    }

    /**
     * Queries only the phone column at the given URI and returns the first row's value. It returns
     * null when the cursor has no row, for example after that row is deleted, and
     * try-with-resources closes the cursor on both paths.
     */
    private static String phoneOf(ContentResolver resolver, Uri uri) {
        try (Cursor c = resolver.query(uri, new String[]{UserTableData.PHONE}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void membersAreInsertedQueriedUpdatedAndDeleted() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        Uri zhang = resolver.insert(UserTableData.CONTENT_URI, member("张伟", "13800000001"));
        Uri li = resolver.insert(UserTableData.CONTENT_URI, member("李娜", "13800000002"));
        // Cutting the last path segment off the returned URI must give back the collection URI, so
        // an insert answers with the collection URI plus "/" and the new id.
        assertEquals(UserTableData.CONTENT_URI, Uri.parse(zhang.toString().substring(0, zhang.toString().lastIndexOf('/'))));
        // Ids grow in insertion order, so the second insert gets a larger id than the first.
        assertTrue(ContentUris.parseId(li) > ContentUris.parseId(zhang));
        assertEquals(UserTableData.CONTENT_TYPE_ITME, resolver.getType(li));

        // Both inserted rows are visible; the sort by name only exercises the sort argument and is
        // not checked.
        try (Cursor all = resolver.query(UserTableData.CONTENT_URI, null, null, null, UserTableData.NAME)) {
            assertEquals(2, all.getCount());
        }
        assertEquals("13800000002", phoneOf(resolver, li));

        assertEquals(1, resolver.update(zhang, member("张伟", "13900000001"), null, null));
        assertEquals("13900000001", phoneOf(resolver, zhang));
        assertEquals("13800000002", phoneOf(resolver, li));
        // An update on the collection URI with a name selection also matches exactly one row, the
        // second one.
        assertEquals(1, resolver.update(UserTableData.CONTENT_URI, member("李娜", "13900000002"),
                UserTableData.NAME + "=?", new String[]{"李娜"}));
        assertEquals("13900000002", phoneOf(resolver, li));

        assertEquals(1, resolver.delete(zhang, null, null));
        // Once the row is deleted by its item URI, phoneOf finds no row and returns null.
        assertEquals(null, phoneOf(resolver, zhang));
        assertEquals(1, resolver.delete(UserTableData.CONTENT_URI, UserTableData.PHONE + "=?", new String[]{"13900000002"}));
        try (Cursor all = resolver.query(UserTableData.CONTENT_URI, null, null, null, null)) {
            // moveToFirst returning false means no row is left in the table.
            assertFalse(all.moveToFirst());
        }
    }
}
