/*
 * Tracks one shared SQLiteDatabase for the process. opentDB closes any previous connection before
 * opening a new writable one through SqlitDatabaseHelper, and closeDB releases it. Both are
 * synchronized on the class, so an open and a close do not interleave. openAssetsDb is separate:
 * it copies a bundled database file from assets into the app's database directory once and returns
 * its path.
 */
package cn.lorvebex.dfusionlibrary.sqlit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 数据库打开与关闭：opentDB 打开，用完后 closeDB 关闭
 */
public class SqlitDB {

    /**
     * Only one connection is tracked; opening another name closes the first, so anyone still
     * holding the old reference has a closed database.
     */
    private static SQLiteDatabase db;

    /**
     * 打开（或创建）应用数据库目录中名为 name 的数据库；上次打开的还没关闭时先关闭
     */
    public static synchronized SQLiteDatabase opentDB(Context context, String name) {
        closeDB();
        // getWritableDatabase creates the database file if it does not exist.
        db = new SqlitDatabaseHelper(context, name).getWritableDatabase();
        return db;
    }

    /**
     * 关闭 opentDB 打开的数据库
     */
    public static synchronized void closeDB() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * 把 assets 中的数据库复制到应用的数据库目录（已存在时不再复制）
     *
     * @param context     上下文
     * @param packageName 应用包名（数据库放在本应用的数据库目录，即 /data/data/包名/databases）
     * @param name        assets 中的数据库文件名
     * @return 数据库文件的完整路径
     */
    public static String openAssetsDb(Context context, String packageName, String name) {
        // getDatabasePath resolves name inside this app's database directory.
        File file = context.getDatabasePath(name);

        // An existing file is kept as is, so later changes to the asset do not reach a device that
        // already has a copy.
        if (!file.exists()) {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists())
                dir.mkdirs();

            try {
                InputStream in = context.getAssets().open(name);
                OutputStream out = new FileOutputStream(file);
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1)
                    out.write(buffer, 0, len);
                out.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                // 复制不完整时删除，下次重新复制
                file.delete();
            }
        }

        // The path is returned even when the copy failed and the file was removed.
        return file.getPath();
    }
}
