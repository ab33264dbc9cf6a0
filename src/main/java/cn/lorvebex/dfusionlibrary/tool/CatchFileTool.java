/*
 * Measures and clears the app's cache directories. getTotalCacheSize walks the internal cache and
 * the external cache recursively and adds up the file lengths. getExternalCacheDir can return
 * null, and getFolderSize counts null as 0. The sum is then formatted in binary units. The clear
 * methods empty the cache directories but keep the directories themselves, then delete the named
 * database through the Context if one is given. clearCache touches only the internal cache;
 * clearAllCache also empties the external one.
 */
package cn.lorvebex.dfusionlibrary.tool;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存工具类：缓存大小、清理缓存（可同时删除数据库）
 */
public class CatchFileTool {

    /**
     * 缓存总大小（内部缓存 + 外部缓存，外部存储不可用时没有外部缓存），如 "0B"、"12.50KB"、"3.20MB"
     */
    public static String getTotalCacheSize(Context context) {
        return getFormatSize(getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir()));
    }

    /**
     * 清理内部缓存；dbName 不为空时同时删除该数据库
     */
    public static void clearCache(Context context, String dbName) {
        deleteDirContent(context.getCacheDir());
        deleteDatabase(context, dbName);
    }

    /**
     * 清理全部缓存（内部缓存 + 外部缓存）
     */
    public static void clearAllCache(Context context) {
        clearAllCache(context, null);
    }

    /**
     * 清理全部缓存（内部缓存 + 外部缓存）；dbName 不为空时同时删除该数据库
     */
    public static void clearAllCache(Context context, String dbName) {
        deleteDirContent(context.getCacheDir());
        deleteDirContent(context.getExternalCacheDir());
        deleteDatabase(context, dbName);
    }

    private static void deleteDatabase(Context context, String dbName) {
        if (dbName != null)
            context.deleteDatabase(dbName);
    }

    /**
     * 删除目录下的所有文件和子目录，目录本身保留
     */
    private static void deleteDirContent(File dir) {
        // A null directory (no external cache) is skipped, and so is one that cannot be listed,
        // since listFiles returns null for non-directories and on I/O errors.
        if (dir == null) return;
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory())
                deleteDirContent(child);
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                size += getFolderSize(child);
        }
        return size;
    }

    /**
     * 字节数格式化为 B、KB、MB、GB、TB（保留两位小数）
     */
    private static String getFormatSize(double size) {
        String[] units = {"KB", "MB", "GB", "TB"};
        // Below 1 KB the value is truncated to whole bytes with no decimals, e.g. 512.0 gives
        // "512B".
        if (size < 1024)
            return (long) size + "B";
        // Example: 1536 bytes gives 1.5 at unit 0, which prints as "1.50KB". 3,355,443 bytes gives
        // 3276.8, then 3.2 at unit 1, which prints as "3.20MB". The loop stops at TB, so larger
        // sizes stay in TB with values of 1024 or more.
        double value = size / 1024;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString() + units[unit];
    }
}
