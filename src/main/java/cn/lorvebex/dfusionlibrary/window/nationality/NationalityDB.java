/*
 * Reads every value of the name column from the national table in a database opened through
 * SqlitDB from the app's assets. getInstance builds one shared object that keeps the database
 * path. Each getNames call opens a connection, reads all rows, then closes the cursor and the
 * connection and clears db, so the next call opens it again.
 */
package cn.lorvebex.dfusionlibrary.window.nationality;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvebex.dfusionlibrary.sqlit.SqlitDB;
import cn.lorvebex.dfusionlibrary.sqlit.SqlitSQLString;
import cn.lorvebex.dfusionlibrary.sqlit.SqlitTable;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName : NationalityDB
 */
public class NationalityDB {
    private static final String TABLE_NAME = "national";
    private static final String DB_NAME = "national.db";

    private static NationalityDB instance;
    private String mPath;
    private Context mContext;
    /**
     * Null between calls to getNames and set only while a query runs.
     */
    private SQLiteDatabase db;

    /**
     * Singleton: only the first call's context and package name are used, and later arguments are ignored.
     */
    public synchronized static NationalityDB getInstance(Context context, String packageName) {
        if (instance == null) {
            instance = openDB(context, packageName);
        }
        return instance;
    }

    public List<String> getNames() {
        openDB();
        String sql = SqlitSQLString.getSQLForSelect(TABLE_NAME);
        List<String> names = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            // Each row adds one entry, in the order the cursor returns them, and an empty table
            // gives an empty list.
            String name = SqlitTable.valueString(cursor, "name");
            names.add(name);
        }
        closeDB(cursor);
        return names;
    }

    private NationalityDB(Context c, String path) {
        this.mContext = c;
        this.mPath = path;
    }

    private static NationalityDB openDB(Context c, String packageName) {
        // SqlitDB resolves the asset database for this package to a file path, and only that path
        // is kept.
        String path = SqlitDB.openAssetsDb(c, packageName, DB_NAME);
        return new NationalityDB(c, path);
    }

    private void openDB() {
        // Opens lazily. Because closeDB clears the field, each query gets a fresh connection.
        if (db == null) {
            db = mContext.openOrCreateDatabase(mPath, Context.MODE_PRIVATE, null);
        }
    }

    private void closeDB(Cursor cursor) {
        cursor.close();
        db.close();
        db = null;
    }
}
