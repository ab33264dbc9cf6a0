/*
 * Reads and writes locally recorded patients in the patient_model table of medical-camera.db,
 * opening and closing the database through SqlitDB on each call. Patients are stored as whole rows
 * through SqlitTable and SqlitSQLString, keyed by the sqlitId column. The salitState column marks
 * each row's state: lock sets 2, unlock sets 0, and SynchrodataSqlit flags rows chosen for upload
 * with 1.
 */
package cn.lorvebex.medicalcamera.sqlit;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvebex.dfusionlibrary.sqlit.SqlitDB;
import cn.lorvebex.dfusionlibrary.sqlit.SqlitSQLString;
import cn.lorvebex.dfusionlibrary.sqlit.SqlitTable;
import cn.lorvebex.medicalcamera.model.Patient;

import java.util.ArrayList;
import java.util.List;

/**
 * 已现场建档的患者数据库操作类
 */

public class PatientModelDB {

    //表
    public static final String TABLE_NAME = "patient_model";  // 数据表命名
    /**
     * Row id column; a Patient whose sqlitId is 0 or less has not been saved yet.
     */
    public static final String TABLE_IDENTITY = "sqlitId";

    /**
     * 变更数据状态为正在修改，禁止其他用户或操作修改
     */
    public static void lock(Context context, int id) {
        // Ids of 0 or less belong to unsaved patients and are ignored; errors are printed and
        // swallowed, so callers get no failure signal.
        if (id > 0) {
            try {
                updateForState(context, id, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 变更数据状态为可操作
     */
    public static void unlock(Context context, int id) {
        if (id > 0) {
            try {
                updateForState(context, id, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解锁一组数据
     */
    public static void unlock(Context context) {
        // Resets every row left in state 2 to 0, opening and closing the database once per row.
        String where = "salitState = '2'";

        List<Patient> list = getList(context, where, null);
        if (list != null && list.size() > 0) {
            for (Patient item : list)
                unlock(context, item.getSqlitId());
        }
    }

    public static List<Patient> getPatientList(Context context) {
        return getList(context, null, null);
    }

    /**
     * Returns the full list read again after the change.
     */
    public static List<Patient> deletePatient(Context context, Patient patient, int pos) {
        deleteCheck(context, patient, pos);
        return getPatientList(context);
    }

    public static void savePatient(Context context, Patient patient) {
        save(context, patient);
    }

    private static List<Patient> getList(Context context, String where, String order) {
        List<Patient> list = new ArrayList<>();

        SQLiteDatabase db = SqlitDB.opentDB(context, "medical-camera.db");

        // A missing table gives an empty list rather than null.
        if (SqlitTable.tableIsExist(db, TABLE_NAME)) {
            String sql = SqlitSQLString.getSQLForSelect(TABLE_NAME, "*", where, order);
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext())
                list.add(getModel(cursor));
            cursor.close();
        }

        SqlitDB.closeDB();

        return list;
    }

    private static void save(Context context, Patient patient) {
        try {
            SQLiteDatabase db = SqlitDB.opentDB(context, "medical-camera.db");

            // A table that exists but holds no rows is dropped and rebuilt from Patient.class, so
            // its columns follow the current Patient fields without losing data.
            if (!SqlitTable.tableIsExist(db, TABLE_NAME))
                SqlitTable.createTable(db, TABLE_NAME, Patient.class, TABLE_IDENTITY);

            //表存在但没有数据时重建表
            else if (!SqlitTable.haveData(db, TABLE_NAME)) {
                SqlitTable.dropTable(db, TABLE_NAME);
                SqlitTable.createTable(db, TABLE_NAME, Patient.class, TABLE_IDENTITY);
            }

            // A positive sqlitId updates the stored row. Otherwise the patient is inserted, and
            // its new sqlitId is read back by uuid and set on the object so that a later save
            // updates instead of inserting again. This needs uuid to be set and to identify one
            // row.
            if (patient.getSqlitId() > 0) {
                String sql = SqlitSQLString.getSQLForUpdate(TABLE_NAME, patient, TABLE_IDENTITY);
                db.execSQL(sql);
            } else {
                String sql = SqlitSQLString.getSQLForInsert(TABLE_NAME, patient, TABLE_IDENTITY);
                db.execSQL(sql);

                sql = SqlitSQLString.getSQLForSelect(TABLE_NAME, TABLE_IDENTITY, "uuid = ?");
                Cursor cursor = db.rawQuery(sql, new String[]{patient.getUuid()});
                if (cursor.moveToNext()) {
                    patient.setSqlitId(Integer.parseInt(cursor.getString(0)));
                }
                cursor.close();
            }

            SqlitDB.closeDB();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void updateForState(Context context, int id, int state) {
        SQLiteDatabase db = SqlitDB.opentDB(context, "medical-camera.db");

        // State is written as quoted text, matching the '0', '1' and '2' filters used in the
        // queries.
        String stateClause = "salitState = '" + state + "'";
        String identity = TABLE_IDENTITY + " = " + id;
        String sql = SqlitSQLString.getSQLForUpdate(TABLE_NAME, stateClause, identity);
        db.execSQL(sql);

        SqlitDB.closeDB();
    }

    private static void deleteCheck(Context context, Patient patient, int pos) {
        // Removing the last section-02 entry deletes the whole row; otherwise only entry pos is
        // removed and the patient is saved again. With 3 entries and pos 1, entries 0 and 2
        // remain.
        if (patient.getSection02().size() == 1) {
            SQLiteDatabase db = SqlitDB.opentDB(context, "medical-camera.db");
            String identity = TABLE_IDENTITY + " = " + patient.getSqlitId();
            String sql = SqlitSQLString.getSQLForDelete(TABLE_NAME, identity);
            db.execSQL(sql);

            SqlitDB.closeDB();
        } else {
            patient.getSection02().remove(pos);
            save(context, patient);
        }
    }

    private static Patient getModel(Cursor cursor) {
        return Patient.toBean(SqlitTable.valueAllJson(cursor));
    }
}
