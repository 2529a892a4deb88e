/*
 * A singleton that loads every clip under sound_voices/ into a SoundPool when it is created. Clips
 * are split into number clips keyed by integer and other clips keyed by file name. Single cues
 * play at once if the menu voice setting is on. A distance announcement is built from clips put in
 * playQueue (prefix, number parts, unit): the first clip is played directly, and each Sound then
 * schedules a step that, after its length plus 20%, polls and plays the next clip. That chain and
 * playDistanceNotify share playQueue and isPlayingQueue, and all of them reach the state through
 * getInstance.
 */
package co.draleria.apps.voya.Data;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;

import co.draleria.apps.voya.Enums.HolecupOffset;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class SoundLoader {

    public static final String TAG = "SoundLoader";
    private static SoundLoader instance;
    /**
     * The first call builds the instance and loads all clips. Later calls return that same
     * instance and ignore the context passed in.
     */
    public static SoundLoader getInstance(Context context){
        if(instance == null){
            instance = new SoundLoader(context);
        }
        return instance;
    }

    private final Context context;
    private AssetManager assetManager;
    private SoundPool soundPool;

    /**
     * Keyed by file name minus ".wav", e.g. "vo_gps_receiving.wav" becomes "vo_gps_receiving".
     */
    private final HashMap<String, Sound> mapVoices = new HashMap<>();
    /**
     * Keyed by the number left after stripping the prefix and extension, e.g. "vo_dist_no_300.wav"
     * becomes 300.
     */
    private final HashMap<Integer, Sound> mapNumbers = new HashMap<>();
    private final Queue<Sound> playQueue = new LinkedList<>();
    // True from a sequence's first clip until its chain finds the queue empty; a sequence asked for
    // meanwhile is only queued, and that chain plays it next.
    private boolean isPlayingQueue = false;

    private final String pathVoice = "sound_voices/";
    private final String voiceNumString = "vo_dist_no_";
    private final String extensionWav = ".wav";

    /**
     * The clip being played has already been polled, so this turns false while the last clip of a
     * sequence is still sounding.
     */
    public boolean getIsPlaying(){
        return playQueue.size() > 0;
    }


    private SoundLoader(Context context){
        // Keeps the application context, which outlives any activity that made the first call.
        this.context = context.getApplicationContext();

        if(soundPool == null){
            AudioAttributes attr = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            // At most 10 clips can sound at once.
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(attr)
                    .setMaxStreams(10)
                    .build();
        }

        setSoundMaps();
    }

    private void setSoundMaps(){
        assetManager = context.getAssets();
        // If listing fails, the empty array leaves both maps empty instead of breaking the loop
        // below.
        String[] filenames = new String[0];
        try {
            filenames = assetManager.list(pathVoice);
            Arrays.sort(filenames);
        } catch (IOException e){
            Log.d(TAG, e.toString());
            e.printStackTrace();
        }

        int size = filenames.length;
        for(int i = 0; i < size; i++){
            String name = filenames[i];
            // The prefix may appear anywhere in the name, and every other file goes to the voice
            // map.
            boolean isNumber = name.contains(voiceNumString);
            if(isNumber) setMapNumbers(name);
            else setMapVoices(name);
        }

    }

    private void setMapNumbers(String filename){
        String key = filename.replace(voiceNumString, "").replace(extensionWav, "");
        // A remainder that is not an integer throws NumberFormatException, which nothing here
        // catches.
        int keyInt = Integer.parseInt(key);
        Sound sound = getSound(filename);
        mapNumbers.put(keyInt, sound);
    }

    private void setMapVoices(String filename){
        String key = filename.replace(extensionWav, "");
        Sound sound = getSound(filename);
        mapVoices.put(key, sound);
    }

    /**
     * On IOException this returns null, and the null is still stored in the map. Lookups then find
     * null exactly as for a missing key.
     */
    private Sound getSound(String filename){
        try {
            AssetFileDescriptor afd = assetManager.openFd(pathVoice + filename);
            int soundID = soundPool.load(afd, 1);
            Log.d(TAG, "get Sound " + filename);
            return new Sound(soundID, afd);

        }catch (IOException e){
            Log.d(TAG, e.toString());
            e.printStackTrace();
        }
        return null;
    }

    //T-----T calling
    //T number
    private void enqueueNumVoice(int distanceMeter){
        // Above 1999 no number clips are queued at all, but the caller still queues its prefix and
        // unit clips.
        if(distanceMeter > 1999){
            // すみませんが音声案内は2000m, 2000yd未満のみ対応しております
            return;
        }
        if(distanceMeter == 0) {
            playQueue.add(mapNumbers.get(0)); //if distance = 0
        } else {

            // split into thousands, hundreds, tens and ones, each with its own voice file
            for (int exponent = 1000, groupHead; exponent >= 1; exponent = exponent / 10) {
                // Example: 1234 queues the keys 1000, 200, 30 and 4. For 305 the tens digit is 0
                // and is skipped, giving 300 and 5. For 15 it gives 10 and 5.
                groupHead = distanceMeter / exponent;

                if (groupHead >= 1) {
                    distanceMeter = distanceMeter % exponent;
                    playQueue.add(mapNumbers.get(groupHead * exponent));
                }
            }
        }
    }




    //T single play
    private void playSingleSound(String keyName){
        // Gated by the menu voice setting rather than the distance one. The clip plays at once,
        // outside the queue, and a missing key is ignored silently.
        LocalSettings settings = LocalSettings.getInstance(context);
        boolean isEnabled = settings.getUseVoiceGuidanceMenu();
        if(!isEnabled) return;
        Sound sound = mapVoices.get(keyName);
        if(sound == null) return;
        sound.play(context);
    }



    //------------------------------------------------------------------------------------//
    //------------------------------------------------------------------------------------//
    //	Environment: public
    //------------------------------------------------------------------------------------//
    //------------------------------------------------------------------------------------//
    //T-----T setting
    public void dispose(){
        // Only the pool is released, and the instance stays cached in the static field.
        soundPool.release();
        soundPool = null;
    }


    //T-----T calling
    //T carry, green front, middle, back
    public void playDistanceNotify(int distanceMeter, boolean isCarry){
        // The number is spoken as passed, with no unit conversion here. Only the unit clip follows
        // the distance-unit setting.
        LocalSettings settings = LocalSettings.getInstance(context);

        boolean isEnabled = settings.getUseVoiceGuidanceDistance();
        if(!isEnabled) return;

        // select key prefixVoice
        String keyVoice;
        if(isCarry) keyVoice = "vo_dist_pre_carry";
        else{
            HolecupOffset offset = settings.getHoleCupOffset();
            switch (offset){
                case BACK: keyVoice = "vo_dist_pre_gback"; break;
                case MID: keyVoice = "vo_dist_pre_gmiddle"; break;
                case FRONT: keyVoice = "vo_dist_pre_gfront"; break;
                // An offset outside the three cases gives an empty key, which maps to no clip and
                // so ends in the caught NullPointerException, which drops the queued clips.
                default: keyVoice = ""; break;
            }
        }
        Sound soundPrefix = mapVoices.get(keyVoice);

        // select key distanceMeter unit
        String keyDistanceMeterUnit;
        if(settings.getDistanceUnit() == LocalSettings.METER) keyDistanceMeterUnit = "vo_dist_unit_meter"; //meter
        else keyDistanceMeterUnit = "vo_dist_unit_yard"; //yard
        Sound distanceMeterUnitSound = mapVoices.get(keyDistanceMeterUnit);

        try {
            // enqueue
            playQueue.add(soundPrefix);
            enqueueNumVoice(distanceMeter);
            playQueue.add(distanceMeterUnitSound);
            // play first, unless a sequence is still playing
            if(!isPlayingQueue) {
                // A null at the head of the queue throws here, and the catch then empties the
                // queue. A null further back is only reached later, by the chain in Sound.play.
                playQueue.poll().play(context);
                // Set only after play returns, so if play throws, the flag stays false.
                isPlayingQueue = true;
            }
        }catch (NullPointerException e){
            e.printStackTrace();
            playQueue.clear();
        }
    }

    // gps, contour, target distanceMeter, select course, select hole
    // pro tip, score board, single green warning, approach
    // green left, green right
    public void playGPSNotify(){
        playSingleSound("vo_gps_receiving");
    }
    public void playMenuApproachNotify(){
        playSingleSound("vo_menu_approach");
    }
    public void playMenuContourNotify(){
        playSingleSound("vo_menu_contour");
    }
    public void playMenuProTipNotify(){
        playSingleSound("vo_menu_protip");
    }
    public void playMenuScoreBoardNotify(){
        playSingleSound("vo_menu_scoreboard");
    }
    public void playMenuSelectCourseNotify(){
        playSingleSound("vo_menu_selectcourse");
    }
    public void playMenuSelectHoleNotify(){
        playSingleSound("vo_menu_selecthole");
    }
    public void playMenuTargetDistanceNotify(){
        playSingleSound("vo_menu_targetdistance");}

    public void playSelectedCarryDistanceNotify(){
        playSingleSound("vo_selected_carrydist");
    }
    public void playSelectedGreenLeftNotify(){
        playSingleSound("vo_selected_green_left");
    }
    public void playSelectedGreenRightNotify(){
        playSingleSound("vo_selected_green_right");
    }
    public void playSelectedPinBackNotify(){
        playSingleSound("vo_selected_pin_back");
    }
    public void playSelectedPinMidNotify(){
        playSingleSound("vo_selected_pin_middle");
    }
    public void playSelectedPinFrontNotify(){
        playSingleSound("vo_selected_pin_front");
    }
    public void playSelectedMeterNotify(){
        playSingleSound("vo_selected_unit_meter");
    }
    public void playSelectedYardNotify(){
        playSingleSound("vo_selected_unit_yard");
    }

    public void playSingleGreenWarning(){
        playSingleSound("vo_warn_singlegreen");
    }


    //------------------------------------------------------------------------------------//
    //------------------------------------------------------------------------------------//
    //	Environment: private class
    //------------------------------------------------------------------------------------//
    //------------------------------------------------------------------------------------//
    private static class Sound {
        int soundID;
        int duration;

        /**
         * A temporary MediaPlayer reads the clip length. If that fails, duration stays 0, and the
         * next queued clip then follows with no delay.
         */
        public Sound(int soundID, AssetFileDescriptor afd) {
            this.soundID = soundID;

            // a temporary MediaPlayer is used only to read the clip length
            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setDataSource(afd);
                // The descriptor is closed once the player has its data source. SoundPool.load was
                // already handed it earlier.
                afd.close();
                mp.prepare();
                duration = mp.getDuration();
            }catch (IOException e){
                Log.d(TAG, e.toString());
                e.printStackTrace();
            }finally {
                mp.release();
            }
        }


        //T----- calling
        public void play(final Context context){
            // Plays at full volume on both channels, at priority 1, with no loop and at normal
            // speed.
            SoundLoader loader = SoundLoader.getInstance(context);
            loader.soundPool.play(this.soundID, 1f, 1f, 1, 0, 1f);

            // play the next queued sound once this one has finished
            (new Handler()).postDelayed(() -> {
                Sound next = SoundLoader.getInstance(context).playQueue.poll(); //if next == null

                if (next == null) {
                    // the chain ends here; clips after a missing one are dropped
                    SoundLoader.getInstance(context).playQueue.clear();
                    SoundLoader.getInstance(context).isPlayingQueue = false;
                    return;
                }

                next.play(context);
            }, (long) (duration * 1.2d));
        }
    }//c: Sound
}
