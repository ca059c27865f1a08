/*
 * Wraps a writable SQLite database from DBOpenHelper that holds a hotdict table of autoincrement
 * ids and text entries. open must run before any other call, because it assigns mDb, which every
 * table method uses. Words are saved in bulk, updated or deleted by id, and read either singly by
 * id or all at once.
 */
package com.sohu.inputmethod.shotdict;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DatabaseService {

    private final static String TAG = "DatabaseService";
    private final static int HOTDICT_MAX_NUMBER = 50;

    private DBOpenHelper dbOpenHelper;
    private SQLiteDatabase mDb;
    private Context mContext;

    public DatabaseService(Context context) {
        this.mContext = context;
        dbOpenHelper = new DBOpenHelper(mContext);
    }

    public void open() throws SQLException {
        mDb = dbOpenHelper.getWritableDatabase();
        // Turns off the database object's own locking for this connection.
        mDb.setLockingEnabled(false);
    }

    public void dropHotdictTable() {
        mDb.execSQL("DROP TABLE IF EXISTS hotdict");
    }

    /**
     * Closes the database handle itself, while close shuts the helper.
     */
    public void closeDatabase() {
        mDb.close();
    }

    public void close() {
        dbOpenHelper.close();
    }

    public void createHotdictTable() {
        // 如果没有表hotdict则建立
        String sql = "CREATE TABLE IF NOT EXISTS hotdict (id integer primary key autoincrement, text varchar(60))";
        mDb.execSQL(sql);
    }

    public void saveHotdictInfo(ArrayList<String> hotdictinfoList) {
        // One insert per entry, so autoincrement ids follow list order.
        for (int i = 0; i < hotdictinfoList.size(); i++) {
            String hotdictWord = hotdictinfoList.get(i);
            mDb.execSQL("insert into hotdict (text) values (?)", new Object[] { hotdictWord });
        }
    }

    public void updateHotdictInfo(int i, String hotdictitem) {
        mDb.execSQL("update hotdict set text=? where id=?", new Object[] { hotdictitem, i });
    }

    public void deleteItemData(String tableName, Integer id) {
        // The table name is joined into the SQL text directly; only the id is bound.
        mDb.execSQL("delete from " + tableName + " where id=?", new Object[] { id });
    }

    public String getHotdictInfo(int i) {
        String hotdictWord = null;
        Cursor cursor = mDb.rawQuery("select text from hotdict where id=?",
                new String[] { String.valueOf(i) });
        if (cursor != null) {
            // null when no row has the id
            if (cursor.moveToFirst()) {
                hotdictWord = cursor.getString(0);
            }
            cursor.close();
        } else {
            cursor.close();
        }
        return hotdictWord;
    }

    public ArrayList<String> getHotdictInfo() {
        ArrayList<String> hotdictinfoList = null;
        Cursor cursor = mDb.rawQuery("select text from hotdict", null);
        // An empty table gives null rather than an empty list, so callers must check for null.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            hotdictinfoList = new ArrayList<String>();
            do {
                hotdictinfoList.add(cursor.getString(cursor.getColumnIndex("text")));
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            // 热词列表数据库为空
        }
        return hotdictinfoList;
    }
}
