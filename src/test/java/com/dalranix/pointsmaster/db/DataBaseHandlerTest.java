/*
 * Exercises DataBaseHandler against a real SQLite database under Robolectric, with a fresh handler
 * built from the application context in setUp and closed in tearDown. Each test drives one group
 * of handler calls (logged-in user, per-user points balance, current draw, points per digit,
 * stored bids, registration) and reads the results back through the handler's cursors or raw SQL.
 * The reads check what was kept, replaced or removed. Toast text is checked through ShadowToast to
 * pin the messages the handler shows.
 */
package com.dalranix.pointsmaster.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalranix.pointsmaster.model.NumberSelection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Robolectric supplies the application Context, SQLite and the Toast shadow the handler needs off
 * a device.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBaseHandlerTest {

    private Context context;
    private DataBaseHandler handler;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        handler = new DataBaseHandler(context);
    }

    @After
    public void tearDown() {
        // Closing the handler releases the database opened by the reads and writes in each test.
        handler.close();
    }

    @Test
    public void createsTablesAndUpgradeFromVersionOneEmptiesOnlyCurrentDraw() {
        // Rows are written before the upgrade so it can be seen to empty currentDraw while the
        // points row for digit 4, worth 25, survives.
        handler.addPoints(context, 4, 25);
        handler.saveCurrentDraw(context, "D1", "open", "10:00", "10:15");
        SQLiteDatabase db = handler.getWritableDatabase();
        // Each of the six expected tables is looked up in sqlite_master with its name bound as a
        // parameter; the name doubles as the assertion message.
        for (String table : new String[]{"points", "login", "currentDraw", "register", "add_user_points", "table_bid_numbers"}) {
            Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
            assertEquals(table, 1, c.getCount());
            c.close();
        }

        // Calling onUpgrade directly from version 1 to 2 runs the upgrade on the already open
        // database.
        handler.onUpgrade(db, 1, 2);

        Cursor draw = handler.getCurrentDraw();
        assertEquals(0, draw.getCount());
        // The recreated currentDraw must expose these columns in this order, even though it holds
        // no rows.
        assertEquals(Arrays.asList("id", "current_DrawId", "currentDraw_Status", "currentDraw_StartTime", "currentDraw_EndTime"),
                Arrays.asList(draw.getColumnNames()));
        draw.close();
        assertEquals(25, handler.getPoints("4"));
    }

    @Test
    public void storesReadsAndSignsOutTheLoggedInUser() {
        handler.addUserLogin(context, "u1", "555-1", "Ann", "pw", "100", "DL-1", "active");
        // The first login is confirmed by exactly this toast text.
        assertEquals("Your Login Successfully...: 1", ShadowToast.getTextOfLatestToast());
        // A second login with the same userId replaces the stored user. The count stays 1, and
        // name, mobile and points come from this call.
        handler.addUserLogin(context, "u1", "555-2", "Ann B", "pw2", "120", "DL-1", "active");

        assertEquals(1, handler.getUserCount());
        Cursor c = handler.getuser();
        assertTrue(c.moveToFirst());
        assertEquals("Ann B", c.getString(c.getColumnIndexOrThrow("userName")));
        assertEquals("555-2", c.getString(c.getColumnIndexOrThrow("userMobile")));
        assertEquals("120", c.getString(c.getColumnIndexOrThrow("userPoints")));
        c.close();

        handler.deleteUser();
        assertEquals(0, handler.getUserCount());
    }

    @Test
    public void updatesStoredUsersPointsAndDealerCode() {
        // With no logged-in user stored there is nothing to update, so the handler shows
        // "Something wrong".
        handler.updatePoints(context, 350);
        assertEquals("Something wrong", ShadowToast.getTextOfLatestToast());

        handler.addUserLogin(context, "u1", "555-1", "Ann", "pw", "100", "DL-1", "active");

        handler.updatePoints(context, 350);
        // The toast echoes 350, and the stored column reads back as the string "350".
        assertEquals("Your points added...: 350", ShadowToast.getTextOfLatestToast());
        handler.updateUserDealerPoints(context, "DL-2");

        Cursor c = handler.getuser();
        assertTrue(c.moveToFirst());
        assertEquals("350", c.getString(c.getColumnIndexOrThrow("userPoints")));
        assertEquals("DL-2", c.getString(c.getColumnIndexOrThrow("userDealerCode")));
        c.close();
    }

    @Test
    public void keepsOnePointsBalancePerUser() {
        // Two adds for u1 must leave one row. The reduction then sets the balance to 90.5 instead
        // of subtracting, since 150 minus 90.5 would give 59.5, not the asserted "90.5".
        handler.addPoints(context, "u1", "100");
        handler.addPoints(context, "u1", "150");
        handler.reduceUserPointsfromTotalPoints(context, 90.5);

        Cursor c = handler.getuserPoints();
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals("u1", c.getString(c.getColumnIndexOrThrow("userId")));
        assertEquals("90.5", c.getString(c.getColumnIndexOrThrow("userPoints")));
        c.close();

        handler.deleteUserPoints();
        c = handler.getuserPoints();
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void keepsOnlyTheLastSavedDraw() {
        // The second save replaces the first, so only D2 with status closed remains, and
        // IsActiveDrawExist matches D2 but not D1.
        handler.saveCurrentDraw(context, "D1", "open", "10:00", "10:15");
        handler.saveCurrentDraw(context, "D2", "closed", "10:15", "10:30");

        Cursor c = handler.getCurrentDraw();
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals("closed", c.getString(c.getColumnIndexOrThrow("currentDraw_Status")));
        c.close();
        assertTrue(handler.IsActiveDrawExist("D2"));
        assertFalse(handler.IsActiveDrawExist("D1"));

        handler.deleteCurrentDraw();
        c = handler.getCurrentDraw();
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void storesUpdatesAndDeletesPointsPerNumber() {
        // An empty points table sums to 0.
        assertEquals(0, handler.getTotalPointsOfAllNumbers());
        handler.addPoints(context, 3, 40);
        handler.addPoints(context, 5, 60);
        // Digit 3 changes from 40 to 45. Updating digit 7, which was never added, creates no row,
        // so getPoints("7") gives 0 and the total is 45 + 60 = 105.
        handler.updatePoints(3, 45);
        handler.updatePoints(7, 10);

        assertEquals(45, handler.getPoints("3"));
        assertEquals(0, handler.getPoints("7"));
        assertEquals(105, handler.getTotalPointsOfAllNumbers());

        // deletePoints returns true when it removes a row and false when it repeats on the same
        // digit. The total then drops to 45.
        assertTrue(handler.deletePoints("5"));
        assertFalse(handler.deletePoints("5"));
        assertEquals(45, handler.getTotalPointsOfAllNumbers());

        handler.deleteAll();
        assertEquals(0, handler.getPoints("3"));
    }

    @Test
    public void storesAllSelectionsOfABidInOneRow() {
        // The three selections land in one row, in columns named by the digit in words. Digit 4
        // with empty points is expected to read back as NULL, not as an empty string.
        handler.addBidPointsfromNumbersTable("u1", Arrays.asList(
                new NumberSelection(2, "30"), new NumberSelection(4, ""), new NumberSelection(9, "10")));

        Cursor c = handler.getStoredPoints();
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals("u1", c.getString(c.getColumnIndexOrThrow("userId")));
        assertEquals("30", c.getString(c.getColumnIndexOrThrow("two")));
        assertNull(c.getString(c.getColumnIndexOrThrow("four")));
        assertEquals("10", c.getString(c.getColumnIndexOrThrow("nine")));
        c.close();

        handler.deleteBidDraw();
        c = handler.getStoredPoints();
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void registerStoresEachUserWithPasswordAndPoints() {
        // Registering r1 again replaces its row, so two rows remain. r1 carries the later mobile,
        // password and points, and ORDER BY userId puts r1 before r2.
        handler.registerUser(context, "r1", "Cid", "555-3", "pw3", "0");
        handler.registerUser(context, "r2", "Dee", "555-4", "pw4", "20");
        handler.registerUser(context, "r1", "Cid", "555-5", "pw5", "10");

        Cursor c = handler.getReadableDatabase().rawQuery(
                "SELECT userName, userMobile, userPassword, userPoints FROM register ORDER BY userId", null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(Arrays.asList("Cid", "555-5", "pw5", "10"),
                Arrays.asList(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
        c.moveToNext();
        assertEquals(Arrays.asList("Dee", "555-4", "pw4", "20"),
                Arrays.asList(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
        c.close();
    }

    @Test
    public void dealerCodeFollowsTheLoggedInUser() {
        // getDealerCode reads the logged-in user's row, so it follows updateUserDealerPoints and
        // returns no rows after deleteUser.
        handler.addUserLogin(context, "u1", "555-1", "Ann", "pw", "100", "DL-7", "active");
        Cursor c = handler.getDealerCode();
        assertTrue(c.moveToFirst());
        assertEquals("DL-7", c.getString(c.getColumnIndexOrThrow("userDealerCode")));
        c.close();

        handler.updateUserDealerPoints(context, "DL-9");
        c = handler.getDealerCode();
        assertTrue(c.moveToFirst());
        assertEquals("DL-9", c.getString(c.getColumnIndexOrThrow("userDealerCode")));
        c.close();

        handler.deleteUser();
        c = handler.getDealerCode();
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void selectedNumberPointsListsTheTenDigitsOfEachBid() {
        // With no bid stored the list is empty.
        assertTrue(handler.selectedNumberPoints().isEmpty());
        handler.addBidPointsfromNumbersTable("u1", Arrays.asList(new NumberSelection(3, "50"), new NumberSelection(7, "20")));

        // One bid yields ten entries indexed by digit 0 to 9, with null wherever the bid has no
        // points: index 3 holds "50" and index 7 holds "20".
        assertEquals(Arrays.asList(null, null, null, "50", null, null, null, "20", null, null),
                handler.selectedNumberPoints());
    }
}
