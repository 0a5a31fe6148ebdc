/*
 * Stores sleep records in one SQLite table and reads them back as SleepData or WeekData.ListBean
 * objects. Every lookup, update and delete is filtered on the email of MyApplication.getUser_2().
 * The status column is the upload flag: insertSleepData writes rows with whatever status the
 * ContentValues carry, queryStatusFail collects rows with status 0, upDataStatus sets status 1 for
 * a date and device, and deleteSleepSuccessData removes the status-1 rows. Each data method takes
 * a connection from the inherited dbHelper, works inside a transaction (getLastData excepted), and
 * closes the connection in finally. Exceptions inside the try blocks are printed and swallowed, so
 * callers get whatever result had been built so far, often an empty list, a blank SleepData or
 * false.
 */
package fr.landato.sleep.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.entity.SleepData;
import fr.landato.sleep.entity.WeekData;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据管理 dao层
 */

public class SleepDataDAO extends BaseDAO {

    /**
     * Passes the context up to BaseDAO; the dbHelper and db used by every method below are
     * inherited from it rather than declared here.
     */
    public SleepDataDAO(Context context) {
        super(context);
    }

    /**
     * Shared by the schema string, getTableName() and the delete and insert calls that name the
     * table directly, so all statements address the same table.
     */
    public static final String TABLE_NAME = "sleep_data";

    /**
     * The raw SQL strings in this class splice this name in by concatenation, so it must stay a
     * plain identifier with no spaces or quotes.
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * The numbered markers give each column's position in declaration order. The readers below
     * look columns up by name with getColumnIndex, so reordering does not break them, but renaming
     * a column means changing every matching string. Because of "if not exists", editing this
     * string does not alter a table that already exists on a device. SQLite does not enforce the
     * varchar lengths, so date and deviceName can hold longer text. status is the flag the upload
     * methods use: queryStatusFail reads 0 and upDataStatus writes 1.
     */
    public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + " (" +
            /* 0 */ "id integer primary key autoincrement NOT NULL," +//id
            /* 1 */ "email varchar(50) NOT NULL," +//email
            /* 2 */ "date varchar(6) NOT NULL," +//检测日期

            /* 3 */ "deviceName varchar(6) NOT NULL," +//设备号

            /* 4 */ "startTime int," +//起始时间
            /* 5 */ "timeZone int," +//时区
            /* 6 */ "score int," +//睡眠得分
            /* 7 */ "aWakeDuration int," +//清醒持续时间
            /* 8 */ "lightSleepDuration int," +//浅睡眠时长
            /* 9 */ "midSleepDuration int," +//中度睡眠时长
            /* 10 */ "deepSleepDuration int," +//深度睡眠时长
            /* 11 */ "badTime int," +//坏的睡眠时间
            /* 12 */ "totalSleepTime int," +//总睡眠时间
            /* 13 */ "wakeUpTime int," +//清醒时间

            /* 14 */ "sleepCycle text," +//睡眠周期

            /* 15 */ "bodyMovement text," +//体动
            /* 16 */ "heartRate text," +//心率
            /* 17 */ "respiratoryRate text," +//呼吸率
            /* 18 */ "SleepStatus text," +//睡眠状态
            /* 19 */ "SleepStatusValue text," +//睡眠状态值
            /* 20 */ "EnvironmentTime int," +//环境时间
            /* 21 */ "Temperature text," +//temperature
            /* 22 */ "Sound text," +//声音
            /* 23 */ "Brightness text," +//亮度
            /* 24 */ "Humidity text," +//湿度
            /* 25 */ "status int," +//数据上传状态
            /* 26 */ "Amendment int," +//修正分

            /* 27 */ "MdHeartHignDecreaseScale int," +//心率过高减分
            /* 28 */ "MdHeartLowDecreaseScale int," +//心率过低减分
            /* 29 */ "MdBreathHignDecreaseScale int," +//呼吸率过高减分
            /* 30 */ "MdBreathLowDecreaseScale int," +//呼吸率过低减分
            /* 31 */ "MdHeartStopDecreaseScale int," +//停止心跳减分
            /* 32 */ "MdBreathStopDecreaseScale int," +//呼吸率停止减分
            /* 33 */ "MdSleepTimeDecreaseScaleLong int," +//睡眠时间过长减分
            /* 34 */ "MdSleepTimeDecreaseScaleShort int," +//睡眠时间过短减分
            /* 35 */ "MdLeaveBedDecreaseScale int," +//离床减分
            /* 36 */ "MdWakeCntDecreaseScale int," +//清醒次数减分
            /* 37 */ "MdBodyMoveDecreaseScale int," +//体态减分
            /* 38 */ "MdPercDeepDecreaseScale int," +//深度睡眠减分
            /* 39 */ "MdFallAsleepTimeDecreaseScale int," +//入睡时间减分
            /* 40 */ "MdStartTimeDecreaseScale int," +//起始时间减分
            /* 41 */ "MdPercEffectiveSleepDecreaseScale int," +//睡眠效率减分

            /* 42 */ "BeginSleepLow int," +//入睡时间太长
            /* 43 */ "SleepaceEfficientLow int," +//睡眠效率太低
            /* 44 */ "BodyMoveLow int," +//深睡眠时间太短
            /* 45 */ "MdWakeAllTimes int," +//清醒开始总时间
            /* 46 */ "MdBreathStopCnt int," +//呼吸率停止计数
            /* 47 */ "MdHeartRateLowAllTime int," +//心率过低累计时间
            /* 48 */ "MdHeartRateHighAllTime int," +//心率过高累计时间
            /* 49 */ "MdLeaveBedCnt int," +//离床次数
            /* 50 */ "MdBreathRateHighAllTime int," +//呼吸率过高累计时间
            /* 51 */ "MdBreathRateLowAllTime int," +//呼吸率过低累计时间
            /* 52 */ "MdHeartStopCnt int)";//心率停止计数


    /**
     * 更新数据状态
     * 上传成功之后，更新 status = 1
     *
     * @param sleepData
     */
    public void upDataStatus(String sleepData, String deviceName) {
        // Marks every row of the current user that matches the given date and device; despite its
        // name, the first parameter is compared with the date column. Zero matching rows is not an
        // error, the update just changes nothing. Afterwards those rows drop out of
        // queryStatusFail and are picked up by deleteSleepSuccessData and querySleepDataByDate.
        try {
            db = dbHelper.getSQLiteDatabase();
            db.beginTransaction();
            // The value 1 is spliced in as the text '1'; the integer affinity of status stores it
            // as the number 1, which is what the status = '1' and status = '0' filters elsewhere
            // compare against.
            String sql = "update " + getTableName() + " set status = '" + 1 + "' where date = ?"
                    + " and deviceName = ? and email = ?";
            // If getUser_2() is null, getEmail() throws a NullPointerException, which the catch
            // prints; the transaction then ends without being marked successful, so nothing is
            // written.
            db.execSQL(sql, new Object[]{sleepData, deviceName, MyApplication.getUser_2().getEmail()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }


    /**
     * 查询未上传数据
     * status = 0
     *
     * @param DeviceName
     * @return
     */
    public List<SleepData> queryStatusFail(String DeviceName) {
        // Builds one SleepData per current-user row whose status is 0; the result is empty when
        // there are none or when the query fails early.
        List<SleepData> errorList = new ArrayList<>();
        try {
            db = dbHelper.getSQLiteDatabase();
            db.beginTransaction();
            // status ='0' matches rows stored with the integer 0 through SQLite's affinity
            // conversion. Rows whose status is NULL (no status in the inserted values and no
            // default in the schema) match neither this filter nor status = '1'.
            String sql = "select  * from " + getTableName() + " where status ='0'" + " and email = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{MyApplication.getUser_2().getEmail()});
            // No matching rows returns the empty list at once; the finally block still ends the
            // transaction and closes the database.
            if (null == cursor || cursor.getCount() == 0) {
                return errorList;
            } else {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SleepData data = new SleepData();
                    // Every column except id and status is copied by name; date and deviceName are
                    // the two values upDataStatus needs to flag a row afterwards.
                    data.setDate(cursor.getString(cursor.getColumnIndex("date")));//检测日期
                    data.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));//设备号
                    data.setStartTime(cursor.getInt(cursor.getColumnIndex("startTime")));
                    data.setTimeZone(cursor.getInt(cursor.getColumnIndex("timeZone")));
                    data.setScore(cursor.getInt(cursor.getColumnIndex("score")));
                    data.setaWakeDuration(cursor.getInt(cursor.getColumnIndex("aWakeDuration")));
                    data.setLightSleepDuration(cursor.getInt(cursor.getColumnIndex("lightSleepDuration")));
                    data.setMidSleepDuration(cursor.getInt(cursor.getColumnIndex("midSleepDuration")));
                    data.setDeepSleepDuration(cursor.getInt(cursor.getColumnIndex("deepSleepDuration")));
                    data.setBadTime(cursor.getInt(cursor.getColumnIndex("badTime")));
                    data.setTotalSleepTime(cursor.getInt(cursor.getColumnIndex("totalSleepTime")));
                    data.setWakeUpTime(cursor.getInt(cursor.getColumnIndex("wakeUpTime")));

                    data.setSleepCycle(cursor.getString(cursor.getColumnIndex("sleepCycle")));

                    data.setBodyMovement(cursor.getString(cursor.getColumnIndex("bodyMovement")));
                    data.setHeartRate(cursor.getString(cursor.getColumnIndex("heartRate")));
                    data.setRespiratoryRate(cursor.getString(cursor.getColumnIndex("respiratoryRate")));
                    data.setSleepStatus(cursor.getString(cursor.getColumnIndex("SleepStatus")));
                    data.setSleepStatusValue(cursor.getString(cursor.getColumnIndex("SleepStatusValue")));
                    // EnvironmentTime is declared int but read as a string; the cursor returns the
                    // stored number as its text, so 300 becomes "300".
                    data.setEnvironmentTime(cursor.getString(cursor.getColumnIndex("EnvironmentTime")));
                    data.setTemperature(cursor.getString(cursor.getColumnIndex("Temperature")));
                    data.setSound(cursor.getString(cursor.getColumnIndex("Sound")));
                    data.setBrightness(cursor.getString(cursor.getColumnIndex("Brightness")));
                    data.setHumidity(cursor.getString(cursor.getColumnIndex("Humidity")));
                    // Amendment is copied here and in queryDataByDate, but not by the other
                    // readers in this class.
                    data.setAmendment(cursor.getInt(cursor.getColumnIndex("Amendment")));

                    data.setMdHeartHignDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdHeartHignDecreaseScale")));//心率过高减分
                    data.setMdHeartLowDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdHeartLowDecreaseScale")));//心率过低减分
                    data.setMdBreathHignDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdBreathHignDecreaseScale")));//呼吸率过高减分
                    data.setMdBreathLowDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdBreathLowDecreaseScale")));//呼吸率过低减分
                    data.setMdHeartStopDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdHeartStopDecreaseScale")));//停止心跳减分
                    data.setMdBreathStopDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdBreathStopDecreaseScale")));//呼吸率停止减分
                    data.setMdSleepTimeDecreaseScaleLong(cursor.getInt(cursor.getColumnIndex("MdSleepTimeDecreaseScaleLong")));//睡眠时间过长减分
                    data.setMdSleepTimeDecreaseScaleShort(cursor.getInt(cursor.getColumnIndex("MdSleepTimeDecreaseScaleShort")));//睡眠时间过短减分
                    data.setMdLeaveBedDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdLeaveBedDecreaseScale")));//离床减分
                    data.setMdWakeCntDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdWakeCntDecreaseScale")));//清醒次数减分
                    data.setMdBodyMoveDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdBodyMoveDecreaseScale")));//体态减分
                    data.setMdPercDeepDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdPercDeepDecreaseScale")));//深度睡眠减分
                    data.setMdFallAsleepTimeDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdFallAsleepTimeDecreaseScale")));//入睡时间减分
                    data.setMdStartTimeDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdStartTimeDecreaseScale")));//起始时间减分
                    data.setMdPercEffectiveSleepDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdPercEffectiveSleepDecreaseScale")));//睡眠效率减分
                    data.setBeginSleepLow(cursor.getInt(cursor.getColumnIndex("BeginSleepLow")));//入睡时间太长
                    data.setSleepaceEfficientLow(cursor.getInt(cursor.getColumnIndex("SleepaceEfficientLow")));//睡眠效率太低
                    data.setBodyMoveLow(cursor.getInt(cursor.getColumnIndex("BodyMoveLow")));//深睡眠时间太短
                    data.setMdWakeAllTimes(cursor.getInt(cursor.getColumnIndex("MdWakeAllTimes")));//清醒开始总时间
                    data.setMdBreathStopCnt(cursor.getInt(cursor.getColumnIndex("MdBreathStopCnt")));//呼吸率停止计数
                    data.setMdHeartRateLowAllTime(cursor.getInt(cursor.getColumnIndex("MdHeartRateLowAllTime")));//心率过低累计时间
                    data.setMdHeartRateHighAllTime(cursor.getInt(cursor.getColumnIndex("MdHeartRateHighAllTime")));//心率过高累计时间
                    data.setMdLeaveBedCnt(cursor.getInt(cursor.getColumnIndex("MdLeaveBedCnt")));//离床次数
                    data.setMdBreathRateHighAllTime(cursor.getInt(cursor.getColumnIndex("MdBreathRateHighAllTime")));//呼吸率过高累计时间
                    data.setMdBreathRateLowAllTime(cursor.getInt(cursor.getColumnIndex("MdBreathRateLowAllTime")));//呼吸率过低累计时间
                    data.setMdHeartStopCnt(cursor.getInt(cursor.getColumnIndex("MdHeartStopCnt")));//心率停止计数
                    errorList.add(data);
                    // Moving past the last row makes isAfterLast true, which ends the loop.
                    cursor.moveToNext();
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        // If an exception interrupts the loop, the rows built before it are still returned.
        return errorList;
    }

    /**
     * 删除已上传成功的数据
     * status = 1
     */
    public void deleteSleepSuccessData() {
        // Removes all of the current user's rows with status 1, across every date and device; rows
        // at 0 or NULL stay. Once it runs, querySleepDataByDate finds nothing for the removed
        // rows.
        try {
            db = dbHelper.getSQLiteDatabase();
            db.beginTransaction();
            String sql = "delete  from " + getTableName() + " where email = ?" + " and status ='" + 1 + "'";
            db.execSQL(sql, new Object[]{MyApplication.getUser_2().getEmail()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Returns one date and score pair per stored row whose date lies from start to end inclusive,
     * sorted by date. A date with two rows appears twice and a date with no rows is absent, so the
     * list can hold more or fewer entries than days in the range.
     */
    public ArrayList<WeekData.ListBean> queryWeekData(String start, String end) {
        ArrayList<WeekData.ListBean> errorList = new ArrayList<>();
        try {
            db = dbHelper.getSQLiteDatabase();
            db.beginTransaction();
            // 查询日期区间内的得分
            String sql = "select score , date from " + getTableName() + " where email = ?"
                    + " and date Between ? and ?" + " order by date";
            Log.d("queryWeekData: ", sql);
            // BETWEEN and ORDER BY compare the date column as text, so start and end must use the
            // same fixed-width format as the stored dates; as text, for example, "9" sorts after
            // "10".
            Cursor cursor = db.rawQuery(sql, new String[]{MyApplication.getUser_2().getEmail(), start, end});
            if (null == cursor || cursor.getCount() == 0) {
                return errorList;
            } else {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    WeekData.ListBean data = new WeekData.ListBean();
                    data.setDetectionDate(cursor.getString(cursor.getColumnIndex("date")));//检测日期
                    data.setScore(cursor.getInt(cursor.getColumnIndex("score")));
                    errorList.add(data);
                    cursor.moveToNext();
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return errorList;
    }

    /**
     * 查询出最新的一条数据
     */
    public SleepData getLastData() {
        // Returns the current user's row with the highest id, which is the row inserted last,
        // since AUTOINCREMENT ids only grow. A row replaced through insertSleepData's second path
        // gets a new id and so counts as newest. A blank SleepData comes back when there is no
        // user or no row.
        SleepData data = new SleepData();
        try {
            db = dbHelper.getSQLiteDatabase();
            // Checked after the database is opened, so the finally still closes it on this early
            // return; in the other methods a null user surfaces as an exception inside the try.
            if (MyApplication.getUser_2() == null) {
                return data;
            }
            Log.d("getLastData: ", MyApplication.getUser_2().getEmail());
            // An aggregate returns one row even when the user has none, holding NULL, so the count
            // check below does not catch that case. The NULL becomes text through concatenation,
            // the second query matches nothing, and the blank object is returned.
            String sqlMax = "select max(id) from " + getTableName() + " where email = ?";
            Cursor cursor = db.rawQuery(sqlMax, new String[]{MyApplication.getUser_2().getEmail()});
            if (null == cursor || cursor.getCount() == 0) {
                return data;
            } else {
                cursor.moveToFirst();
                // SQLite names an unaliased result column after its expression text, so the column
                // is looked up as max(id).
                String ids = cursor.getString(cursor.getColumnIndex("max(id)"));
                // The id arrives as text and is quoted; the integer affinity of id converts it
                // back before comparing, and the repeated email filter keeps the row tied to the
                // same user.
                String sql = "select * from " + getTableName() + " where id = '" + ids + "'" + " and email = ?";
                Cursor cursor1 = db.rawQuery(sql, new String[]{MyApplication.getUser_2().getEmail()});
                if (null == cursor1 || cursor1.getCount() == 0) {
                    return data;
                } else {
                    // Only the first row is read, and the id filter allows at most one because id
                    // is the primary key.
                    cursor1.moveToFirst();
                    data.setDate(cursor1.getString(cursor1.getColumnIndex("date")));//检测日期
                    data.setDeviceName(cursor1.getString(cursor1.getColumnIndex("deviceName")));//设备号
                    data.setStartTime(cursor1.getInt(cursor1.getColumnIndex("startTime")));
                    data.setTimeZone(cursor1.getInt(cursor1.getColumnIndex("timeZone")));
                    data.setScore(cursor1.getInt(cursor1.getColumnIndex("score")));
                    data.setaWakeDuration(cursor1.getInt(cursor1.getColumnIndex("aWakeDuration")));
                    data.setLightSleepDuration(cursor1.getInt(cursor1.getColumnIndex("lightSleepDuration")));
                    data.setMidSleepDuration(cursor1.getInt(cursor1.getColumnIndex("midSleepDuration")));
                    data.setDeepSleepDuration(cursor1.getInt(cursor1.getColumnIndex("deepSleepDuration")));
                    data.setBadTime(cursor1.getInt(cursor1.getColumnIndex("badTime")));
                    data.setTotalSleepTime(cursor1.getInt(cursor1.getColumnIndex("totalSleepTime")));
                    data.setWakeUpTime(cursor1.getInt(cursor1.getColumnIndex("wakeUpTime")));

                    data.setSleepCycle(cursor1.getString(cursor1.getColumnIndex("sleepCycle")));

                    data.setBodyMovement(cursor1.getString(cursor1.getColumnIndex("bodyMovement")));
                    data.setHeartRate(cursor1.getString(cursor1.getColumnIndex("heartRate")));
                    data.setRespiratoryRate(cursor1.getString(cursor1.getColumnIndex("respiratoryRate")));
                    data.setSleepStatus(cursor1.getString(cursor1.getColumnIndex("SleepStatus")));
                    data.setSleepStatusValue(cursor1.getString(cursor1.getColumnIndex("SleepStatusValue")));
                    data.setEnvironmentTime(cursor1.getString(cursor1.getColumnIndex("EnvironmentTime")));
                    data.setTemperature(cursor1.getString(cursor1.getColumnIndex("Temperature")));
                    data.setSound(cursor1.getString(cursor1.getColumnIndex("Sound")));
                    data.setBrightness(cursor1.getString(cursor1.getColumnIndex("Brightness")));
                    data.setHumidity(cursor1.getString(cursor1.getColumnIndex("Humidity")));


                    data.setMdHeartHignDecreaseScale(cursor1.getInt(cursor1.getColumnIndex("MdHeartHignDecreaseScale")));//心率过高减分
                    data.setMdHeartLowDecreaseScale(cursor1.getInt(cursor1.getColumnIndex("MdHeartLowDecreaseScale")));//心率过低减分
                    data.setMdBreathHignDecreaseScale(cursor1.getInt(cursor1.getColumnIndex("MdBreathHignDecreaseScale")));//呼吸率过高减分
                    data.setMdBreathLowDecreaseScale(cursor1.getInt(cursor1.getColumnIndex("MdBreathLowDecreaseScale")));//呼吸率过低减分
                    data.setMdHeartStopDecreaseScale(cursor1.getInt(cursor1.getColumnIndex("MdHeartStopDecreaseScale")));//停止心跳减分
                    data.setMdBreathStopDecreaseScale(cursor1.getInt(cursor1.getColumnIndex("MdBreathStopDecreaseScale")));//呼吸率停止减分
                    data.setMdSleepTimeDecreaseScaleLong(cursor1.getInt(cursor1.getColumnIndex("MdSleepTimeDecreaseScaleLong")));//睡眠时间过长减分
                    data.setMdSleepTimeDecreaseScaleShort(cursor1.getInt(cursor1.getColumnIndex("MdSleepTimeDecreaseScaleShort")));//睡眠时间过短减分
                    data.setMdLeaveBedDecreaseScale(cursor1.getInt(cursor1.getColumnIndex("MdLeaveBedDecreaseScale")));//离床减分
                    data.setMdWakeCntDecreaseScale(cursor1.getInt(cursor1.getColumnIndex("MdWakeCntDecreaseScale")));//清醒次数减分
                    data.setMdBodyMoveDecreaseScale(cursor1.getInt(cursor1.getColumnIndex("MdBodyMoveDecreaseScale")));//体态减分
                    data.setMdPercDeepDecreaseScale(cursor1.getInt(cursor1.getColumnIndex("MdPercDeepDecreaseScale")));//深度睡眠减分
                    data.setMdFallAsleepTimeDecreaseScale(cursor1.getInt(cursor1.getColumnIndex("MdFallAsleepTimeDecreaseScale")));//入睡时间减分
                    data.setMdStartTimeDecreaseScale(cursor1.getInt(cursor1.getColumnIndex("MdStartTimeDecreaseScale")));//起始时间减分
                    data.setMdPercEffectiveSleepDecreaseScale(cursor1.getInt(cursor1.getColumnIndex("MdPercEffectiveSleepDecreaseScale")));//睡眠效率减分
                    data.setBeginSleepLow(cursor1.getInt(cursor1.getColumnIndex("BeginSleepLow")));//入睡时间太长
                    data.setSleepaceEfficientLow(cursor1.getInt(cursor1.getColumnIndex("SleepaceEfficientLow")));//睡眠效率太低
                    data.setBodyMoveLow(cursor1.getInt(cursor1.getColumnIndex("BodyMoveLow")));//深睡眠时间太短
                    data.setMdWakeAllTimes(cursor1.getInt(cursor1.getColumnIndex("MdWakeAllTimes")));//清醒开始总时间
                    data.setMdBreathStopCnt(cursor1.getInt(cursor1.getColumnIndex("MdBreathStopCnt")));//呼吸率停止计数
                    data.setMdHeartRateLowAllTime(cursor1.getInt(cursor1.getColumnIndex("MdHeartRateLowAllTime")));//心率过低累计时间
                    data.setMdHeartRateHighAllTime(cursor1.getInt(cursor1.getColumnIndex("MdHeartRateHighAllTime")));//心率过高累计时间
                    data.setMdLeaveBedCnt(cursor1.getInt(cursor1.getColumnIndex("MdLeaveBedCnt")));//离床次数
                    data.setMdBreathRateHighAllTime(cursor1.getInt(cursor1.getColumnIndex("MdBreathRateHighAllTime")));//呼吸率过高累计时间
                    data.setMdBreathRateLowAllTime(cursor1.getInt(cursor1.getColumnIndex("MdBreathRateLowAllTime")));//呼吸率过低累计时间
                    data.setMdHeartStopCnt(cursor1.getInt(cursor1.getColumnIndex("MdHeartStopCnt")));//心率停止计数
                    cursor1.moveToNext();
                    cursor1.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                // No transaction was begun in this method, so the finally only closes the
                // connection.
                db.close();
            }
        }
        return data;
    }

    /**
     * 查询睡眠概览
     *
     * @param date
     * @return
     */
    public SleepData queryDataByDate(String date) {
        // Returns the overview for one date. Afterwards, unless the status read from the rows is
        // 1, the current user's rows for that date and the last row's device are removed.
        SleepData errorList = new SleepData();
        try {
            db = dbHelper.getSQLiteDatabase();
            db.beginTransaction();
            // Unlike querySleepDataByDate, this reads the date's rows whatever their status.
            String sql = "select  * from " + getTableName() + " where date=?" + " and email=?";
            Cursor cursor = db.rawQuery(sql, new String[]{date, MyApplication.getUser_2().getEmail()});
            if (null == cursor || cursor.getCount() == 0) {
                return errorList;
            } else {
                cursor.moveToFirst();
                int Stastu = 0;
                // Each row overwrites the same SleepData, so with several rows for one date the
                // returned fields and the status used below come from the last row the cursor
                // yields. Example: rows A (status 1) then B (status 0) give a result showing B,
                // Stastu ends at 0, and B's device rows for the date are deleted. If A has the
                // same device, A is removed too, and the returned object describes rows no longer
                // in the table.
                while (!cursor.isAfterLast()) {
                    errorList.setDate(cursor.getString(cursor.getColumnIndex("date")));//检测日期
                    errorList.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));//设备号
                    errorList.setStartTime(cursor.getInt(cursor.getColumnIndex("startTime")));
                    errorList.setTimeZone(cursor.getInt(cursor.getColumnIndex("timeZone")));
                    errorList.setScore(cursor.getInt(cursor.getColumnIndex("score")));
                    errorList.setaWakeDuration(cursor.getInt(cursor.getColumnIndex("aWakeDuration")));
                    errorList.setLightSleepDuration(cursor.getInt(cursor.getColumnIndex("lightSleepDuration")));
                    errorList.setMidSleepDuration(cursor.getInt(cursor.getColumnIndex("midSleepDuration")));
                    errorList.setDeepSleepDuration(cursor.getInt(cursor.getColumnIndex("deepSleepDuration")));
                    errorList.setBadTime(cursor.getInt(cursor.getColumnIndex("badTime")));
                    errorList.setTotalSleepTime(cursor.getInt(cursor.getColumnIndex("totalSleepTime")));
                    errorList.setWakeUpTime(cursor.getInt(cursor.getColumnIndex("wakeUpTime")));

                    errorList.setSleepCycle(cursor.getString(cursor.getColumnIndex("sleepCycle")));
                    errorList.setBodyMovement(cursor.getString(cursor.getColumnIndex("bodyMovement")));
                    errorList.setHeartRate(cursor.getString(cursor.getColumnIndex("heartRate")));
                    errorList.setRespiratoryRate(cursor.getString(cursor.getColumnIndex("respiratoryRate")));
                    errorList.setSleepStatus(cursor.getString(cursor.getColumnIndex("SleepStatus")));
                    errorList.setSleepStatusValue(cursor.getString(cursor.getColumnIndex("SleepStatusValue")));
                    errorList.setEnvironmentTime(cursor.getString(cursor.getColumnIndex("EnvironmentTime")));
                    errorList.setTemperature(cursor.getString(cursor.getColumnIndex("Temperature")));
                    errorList.setSound(cursor.getString(cursor.getColumnIndex("Sound")));
                    errorList.setBrightness(cursor.getString(cursor.getColumnIndex("Brightness")));
                    errorList.setHumidity(cursor.getString(cursor.getColumnIndex("Humidity")));

                    errorList.setAmendment(cursor.getInt(cursor.getColumnIndex("Amendment")));

                    // status is not copied into the result; it is kept only to decide the delete
                    // below.
                    Stastu = cursor.getInt(cursor.getColumnIndex("status"));


                    errorList.setMdHeartHignDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdHeartHignDecreaseScale")));//心率过高减分
                    errorList.setMdHeartLowDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdHeartLowDecreaseScale")));//心率过低减分
                    errorList.setMdBreathHignDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdBreathHignDecreaseScale")));//呼吸率过高减分
                    errorList.setMdBreathLowDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdBreathLowDecreaseScale")));//呼吸率过低减分
                    errorList.setMdHeartStopDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdHeartStopDecreaseScale")));//停止心跳减分
                    errorList.setMdBreathStopDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdBreathStopDecreaseScale")));//呼吸率停止减分
                    errorList.setMdSleepTimeDecreaseScaleLong(cursor.getInt(cursor.getColumnIndex("MdSleepTimeDecreaseScaleLong")));//睡眠时间过长减分
                    errorList.setMdSleepTimeDecreaseScaleShort(cursor.getInt(cursor.getColumnIndex("MdSleepTimeDecreaseScaleShort")));//睡眠时间过短减分
                    errorList.setMdLeaveBedDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdLeaveBedDecreaseScale")));//离床减分
                    errorList.setMdWakeCntDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdWakeCntDecreaseScale")));//清醒次数减分
                    errorList.setMdBodyMoveDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdBodyMoveDecreaseScale")));//体态减分
                    errorList.setMdPercDeepDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdPercDeepDecreaseScale")));//深度睡眠减分
                    errorList.setMdFallAsleepTimeDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdFallAsleepTimeDecreaseScale")));//入睡时间减分
                    errorList.setMdStartTimeDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdStartTimeDecreaseScale")));//起始时间减分
                    errorList.setMdPercEffectiveSleepDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdPercEffectiveSleepDecreaseScale")));//睡眠效率减分
                    errorList.setBeginSleepLow(cursor.getInt(cursor.getColumnIndex("BeginSleepLow")));//入睡时间太长
                    errorList.setSleepaceEfficientLow(cursor.getInt(cursor.getColumnIndex("SleepaceEfficientLow")));//睡眠效率太低
                    errorList.setBodyMoveLow(cursor.getInt(cursor.getColumnIndex("BodyMoveLow")));//深睡眠时间太短
                    errorList.setMdWakeAllTimes(cursor.getInt(cursor.getColumnIndex("MdWakeAllTimes")));//清醒开始总时间
                    errorList.setMdBreathStopCnt(cursor.getInt(cursor.getColumnIndex("MdBreathStopCnt")));//呼吸率停止计数
                    errorList.setMdHeartRateLowAllTime(cursor.getInt(cursor.getColumnIndex("MdHeartRateLowAllTime")));//心率过低累计时间
                    errorList.setMdHeartRateHighAllTime(cursor.getInt(cursor.getColumnIndex("MdHeartRateHighAllTime")));//心率过高累计时间
                    errorList.setMdLeaveBedCnt(cursor.getInt(cursor.getColumnIndex("MdLeaveBedCnt")));//离床次数
                    errorList.setMdBreathRateHighAllTime(cursor.getInt(cursor.getColumnIndex("MdBreathRateHighAllTime")));//呼吸率过高累计时间
                    errorList.setMdBreathRateLowAllTime(cursor.getInt(cursor.getColumnIndex("MdBreathRateLowAllTime")));//呼吸率过低累计时间
                    errorList.setMdHeartStopCnt(cursor.getInt(cursor.getColumnIndex("MdHeartStopCnt")));//心率停止计数
                    cursor.moveToNext();
                }
                cursor.close();
                // 未上传成功的数据  删除
                if (Stastu != 1) {
                    // Deletes every row for the date, user and the last row's device, whatever
                    // each row's own status; rows from other devices on that date are kept.
                    db.delete(TABLE_NAME, "date=? and email=? and deviceName=?",
                            new String[]{date, MyApplication.getUser_2().getEmail(), errorList.getDeviceName()});
                }
                // Marked successful only in the non-empty branch, which commits the delete; if the
                // delete throws, this line is skipped and endTransaction rolls it back.
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return errorList;
    }

    /**
     * 查询睡眠得分及减分项
     *
     * @param date
     * @return
     */
    public SleepData queryDeductMarksDate(String date) {
        // Fills only score and the deduction and count columns (27 to 52 in the schema) from the
        // current user's rows for the date. All other fields of the returned SleepData are left
        // unset, with several rows the last one read wins, and unlike queryDataByDate it never
        // deletes.
        SleepData errorList = new SleepData();
        try {
            db = dbHelper.getSQLiteDatabase();
            db.beginTransaction();
            String sql = "select  * from " + getTableName() + " where date=?" + " and email=?";
            Cursor cursor = db.rawQuery(sql, new String[]{date, MyApplication.getUser_2().getEmail()});
            if (null == cursor || cursor.getCount() == 0) {
                return errorList;
            } else {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    errorList.setScore(cursor.getInt(cursor.getColumnIndex("score")));
                    errorList.setMdHeartHignDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdHeartHignDecreaseScale")));//心率过高减分
                    errorList.setMdHeartLowDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdHeartLowDecreaseScale")));//心率过低减分
                    errorList.setMdBreathHignDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdBreathHignDecreaseScale")));//呼吸率过高减分
                    errorList.setMdBreathLowDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdBreathLowDecreaseScale")));//呼吸率过低减分
                    errorList.setMdHeartStopDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdHeartStopDecreaseScale")));//停止心跳减分
                    errorList.setMdBreathStopDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdBreathStopDecreaseScale")));//呼吸率停止减分
                    errorList.setMdSleepTimeDecreaseScaleLong(cursor.getInt(cursor.getColumnIndex("MdSleepTimeDecreaseScaleLong")));//睡眠时间过长减分
                    errorList.setMdSleepTimeDecreaseScaleShort(cursor.getInt(cursor.getColumnIndex("MdSleepTimeDecreaseScaleShort")));//睡眠时间过短减分
                    errorList.setMdLeaveBedDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdLeaveBedDecreaseScale")));//离床减分
                    errorList.setMdWakeCntDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdWakeCntDecreaseScale")));//清醒次数减分
                    errorList.setMdBodyMoveDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdBodyMoveDecreaseScale")));//体态减分
                    errorList.setMdPercDeepDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdPercDeepDecreaseScale")));//深度睡眠减分
                    errorList.setMdFallAsleepTimeDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdFallAsleepTimeDecreaseScale")));//入睡时间减分
                    errorList.setMdStartTimeDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdStartTimeDecreaseScale")));//起始时间减分
                    errorList.setMdPercEffectiveSleepDecreaseScale(cursor.getInt(cursor.getColumnIndex("MdPercEffectiveSleepDecreaseScale")));//睡眠效率减分
                    errorList.setBeginSleepLow(cursor.getInt(cursor.getColumnIndex("BeginSleepLow")));//入睡时间太长
                    errorList.setSleepaceEfficientLow(cursor.getInt(cursor.getColumnIndex("SleepaceEfficientLow")));//睡眠效率太低
                    errorList.setBodyMoveLow(cursor.getInt(cursor.getColumnIndex("BodyMoveLow")));//深睡眠时间太短
                    errorList.setMdWakeAllTimes(cursor.getInt(cursor.getColumnIndex("MdWakeAllTimes")));//清醒开始总时间
                    errorList.setMdBreathStopCnt(cursor.getInt(cursor.getColumnIndex("MdBreathStopCnt")));//呼吸率停止计数
                    errorList.setMdHeartRateLowAllTime(cursor.getInt(cursor.getColumnIndex("MdHeartRateLowAllTime")));//心率过低累计时间
                    errorList.setMdHeartRateHighAllTime(cursor.getInt(cursor.getColumnIndex("MdHeartRateHighAllTime")));//心率过高累计时间
                    errorList.setMdLeaveBedCnt(cursor.getInt(cursor.getColumnIndex("MdLeaveBedCnt")));//离床次数
                    errorList.setMdBreathRateHighAllTime(cursor.getInt(cursor.getColumnIndex("MdBreathRateHighAllTime")));//呼吸率过高累计时间
                    errorList.setMdBreathRateLowAllTime(cursor.getInt(cursor.getColumnIndex("MdBreathRateLowAllTime")));//呼吸率过低累计时间
                    errorList.setMdHeartStopCnt(cursor.getInt(cursor.getColumnIndex("MdHeartStopCnt")));//心率停止计数
                    cursor.moveToNext();
                }
                cursor.close();
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return errorList;
    }

    /**
     * 根据日期查询睡眠数据
     * 成功上传的数据
     *
     * @param date
     * @return
     */
    public SleepData querySleepDataByDate(String date) {
        // Reads the current user's row for the date only if its status is 1; rows still at 0 are
        // ignored, and nothing is deleted.
        SleepData errorList = new SleepData();
        try {
            db = dbHelper.getSQLiteDatabase();
            db.beginTransaction();
            String sql = "select  * from " + getTableName() + " where date=?" + " and email=?"
                    + " and  status = '1'";
            Cursor cursor = db.rawQuery(sql, new String[]{date, MyApplication.getUser_2().getEmail()});
            if (null == cursor || cursor.getCount() == 0) {
                return errorList;
            } else {
                cursor.moveToFirst();
                // Several status-1 rows for one date overwrite each other, and the last one read
                // is returned.
                while (!cursor.isAfterLast()) {
                    errorList.setDate(cursor.getString(cursor.getColumnIndex("date")));//检测日期
                    errorList.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));//设备号
                    errorList.setStartTime(cursor.getInt(cursor.getColumnIndex("startTime")));
                    errorList.setTimeZone(cursor.getInt(cursor.getColumnIndex("timeZone")));
                    errorList.setScore(cursor.getInt(cursor.getColumnIndex("score")));
                    errorList.setaWakeDuration(cursor.getInt(cursor.getColumnIndex("aWakeDuration")));
                    errorList.setLightSleepDuration(cursor.getInt(cursor.getColumnIndex("lightSleepDuration")));
                    errorList.setMidSleepDuration(cursor.getInt(cursor.getColumnIndex("midSleepDuration")));
                    errorList.setDeepSleepDuration(cursor.getInt(cursor.getColumnIndex("deepSleepDuration")));
                    errorList.setBadTime(cursor.getInt(cursor.getColumnIndex("badTime")));
                    errorList.setTotalSleepTime(cursor.getInt(cursor.getColumnIndex("totalSleepTime")));
                    errorList.setWakeUpTime(cursor.getInt(cursor.getColumnIndex("wakeUpTime")));

                    // Only the measurement and environment columns are copied; Amendment and the
                    // deduction columns stay unset here, and queryDeductMarksDate is the reader
                    // that fills them.
                    errorList.setSleepCycle(cursor.getString(cursor.getColumnIndex("sleepCycle")));

                    errorList.setBodyMovement(cursor.getString(cursor.getColumnIndex("bodyMovement")));
                    errorList.setHeartRate(cursor.getString(cursor.getColumnIndex("heartRate")));
                    errorList.setRespiratoryRate(cursor.getString(cursor.getColumnIndex("respiratoryRate")));
                    errorList.setSleepStatus(cursor.getString(cursor.getColumnIndex("SleepStatus")));
                    errorList.setSleepStatusValue(cursor.getString(cursor.getColumnIndex("SleepStatusValue")));
                    errorList.setEnvironmentTime(cursor.getString(cursor.getColumnIndex("EnvironmentTime")));
                    errorList.setTemperature(cursor.getString(cursor.getColumnIndex("Temperature")));
                    errorList.setSound(cursor.getString(cursor.getColumnIndex("Sound")));
                    errorList.setBrightness(cursor.getString(cursor.getColumnIndex("Brightness")));
                    errorList.setHumidity(cursor.getString(cursor.getColumnIndex("Humidity")));
                    cursor.moveToNext();
                }
                cursor.close();
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return errorList;
    }


    /**
     * 根据起始时间 来校验是否存在
     *
     * @param startTime
     * @return
     */
    private List<SleepData> querySleepDataByTime(int startTime, String deviceName, String EnvironmentTime) {
        // Finds the current user's rows recorded with the same startTime, device and
        // EnvironmentTime, the key insertSleepData uses to recognise a recording that is already
        // stored. Because the method is private, its one caller is insertSleepData, which uses
        // only the size of the list.
        List<SleepData> errorList = new ArrayList<>();
        try {
            db = dbHelper.getSQLiteDatabase();
            db.beginTransaction();
            String sql = "select  * from " + getTableName() + " where startTime=?" + " and deviceName=?"
                    + " and EnvironmentTime=?" + " and email=?";
            // startTime is bound as text; the integer affinity of the startTime and
            // EnvironmentTime columns converts the bound strings before comparing, so "1234"
            // matches a stored 1234.
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(startTime), deviceName, EnvironmentTime,
                    MyApplication.getUser_2().getEmail()});
            if (null == cursor || cursor.getCount() == 0) {
                return errorList;
            } else {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SleepData data = new SleepData();
                    data.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));//设备号
                    data.setStartTime(cursor.getInt(cursor.getColumnIndex("startTime")));
                    data.setTimeZone(cursor.getInt(cursor.getColumnIndex("timeZone")));
                    data.setScore(cursor.getInt(cursor.getColumnIndex("score")));
                    data.setaWakeDuration(cursor.getInt(cursor.getColumnIndex("aWakeDuration")));
                    data.setLightSleepDuration(cursor.getInt(cursor.getColumnIndex("lightSleepDuration")));
                    data.setMidSleepDuration(cursor.getInt(cursor.getColumnIndex("midSleepDuration")));
                    data.setDeepSleepDuration(cursor.getInt(cursor.getColumnIndex("deepSleepDuration")));
                    data.setBadTime(cursor.getInt(cursor.getColumnIndex("badTime")));
                    data.setTotalSleepTime(cursor.getInt(cursor.getColumnIndex("totalSleepTime")));
                    data.setWakeUpTime(cursor.getInt(cursor.getColumnIndex("wakeUpTime")));

                    data.setSleepCycle(cursor.getString(cursor.getColumnIndex("sleepCycle")));
                    data.setBodyMovement(cursor.getString(cursor.getColumnIndex("bodyMovement")));
                    data.setHeartRate(cursor.getString(cursor.getColumnIndex("heartRate")));
                    data.setRespiratoryRate(cursor.getString(cursor.getColumnIndex("respiratoryRate")));
                    data.setSleepStatus(cursor.getString(cursor.getColumnIndex("SleepStatus")));
                    data.setSleepStatusValue(cursor.getString(cursor.getColumnIndex("SleepStatusValue")));
                    data.setEnvironmentTime(cursor.getString(cursor.getColumnIndex("EnvironmentTime")));
                    data.setTemperature(cursor.getString(cursor.getColumnIndex("Temperature")));
                    data.setSound(cursor.getString(cursor.getColumnIndex("Sound")));
                    data.setBrightness(cursor.getString(cursor.getColumnIndex("Brightness")));
                    data.setHumidity(cursor.getString(cursor.getColumnIndex("Humidity")));
                    errorList.add(data);
                    cursor.moveToNext();
                }
                cursor.close();
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                // Closing here means insertSleepData opens a fresh connection afterwards, so the
                // existence check and the later write run in separate transactions.
                db.close();
            }
        }
        return errorList;
    }


    /**
     * 插入数据前先校验数据是否已存在
     *
     * @param values
     * @return boolean
     */
    public boolean insertSleepData(ContentValues values) {
        // Stores one recording and returns true only when the insert produced a row id. If a row
        // with the same startTime, deviceName and EnvironmentTime exists for the current user, it
        // is replaced. The values must hold every NOT NULL column (email, date, deviceName);
        // otherwise insert returns -1 and the result is false.
        boolean result = false;
        // values must contain startTime: getAsInteger returns null otherwise, and unboxing it into
        // the int parameter throws a NullPointerException here, outside any try block, so the
        // exception reaches the caller.
        List<SleepData> data = querySleepDataByTime(values.getAsInteger("startTime"), values.getAsString("deviceName"), values.getAsString("EnvironmentTime"));
        // An empty list means no matching row, so a plain insert follows; a lookup that failed
        // inside its own try also yields an empty list and lands here.
        if (data.size() == 0) {
            Log.d("insertMessage", values.getAsString("date") + "----" + values.getAsInteger("startTime") + "插入数据" + values.getAsString("deviceName"));
            // This local variable shadows the inherited db field, so the insert paths leave that
            // field untouched.
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getSQLiteDatabase();
                db.beginTransaction();
                Long insert = db.insert(TABLE_NAME, null, values);//执行插入操作  返回值为新插入行的行ID，如果值为-1表示插入失败
                // Example: insert returns the new row id, such as 42, giving true; -1 gives false.
                if (insert != -1) {
                    result = true;
                } else {
                    result = false;
                }
                // Committed even when insert returned -1, because a failed insert wrote nothing.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        } else {
            // 替换数据
            SQLiteDatabase db = null;
            // Replace path: every matching row is deleted, even if there are several, and the new
            // values are inserted. The stored row therefore gets a new, higher id and becomes the
            // newest row for getLastData.
            try {
                db = dbHelper.getSQLiteDatabase();
                db.beginTransaction();
                // The delete and the insert share one transaction, so an exception in either rolls
                // back both. The delete matches the same recording key used by the lookup above.
                db.delete(TABLE_NAME, "startTime=? and deviceName=? and EnvironmentTime=? and email=?",
                        new String[]{String.valueOf(values.getAsInteger("startTime")), values.getAsString("deviceName"),
                                values.getAsString("EnvironmentTime"), MyApplication.getUser_2().getEmail()});
                // If this insert returns -1, the transaction is still committed, so the old rows
                // stay deleted while false is returned.
                Long insert = db.insert(TABLE_NAME, null, values);
                if (insert != -1) {
                    result = true;
                } else {
                    result = false;
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
        // Stays false when an exception was caught before result was assigned.
        return result;
    }
}
