package co.draleria.apps.voya;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Robolectric has no media decoder: its MediaPlayer rejects any data source it was not told about.
 * Registered for every test in robolectric.properties, this one treats an unknown source as a clip
 * of 150 ms (the length of the placeholder voice clips in assets/sound_voices) so that SoundLoader
 * can measure its clips as on a device.
 */
@Implements(MediaPlayer.class)
public class ShadowClipMediaPlayer extends ShadowMediaPlayer {
    @Override
    public void doSetDataSource(DataSource dataSource) {
        // Only sources no test has registered get the default; a MediaInfo set by a test stays.
        // MediaInfo(150, 0) is a 150 ms duration with no preparation delay.
        if (getMediaInfo(dataSource) == null) addMediaInfo(dataSource, new MediaInfo(150, 0));
        super.doSetDataSource(dataSource);
    }
}
