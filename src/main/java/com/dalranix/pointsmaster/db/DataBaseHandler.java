/*
 * Keeps the app's local SQLite state: the signed-in user and a registration record, each user's
 * points balance, per-number bid amounts, a points-per-number tally and the current draw. Callers
 * write with the add/save/update methods and read either as open Cursors or as values already
 * pulled out, such as a list of digit bid strings or an int. Most writes use insert-with-replace
 * on a primary key, so saving again for the same key overwrites the row instead of adding one. The
 * delete methods empty whole tables, and onCreate and onUpgrade are where the schema these
 * statements rely on is defined.
 */
package com.dalranix.pointsmaster.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.dalranix.pointsmaster.model.NumberSelection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Opens the database named "roulette" at version 2; the helper calls onCreate the first time the
 * file is made and onUpgrade when an older version is found on disk.
 */
public class DataBaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "roulette";
    /**
     * The column constants feed the ContentValues keys, while onCreate spells the same names
     * inside its SQL strings, so renaming one without the other makes inserts and column lookups
     * fail at runtime.
     */
    private static final String ID = "id";
    private static final String PointsForNumber = "number_points";
    private static final String storingPoints = "storing_points";
    private static final String userName = "userName";
    private static final String userMobile = "userMobile";
    private static final String userAge = "userAge";
    private static final String userEmail = "userEmail";
    private static final String userId = "userId";
    private static final String userPoints = "userPoints";
    private static final String userDealerCode = "userDealerCode";
    private static final String userStatus = "userStatus";
    private static final String currentDrawStatus = "currentDraw_Status";
    private static final String currentDrawStartTime = "currentDraw_StartTime";
    private static final String currentDrawEndTime = "currentDraw_EndTime";
    private static final String currentDrawId = "current_DrawId";
    private static final String bidNumberZero = "zero";
    private static final String bidNumberOne = "one";
    private static final String bidNumberTwo = "two";
    private static final String bidNumberThree = "three";
    private static final String bidNumberFour = "four";
    private static final String bidNumberFive = "five";
    private static final String bidNumberSix = "six";
    private static final String bidNumberSeven = "seven";
    private static final String bidNumberEight = "eight";
    private static final String bidNumberNine = "nine";

    private static final String userPassword = "userPassword";
    private static String POINTS_TABLE = "points";
    private static String LOGIN_TABLE = "login";
    private static String REGISTER_TABLE = "register";
    private static String CURRENT_DRAW_TABLE = "currentDraw";
    private static String DEALER_TABLE = "dealer_table";
    private static String ADD_USER_POINTS = "add_user_points";
    private static String BID_TABLE = "table_bid_numbers";
    /**
     * Only the read half of this lock is ever taken, and only by getPoints.
     */
    private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    private final Lock readLock = rwl.readLock();

    public DataBaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // Every points and amount column is VARCHAR, which gives it text affinity in SQLite, so
        // numbers written into them are stored as text; for example an int 50 is stored as "50"
        // and a double 150.0 as "150.0".
        String CREATE_POINTS_TABLE = " CREATE TABLE " + POINTS_TABLE + "(number_points INTEGER PRIMARY KEY, storing_points VARCHAR );";
        String CREATE_LOGIN_TABLE = " CREATE TABLE " + LOGIN_TABLE + "(userId TEXT PRIMARY KEY, userName VARCHAR, userMobile VARCHAR, userAge VARCHAR, userEmail VARCHAR, userPassword VARCHAR, userPoints VARCHAR, userStatus VARCHAR, userDealerCode VARCHAR );";
        // This statement is repeated word for word in onUpgrade, so a schema change here must be
        // made there too.
        String CREATE_CURRENT_DRAW_TABLE = " CREATE TABLE " + CURRENT_DRAW_TABLE + "(id TEXT PRIMARY KEY, current_DrawId TEXT, currentDraw_Status VARCHAR, currentDraw_StartTime VARCHAR, currentDraw_EndTime VARCHAR );";
        String CREATE_REGISTER_TABLE = " CREATE TABLE " + REGISTER_TABLE + "(userId TEXT PRIMARY KEY, userName VARCHAR, userEmail VARCHAR, userAge VARCHAR, userMobile VARCHAR, userDealerCode VARCHAR, userPassword VARCHAR, userPoints VARCHAR );";
        String CREATE_USER_POINTS_TABLE = "CREATE TABLE " + ADD_USER_POINTS + "(userId TEXT PRIMARY KEY, userPoints VARCHAR );";
        String CREATE_TABLE_BID_DRAW = " CREATE TABLE " + BID_TABLE + "(userId TEXT PRIMARY KEY, zero TEXT, one TEXT, two TEXT, three TEXT, four TEXT, five TEXT, six TEXT, seven TEXT, eight TEXT, nine TEXT );";

        sqLiteDatabase.execSQL(CREATE_POINTS_TABLE);
        sqLiteDatabase.execSQL(CREATE_LOGIN_TABLE);
        sqLiteDatabase.execSQL(CREATE_CURRENT_DRAW_TABLE);
        sqLiteDatabase.execSQL(CREATE_REGISTER_TABLE);
        sqLiteDatabase.execSQL(CREATE_USER_POINTS_TABLE);
        sqLiteDatabase.execSQL(CREATE_TABLE_BID_DRAW);
        // The dealer code is the one that addUserLogin and updateUserDealerPoints keep in the login row.
        String CREATE_DEALER_VIEW = " CREATE VIEW " + DEALER_TABLE + " AS SELECT userId, userDealerCode FROM " + LOGIN_TABLE + ";";
        sqLiteDatabase.execSQL(CREATE_DEALER_VIEW);
    }


    /**
     * Writes the signed-in user as a single login row keyed by userId; signing in again with the
     * same id replaces the whole row, and userAge and userEmail stay null because they are never
     * put.
     */
    public void addUserLogin(Context context, String user_Id, String mobileNumber, String name,
                             String password, String user_Points, String user_DealerCode,
                             String user_status) {
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(userMobile, mobileNumber);
            contentValues.put(userId, user_Id);
            contentValues.put(userName, name);
            contentValues.put(userPassword, password);
            contentValues.put(userPoints, user_Points);
            contentValues.put(userDealerCode, user_DealerCode);
            contentValues.put(userStatus, user_status);

            // insertWithOnConflict returns the new row id, or -1 when the insert fails without
            // throwing, and the success toast shows that row id rather than the user id.
            long login = database.insertWithOnConflict(LOGIN_TABLE, null, contentValues,
                    SQLiteDatabase.CONFLICT_REPLACE);
            if (login != -1) {
                Toast.makeText(context, "Your Login Successfully...: " + login, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Something wrong", Toast.LENGTH_SHORT).show();
            }

            database.close();
        } catch (Exception e) {
            Log.d("cannot insert ", "cannot insert login");
        }

    }

    /*store the user's points in the user points table*/

    public void addPoints(Context context, String user_ID, String pointsforUser) {
        try {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(userId, user_ID);
            contentValues.put(userPoints, pointsforUser);
            // userId is the primary key, so this keeps exactly one balance row per user and a
            // second call replaces the earlier value.
            sqLiteDatabase.insertWithOnConflict(ADD_USER_POINTS, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns an open Cursor over every balance row; the caller has to close it.
     */
    public Cursor getuserPoints() {
        String selectUserPoints = "SELECT * FROM " + ADD_USER_POINTS;
        SQLiteDatabase database = this.getReadableDatabase();
        return database.rawQuery(selectUserPoints, null);
    }

    /**
     * Builds one bid row for the user with one text column per digit 0 to 9, filled from the
     * selections whose points are not empty. Since every entry goes into the same ContentValues, a
     * later entry for a digit overwrites an earlier one. For example, [{3,"50"}, {7,""}, {3,"20"}]
     * saves three="20" and leaves seven out. Because the insert replaces on userId, digits missing
     * from this call become null even if an earlier call had set them.
     */
    public void addBidPointsfromNumbersTable(String userID, List<NumberSelection> numbersArray) {

        try {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            for (int i = 0; i < numbersArray.size(); i++) {
                String columnName = "";
                if (numbersArray.get(i).getNumber() == 0) {
                    columnName = bidNumberZero;
                } else if (numbersArray.get(i).getNumber() == 1) {
                    columnName = bidNumberOne;
                } else if (numbersArray.get(i).getNumber() == 2) {
                    columnName = bidNumberTwo;
                } else if (numbersArray.get(i).getNumber() == 3) {
                    columnName = bidNumberThree;
                } else if (numbersArray.get(i).getNumber() == 4) {
                    columnName = bidNumberFour;
                } else if (numbersArray.get(i).getNumber() == 5) {
                    columnName = bidNumberFive;
                } else if (numbersArray.get(i).getNumber() == 6) {
                    columnName = bidNumberSix;
                } else if (numbersArray.get(i).getNumber() == 7) {
                    columnName = bidNumberSeven;
                } else if (numbersArray.get(i).getNumber() == 8) {
                    columnName = bidNumberEight;
                } else if (numbersArray.get(i).getNumber() == 9) {
                    columnName = bidNumberNine;
                }
                // Putting the same id on every pass is harmless, because ContentValues holds a
                // single value per key.
                contentValues.put(userId, userID);

                if (!numbersArray.get(i).getPoints().equals("")) {
                    contentValues.put(columnName, numbersArray.get(i).getPoints());
                }

            }
            sqLiteDatabase.insertWithOnConflict(BID_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            sqLiteDatabase.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens every bid row into ten strings in digit order, so entry row*10 + d holds digit d of
     * that row. With two rows the list has 20 entries, and entry 13 is the second row's "three". A
     * digit that was never bid on comes back as null, and an empty table gives an empty list.
     */
    public List<String> selectedNumberPoints() {
        List<String> selectedNumberPoints = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String query_get_number_values = "SELECT * FROM " + BID_TABLE;
        Cursor cursor  = sqLiteDatabase.rawQuery(query_get_number_values, null);

        String[] digitColumns = {bidNumberZero, bidNumberOne, bidNumberTwo, bidNumberThree, bidNumberFour,
                bidNumberFive, bidNumberSix, bidNumberSeven, bidNumberEight, bidNumberNine};
        if (cursor.moveToFirst()){
            do {
                for (String column : digitColumns) {
                    selectedNumberPoints.add(cursor.getString(cursor.getColumnIndex(column)));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return selectedNumberPoints;
    }

    /**
     * Reads the same table as selectedNumberPoints, but hands back an open Cursor, which the
     * caller must close.
     */
    public Cursor getStoredPoints() {
        String selectStoredPoints = "SELECT * FROM " + BID_TABLE;
        SQLiteDatabase database = this.getReadableDatabase();
        return database.rawQuery(selectStoredPoints, null);
    }

    /**
     * The double is written into a text-affinity column, so it is stored as its text form, for
     * example 120.5 as "120.5".
     */
    public void reduceUserPointsfromTotalPoints(Context context, double user_Points) {
        try {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(userPoints, user_Points);
            sqLiteDatabase.update(ADD_USER_POINTS, contentValues, "userId=" + userId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateUserDealerPoints(Context context, String dealerPoints) {
        try {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(userDealerCode, dealerPoints);
            sqLiteDatabase.update(LOGIN_TABLE, contentValues, "userId=" + userId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like addUserLogin, this replaces any registration row that has the same userId; email, age
     * and dealer code are not put, so they stay null.
     */
    public void registerUser(Context context, String user_ID, String name, String mobile_No,
                             String user_Password, String user_Points) {
        try {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(userName, name);
            contentValues.put(userId, user_ID);
            contentValues.put(userMobile, mobile_No);
            contentValues.put(userPassword, user_Password);
            contentValues.put(userPoints, user_Points);
            sqLiteDatabase.insertWithOnConflict(REGISTER_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            sqLiteDatabase.close();
        } catch (Exception e) {
            Log.d("cannot insert ", "cannot insert login");
        }
    }

    /**
     * The id is fixed at "0", so with replace-on-conflict the table holds at most this one row,
     * and each saved draw overwrites the one before it.
     */
    public void saveCurrentDraw(Context context, String drawId, String drawStatus, String drawStartTime, String drawEndTime) {
        try {


            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(ID, "0");
            contentValues.put(currentDrawId, drawId);
            contentValues.put(currentDrawStatus, drawStatus);
            contentValues.put(currentDrawStartTime, drawStartTime);
            contentValues.put(currentDrawEndTime, drawEndTime);
            sqLiteDatabase.insertWithOnConflict(CURRENT_DRAW_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            sqLiteDatabase.close();
        } catch (Exception e) {
            Log.d("cannot insert", "cannot insert draw");
        }
    }

    /**
     * Empties the draw table, so IsActiveDrawExist returns false for any id until saveCurrentDraw
     * runs again.
     */
    public void deleteCurrentDraw() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + CURRENT_DRAW_TABLE);
        db.close();
    }

    public void deleteUserPoints() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + ADD_USER_POINTS);
        db.close();
    }

    public void deleteBidDraw() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + BID_TABLE);
        db.close();
    }

    /**
     * Returns an open Cursor over the draw table, which has at most one row when it is only filled
     * through saveCurrentDraw; the caller closes it.
     */
    public Cursor getCurrentDraw() {
        String selectCurrentDraw = "SELECT * FROM " + CURRENT_DRAW_TABLE;
        SQLiteDatabase database = this.getReadableDatabase();
        return database.rawQuery(selectCurrentDraw, null);
    }

    /**
     * This overload writes the per-number tally table, not the user balance table. number is the
     * integer primary key, so each number has one row and saving again replaces its stored total.
     */
    public void addPoints(Context context, int number, int storePoints) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(PointsForNumber, number);
            values.put(storingPoints, storePoints);


            // Insert Row
            db.insertWithOnConflict(POINTS_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.close();
        } catch (Exception e) {
            Log.d("Cannot Insert", "Cannot insert points");
        }
    }

    /**
     * The new balance goes into the login row's userPoints column, not into the balance table that
     * addPoints(Context, String, String) fills.
     */
    public void updatePoints(Context context, int updateUserPoints) {

        try {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(userPoints, updateUserPoints);
            long updatedRows = sqLiteDatabase.update(LOGIN_TABLE, contentValues, "userId=" + userId, null);
            // update returns the number of rows changed, so 0 means no login row took the points.
            if (updatedRows > 0) {
                Toast.makeText(context, "Your points added...: " + updateUserPoints, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Something wrong", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored total for one number, or 0 when there is none. When no row matches,
     * moveToFirst finds nothing, getInt throws, and the inner catch sets the result to 0.
     */
    public int getPoints(String number) {
        int storedPoints = 0;
        try {

            readLock.lock();
            SQLiteDatabase db = this.getReadableDatabase();

            // The number is passed as a bound string, and SQLite applies the integer column's
            // affinity when comparing, so "3" matches the row whose key is 3.
            String selectQuery = "SELECT  * FROM " + POINTS_TABLE + " WHERE " + PointsForNumber + " = ?";
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(number)});
            try {
                if (c != null) {
                    c.moveToFirst();
                    // Because number is the primary key there is at most one row, so the loop
                    // reads it once and the value it leaves is that row's total.
                    do {
                        storedPoints = c.getInt(c.getColumnIndex(storingPoints));
                        Log.d("Points", storedPoints + "");
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                storedPoints = 0;
            } finally {
                if (c != null)
                    c.close(); // close cursor
            }

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The unlock sits in finally so the read lock is released even when the query or close
            // throws.
            readLock.unlock();
        }
        return storedPoints;
    }

    /**
     * Clears every per-number tally, so getPoints returns 0 for every number afterwards.
     */
    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("delete from " + POINTS_TABLE);

        db.close();
    }

    /**
     * Returns an open Cursor over the login rows; the caller must close it.
     */
    public Cursor getuser() {
        String selectuser = "SELECT * FROM " + LOGIN_TABLE;
        SQLiteDatabase database = this.getReadableDatabase();
        return database.rawQuery(selectuser, null);
    }

    /**
     * Reads through the view, which lists userId and userDealerCode for each login row, so it
     * follows whatever is in the login table.
     */
    public Cursor getDealerCode() {
        String selectDealerCode = " SELECT * FROM " + DEALER_TABLE;
        SQLiteDatabase database = this.getReadableDatabase();
        return database.rawQuery(selectDealerCode, null);
    }

    /**
     * SUM treats the stored text totals as numbers, so rows holding "50" and "20" give 70.
     */
    public int getTotalPointsOfAllNumbers() {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT SUM(storing_points) FROM " + POINTS_TABLE;
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        int total = c.getInt(0);
        c.close();
        return total;
    }

    /**
     * Returns true when any draw row has this draw id; since saveCurrentDraw keeps at most one
     * row, this asks whether the id is the last draw saved.
     */
    public boolean IsActiveDrawExist(String id) {
        boolean exist = false;
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        try {
            String query = "SELECT * FROM currentDraw WHERE current_DrawId=?;";

            cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                exist = true;
                cursor.close();
            } else {
                exist = false;
                cursor.close();
            }
        } catch (Exception e) {
            assert cursor != null;
            cursor.close();
        }
        return exist;
    }

    /**
     * Emptying the login table also empties the dealer view, because the view selects from it.
     */
    public void deleteUser() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("delete from " + LOGIN_TABLE);
        db.close();
    }

    /**
     * Counts the login rows by loading them all and taking the cursor's row count, which is 0 for
     * an empty table.
     */
    public int getUserCount() {
        String countQuery = "SELECT  * FROM " + LOGIN_TABLE;
        int count = 0;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(countQuery, null);
        if (cursor != null && !cursor.isClosed()) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Changes the total only for a number that already has a row; for a number with no row this
     * changes nothing and inserts nothing, unlike addPoints(Context, int, int).
     */
    public void updatePoints(int numberVal, int storedPoints) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(storingPoints, storedPoints);
        sqLiteDatabase.update(POINTS_TABLE, contentValues, PointsForNumber + "=" + numberVal, null);
    }


    /**
     * Returns true when a row was removed; since number is the primary key, at most one row can
     * match.
     */
    public boolean deletePoints(String pointsForNumber) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        long result = sqLiteDatabase.delete(POINTS_TABLE, PointsForNumber + "=?", new String[]{String.valueOf(pointsForNumber)});
        return result > 0;

    }

    /**
     * Only an upgrade from version 1 does work. It drops and recreates the draw table, which loses
     * the saved draw while leaving every other table's data in place.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + CURRENT_DRAW_TABLE);
                String CREATE_CURRENT_DRAW_TABLE = " CREATE TABLE " + CURRENT_DRAW_TABLE + "(id TEXT PRIMARY KEY, current_DrawId TEXT, currentDraw_Status VARCHAR, currentDraw_StartTime VARCHAR, currentDraw_EndTime VARCHAR );";
                sqLiteDatabase.execSQL(CREATE_CURRENT_DRAW_TABLE);
                break;


        }
    }
}
