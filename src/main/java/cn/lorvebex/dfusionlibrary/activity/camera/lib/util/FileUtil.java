/*
 * Writes captured pictures and raw bytes to files and deletes files, reporting success as a
 * boolean instead of throwing.
 */
package cn.lorvebex.dfusionlibrary.activity.camera.lib.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 相机文件工具
 */
public class FileUtil {

    /**
     * 图片存为 JPEG
     *
     * @return 成功返回 true
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        // Parent directories are created first; if the file still cannot be opened, the
        // IOException leads to false.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // JPEG quality 90; try-with-resources closes the stream even when compress fails.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtil.e("保存图片失败：" + e);
            return false;
        }
    }

    /**
     * 数据原样写入文件
     *
     * @return 成功返回 true
     */
    public static boolean saveData(String path, byte[] data) {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            LogUtil.e("保存文件失败：" + e);
            return false;
        }
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(String path) {
        // A null path gives false without touching the file system.
        return path != null && new File(path).delete();
    }
}
