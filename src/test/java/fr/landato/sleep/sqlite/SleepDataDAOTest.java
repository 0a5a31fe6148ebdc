/*
 * Checks SleepDataDAO on Robolectric's database. setUp signs in a user through
 * MyApplication.setUser with a Gson-serialised UserInfoEntity, and the queries are expected to
 * return only that user's rows. night() builds the ContentValues of one row. The tests cover a
 * night synced twice replacing its first copy, another account's night on the same date being
 * kept, and the pending-upload status.
 */
package fr.landato.sleep.sqlite;

import android.content.ContentValues;

import com.google.gson.Gson;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.entity.SleepData;
import fr.landato.sleep.entity.UserInfoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SleepDataDAOTest {

    private SleepDataDAO dao;

    @Before
    public void setUp() {
        // Queries are scoped to the email of this signed-in user; the second test switches users
        // the same way to read the other account's rows.
        MyApplication.setUser(new Gson().toJson(new UserInfoEntity("ann@example.com", "Ann", 2,
                "1980-05-04", 2, "France", "60", "170", "70", "Ann", "Lee", false)));
        dao = new SleepDataDAO(RuntimeEnvironment.getApplication());
    }

    /**
     * Only email, date, startTime, score and status vary: deviceName is always RestOn and
     * totalSleepTime 420. Status 0 counts as pending in queryStatusFail and 1 does not, as the
     * third test shows.
     */
    private ContentValues night(String email, String date, int startTime, int score, int status) {
        ContentValues values = new ContentValues();
        values.put("email", email);
        values.put("date", date);
        values.put("deviceName", "RestOn");
        values.put("startTime", startTime);
        values.put("score", score);
        values.put("totalSleepTime", 420);
        values.put("EnvironmentTime", "");
        values.put("status", status);
        return values;
    }

    @Test
    public void aStoredNightIsReadBackForTheSignedInUser() {
        assertTrue(dao.insertSleepData(night("ann@example.com", "2018-03-05", 1520200000, 80, 1)));
        // The same night synced again replaces the first copy.
        assertTrue(dao.insertSleepData(night("ann@example.com", "2018-03-05", 1520200000, 81, 1)));
        // A row of another account on a later date must not be picked by the signed-in user's
        // queries.
        assertTrue(dao.insertSleepData(night("bob@example.com", "2018-03-06", 1520290000, 50, 1)));

        // getLastData must return the signed-in user's row rather than the other account's later
        // 2018-03-06 row, and that row must carry score 81 from the second copy.
        SleepData last = dao.getLastData();
        assertEquals("2018-03-05", last.getDate());
        assertEquals(1520200000, last.getStartTime());
        assertEquals(81, last.getScore());

        SleepData byDate = dao.queryDataByDate("2018-03-05");
        assertEquals(81, byDate.getScore());
        // One row in the week shows the second copy replaced the first instead of adding a row;
        // its status 1 keeps it out of queryStatusFail.
        assertEquals(1, dao.queryWeekData("2018-03-05", "2018-03-11").size());
        assertEquals(0, dao.queryStatusFail("RestOn").size());
    }

    @Test
    public void anotherAccountsNightOnTheSameDateIsKept() {
        dao.insertSleepData(night("bob@example.com", "2018-03-05", 1520190000, 50, 1));
        // Ann's night is synced twice and read while it is still pending.
        dao.insertSleepData(night("ann@example.com", "2018-03-05", 1520200000, 80, 0));
        // A second pending copy also replaces the first, so the date lookup gives 81.
        dao.insertSleepData(night("ann@example.com", "2018-03-05", 1520200000, 81, 0));
        assertEquals(81, dao.queryDataByDate("2018-03-05").getScore());

        MyApplication.setUser(new Gson().toJson(new UserInfoEntity("bob@example.com", "Bob", 1,
                "1979-01-02", 2, "France", "80", "180", "90", "Bob", "Ray", false)));
        // With the other account signed in, the same date returns that account's row with score
        // 50, so the replace never touched it.
        assertEquals(50, dao.queryDataByDate("2018-03-05").getScore());
    }

    @Test
    public void aNightIsPendingUntilMarkedUploaded() {
        dao.insertSleepData(night("ann@example.com", "2018-03-05", 1520200000, 81, 0));
        assertEquals(1, dao.queryStatusFail("RestOn").size());

        // upDataStatus is keyed by date and device name and takes the row out of the pending list.
        dao.upDataStatus("2018-03-05", "RestOn");
        assertEquals(0, dao.queryStatusFail("RestOn").size());
    }
}
