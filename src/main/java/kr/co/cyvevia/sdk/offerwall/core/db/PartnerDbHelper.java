/*
 * Stores partner and ad records in a local SQLite database whose single table shares the
 * database's name. Callers create the helper with a Context, and every query or write goes through
 * getDatabase, which opens one writable connection on first use and then reuses it. The write
 * methods catch and log SQLException and carry on, while exists and existsPackage let query
 * failures reach the caller. exists also rewrites the stored action type when it differs from the
 * one passed in, so it both reads and writes.
 */
package kr.co.cyvevia.sdk.offerwall.core.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kr.co.cyvevia.sdk.offerwall.core.models.PartnerInfo;
import kr.co.cyvevia.sdk.offerwall.core.utils.PointLog;

public class PartnerDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops every stored row.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * Used both as the database file name and as the table name in every statement.
     */
    private static final String DATABASE_NAME = "pointclick";
    /**
     * Cached connection that getDatabase fills; it stays open until finalize closes it.
     */
    public SQLiteDatabase _db;
    public static PartnerDbHelper _instance;

    public PartnerDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and open the database
     * twice.
     */
    public final synchronized SQLiteDatabase getDatabase() {
        if (_db == null) {
            _db = this.getWritableDatabase();
        }

        return _db;
    }

    /**
     * Removes every row with this ad id, since a_id has no unique constraint.
     */
    public void deleteContent(String aID) {
        PointLog.logDebug("a :: deleteContent");

        try {
            getDatabase().execSQL("DELETE FROM " + DATABASE_NAME
                    + " WHERE a_id = ?", new Object[] { aID });
        } catch (SQLException e) {
            PointLog.logException("a :: deleteContent : " + e.getMessage(), e);
        }
    }

    /**
     * p_id, p_key and a_id are NOT NULL, so a null in any of them makes the insert fail, and only
     * a log line records it. A new row is still added when the same ad id already exists.
     */
    public void insertContent(String pid, String pkey, String aid,
                              String packageName, String actionType) {
        PointLog.logDebug("a :: insertContent");

        try {
            getDatabase().execSQL(
                    "INSERT INTO " + DATABASE_NAME
                            + " (p_id, p_key, a_id, package_name, action_type) VALUES "
                            + "(?, ?, ?, ?, ?)",
                    new Object[] { pid, pkey, aid, packageName, actionType });
        } catch (SQLException e) {
            PointLog.logException("a :: insertContent : " + e.getMessage(), e);
        }
    }

    /** Records an ad whose join the server confirmed; only its ad key is known here. */
    public void insertJoinedAd(String adKey) {
        insertContent("", "", adKey, "", "");
    }

    /**
     * Checks only the first row found for the ad id. If that row's action type differs from
     * actionType, updateActionType rewrites it on every row with that id before true is returned.
     */
    public boolean exists(String clickID, String actionType) {
        PointLog.logDebug("a :: exists");

        Cursor cursor = null;
        boolean exists = false;

        try {
            // String.valueOf keeps a null id matching the text 'null' instead of failing to bind
            cursor = getDatabase().rawQuery(
                    "SELECT a_id, action_type FROM "
                            + DATABASE_NAME + " WHERE a_id = ?",
                    new String[] { String.valueOf(clickID) });
            if (cursor != null && cursor.moveToFirst()) {
                exists = true;

                if (!actionType.equals(cursor.getString(1))) {
                    updateActionType(clickID, actionType);
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return exists;
    }

    /**
     * Deletes all rows for the package, whatever ad ids they carry.
     */
    public void deletePackage(String packageName) {
        PointLog.logDebug("a :: deletePackage");

        try {
            getDatabase().execSQL("DELETE FROM " + DATABASE_NAME
                    + " WHERE package_name = ?",
                    new Object[] { packageName });
        } catch (SQLException e) {
            PointLog.logException("a :: deletePackage : " + e.getMessage(), e);
        }
    }

    /**
     * Changes the action type of every row that shares this ad id; matching no rows is not an
     * error.
     */
    public void updateActionType(String clickID, String actionType) {
        PointLog.logDebug("a :: updateActionType");

        try {
            getDatabase().execSQL(
                    "UPDATE " + DATABASE_NAME
                            + " SET action_type = ? WHERE a_id = ?",
                    new Object[] { actionType, clickID });
        } catch (SQLException e) {
            PointLog.logException("a :: updateActionType : " + e.getMessage(),
                    e);
        }
    }

    public boolean existsPackage(String packageName) {
        PointLog.logDebug("a :: existsPackage");

        Cursor cursor = null;
        boolean exists = false;

        try {
            cursor = getDatabase().rawQuery(
                    "SELECT package_name FROM " + DATABASE_NAME
                            + " WHERE package_name = ?",
                    new String[] { String.valueOf(packageName) });
            if (cursor != null && cursor.moveToFirst()) {
                exists = true;
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return exists;
    }

    /**
     * Builds a PartnerInfo from the first row for the package, reading the columns in the order
     * p_id, p_key, a_id, package_name, action_type. Returns null when no row matches or the read
     * throws.
     */
    public PartnerInfo getPartnerInfo(String packageName) {
        PointLog.logDebug("a :: getPartnerInfo");

        Cursor cursor = null;
        PartnerInfo partnerInfo = null;

        try {
            cursor = getDatabase().rawQuery(
                    "SELECT p_id, p_key, a_id, package_name, action_type FROM "
                            + DATABASE_NAME + " WHERE package_name = ?",
                    new String[] { String.valueOf(packageName) });
            if (cursor != null && cursor.moveToFirst()) {
                partnerInfo = new PartnerInfo.Builder().build(cursor.getString(0),
                                                                    cursor.getString(1),
                                                                    cursor.getString(2),
                                                                    cursor.getString(3),
                                                                    cursor.getString(4),
                                                                    true);
            }
        } catch (Exception e) {
            PointLog.logException("a :: getPartnerInfo : " + e.getMessage(),
                    e);
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return partnerInfo;
    }

    /**
     * Closes the shared connection when the helper is garbage collected; getDatabase may first
     * open a connection just to close it.
     */
    @Override
    public void finalize() {
        try {
            getDatabase().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        PointLog.logDebug("a :: onCreate");

        // Only the autoincrement _id is unique. package_name and action_type default to empty text
        // when an insert leaves them out.
        db.execSQL("CREATE TABLE " + DATABASE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "p_id TEXT NOT NULL, "
                + "p_key TEXT NOT NULL, "
                + "a_id TEXT NOT NULL, "
                + "package_name TEXT DEFAULT '', "
                + "action_type TEXT DEFAULT '')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        PointLog.logDebug("a :: onUpgrade : old_version=" + oldVersion + ", new_version=" + newVersion);

        // Guards against a version that does not increase. Any real upgrade drops the table and
        // recreates it empty through onCreate, losing all stored rows.
        if (oldVersion >= newVersion) {
            return;
        }

        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_NAME);
        onCreate(db);
    }
}
