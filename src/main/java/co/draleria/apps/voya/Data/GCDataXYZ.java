/*
 * Looks up ground height at the player's position from a per-club SQLite file opened read-only,
 * falling back to 1 whenever a lookup can't be made. The actual lookup is GPS.getHeight over the
 * opened database. The SQLiteOpenHelper base gets the same path and version 1, but its hooks are
 * empty and all queries use the db field.
 */
package co.draleria.apps.voya.Data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import co.draleria.apps.voya.Helpers.GPS;

public class GCDataXYZ extends SQLiteOpenHelper {
	private final SQLiteDatabase db;

	public GCDataXYZ(Context context, String dbPath) {
		super(context, dbPath, null, 1);

		// Opened directly by path, so the file must already exist. The count query below also
		// needs the xyz table to be present.
		db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
		Log.d("Sqlite", String.format("Total %d data", getXyzDataCount()));
	}

	public int getXyzDataCount() {
		Cursor cursor = db.rawQuery("select count(*) from xyz;", null);
		int cnt = 0;
		// count(*) yields a single row; cnt stays 0 if the cursor returns none.
		while(cursor.moveToNext())
			cnt = cursor.getInt(0);
		cursor.close();
		return cnt;
	}

	public float getHeight(Location playerLoc, Location[] markers) {
		Location tee = markers[0];
		Location hole = markers[1];
		// Both markers must be set even though only the player's position reaches the lookup, and
		// markers needs at least two entries.
		if (tee == null || hole == null)
			return 1;

		return getHeight(playerLoc.getLatitude(), playerLoc.getLongitude(),
				tee.getLatitude(), tee.getLongitude(), hole.getLatitude(), hole.getLongitude());
	}

	// only the player's position is used for the lookup
	public float getHeight(double yourLat, double yourLng, double teeLat, double teeLng, double holeLat, double holeLng) {
		if (db == null) {
			return 1;
		}

		if (Double.isNaN(yourLat) || Double.isNaN(yourLng)) {
			return 1;
		}

		return GPS.getHeight(db, yourLat, yourLng);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
	}
}
