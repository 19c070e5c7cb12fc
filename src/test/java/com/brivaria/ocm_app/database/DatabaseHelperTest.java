/*
 * Checks DatabaseHelper's remembered users. addUser inserts a row and refuses the same user a
 * second time, and getUsersByStore filters by store id and gives back the plain password. The
 * stored column is not plain text, and updateUser followed by getUser round-trips the changes.
 */
package com.brivaria.ocm_app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import com.brivaria.ocm_app.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void remembersUserPerStoreWithPasswordEncrypted() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        long rowId = db.addUser(new UserInfo(null, "admin", "s3cret", "1", "tok", "7", "{}", "ck"));
        db.addUser(new UserInfo(null, "other", "pw", "2", "t2", "8", "{}", "c2"));
        assertTrue(rowId > 0);
        // Adding the identical user again returns -1, and the store still lists only one user
        // below.
        assertEquals("the same user is remembered once", -1, db.addUser(new UserInfo(null, "admin", "s3cret", "1", "tok", "7", "{}", "ck")));

        List<UserInfo> users = db.getUsersByStore("1");
        assertEquals(1, users.size());
        UserInfo user = users.get(0);
        // userId carries the database row id as a string.
        assertEquals(String.valueOf(rowId), user.userId);
        assertEquals("admin", user.userName);
        assertEquals("s3cret", user.password);
        assertEquals("7", user.userMainUserId);
        assertEquals("tok", user.userToken);
        assertEquals("ck", user.userCookie);

        SQLiteDatabase raw = db.getReadableDatabase();
        // A raw query skips the helper's decryption, so it sees the column as stored.
        Cursor cursor = raw.rawQuery("SELECT password FROM userinfo_table WHERE user_id=?", new String[]{user.userId});
        cursor.moveToFirst();
        assertNotEquals("s3cret", cursor.getString(0));
        cursor.close();

        user.password = "changed";
        user.userToken = "tok2";
        // updateUser returns the number of rows changed, one here.
        assertEquals(1, db.updateUser(user));
        UserInfo updated = db.getUser(user.userId);
        assertEquals("changed", updated.password);
        assertEquals("tok2", updated.userToken);
    }
}
