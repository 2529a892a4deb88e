/*
 * Stores app settings as typed values in one private SharedPreferences file, through a lazily
 * created shared instance. Each setter writes through a single shared Editor and calls apply, so
 * reads see the new value at once while the disk write happens in the background. Enum settings
 * are stored as their int codes. The course list is cached as a JSON array of Gson strings, and
 * each package's data version is kept under a key built from its ID.
 */
package co.draleria.apps.voya.Data;

import android.content.Context;
import android.content.SharedPreferences;

import co.draleria.apps.voya.Enums.HolecupOffset;
import co.draleria.apps.voya.Enums.PinType;
import co.draleria.apps.voya.HTTP.Objects.Course;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LocalSettings {
    public static final String TAG = "LocalSettings";
    /**
     * Codes for the distance unit setting; setDistanceUnit stores any int without checking it
     * against these.
     */
    public static final int METER = 100;
    public static final int YARD = 200;

    private static LocalSettings instance;

    private final String NAME_PREF = "PrefLocalSettings";
    private final String KEY_USER_ID = "UserID";
    private final String KEY_HOLECUP_OFFSET = "HolecupOffset";
    private final String KEY_DEFAULT_GREEN = "DefaultGreen";
    private final String KEY_DEFAULT_FOLLOW = "DefaultFollow";
    private final String KEY_DISTANCE_UNIT = "DistanceUnit";
    private final String KEY_PERMISSION_DENIED = "PermissionDenied";
    private final String KEY_NEVER_ASK_LOG_IN = "NeverAskLogIn";
    private final String KEY_NEVER_ASK_PERMISSION = "NeverAskPermission";
    private final String KEY_NEVER_ASK_NOTICE = "NeverAskNotice";
    private final String KEY_ALLOW_NOTIFICATION = "AllowNotification";
    private final String KEY_RECEIVE_FIREBASE_NOTIFICATION = "FirebaseNotification";

    private final String KEY_TEEBOX = "teeBox";

    /**
     * Returned by getUserID when no ID is stored; validateUserID treats it as having no user.
     */
    private final String STRING_DEFAULT_ACCOUNT = "TEST_ACCOUNT";

    private final String KEY_COURSE_LIST_JSON = "CourseListJson";
    private final String KEY_USE_VOICE_GUIDANCE_DISTANCE = "UseVoiceGuidanceDistance";
    private final String KEY_USE_VOICE_GUIDANCE_MENU = "UseVoiceGuidanceMenu";
    private final String KEY_LOCALE = "Locale";
    private final String KEY_TOKEN = "Token";


    /**
     * One Editor is reused for every setter, and each setter applies only the key it just wrote.
     */
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;

    /**
     * Not synchronized. The first Context passed creates the instance, and later calls ignore
     * their Context.
     */
    public static LocalSettings getInstance(Context context) {
        if(instance == null)
            instance = new LocalSettings(context);
        return instance;
    }
    public LocalSettings(Context context) {
        sharedPref = context.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        editor = sharedPref.edit();
    }


    /**
     *  UserID (CID)
     */
    public Boolean validateUserID() { return getUserID().isEmpty() || getUserID().equals(STRING_DEFAULT_ACCOUNT) ? false : true; }
    /**
     * The unset default fails validateUserID above, and so does a stored empty string.
     */
    public String getUserID() { return sharedPref.getString(KEY_USER_ID, STRING_DEFAULT_ACCOUNT); }
    public void setUserID(String val) { editor.putString(KEY_USER_ID, val).apply(); }
    /**
     * HolecupOffset
     */
    public HolecupOffset getHoleCupOffset() {
        // Falls back to MID when no value is stored; the stored int is converted back through
        // HolecupOffset.getEnum.
        return HolecupOffset.getEnum(sharedPref.getInt(KEY_HOLECUP_OFFSET, HolecupOffset.MID.toInt()));
    }
    public void setHoleCupOffset(HolecupOffset offset) {
        editor.putInt(KEY_HOLECUP_OFFSET, offset.toInt()).apply();
    }
    /**
     * Default Green
     */
    public PinType getDefaultGreen() {
        // Defaults to GREENLEFT's int code when nothing is stored.
        return PinType.getEnum(sharedPref.getInt(KEY_DEFAULT_GREEN, PinType.GREENLEFT.toInt()));
    }
    public void setDefaultGreen(PinType green) {
        editor.putInt(KEY_DEFAULT_GREEN, green.toInt()).apply();
    }
    /**
     * Default Follow
     */
    public PinType getDefaultFollow() {
        // Defaults to following GPS when nothing is stored.
        return PinType.getEnum(sharedPref.getInt(KEY_DEFAULT_FOLLOW, PinType.GPS.toInt()));
    }
    public void setDefaultFollow(PinType follow) {
        editor.putInt(KEY_DEFAULT_FOLLOW, follow.toInt()).apply();
    }
    /**
     * DistanceUnit (METER / YARD)
     */
    public int getDistanceUnit() { return sharedPref.getInt(KEY_DISTANCE_UNIT, METER); }
    public void setDistanceUnit(int val) { editor.putInt(KEY_DISTANCE_UNIT, val).apply(); }
    /**
     * PermissionDenied
     */
    public boolean getPermissionDenied() { return sharedPref.getBoolean(KEY_PERMISSION_DENIED, false); }
    public void setPermissionDenied(boolean val){ editor.putBoolean(KEY_PERMISSION_DENIED, val).apply(); }
    /**
     * NeverAskPermission
     */
    public boolean getNeverAskPermission() { return sharedPref.getBoolean(KEY_NEVER_ASK_PERMISSION, false); }
    public void setNeverAskPermission(boolean val) { editor.putBoolean(KEY_NEVER_ASK_PERMISSION, val).apply(); }
    /**
     * NeverAskLogIn
     */
    public boolean getNeverAskLogIn() { return sharedPref.getBoolean(KEY_NEVER_ASK_LOG_IN, false); }
    public void setNeverAskLogIn(boolean val) { editor.putBoolean(KEY_NEVER_ASK_LOG_IN, val).apply(); }
    /**
     * NeverAskNotice
     */
    public String getNeverAskNotice() { return sharedPref.getString(KEY_NEVER_ASK_NOTICE, ""); }
    /**
     * Unlike the other "never ask" flags, this one is stored as a string, with an empty string as
     * the default.
     */
    public void setNeverAskNotice(String val) { editor.putString(KEY_NEVER_ASK_NOTICE, val).apply(); }
    /**
     * UseVoiceGuidanceDistance
     */
    public boolean getUseVoiceGuidanceDistance() { return sharedPref.getBoolean(KEY_USE_VOICE_GUIDANCE_DISTANCE, true); }
    public void setUseVoiceGuidanceDistance(Boolean val) { editor.putBoolean(KEY_USE_VOICE_GUIDANCE_DISTANCE, val).apply(); }
    /**
     * UseVoiceGuidanceMenu
     */
    public boolean getUseVoiceGuidanceMenu() { return sharedPref.getBoolean(KEY_USE_VOICE_GUIDANCE_MENU, true); }
    public void setUseVoiceGuidanceMenu(Boolean val) { editor.putBoolean(KEY_USE_VOICE_GUIDANCE_MENU, val).apply(); }

    /**
     * ReceiveFirebaseNotification
     */

    public boolean getReceiveFirebaseNotification() { return sharedPref.getBoolean(KEY_RECEIVE_FIREBASE_NOTIFICATION, true);  }
    public void setReceiveFirebaseNotification(Boolean val) { editor.putBoolean(KEY_RECEIVE_FIREBASE_NOTIFICATION, val).apply();  }

    /**
     * Cached CourseList
     */
    public List<Course> getCachedCourseList() {
        // Null both when the key was never written and after an empty list has been saved.
        String json = sharedPref.getString(KEY_COURSE_LIST_JSON, null);
        List<Course> list_cache = new ArrayList<>();
        Gson gson = new Gson();
        if(json != null) {
            try {
                // Each array element is the JSON string of one Course, as written by
                // setCachedCourseList.
                JSONArray json_array = new JSONArray(json);
                for(int i = 0; i < json_array.length(); i++) {
                    list_cache.add(gson.fromJson(json_array.optString(i), Course.class));
                }
            }catch (JSONException e) {
                // keep the courses parsed so far
            }
        }
        return list_cache;
    }
    /**
     * An empty list stores null, which removes the key. getCachedCourseList then returns an empty
     * list, so an empty save and a read round-trip agree.
     */
    public void setCachedCourseList(List<Course> list) {
        JSONArray json_array = new JSONArray();
        Gson gson = new Gson();
        for(Course item_list : list) {
            json_array.put(gson.toJson(item_list));
        }
        if(!list.isEmpty())
            editor.putString(KEY_COURSE_LIST_JSON, json_array.toString()).apply();
        else
            editor.putString(KEY_COURSE_LIST_JSON, null).apply();
    }

    /**
     * locale
     */
    public String getLocale(){return sharedPref.getString(KEY_LOCALE, "ko");}
    public void setLocale(String locale) {
        editor.putString(KEY_LOCALE, locale).apply();
    }
    /**
     * Token
     */
    public void setToken(String token){editor.putString(KEY_TOKEN,token).apply();}

    /**
     * Returns an empty string when no token has been saved.
     */
    public String getToken() {return sharedPref.getString(KEY_TOKEN,"");}

    /**
     * AllowedNotification
     * */

    public boolean getAllowedNotification() {
        // Notifications default to allowed when nothing is stored.
        return sharedPref.getBoolean(KEY_ALLOW_NOTIFICATION,true);
    }
    public void setAllowedNotification(boolean value) {
        editor.putBoolean(KEY_ALLOW_NOTIFICATION,value).apply();
    }

    /**
     * Teebox
     */
    public int getTeebox(){
        // Stored as a raw int, defaulting to TEE_WHITE's code; callers do their own enum
        // conversion.
        return sharedPref.getInt(KEY_TEEBOX, PinType.TEE_WHITE.toInt());
    }

    public void setTeebox(int value){
        editor.putInt(KEY_TEEBOX, value).apply();
    }

    /**
     * GC 데이터 버젼
     */
    public void setGcDateVer(int gcID, int ver){
        // One key per package, so gcID 42 maps to "GC_ID_VER_42".
        String key = "GC_ID_VER_" + String.valueOf(gcID);
        editor.putInt(key, ver).apply();
    }

    public int getGcDateVer(int gcID){
        String key = "GC_ID_VER_" + String.valueOf(gcID);
        // A package whose version was never saved reads as version 1.
        int ver = sharedPref.getInt(key, 1);
        return ver;
    }

}
