/*
 * Reads and deletes patient rows for the upload service in the shared medical-camera.db file. Both
 * entry methods open the database, do their work and close it again. They share one static
 * SQLiteDatabase handle, which opentDB creates only when it is null and which closeDB closes and
 * sets back to null.
 */
package cn.lorvebex.medicalcamera.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvebex.dfusionlibrary.sqlit.SqlitDatabaseHelper;
import cn.lorvebex.dfusionlibrary.sqlit.SqlitSQLString;
import cn.lorvebex.dfusionlibrary.sqlit.SqlitTable;
import cn.lorvebex.medicalcamera.model.Patient;
import cn.lorvebex.medicalcamera.sqlit.PatientModelDB;

import java.util.Random;

class SynchrodataSqlit {

    //读取一条要同步的患者数据
    static Patient synchrodata(Context context) {

        opentDB(context);

        Patient item = getPatient();

        closeDB();

        return item;
    }

    //删除已经完成同步的
    static void delete(Context context, Patient patient) {
        opentDB(context);
        deletePatient(patient);
        closeDB();
    }

    private static void deletePatient(Patient patient) {
        // Deletes by the row's sqlitId, so the Patient must carry the id it was read with.
        String sql = SqlitSQLString.getSQLForDelete(PatientModelDB.TABLE_NAME, PatientModelDB.TABLE_IDENTITY + " = " + patient.getSqlitId());
        db.execSQL(sql);
    }

    //获得要同步的患者信息
    private static Patient getPatient() {
        Patient patient = null;
        if (SqlitTable.tableIsExist(db, PatientModelDB.TABLE_NAME)) {

            // Only the first row already flagged '1' is used.
            String sql = SqlitSQLString.getSQLForSelect(PatientModelDB.TABLE_NAME, "salitState = '1'");
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext())
                // 首选同步那些标记了同步的
                patient = getModel(cursor);

            else {
                // 如果没有，再随机同步一条没有标记同步的
                sql = SqlitSQLString.getSQLForSelect(PatientModelDB.TABLE_NAME, "salitState = '0'");
                // The first cursor is closed before being replaced; the close at the end of the
                // block handles whichever cursor is current.
                cursor.close();
                cursor = db.rawQuery(sql, null);
                // Picks a random unflagged row: with 5 rows, nextInt(5) gives a position from 0 to
                // 4. getCount is checked first because nextInt rejects 0.
                if (cursor.getCount() > 0 && cursor.moveToPosition(new Random().nextInt(cursor.getCount())))
                    patient = getModel(cursor);

                // The chosen row is flagged '1' so that, if this sync does not finish, later calls
                // take it first instead of drawing again.
                if (patient != null) {
                    String stateClause = "salitState = '1'";
                    String identity = PatientModelDB.TABLE_IDENTITY + " = " + patient.getSqlitId();
                    sql = SqlitSQLString.getSQLForUpdate(PatientModelDB.TABLE_NAME, stateClause, identity);
                    db.execSQL(sql);
                }
            }

            cursor.close();
        }

        return patient;
    }

    private static Patient getModel(Cursor cursor) {
        return Patient.toBean(SqlitTable.valueAllJson(cursor));
    }

    //打开数据库
    private static SQLiteDatabase db;

    private static synchronized void opentDB(Context context) {
        if (db == null) {
            SqlitDatabaseHelper dbHelper = new SqlitDatabaseHelper(context, "medical-camera.db");
            db = dbHelper.getWritableDatabase();
        }
    }

    private static synchronized void closeDB() {
        if (db != null) {
            db.close();
            db = null;
        }
    }
}
