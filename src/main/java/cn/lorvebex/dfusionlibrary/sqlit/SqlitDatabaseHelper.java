/*
 * Open helper that opens a database by name at schema version 1. Its create and upgrade callbacks
 * are empty, so a new file starts with no tables and SqlitTable.createTable adds them.
 */
package cn.lorvebex.dfusionlibrary.sqlit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类：按名称打开应用数据库目录中的数据库，表由使用者按需创建（见 SqlitTable）
 */
public class SqlitDatabaseHelper extends SQLiteOpenHelper {

    /**
     * With the version fixed at 1, a database created by this helper does not reach onUpgrade.
     */
    private static final int VERSION = 1;

    public SqlitDatabaseHelper(Context context, String name) {
        super(context, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
