/*
 * Static helpers around Firebase Cloud Messaging that keep local settings in step with the
 * messaging state. subscribeToTopics subscribes to the notice topic and records notifications as
 * allowed once that request completes. It then fetches the registration token, which getToken
 * stores in local settings only on success. unsubscribeToTopics leaves the topic and clears the
 * allowed flag straight away, without waiting for a result.
 */
package co.draleria.apps.voya.Firebase;

import android.content.Context;
import android.util.Log;

import co.draleria.apps.voya.Data.LocalSettings;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class FCMHelper {
    public static void getToken(Context context) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure the previously stored token is left as it is.
                        if (!task.isSuccessful()) {
                            return;
                        }

                        String token = task.getResult();
                        LocalSettings.getInstance(context).setToken(token);
                    }
                });
    }


    public static void subscribeToTopics(final Context context) {
        FirebaseMessaging.getInstance().subscribeToTopic("notice_android")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Log.d("TEST", task.isSuccessful() ? "TRUE" : "FALSE");

                        // Set on completion regardless of the task's outcome, which is only logged
                        // above.
                        LocalSettings.getInstance(context).setAllowedNotification(true);
                    }
                });

        getToken(context);
    }

    public static void unsubscribeToTopics(Context context) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("notice_android");

        LocalSettings.getInstance(context).setAllowedNotification(false);
    }

    public static void isSubscribed(Context context) {

    }

}
