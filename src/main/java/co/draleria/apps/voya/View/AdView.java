/*
 * Shows an ad image fetched by one of three REST requests, and logs views and clicks through REST
 * calls chosen by the ad's type. Each public getter hands showAd to REST as the callback. showAd
 * loads the image with Picasso, makes the view clickable when the link contains "http", and starts
 * any audio. The audio runs on a background thread that prepares a MediaPlayer, waits for
 * SoundLoader to go quiet, then starts it. The player and thread fields are shared with
 * onDetachedFromWindow and the completion listener under the view's monitor.
 */
package co.draleria.apps.voya.View;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import co.draleria.apps.voya.Data.GCWrapper;
import co.draleria.apps.voya.Data.SoundLoader;
import co.draleria.apps.voya.Dialog.DialogWeb;
import co.draleria.apps.voya.HTTP.Objects.Ad;
import co.draleria.apps.voya.HTTP.PICASSO;
import co.draleria.apps.voya.HTTP.REST;

import com.google.android.material.imageview.ShapeableImageView;

import java.io.IOException;

public class AdView extends ShapeableImageView {

  private Ad       ad          = null;
  private Thread   threadPlaySound;
  private MediaPlayer mediaPlayer;
  private String   url;

  /**
   * Each click opens DialogWeb on url, which showAd sets before registering this listener. Type 20
   * calls logBannerClick and type 60 calls logOpeningClick; any other type clears ad, so later
   * clicks skip logging.
   */
  View.OnClickListener imageClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

      if (ad != null) {

        if (ad.adType == 20) {
          REST.logBannerClick(AdView.this.getContext(), ad.id);
        } else if (ad.adType == 60) {
          REST.logOpeningClick(AdView.this.getContext(), ad.id);
        } else {
          ad = null;
        }

      }

      // The cast requires the view's context to be an AppCompatActivity; any other context throws
      // ClassCastException.
      AppCompatActivity app = (AppCompatActivity) AdView.this.getContext();
      DialogWeb dialogWeb = new DialogWeb(url);
      dialogWeb.show(app);
    }
  };

  public AdView(Context context) {
    super(context);
  }

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Runs as the REST callback with the fetched ad; the image, click target, sound and view log are
   * all taken from it.
   */
  private void showAd(Ad ad) {

    PICASSO.getPicasso(getContext()).load(ad.imgUrl).into(this);
    this.ad = ad;

    // An ad whose link lacks "http" gets no click listener, so tapping it does nothing.
    if (ad.link != null && ad.link.contains("http")) {

      this.url = ad.link;
      setOnClickListener(imageClickListener);

    }

    if (ad.audioUrl != null && ad.audioUrl.contains("http")) {

      playSound(ad.audioUrl);

    }

    // Type 10 logs with the current GCWrapper ids, and types 20 and 60 log a view; any other type
    // clears ad, so the click listener will not log it either.
    if (ad.adType == 10) {

      int gcID = GCWrapper.getInstance().getGcID();
      int areaID = GCWrapper.getInstance().getAreaID();
      REST.logRunRemain(getContext(), ad.id, gcID, areaID, false);
    } else if (ad.adType == 20) {
      REST.logBannerView(getContext(), ad.id);
    } else if (ad.adType == 60) {
      REST.logOpeningView(getContext(), ad.id);
    } else {
      this.ad = null;
    }

  }

  private void playSound(String audioUrl) {
    AudioAttributes attributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build();

    // The player is built on the calling thread but prepared on the worker, because prepare blocks
    // while the stream is fetched.
    mediaPlayer = new MediaPlayer();
    mediaPlayer.setAudioAttributes(attributes);

    // The thread owns the player until playback starts; from then on onDetachedFromWindow or the
    // end of playback releases it.
    threadPlaySound = new Thread(() -> {
      boolean started = false;
      try {
        if (mediaPlayer != null) {
          mediaPlayer.setDataSource(audioUrl);
          mediaPlayer.prepare();

          // Wait while another sound is playing
          while (!Thread.currentThread().isInterrupted() && SoundLoader.getInstance(getContext()).getIsPlaying()) {
            // The loop polls every 100 ms; restoring the interrupt flag in the catch is what lets
            // a detach end the loop.
            try {
              Thread.sleep(100);
            } catch (InterruptedException e) {
              e.printStackTrace();
              Thread.currentThread().interrupt();
            }
          }

          // Wait a moment before starting playback
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
          }

          // Skips playback if the view was detached (which interrupts the thread) during the waits.
          synchronized (AdView.this) {
            if (mediaPlayer == null || Thread.currentThread().isInterrupted()) {
              return;
            }
            // Comparing with the field means completion releases only the player this view still
            // holds.
            mediaPlayer.setOnCompletionListener(player -> {
              synchronized (AdView.this) {
                if (mediaPlayer == player) {
                  player.release();
                  mediaPlayer = null;
                }
              }
            });
            mediaPlayer.start();
            started = true;
            // Clearing the thread field tells onDetachedFromWindow that the player is now playing
            // and must be released there.
            threadPlaySound = null;
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        // A player that never started playing is released here.
        synchronized (AdView.this) {
          if (!started && mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
          }
        }
      }
    });

    threadPlaySound.start();
  }


  @Override
  protected void onDetachedFromWindow() {
    // Interrupting ends the waiting loops, and the thread then releases the player it still owns;
    // a player already playing is released here.
    synchronized (this) {
      if (threadPlaySound != null) {
        threadPlaySound.interrupt();
        threadPlaySound = null;
      } else if (mediaPlayer != null) {
        mediaPlayer.release();
        mediaPlayer = null;
      }
    }
    super.onDetachedFromWindow();
  }

  public void getAdDistancePopup() {
    REST.getAdDistancePopup(getContext(), this::showAd);
  }

  public void getAdEntrance() {
    REST.getAdEntrance(getContext(), this::showAd);
  }

  public void getAdListBanner() {
    REST.getAdListBanner(getContext(), this::showAd);
  }
}
