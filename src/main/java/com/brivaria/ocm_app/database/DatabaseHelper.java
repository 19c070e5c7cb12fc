/*
 * Keeps a local SQLite file, Store.db at schema version 2, with one table of stores and one of
 * user logins per store, and maps their rows to UploadPart and UserInfo objects. Passwords go
 * through PasswordCrypto.encrypt on every write and decrypt on every read. onUpgrade encrypts the
 * passwords already stored when an older file is opened. The read methods open the database, close
 * the cursor and the database, then return. Two static methods copy the raw database file to and
 * from external storage outside SQLiteOpenHelper.
 */
package com.brivaria.ocm_app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.crypto.util.PasswordCrypto;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.upload.UploadPart;
import com.brivaria.ocm_app.model.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public final class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // Version 2 is compared with the stored version to decide whether onUpgrade or onDowngrade
        // runs.
        super(context, "Store.db",null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only called for a new file; an existing file reaches version 2 through onUpgrade
        // instead.
        db.execSQL("CREATE TABLE storeinfo_table(id INTEGER PRIMARY KEY AUTOINCREMENT,store_name TEXT,store_url TEXT,store_icon BLOB)");

        db.execSQL("CREATE TABLE userinfo_table(user_id INTEGER PRIMARY KEY AUTOINCREMENT,store_id TEXT,user_main_id TEXT" +
                ",user_name TEXT,password TEXT,user_token TEXT,user_cookie TEXT,permission TEXT)");
    }

    public List<UploadPart> getAllStores() {
        SQLiteDatabase db = getReadableDatabase();
        List<UploadPart> stores = new ArrayList();
        Cursor cursor = db.rawQuery("SELECT * FROM storeinfo_table", null);
        // Column indexes are resolved once before the loop; an empty table gives an empty list.
        if (cursor.moveToFirst()) {
            int index_id = cursor.getColumnIndex("id");
            int index_name = cursor.getColumnIndex("store_name");
            int index_url = cursor.getColumnIndex("store_url");
            int index_icon = cursor.getColumnIndex("store_icon");
            do {
                stores.add(new UploadPart(cursor.getString(index_id), cursor.getString(index_name), cursor.getString(index_url), cursor.getBlob(index_icon)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return stores;
    }


    public UploadPart getStore(String id) {
        String selectQuery = "SELECT * FROM storeinfo_table WHERE id=?";
        SQLiteDatabase db = getReadableDatabase();
        UploadPart store = null;
        // Returns null when no store has this id.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            store = new UploadPart(cursor.getString(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("store_name")), cursor.getString(cursor.getColumnIndex("store_url")), cursor.getBlob(cursor.getColumnIndex("store_icon")));
        }
        cursor.close();
        db.close();
        return store;
    }

    public long addUser(UserInfo user) {

        SQLiteDatabase db = getReadableDatabase();

        boolean isExist = false;

        // The password is encrypted before the comparison, so a stored row matches only if
        // encrypting the same password gives the same text again. This first encrypt call is
        // outside the try, so its failure reaches the caller.
        Cursor cursor = db.query("userinfo_table", new String[]{"user_id"}, "store_id=? AND user_name =? AND password=?", new String[]{user.storeId, user.userName, PasswordCrypto.encrypt("USERPASSWORD", user.password)}, null, null, null);
        if (cursor.getCount() > 0) {
            isExist = true;
        }
        cursor.close();
        db.close();
        if (isExist) {
            // -1 here means the same store, user name and password are already stored; the insert
            // failure path below also returns -1.
            return -1;
        }

        db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("user_name", user.userName);
        contentValues.put("store_id", user.storeId);
        contentValues.put("user_main_id", user.userMainUserId);
        contentValues.put("user_token", user.userToken);
        contentValues.put("user_cookie", user.userCookie);
        contentValues.put("permission", user.permission);

        long result;
        try {
            contentValues.put("password", PasswordCrypto.encrypt("USERPASSWORD", user.password));
            // insert returns the new row id, which equals user_id since that column is the INTEGER
            // PRIMARY KEY, or -1 on error.
            result = db.insert("userinfo_table", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return -1;
        }
        return result;
    }

    /**
     * Rewrites every column of the row with this userId, so user.password must hold the plain
     * password, which is encrypted again here. Returns the number of rows changed, or 0 if
     * encryption throws.
     */
    public long updateUser(UserInfo user) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_name", user.userName);
        contentValues.put("store_id", user.storeId);
        contentValues.put("user_main_id", user.userMainUserId);
        contentValues.put("user_token", user.userToken);
        contentValues.put("user_cookie", user.userCookie);
        contentValues.put("permission", user.permission);

        long result;
        try {
            contentValues.put("password", PasswordCrypto.encrypt("USERPASSWORD", user.password));
            result = db.update("userinfo_table", contentValues, "user_id=?", new String[]{user.userId});
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return 0;
        }

        return result;
    }

    public List<UserInfo> getUsersByStore(String storeId) {
        SQLiteDatabase db = getReadableDatabase();
        List<UserInfo> users = new ArrayList();
        // Passing null columns returns every column; each is looked up by name below.
        Cursor cursor = db.query("userinfo_table", null, "store_id=?", new String[]{storeId}, null, null, null);
        if (cursor.moveToFirst()) {
            int index_userid = cursor.getColumnIndex("user_id");
            int index_username = cursor.getColumnIndex("user_name");
            int index_password = cursor.getColumnIndex("password");
            int index_storeid = cursor.getColumnIndex("store_id");
            int index_token = cursor.getColumnIndex("user_token");
            int index_mainuserid = cursor.getColumnIndex("user_main_id");
            int index_permission = cursor.getColumnIndex("permission");
            int index_cookie = cursor.getColumnIndex("user_cookie");
            String decrypted;
            do {
                String encrypted = cursor.getString(index_password);
                // A row whose password fails to decrypt is skipped silently and left out of the
                // result.
                try {
                    decrypted = PasswordCrypto.decrypt("USERPASSWORD", encrypted);
                    users.add(new UserInfo(cursor.getString(index_userid), cursor.getString(index_username), decrypted, cursor.getString(index_storeid), cursor.getString(index_token), cursor.getString(index_mainuserid), cursor.getString(index_permission), cursor.getString(index_cookie)));
                } catch (Exception e) {
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return users;
    }

    public UserInfo getUser(String userID) {
        SQLiteDatabase db = getReadableDatabase();
        UserInfo userinfo = null;
        Cursor cursor = db.query("userinfo_table", null, "user_id=?", new String[]{userID}, null, null, null);
        if (cursor.moveToFirst()) {
            int colunmIndex_UserId = cursor.getColumnIndex("user_id");
            int colunmIndex_UserName = cursor.getColumnIndex("user_name");
            int colunmIndex_Password = cursor.getColumnIndex("password");
            int colunmIndex_StoreId = cursor.getColumnIndex("store_id");
            int colunmIndex_UserToken = cursor.getColumnIndex("user_token");
            int colunmIndex_UserMainId = cursor.getColumnIndex("user_main_id");
            int colunmIndex_Permission = cursor.getColumnIndex("permission");
            int colunmIndex_UserCookie = cursor.getColumnIndex("user_cookie");
            String encryptedPassword = cursor.getString(colunmIndex_Password);
            try {
                // The same variable now holds the decrypted password. If decryption throws, the
                // method returns null, just as when no row exists.
                encryptedPassword = PasswordCrypto.decrypt("USERPASSWORD", encryptedPassword);
                userinfo = new UserInfo(cursor.getString(colunmIndex_UserId), cursor.getString(colunmIndex_UserName), encryptedPassword, cursor.getString(colunmIndex_StoreId), cursor.getString(colunmIndex_UserToken), cursor.getString(colunmIndex_UserMainId), cursor.getString(colunmIndex_Permission), cursor.getString(colunmIndex_UserCookie));
            } catch (Exception e) {
            }
        }
        cursor.close();
        db.close();
        return userinfo;
    }


                    /**
                     * Copies the Store.db file under the data directory into an OCM folder on
                     * external storage. The copy is named after the formatted current time plus
                     * "_data.db". The result is a message string for the user, not a path. Any
                     * IOException, including a missing source file, gives the error message.
                     */
                    public static String exportDatabase(){
        String extraPath  = "OCM";
        File path = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();
        String currentDBPath =  "/data/com.brivaria.ocm_app/databases/Store.db";
        String timestamp = AppUtils.formatTimestamp(System.currentTimeMillis());
        String backupFileName = timestamp+"_data.db";
        File currentDB = new File(data,currentDBPath);

        File exportDir = new File(path, extraPath);
        if (!exportDir.exists()) {
            // mkdir creates just this one level, directly below the external storage root.
            exportDir.mkdir();
        }
        File backupDB = new File(exportDir, backupFileName);
        try {
            backupDB.createNewFile();
            FileChannel src = new FileInputStream(currentDB).getChannel();
            FileChannel dst = new FileOutputStream(backupDB).getChannel();
            // Copies the whole file in one call, starting at offset 0.
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
            return "Your Database is Exported !!";
        } catch (IOException e) {
            e.printStackTrace();
            return "Error in Export Database";
        }
        }


    /**
     * Overwrites the live Store.db file with the bytes of the given file path, bypassing SQLite.
     * The next time the helper opens the file, a higher stored version goes to onDowngrade and a
     * lower one to onUpgrade.
     */
    public static String importDatabase(String filename){
        File data = Environment.getDataDirectory();
        String currentDBPath = "/data/com.brivaria.ocm_app/databases/Store.db";
        File currentDB = new File(data, currentDBPath);
        try{
            FileChannel src = new FileInputStream(filename).getChannel();
            FileChannel dst = new FileOutputStream(currentDB).getChannel();
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
            return "Your Database is Imported !!";
        } catch (IOException e) {
            e.printStackTrace();
            return "Error in Import Database";
        }
                    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper only calls this with oldVersion below newVersion, so the check always
        // passes here.
        if (oldVersion < newVersion) {
            // encrypt the passwords of the users already stored
            Cursor cursor = db.rawQuery("SELECT * FROM userinfo_table", null);
            if (cursor.moveToFirst()) {
                int index_userid = cursor.getColumnIndex("user_id");
                int index_password = cursor.getColumnIndex("password");

                do {

                    ContentValues values = new ContentValues();
                    try {
                        // Each stored password is replaced by its encrypted form. A row whose
                        // encryption throws keeps its old value, and the loop goes on. The
                        // database itself is not closed, since the helper owns it during the
                        // upgrade.
                        values.put("password", PasswordCrypto.encrypt("USERPASSWORD", cursor.getString(index_password)));
                        // user_id is concatenated straight into the where clause; the value comes
                        // from the integer key column.
                        db.update("userinfo_table", values, "user_id=" + cursor.getString(index_userid), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Left empty so that a file with a version above 2 is opened with its data kept, instead of
     * failing with SQLiteOpenHelper's default downgrade exception.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
