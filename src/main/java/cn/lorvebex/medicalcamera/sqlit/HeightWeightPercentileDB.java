/*
 * Looks up height and weight percentile bands in a prebuilt SQLite table shipped in the app's
 * assets. getInstance creates one shared instance on first use: if the database file is absent it
 * is copied from assets into the app's data folder, then opened once and kept open. The two public
 * lookups check their text input, clamp ages of 18 and over to the 18-year row, and fetch the
 * matching row through getModel. They then compare the value against seven cut-offs to pick one of
 * eight band labels.
 */
package cn.lorvebex.medicalcamera.sqlit;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 身高体重百分位
 */

public class HeightWeightPercentileDB {
    //数据库底层对象
    private SQLiteDatabase db;

    //数据库文件名及表名
    private static final String DB_NAME = "height_weight_percentile.db";
    private static final String TABLE_NAME = "height_weight_percentile";

    //存放百分位
    private static final String[] PERCENTILES = { "<3%", "3%~10%", "10%~25%", "25%~50%", "50%~75%", "75%~90%", "90%~97%", ">97%" };


    //单例
    private static HeightWeightPercentileDB heightWeightPercentileDB;


    //对外的访问方式

    /**
     * 对外提供初始化，和数据库初始化的方式
     *
     * @param context
     */
    public static synchronized HeightWeightPercentileDB getInstance(Context context, String packageName) {
        // The packageName given on the first call fixes the file path; later calls return the same
        // instance whatever they pass.
        if( heightWeightPercentileDB == null )
            heightWeightPercentileDB = openHeightWeightPercentileDB(context, packageName);

        return heightWeightPercentileDB;
    }

    /**
     * Opened with MODE_PRIVATE and no cursor factory; the handle stays open for the life of the
     * singleton.
     */
    private HeightWeightPercentileDB(Context context, String dbPath){
        db = context.openOrCreateDatabase(dbPath, Context.MODE_PRIVATE, null);
    }

    /**
     * Builds the path by putting /data in front of Environment.getDataDirectory and adding the
     * package name; when the data directory is /data this gives
     * /data/data/<package>/height_weight_percentile.db.
     */
    private static HeightWeightPercentileDB openHeightWeightPercentileDB(Context context, String packageName) {
        // 数据库存放的路径及内容：
        String path = "/data"
                + Environment.getDataDirectory().getAbsolutePath()
                + File.separator + packageName + File.separator
                + DB_NAME;
        File file = new File(path);

        //如果文件不存在则从assets复制：
        if(!file.exists()) {
            // Copies the asset in 1 KB chunks until read returns -1. Any IOException prints its
            // trace and ends the process through System.exit.
            try {
                InputStream inputStream = context.getAssets().open(DB_NAME);
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len = 0;
                while ( (len = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    fos.flush(); //强制输出
                }
                fos.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                System.exit(0);
            }
        }

        // openOrCreateDatabase accepts an absolute path.
        return new HeightWeightPercentileDB(context, path);
    }

    /**
     * 根据性别、年龄和身高获取身高百分位
     *
     * @param height 身高
     * @return 百分位，无法获取时为空串
     */
    public String getHeightPercenttile(String gender, String age, String height) {
        // A null or empty gender, age or height gives an empty string instead of a band.
        if( gender == null || gender.length() == 0 )
            return "";

        if( age == null || age.length() == 0 )
            return "";

        if( height == null || height.length() == 0 )
            return "";

        // 18岁及以上按18岁查表
        if( age.contains("岁") && Integer.parseInt(age.substring(0, age.indexOf("岁"))) >= 18 )
            age = "18岁";
        // Height must be numeric text, or parseFloat throws NumberFormatException; an age
        // containing 岁 needs a whole number before that character for the same reason. For
        // example, 20岁 is read as 20, which is 18 or more, so the 18岁 row is used.
        float fHeight = Float.parseFloat(height);
        HeightWeightPercentileModel model = getModel(gender, age);
        if( model != null ) {
            // Bands are half-open, so a value equal to a cut-off falls in the higher band. With a
            // 3rd cut-off of 50 and a 10th of 52: 49.9 gives <3%, 50 and 51 give 3%~10%, and 52
            // goes on to the next test. Values at or above the 97th cut-off give >97%.
            if( fHeight < model.height3rd )
                return PERCENTILES[0];

            else if( fHeight >= model.height3rd && fHeight < model.height10th )
                return PERCENTILES[1];

            else if( fHeight >= model.height10th && fHeight < model.height25th )
                return PERCENTILES[2];

            else if( fHeight >= model.height25th && fHeight < model.height50th )
                return PERCENTILES[3];

            else if( fHeight >= model.height50th && fHeight < model.height75th )
                return PERCENTILES[4];

            else if( fHeight >= model.height75th && fHeight < model.height90th )
                return PERCENTILES[5];

            else if( fHeight >= model.height90th && fHeight < model.height97th )
                return PERCENTILES[6];

            else
                return PERCENTILES[7];
        }

        // No row for this gender and age also gives an empty string.
        return "";
    }

    /**
     * 根据性别、年龄和体重获取体重百分位
     *
     * @param weight 体重
     * @return 百分位，无法获取时为空串
     */
    public String getWeightPercenttile(String gender, String age, String weight) {
        // Same checks and age clamp as the height lookup, but compared against the weight
        // cut-offs.
        if( gender == null || gender.length() == 0 )
            return "";

        if( age == null || age.length() == 0 )
            return "";

        if( weight == null || weight.length() == 0 )
            return "";

        // 18岁及以上按18岁查表
        if( age.contains("岁") && Integer.parseInt(age.substring(0, age.indexOf("岁"))) >= 18 )
            age = "18岁";
        float fWeight = Float.parseFloat(weight);
        HeightWeightPercentileModel model = getModel(gender, age);
        if( model != null ) {
            if( fWeight < model.weight3rd )
                return PERCENTILES[0];

            else if( fWeight >= model.weight3rd && fWeight < model.weight10th )
                return PERCENTILES[1];

            else if( fWeight >= model.weight10th && fWeight < model.weight25th )
                return PERCENTILES[2];

            else if( fWeight >= model.weight25th && fWeight < model.weight50th )
                return PERCENTILES[3];

            else if( fWeight >= model.weight50th && fWeight < model.weight75th )
                return PERCENTILES[4];

            else if( fWeight >= model.weight75th && fWeight < model.weight90th )
                return PERCENTILES[5];

            else if( fWeight >= model.weight90th && fWeight < model.weight97th )
                return PERCENTILES[6];

            else
                return PERCENTILES[7];
        }

        return "";
    }

    /**
     * 通过性别和年龄获取一个数据模型
     * @param gender
     * @param age
     * @return
     */
    private HeightWeightPercentileModel getModel(String gender, String age) {
        // Gender and age are bound as arguments and matched exactly against gender and age_month.
        // The clamped adult value 18岁 therefore matches only if the table stores that same text.
        String sql = "SELECT * from " + TABLE_NAME + " where gender=? and age_month=?";
        Cursor cursor = db.rawQuery(sql, new String[]{gender, age});

        HeightWeightPercentileModel model = null;
        // Only the first matching row is read; the result stays null when no row matches.
        if( cursor.moveToNext() ) {
            model = new HeightWeightPercentileModel();

            model.gender = cursor.getString(cursor.getColumnIndex("gender"));
            model.age = cursor.getString(cursor.getColumnIndex("age_month"));

            model.height3rd = cursor.getFloat(cursor.getColumnIndex("height_3rd"));
            model.weight3rd = cursor.getFloat(cursor.getColumnIndex("weight_3rd"));
            model.height10th = cursor.getFloat(cursor.getColumnIndex("height_10th"));
            model.weight10th = cursor.getFloat(cursor.getColumnIndex("weight_10th"));
            model.height25th = cursor.getFloat(cursor.getColumnIndex("height_25th"));
            model.weight25th = cursor.getFloat(cursor.getColumnIndex("weight_25th"));
            model.height50th = cursor.getFloat(cursor.getColumnIndex("height_50th"));
            model.weight50th = cursor.getFloat(cursor.getColumnIndex("weight_50th"));
            model.height75th = cursor.getFloat(cursor.getColumnIndex("height_75th"));
            model.weight75th = cursor.getFloat(cursor.getColumnIndex("weight_75th"));
            model.height90th = cursor.getFloat(cursor.getColumnIndex("height_90th"));
            model.weight90th = cursor.getFloat(cursor.getColumnIndex("weight_90th"));
            model.height97th = cursor.getFloat(cursor.getColumnIndex("height_97th"));
            model.weight97th = cursor.getFloat(cursor.getColumnIndex("weight_97th"));
        }
        cursor.close();

        return model;
    }

    /**
     * One table row: the 3rd to 97th percentile cut-offs for height and weight, which the lookups
     * compare in ascending order.
     */
    private class HeightWeightPercentileModel {
        private String gender;
        private String age;

        private float height3rd;
        private float weight3rd;
        private float height10th;
        private float weight10th;
        private float height25th;
        private float weight25th;
        private float height50th;
        private float weight50th;
        private float height75th;
        private float weight75th;
        private float height90th;
        private float weight90th;
        private float height97th;
        private float weight97th;
    }
}
