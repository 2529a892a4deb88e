/*
 * Shows a loading indicator until the VideoView has prepared the URL from the intent, then starts
 * playback with a system media controller; tapping the close icon or reaching the end of the video
 * finishes the screen.
 */
package co.draleria.apps.voya.Activity.CourseNavigation;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import co.draleria.apps.voya.Activity.WrappedActivity;
import co.draleria.apps.voya.R;

/**
 * Plays the video at the "URL" extra (a hole's 3D flyover mp4) and closes when it ends.
 */
public class ActivityVideoPlayer extends WrappedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        View progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.ivClose).setOnClickListener(v -> finish());

        VideoView videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        // Playback starts only after the video is prepared, and that happens after the setVideoURI
        // call below.
        videoView.setOnPreparedListener(mp -> {
            progressBar.setVisibility(View.GONE);
            videoView.start();
        });
        videoView.setOnCompletionListener(mp -> finish());
        // Setting the URI starts loading. The prepared listener above then hides progressBar and
        // starts playback.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("URL")));
    }
}
