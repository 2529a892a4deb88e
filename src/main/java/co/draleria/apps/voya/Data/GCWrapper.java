/*
 * Holds one course package's data in memory: the Course record, a set of image file paths, and an
 * optional read-only SQLite database used for height lookups. The constructor builds a grid of
 * Current objects indexed by course, then by hole, and each Current decodes its own images from
 * the paths that match it. Nearby pin locations are then placed into the cells they address. The
 * finished object becomes the static instance that getInstance returns and dispose tears down.
 * Per-hole queries go through Current, which reads the outer Course record for shared values.
 */
package co.draleria.apps.voya.Data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.Log;
import android.widget.ImageView;

import co.draleria.apps.voya.Data.Objects.GCIndex;
import co.draleria.apps.voya.Data.Objects.PinResConfigure;
import co.draleria.apps.voya.Enums.PinType;
import co.draleria.apps.voya.HTTP.Objects.Course;
import co.draleria.apps.voya.HTTP.Objects.CourseType;
import co.draleria.apps.voya.HTTP.Objects.GpsPin;
import co.draleria.apps.voya.HTTP.Objects.NearbyPinLocations;
import co.draleria.apps.voya.HTTP.Objects.Pin;
import co.draleria.apps.voya.HTTP.REST;
import co.draleria.apps.voya.Helpers.Constants;
import co.draleria.apps.voya.Helpers.GPS;
import co.draleria.apps.voya.R;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class GCWrapper {
    public static final String TAG = "GCWrapper";
    private static GCWrapper instance;
	private Course dataGC;
	private Set<String> resPaths;
	private Current[][] currents;
	/**
	 * Total number of holes across all courses, counted while the grid is built.
	 */
	private int dataCount = 0;
	/**
	 * Stays null when the package database file is absent, and getHeight then returns 1.0f.
	 */
	private SQLiteDatabase db = null;

	// PinType 별 리소스 ID
	private final HashMap<PinType, PinResConfigure> resIDsPinTypes = new HashMap<PinType, PinResConfigure>() {{
		// Entries with resource ID 0 have no drawable of their own, so getPinConfigure replaces
		// them with the default red pin configuration.
		put(PinType.TOPLEFT, new PinResConfigure(0,0.5f,0.5f));
		put(PinType.TOPRIGHT, new PinResConfigure(0,0.5f,0.5f));
		put(PinType.BOTTOMRIGHT, new PinResConfigure(0,0.5f,0.5f));
		put(PinType.BOTTOMLEFT, new PinResConfigure(0,0.5f,0.5f));
		put(PinType.TEE, new PinResConfigure(R.drawable.pin_teeshot_orange, 0.83f, 0.83f));
		put(PinType.IP1, new PinResConfigure(R.drawable.pin_ip_1, 0.5f, 0.5f));
		put(PinType.IP2, new PinResConfigure(R.drawable.pin_ip_2, 0.5f, 0.5f));
		put(PinType.IP3, new PinResConfigure(R.drawable.pin_ip_3, 0.5f, 0.5f));
		put(PinType.GREENLEFT, new PinResConfigure(0,0.5f,0.5f));
		put(PinType.GREENRIGHT, new PinResConfigure(0,0.5f,0.5f));
		put(PinType.GPS, new PinResConfigure(R.drawable.pin_gps_orange, (float)0.5,(float)0.5));
		put(PinType.LANDING, new PinResConfigure(R.drawable.pin_dragpoint_orange,(float)0.5,(float)0.5));
		put(PinType.HOLECUP, new PinResConfigure(R.drawable.pin_holecup_orange,(float)0.83, (float)0.83));
		put(PinType.CARRY, new PinResConfigure(R.drawable.pin_shotdistance_shot_orange, 0.83f, 0.83f));
		put(PinType.BALL, new PinResConfigure(R.drawable.pin_shotdistance_ball_orange, 0.83f, 0.83f));
		put(PinType.NONE, new PinResConfigure(0,0.5f,0.5f));
	}};

	/**
	 * Dereferences instance, so a GCWrapper must have been constructed first. Afterwards
	 * getInstance returns null until a new one is built.
	 */
	public static void dispose() {
		if (instance.db != null)
			instance.db.close();
		instance.db = null;
		instance.dataGC = null;
		instance.resPaths = null;
		instance.currents = null;
		instance = null;
	}

	/**
	 * nearbyWearPins and data.courses are both iterated, so neither may be null.
	 */
	public GCWrapper(Course data, List<NearbyPinLocations> nearbyWearPins, Set<String> respaths, String pathGCPackageDB) {
		// 데이터 할당
        dataGC = data;
		// Must be assigned before the grid is built, because each Current constructor scans
		// resPaths in loadBitmapRes.
		resPaths = respaths;

		// GC Package에 포함된 db 열기
        File file = new File(pathGCPackageDB);
		// The database is opened only if the file exists; otherwise db stays null.
		if (file.exists())
			db = SQLiteDatabase.openDatabase(pathGCPackageDB, null, SQLiteDatabase.OPEN_READONLY);

		// 코스/홀별 하위 정보 객체 생성
		int countCourse = data.courses.size();
		// Jagged array with one row per course, each row as long as that course's holeCount. For
		// example, courses with 9 and 18 holes give row lengths 9 and 18, and dataCount ends at
		// 27.
		currents = new Current[countCourse][];
		for(int idxCourse = 0; idxCourse < countCourse; idxCourse++) {
			int countHole = data.courses.get(idxCourse).holeCount;
			Current[] courseHoles = new Current[countHole];

			for(int idxHole = 0; idxHole < countHole; idxHole++) {
				// Each Current decodes its bitmaps immediately, so construction time grows with
				// the number of holes times the number of paths.
				courseHoles[idxHole] = new Current(idxCourse, idxHole);
				dataCount++;
			}
			currents[idxCourse] = courseHoles;
		}

		// 조건에 해당하는 핀 위치 데이터 할당
		for(NearbyPinLocations data_nearby : nearbyWearPins) {
			String pinTitle = data_nearby.pinName;
			// The pin name serves as both the Location provider string and the map key, so a later
			// entry with the same name for the same hole replaces the earlier one.
			Location location = new Location(pinTitle);
			location.setLatitude(data_nearby.lat);
			location.setLongitude(data_nearby.lon);
			// An entry whose course or hole index falls outside the grid is logged and skipped
			// instead of aborting construction.
			try {
				(currents[data_nearby.idxCourse])[data_nearby.idxHole].pinLocations.put(pinTitle, location);
			} catch(ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}

		// Published only after the grid is complete, so getInstance returns null until the
		// constructor finishes.
		instance = this;
	}

	/**
	 * GC 정보
	 */
	// Getter
	public int getGcID() {return dataGC.gcID; }

	public int getNationID() {
		return dataGC.nationID;
	}
	public int getAreaID() {
		return dataGC.areaID;
	}
	public String getGcTitle() {
		return dataGC.title;
	}
	public List<CourseType> getCourses() {return dataGC.courses;}
	/**
	 * Returns null only after dispose has cleared currents; indices outside the grid throw.
	 */
	public Current getCurrent(int idxCourse, int idxHole) { return currents == null ? null : currents[idxCourse][idxHole]; }
	public int getHoleCount(int idxCourse) { return currents == null ? 0 : currents[idxCourse].length; }
	/**
	 * Utils
	 */
	public PinResConfigure getPinConfigure(PinType pinType){
		PinResConfigure pinResConfigure = resIDsPinTypes.get(pinType);
		// Covers both a pin type with no map entry and an entry whose resource ID is 0.
		if(pinResConfigure == null || pinResConfigure.resID == 0) {
			return new PinResConfigure(R.drawable.pin_default_red,0.5f,0.5f);
		}
		return pinResConfigure;
	}

    /**
     * Collects every hole within Constants.DISTANCE_NEARBY_HOLE of the location and returns the
     * first one in GCIndex's natural order, or null if none is near. A hole with stored pin
     * locations can add one candidate per location; a hole without any is measured from its tee
     * pin.
     */
    public GCIndex getNearestHoleIndex(Location location) {
	    List<GCIndex> nearHoles = new ArrayList<>();
	    float threshold = Constants.DISTANCE_NEARBY_HOLE;
	    for(int idxCourse = 0; idxCourse < currents.length; idxCourse++) {
	        Current[] courseCurrents = currents[idxCourse];
	        for(int idxHole = 0; idxHole < courseCurrents.length; idxHole++) {
	            Current current = courseCurrents[idxHole];
	            if(current.pinLocations.isEmpty()) {
                    // getPin's result is dereferenced here, so a hole without stored locations
                    // needs a TEE pin.
                    Location nearHoleLocation = current.getPin(PinType.TEE).getLocation();
                    float distance = nearHoleLocation.distanceTo(location);
                    if(distance <= threshold) {
                        GCIndex index = new GCIndex();
                        index.idxHole = idxHole;
                        index.idxCourse = idxCourse;
                        index.nearHoleDistance = distance;
                        nearHoles.add(index);
                    }
                }else {
                    Location[] locations = current.pinLocations.values().toArray(new Location[0]);
                    for(Location item : locations) {
                        float distance = item.distanceTo(location);
                        if(distance <= threshold) {
                            GCIndex index = new GCIndex();
                            index.idxHole = idxHole;
                            index.idxCourse = idxCourse;
                            index.nearHoleDistance = distance;
                            nearHoles.add(index);
                        }
                    }
                }
            }
        }
        // The ordering comes from GCIndex's own compareTo.
        nearHoles.sort(Comparator.naturalOrder());
        return nearHoles.stream().findFirst().orElse(null);
    }

	public float getHeight(Location location) {
		return getHeight(location.getLatitude(), location.getLongitude());
	}

	public float getHeight(double lat, double lon) {
		// Falls back to 1.0f when there is no database or either coordinate is NaN.
		if(db == null || Double.isNaN(lat) || Double.isNaN(lon)) {
			return 1.0f;
		}
		return GPS.getHeight(db, lat, lon);
	}

	/* getter */
	public static GCWrapper getInstance() {
		return instance;
	}

	public Current[][] getCurrents() {
		return currents;
	}
	public int getDataCount() {
		return dataCount;
	}
	public Course getDataGC() { return dataGC; }

	/** 코스/홀별 하위 정보 객체 */
	public class Current {
		private int idxCourse = 0,
				idxHole = 0;
		/**
		 * Filled by the outer constructor from the nearby pin data and keyed by pin name.
		 */
		private HashMap<String, Location> pinLocations = new HashMap<>();
		/**
		 * Keyed by the name of each image file's parent directory. For example, a path ending in
		 * hole/a.png is stored under "hole", which getHoleImage reads.
		 */
		private HashMap<String,Bitmap> bitmaps;
		private String videoUrl = "";

		public Current(int idxCourse, int idxHole) {
			this.idxCourse = idxCourse;
			this.idxHole = idxHole;
			loadBitmapRes();
		}
		/** getters */
		public int getGcID() {
			return dataGC.gcID;
		}
		public int getNationID() {
			return dataGC.nationID;
		}
		public int getAreaID() {
			return dataGC.areaID;
		}
		public String getGcTitle() {
			return dataGC.title;
		}
		public List<CourseType> getCourses() {return dataGC.courses;}

		/**
		 * idxCourse selects the course row; the per-hole getters below then pass idxHole into it.
		 */
		public CourseType getCourse() { return dataGC.courses.get(idxCourse); }
		public int getCtID(){ return getCourse().courseTypeNo;}
		public String getCourseTitle() { return getCourse().title; }
		public int getHoleCount() { return getCourse().holeCount; }
		public int getPar() { return getCourse().getPar(idxHole); }
		public List<Pin> getPins() { return getCourse().getPins(idxHole); }
		public boolean hasDetailedGreenData() {
			// Detailed green data is taken to exist exactly when a GREEN_TOPLEFT pin is present.
			return getPin(PinType.GREEN_TOPLEFT) != null;
		}

		private String getResPrefix() {
			return getCourse().getResourcePrefix(idxHole);
		}

		/**
		 * Linear scan that returns the first pin whose int type matches, or null if none matches.
		 */
		public Pin getPin(PinType pinType) {
			for(Pin item : getPins()) {
				if(item.pinType == pinType.toInt())
					return item;
			}
			return null;
		}
		/**
		 * Indexed [x][y], where x is 0 for left and 1 for right, and y is 0 for top and 1 for
		 * bottom. When a TOPLEFT pin exists, the other three corner pins are expected as well.
		 */
		public Location[][] getHoleGeoCorners() {
			Location[][] result = new Location[2][2];
			if(getPin(PinType.TOPLEFT) != null) {
				result[0][0] = getPin(PinType.TOPLEFT).getLocation();
				result[1][0] = getPin(PinType.TOPRIGHT).getLocation();
				result[0][1] = getPin(PinType.BOTTOMLEFT).getLocation();
				result[1][1] = getPin(PinType.BOTTOMRIGHT).getLocation();
			}else {
				// Falls back to the whole package's bounding box, with top at maxLat and left at
				// minLon.
				result[0][0] = new Location("TOPLEFT");
				result[0][0].setLongitude(dataGC.minLon);
				result[0][0].setLatitude(dataGC.maxLat);

				result[1][0] = new Location("TOPRIGHT");
				result[1][0].setLongitude(dataGC.maxLon);
				result[1][0].setLatitude(dataGC.maxLat);

				result[0][1] = new Location("BOTTOMLEFT");
				result[0][1].setLongitude(dataGC.minLon);
				result[0][1].setLatitude(dataGC.minLat);

				result[1][1] = new Location("BOTTOMRIGHT");
				result[1][1].setLongitude(dataGC.maxLon);
				result[1][1].setLatitude(dataGC.minLat);
			}
			return result;
		}

		/**
		 * Same [x][y] layout as getHoleGeoCorners, but all four cells stay null when there is no
		 * GREEN_TOPLEFT pin.
		 */
		public Location[][] getGreenGeoCorners() {
			Location[][] result = new Location[2][2];
			if(getPin(PinType.GREEN_TOPLEFT) != null){
				result[0][0] = getPin(PinType.GREEN_TOPLEFT).getLocation();
				result[1][0] = getPin(PinType.GREEN_TOPRIGHT).getLocation();
				result[0][1] = getPin(PinType.GREEN_BOTTOMLEFT).getLocation();
				result[1][1] = getPin(PinType.GREEN_BOTTOMRIGHT).getLocation();
			}
			return result;
		}

		public Bitmap getHoleImage() {
			// Returns null if no path matched during loadBitmapRes, or if BitmapFactory could not
			// decode the matched file.
			return bitmaps.get("hole");
		}
		public Bitmap getGreenImage() {
			return bitmaps.get("green");
		}
		public Bitmap getProTipImage() {
			return bitmaps.get("protip");
		}

		private void loadBitmapRes() {
			bitmaps = new HashMap<>();

			String nameRes = getResPrefix();
			for(String item : resPaths){
				// Uses a plain substring test, so any path containing the prefix anywhere matches.
				// A later match with the same parent directory name overwrites the earlier bitmap.
				if (item.contains(nameRes)) {
					File file =new File(item);
					String mapName = file.getParentFile().getName();
					Bitmap bmp = BitmapFactory.decodeFile(item);
					bitmaps.put(mapName,bmp);
				}
			}
		}

		public void setHoleImage(ImageView view){
			setBitmapRes("hole",view);
		}
		public void setGreenImage(ImageView view){
			setBitmapRes("green",view);
		}
		public void setProTipImage(ImageView view){
			setBitmapRes("protip",view);
		}

		/**
		 * Loads from the file path through Picasso instead of reusing the decoded bitmaps, using
		 * the first path that contains both the map name and the prefix. If no path matches, it
		 * only logs an error.
		 */
		private void setBitmapRes(String mapName,ImageView view){
			String nameRes = getResPrefix();
			for(String item : resPaths){
				if (item.contains(mapName) && item.contains(nameRes)){
					File file = new File(item);
					Picasso.get().load(file).into(view);
					return;
				}
			}
			Log.e(TAG,"There is no such Resource :"+nameRes+"in"+mapName);
		}

		public void postGpsPin(Context context, Location location) {
			GpsPin gpsPin = new GpsPin();
			gpsPin.gcID = getGcID();
			gpsPin.ctID = getCtID();
			// Sends the zero-based hole index as holeID.
			gpsPin.holeID = idxHole;
			gpsPin.lat = location.getLatitude();
			gpsPin.lon = location.getLongitude();
			REST.postGpsPin(context, gpsPin);
		}

		public int getIdxCourse() {
			return idxCourse;
		}

		public int getIdxHole() {
			return idxHole;
		}

		public String getVideoUrl() {
			return videoUrl;
		}

		public void setVideoUrl(String url) {
			videoUrl = url;
		}
	}

	/** Event Listener */
	public OnWearLocationListener onWearLocationListener;
	public interface OnWearLocationListener {
		void onChanged(Location location);
	}
	public OnRequestPinToGpsListener onRequestPinToGpsListener;
	public interface OnRequestPinToGpsListener {
		void onRequest();
	}
}
