/*
 * Manages the SQLite store for sleep_data records: SQLiteOpenHelper calls onCreate on a fresh
 * install and onUpgrade when DB_VERSION rises, and onUpgrade walks each old version, adding
 * columns through addColumn and then re-running onCreate. A second path, createDataBase, bypasses
 * the helper's own creation and, when the file cannot be opened, copies a prepared database out of
 * the app assets to the fixed DB_PATH location. That copy reads assets through myContext, which
 * only the four-argument constructor assigns. getSQLiteDatabase hands out a writable handle, or a
 * readable one when opening for writing throws.
 */
package fr.landato.sleep.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens landato_sleep.db, which holds the single sleep_data table.
 */
public class DBHelper extends SQLiteOpenHelper {
    

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new version, so each
	 * step needs a matching case there.
	 */
	private static final int DB_VERSION = 3;

	/**
	 * The "if not exists" lets onCreate run again at the end of onUpgrade without failing when the
	 * table is already there.
	 */
	public static final String CREATE_TABLE_PRE = "create table if not exists ";

	/**
	 * createDataBase, checkDataBase and both copy methods build their target as DB_PATH + DB_NAME,
	 * while the helper constructors pass DB_NAME alone, so both reach the same file only if this
	 * directory is the app's database folder.
	 */
	private static String DB_PATH = "/data/data/fr.landato.sleep/databases/";
	private static String DB_NAME = "landato_sleep.db";
	/**
	 * Base asset name; copyBigDataBase appends "." and a suffix to find each part.
	 */
	private static String ASSETS_NAME = "landato_sleep.db";

	/**
	 * Inclusive bounds of the part suffixes; the loop uses <=, so 101 to 103 gives three files.
	 */
	private static final int ASSETS_SUFFIX_BEGIN = 101;
	private static final int ASSETS_SUFFIX_END = 103;

	private SQLiteDatabase myDataBase = null;

	private Context myContext;



	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Only constructor that stores the context needed by createDataBase and its asset copies.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		myContext = context;
	}

	/**
	 * Does nothing when checkDataBase can already open the file. Otherwise it makes the directory,
	 * removes any leftover file, creates an empty database there and overwrites it with the asset
	 * bytes; an IOException from that work is rethrown as an Error.
	 */
	public void createDataBase() throws IOException {
		boolean dbExist = checkDataBase();
		if (dbExist) {
			return;
		}
		try {
			File file = new File(DB_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			File dbf = new File(DB_PATH + DB_NAME);
			if (dbf.exists()) {
				dbf.delete();
			}
			SQLiteDatabase.openOrCreateDatabase(dbf, null);
			copyDataBase();
		} catch (IOException e) {
			throw new Error("create DataBase fail");
		}
	}

	// 创建SQLite数据库
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("onCreate: ", "-----------");
		// The columns from Amendment to MdHeartStopCnt are the same set onUpgrade adds, so a new
		// install and an upgraded one end with the same schema.
		String sql = CREATE_TABLE_PRE + "sleep_data ("
				+"id integer primary key autoincrement NOT NULL,"
				+"email varchar(50) NOT NULL,"
				+"date varchar(6) NOT NULL,"
				+"deviceName varchar(6) NOT NULL,"
				+"startTime int," // 入睡时间
				+"timeZone int," // 时区
				+"score int," // 睡眠得分
				+"aWakeDuration int," // 清醒时间
				+"lightSleepDuration int," // 浅睡眠时间
				+"midSleepDuration int," // 中睡眠时间
				+"deepSleepDuration int," // 深睡眠时间
				+"badTime int,"
				+"totalSleepTime int," // 入睡觉~起床的时间
				+"wakeUpTime int," // 起床时间
				+"sleepCycle text,"
				+"bodyMovement text,"
				+"heartRate text,"
				+"respiratoryRate text,"
				+"SleepStatus text,"
				+"SleepStatusValue text,"
				+"EnvironmentTime int,"
				+"Temperature text,"
				+"Sound text,"
				+"Brightness text,"
				+"Humidity text,"
				+"status int,"
				+"Amendment int," // Amendment
				+"MdHeartHignDecreaseScale int," // MdHeartHignDecreaseScale
				+"MdHeartLowDecreaseScale int," // MdHeartLowDecreaseScale 
				+"MdBreathHignDecreaseScale int," // MdBreathHignDecreaseScale
				+"MdBreathLowDecreaseScale int," // MdBreathLowDecreaseScale
				+"MdHeartStopDecreaseScale int," // MdHeartStopDecreaseScale
				+"MdBreathStopDecreaseScale int," // MdBreathStopDecreaseScale 
				+"MdSleepTimeDecreaseScaleLong int," // MdSleepTimeDecreaseScaleLong
				+"MdSleepTimeDecreaseScaleShort int," //MdSleepTimeDecreaseScaleShort
				+"MdLeaveBedDecreaseScale int," // MdLeaveBedDecreaseScale
				+"MdWakeCntDecreaseScale int," // MdWakeCntDecreaseScale 
				+"MdBodyMoveDecreaseScale int," // MdBodyMoveDecreaseScale 
				+"MdPercDeepDecreaseScale int," // MdPercDeepDecreaseScale
				+"MdFallAsleepTimeDecreaseScale int," // MdFallAsleepTimeDecreaseScale
				+"MdStartTimeDecreaseScale int," // MdStartTimeDecreaseScale
				+"MdPercEffectiveSleepDecreaseScale int," // MdPercEffectiveSleepDecreaseScale 
				+"BeginSleepLow int," // BeginSleepLow
				+"SleepaceEfficientLow int," // SleepaceEfficientLow 
				+"BodyMoveLow int," //  BodyMoveLow
				+"MdWakeAllTimes int," // MdWakeAllTimes
				+"MdBreathStopCnt int," // MdBreathStopCnt 
				+"MdHeartRateLowAllTime int," // MdHeartRateLowAllTime 
				+"MdHeartRateHighAllTime int," // MdHeartRateHighAllTime
				+"MdLeaveBedCnt int," // MdLeaveBedCnt
				+"MdBreathRateHighAllTime int," //  MdBreathRateHighAllTime
				+"MdBreathRateLowAllTime int," // MdBreathRateLowAllTime
				+"MdHeartStopCnt int)"; // MdHeartStopCnt

		// 创建数据库表
		db.execSQL(sql);
	}

	// 按版本逐步添加新列，然后确保表存在
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs one case per version step, so upgrading from 1 to 3 runs case 1 and then case 2.
		for (int version = oldVersion; version < newVersion; ++version) {
			switch (version) {
				// Amendment defaults to 1 for existing rows; every other added column defaults to
				// 0.
				case 1:
					addColumn(db, " Amendment int", "1");
					addColumn(db, " MdHeartHignDecreaseScale int", "0");
					addColumn(db, " MdHeartLowDecreaseScale int", "0");
					addColumn(db, " MdBreathHignDecreaseScale int", "0");
					addColumn(db, " MdBreathLowDecreaseScale int", "0");
					addColumn(db, " MdHeartStopDecreaseScale int", "0");
					addColumn(db, " MdBreathStopDecreaseScale int", "0");
					addColumn(db, " MdSleepTimeDecreaseScaleLong int", "0");
					addColumn(db, " MdSleepTimeDecreaseScaleShort int", "0");
					addColumn(db, " MdLeaveBedDecreaseScale int", "0");
					addColumn(db, " MdWakeCntDecreaseScale int", "0");
					addColumn(db, " MdBodyMoveDecreaseScale int", "0");
					addColumn(db, " MdPercDeepDecreaseScale int", "0");
					addColumn(db, " MdFallAsleepTimeDecreaseScale int", "0");
					addColumn(db, " MdStartTimeDecreaseScale int", "0");
					addColumn(db, " MdPercEffectiveSleepDecreaseScale int", "0");

					addColumn(db, " BeginSleepLow int", "0");
					addColumn(db, " SleepaceEfficientLow int", "0");
					addColumn(db, " BodyMoveLow int", "0");
					addColumn(db, " MdWakeAllTimes int", "0");
					addColumn(db, " MdBreathStopCnt int", "0");
					addColumn(db, " MdHeartRateLowAllTime int", "0");
					addColumn(db, " MdHeartRateHighAllTime int", "0");
					addColumn(db, " MdLeaveBedCnt int", "0");
					addColumn(db, " MdBreathRateHighAllTime int", "0");
					addColumn(db, " MdBreathRateLowAllTime int", "0");
					addColumn(db, " MdHeartStopCnt int", "0");
					break;
				// When case 1 ran earlier in the same upgrade these columns already exist, so
				// ALTER TABLE throws for each; addColumn catches it and the loop goes on.
				case 2:
					addColumn(db, " MdHeartHignDecreaseScale int", "0");
					addColumn(db, " MdHeartLowDecreaseScale int", "0");
					addColumn(db, " MdBreathHignDecreaseScale int", "0");
					addColumn(db, " MdBreathLowDecreaseScale int", "0");
					addColumn(db, " MdHeartStopDecreaseScale int", "0");
					addColumn(db, " MdBreathStopDecreaseScale int", "0");
					addColumn(db, " MdSleepTimeDecreaseScaleLong int", "0");
					addColumn(db, " MdSleepTimeDecreaseScaleShort int", "0");
					addColumn(db, " MdLeaveBedDecreaseScale int", "0");
					addColumn(db, " MdWakeCntDecreaseScale int", "0");
					addColumn(db, " MdBodyMoveDecreaseScale int", "0");
					addColumn(db, " MdPercDeepDecreaseScale int", "0");
					addColumn(db, " MdFallAsleepTimeDecreaseScale int", "0");
					addColumn(db, " MdStartTimeDecreaseScale int", "0");
					addColumn(db, " MdPercEffectiveSleepDecreaseScale int", "0");

					addColumn(db, " BeginSleepLow int", "0");
					addColumn(db, " SleepaceEfficientLow int", "0");
					addColumn(db, " BodyMoveLow int", "0");
					addColumn(db, " MdWakeAllTimes int", "0");
					addColumn(db, " MdBreathStopCnt int", "0");
					addColumn(db, " MdHeartRateLowAllTime int", "0");
					addColumn(db, " MdHeartRateHighAllTime int", "0");
					addColumn(db, " MdLeaveBedCnt int", "0");
					addColumn(db, " MdBreathRateHighAllTime int", "0");
					addColumn(db, " MdBreathRateLowAllTime int", "0");
					addColumn(db, " MdHeartStopCnt int", "0");
					break;
				default:
					break;
			}
		}
		// Creates the whole table when it is absent; with the table present the "if not exists"
		// makes this a no-op.
		onCreate(db);
	}

	/**
	 * nameAndType must begin with a space, since none follows ADD COLUMN: " Amendment int" with
	 * "1" builds ALTER TABLE sleep_data ADD COLUMN Amendment int DEFAULT 1. Any failure is logged
	 * and dropped, so the caller never sees it.
	 */
	public void addColumn (SQLiteDatabase db, String nameAndType, String DefaultValue) {
		try {
			String sql = "ALTER TABLE sleep_data ADD COLUMN" + nameAndType
					+" DEFAULT " + DefaultValue;
			Log.d("addColumn: ", sql);
			db.execSQL(sql);
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Synchronized so concurrent callers open one at a time; if getWritableDatabase throws, the
	 * readable handle is returned instead.
	 */
	public synchronized SQLiteDatabase getSQLiteDatabase() {

		SQLiteDatabase ret = null;
		try {
			ret = getWritableDatabase();
		} catch (Exception e) {
			ret = getReadableDatabase();
		}
		return ret;
	}

	/**
	 * Reports whether the file at DB_PATH + DB_NAME opens read-only; an SQLiteException means it
	 * is missing or unusable and gives false. A successful handle is closed before returning.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		String myPath = DB_PATH + DB_NAME;
		try {
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// database doesn't exist yet.
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB == null ? false : true;
	}

	private void copyDataBase() throws IOException {
		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(ASSETS_NAME);
		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;
		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		// transfer bytes from the inputfile to the output file
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop; each pass writes only the bytes
		// actually read.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * Opens the output once and keeps it open across all parts, so each part's bytes follow the
	 * previous one in the same file.
	 */
	private void copyBigDataBase() throws IOException {
		String outFileName = DB_PATH + DB_NAME;
		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		// Joins the split assets landato_sleep.db.101 to .103, in that order, into one database
		// file.
		for (int i = ASSETS_SUFFIX_BEGIN; i <= ASSETS_SUFFIX_END; i++) {
			InputStream myInput = myContext.getAssets().open(
					ASSETS_NAME + "." + i);
			// transfer bytes from the inputfile to the output file
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
			myInput.close();
		}
		// Close the streams
		myOutput.close();

	}
}
