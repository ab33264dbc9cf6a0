/*
 * Stores one Serializable object per key, as a file named by the key in the app's private files
 * directory, using Java object serialization. Save and read close their streams in finally blocks.
 * Files are shared by key across instances, and the (T) cast is unchecked, so reading a key saved
 * with another type fails where the caller uses the value, not inside getObject.
 */
package cn.lorvebex.dfusionlibrary.tool;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象本地存储工具类：按 key 把可序列化对象存到应用的 files 目录
 */
public class StorageTool<T extends Serializable> {

    /**
     * 保存对象（覆盖同 key 的旧对象）
     */
    public void saveObject(Context context, String key, T object) throws IOException {
        // FileOutputStream truncates an existing file, so the new object fully replaces the old
        // one.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(context, key)));
        try {
            out.writeObject(object);
        } finally {
            out.close();
        }
    }

    /**
     * 读取对象，没有保存过时为 null
     */
    @SuppressWarnings("unchecked")
    public T getObject(Context context, String key) throws IOException, ClassNotFoundException {
        File file = getFile(context, key);
        if (!file.exists())
            return null;

        ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
        try {
            return (T) in.readObject();
        } finally {
            in.close();
        }
    }

    /**
     * 删除对象
     */
    public void deleteObject(Context context, String key) {
        File file = getFile(context, key);
        if (file.exists())
            file.delete();
    }

    private File getFile(Context context, String key) {
        return new File(context.getFilesDir(), key);
    }
}
