/*
 * Gives read access to a bundled SQLite table of places, where each row has a code, a level and a
 * name. A single instance is created on the first getInstance call, from the database path that
 * SqlitDB.openAssetsDb returns. Later calls return that same instance and ignore their arguments.
 * Each query opens the database if needed, copies every row into a CityModel, then closes the
 * cursor and the database, so no connection stays open between calls.
 */
package cn.lorvebex.dfusionlibrary.window.place;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvebex.dfusionlibrary.sqlit.SqlitDB;
import cn.lorvebex.dfusionlibrary.sqlit.SqlitSQLString;
import cn.lorvebex.dfusionlibrary.sqlit.SqlitTable;

import java.util.ArrayList;
import java.util.List;

public class CityDB {
    private static final String CITY_DB_NAME = "city.db";
    private static final String CITY_TABLE_NAME = "city";
    private static CityDB instance;
    private Context mContext;
    private String mPath;


    public static synchronized CityDB getInstance(Context context, String packageName) {
        if (instance == null) {
            instance = openDB(context, packageName);
        }
        return instance;
    }

    /**
     * Returns the level-1 rows whose code is 11, 12, 13 or 31, in the order the query yields them.
     */
    public List<CityModel> getHotCitys() {
        openDB();
        List<CityModel> cityModels = new ArrayList<CityModel>();
        String sql = SqlitSQLString.getSQLForSelect(CITY_TABLE_NAME, "level = 1 and code in(11,12,13,31)");
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            cityModels.add(toModel(cursor));
        }

        closeDB(cursor);
        return cityModels;
    }

    /**
     * level is placed directly into the SQL text. For example, level 2 with parentCode "13"
     * selects rows where "level = 2 and code like '13%'".
     */
    public List<CityModel> getCitys(String parentCode, Integer level) {
        openDB();
        List<CityModel> cityModels = new ArrayList<CityModel>();
        String where = "level = " + level;
        String[] args = null;
        // A null or empty parentCode means no code filter, so every row at that level is returned.
        // Otherwise the code is prefix-matched through a bound argument, so "13" matches "1301".
        if(parentCode!=null && parentCode.length()>0){
            where = where + " and code like ?";
            args = new String[]{parentCode + "%"};
        }
        String sql = SqlitSQLString.getSQLForSelect(CITY_TABLE_NAME, where);
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            cityModels.add(toModel(cursor));
        }
        closeDB(cursor);
        return cityModels;
    }

    /**
     * Returns the level-1 names with every "省" and "市" character removed, not only a trailing one.
     */
    public List<String> getNativePlace(){
        List<CityModel> cityModels = getCitys("",1);
        List<String> places = new ArrayList<>();
        for(CityModel cityModel:cityModels){
            String place = cityModel.getName().replace("省","").replace("市","");
            places.add(place);
        }
        return places;
    }

    /**
     * Maps one cursor row to a model by column name, so the query must include the code, level and
     * name columns.
     */
    private CityModel toModel(Cursor c) {
        return new CityModel(
                SqlitTable.valueString(c, "code"),
                SqlitTable.valueInteger(c, "level"),
                SqlitTable.valueString(c, "name")
        );
    }


    private CityDB(Context context, String path) {
        mContext = context;
        mPath = path;
    }

    /**
     * 打开 city数据库
     */
    private static CityDB openDB(Context context, String packageName) {
        String path = SqlitDB.openAssetsDb(context, packageName, CITY_DB_NAME);
        return new CityDB(context, path);
    }


    private SQLiteDatabase db;

    /**
     * Opens the database again only when an earlier closeDB has set db back to null.
     */
    private void openDB() {
        if(db == null)
        db = mContext.openOrCreateDatabase(mPath, Context.MODE_PRIVATE, null);
    }

    /**
     * 关闭之前传递出来的cursor
     */
    private void closeDB(Cursor cursor) {
        cursor.close();
        db.close();
        db = null;
    }

}
