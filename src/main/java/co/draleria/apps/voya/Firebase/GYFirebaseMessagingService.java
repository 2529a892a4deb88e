/*
 * Receives Firebase data messages and, when local settings allow it, turns the JSON string under
 * the msg key into a system notification. generateNotificationCompat reads title, content, pkg and
 * img from that JSON and picks a tap action from pkg. It then builds the notification, adds a big
 * picture downloaded from img when possible, makes sure the channel exists and posts it. A payload
 * missing any of the four fields produces no notification, because the JSONException skips the
 * rest of the build.
 */
package co.draleria.apps.voya.Firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import co.draleria.apps.voya.Activity.ActivityMain;
import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Helpers.Commons;
import co.draleria.apps.voya.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class GYFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "GYFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage msg) {
        // Only data messages carrying a msg string are handled; anything else returns before the
        // settings are read.
        if (msg.getData().get("msg") == null) {
            return;
        }

        JSONObject json;
        try {
            json = new JSONObject(msg.getData().get("msg"));

            Log.d("FCM", "Received: " + msg.getData().get("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The raw string is passed on rather than a parsed object, so it is parsed again inside
        // generateNotificationCompat.
        if (LocalSettings.getInstance(this).getReceiveFirebaseNotification()) {
            generateNotificationCompat(getApplicationContext(), msg.getData().get("msg"));
        }
    }

    @Override
    public void onNewToken(String mToken) {
    }

    private void generateNotificationCompat(Context context, String payload) {

        // The badge is updated before parsing, so it changes even when the payload later fails and
        // no notification is shown.
        Commons.updateIconBadge(context, 1);

        try {
            JSONObject json = new JSONObject(payload);

            String title = json.getString("title");
            String message = json.getString("content");
            String ticker = context.getString(R.string.notification_ticker);
            String packageName = json.getString("pkg");
            String imgUrl = json.getString("img");

            int flags;

            Intent intent;  // 클릭 시 이동할 액티비티
            // 기본으로 클릭하면 메인으로 이동
            intent = new Intent(this, ActivityMain.class);
            // Android 12 (API 31) and later requires an explicit mutability flag on pending
            // intents, so FLAG_IMMUTABLE is added there.
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }

            PendingIntent notiIntent;
            // pkg values of five characters or fewer fall through to the default intent that opens
            // the main activity. Longer values are treated either as a web link or as an app
            // package name.
            if (packageName.length() > 5) {

                // 1. http link일 경우
                if (packageName.startsWith("http")) {
                    // When the app is in the foreground, a broadcast carries the URL, with the
                    // channel-id string as its action. Otherwise the main activity is launched
                    // with the URL as an extra and FLAG_ACTIVITY_CLEAR_TOP.
                    if (Commons.isAppForeground(context)) {
                        // [1] 버전1: 실행 중일 때
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(context.getString(R.string.default_notification_channel_id));
                        broadcastIntent.putExtra("url", packageName);
                        notiIntent = PendingIntent.getBroadcast(this, 0, broadcastIntent, flags);
                    } else {
                        // [2] 버전2: 실행 중이 아닐 때
                        Intent notificationIntent = new Intent(context, ActivityMain.class);
                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        notificationIntent.putExtra("url", packageName);
                        notiIntent = PendingIntent.getActivity(this, 0, notificationIntent, flags);
                    }


                } else {
                    // 2. packager
                    intent = getPackageManager().getLaunchIntentForPackage(packageName);  // 해당 패키지로 이동
                    // A non-null launch intent means the package is installed, so tapping opens
                    // that app. Otherwise tapping opens its store listing through a market: URI.
                    if (intent != null) {  // 설치 되어 있음
                        Log.d(TAG, "설치되어 있음");
                        notiIntent = PendingIntent.getActivity(this, 0, intent, flags);
                    } else {  // 설치 되어 있지 않음
                        Log.d(TAG, "설치화면으로 이동: " + packageName);
                        Intent it = new Intent(Intent.ACTION_VIEW);
                        it.setData(Uri.parse("market://details?id=" + packageName));
                        notiIntent = PendingIntent.getActivity(this, 0, it, flags);
                    }
                }
            } else {
                notiIntent = PendingIntent.getActivity(this, 0, intent, flags);
            }

            // BUILDER ===========================================================================
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                    "GolfYardage");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            builder.setTicker(ticker);
            builder.setWhen(System.currentTimeMillis());

            // content
            builder.setContentTitle(title);
            builder.setContentText(message);


            //Api 26 부터 알림채널을 설정해주어야만 함
            builder.setChannelId("GolfYardage");


            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            builder.setContentIntent(notiIntent);

            // 클릭하면 사라지는 옵션
            builder.setAutoCancel(true);

            // Big Picture (start) ---------------------------------------------------------------
            try {

                // The picture is fetched synchronously on this thread. A malformed URL or a failed
                // download throws an IOException, which is caught, and the notification is still
                // posted without the big picture.
                URL url = new URL(imgUrl); // image url
                URLConnection connection = url.openConnection();
                connection.connect();

                BufferedInputStream bufferedInputStream = new BufferedInputStream(connection.getInputStream());

                Bitmap bmp = BitmapFactory.decodeStream(bufferedInputStream);

                bufferedInputStream.close();

                NotificationCompat.BigPictureStyle bigPicStyle
                        = new NotificationCompat.BigPictureStyle();
                bigPicStyle.setBigContentTitle(title);
                bigPicStyle.setSummaryText(message);
                bigPicStyle.bigPicture(bmp);

                builder.setStyle(bigPicStyle);
                // With the big picture attached, the collapsed text becomes a fixed string
                // resource, while the real message moves to the expanded summary text.
                builder.setContentText(context.getString(R.string.notification_content_text));

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Big Picture (end) -----------------------------------------------------------------

            NotificationChannel notificationChannel = new NotificationChannel("GolfYardage", "GolfYardage", NotificationManager.IMPORTANCE_HIGH);

            // Creating a channel that already exists keeps the existing one and its importance, so
            // doing this for every message does not reset user choices.
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
                // The current time in milliseconds, truncated to int, is the notification id, so
                // successive messages normally show separately instead of replacing each other.
                mNotificationManager.notify((int) System.currentTimeMillis(), builder.build());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
