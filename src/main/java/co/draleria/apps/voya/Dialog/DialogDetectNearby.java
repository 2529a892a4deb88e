/*
 * Static helpers that turn a detected nearby course or hole into a DialogNotification prompt on
 * the caller's activity. For a course, accepting hands a new GCListItem to a
 * DialogDownloadArchive. When that item's loader reports completion, a delayed step closes the
 * open dialog fragments and starts ActivityCourseNavigation. For a hole, the caller's listener
 * receives the button presses directly. Both helpers cast the context to AppCompatActivity.
 */
package co.draleria.apps.voya.Dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

import co.draleria.apps.voya.Activity.CourseNavigation.ActivityCourseNavigation;
import co.draleria.apps.voya.Data.GCLoader;
import co.draleria.apps.voya.Data.Objects.GCIndex;
import co.draleria.apps.voya.Data.Objects.GCListItem;
import co.draleria.apps.voya.HTTP.Objects.Course;
import co.draleria.apps.voya.R;

public class DialogDetectNearby {
    public static void showNearGc(Context context, Course course) {
        // The cast fails with ClassCastException for any context that is not an AppCompatActivity;
        // the null check below only catches a null context.
        final AppCompatActivity activity = (AppCompatActivity)context;
        if (activity == null) {
            return;
        }

        DialogNotification dialog = new DialogNotification();
        dialog.setVisibility(false, true, true);

        String title = context.getString(R.string.detect_near_gc_title);
        String message = String.format(context.getString(R.string.detect_near_gc_body), course.title);
        String btAccept = context.getString(R.string.detect_near_gc_btAccept);
        String btDecline = context.getString(R.string.detect_near_gc_btDecline);

        // Each positive press builds a new DialogDownloadArchive around the same item, so repeated
        // presses share one loader.
        GCListItem.OnShowDialogDownloadArchiveListener onShowDialogDownloadArchiveListener = (item)-> {
            DialogDownloadArchive dialogDownloadArchive = new DialogDownloadArchive(item);
            dialogDownloadArchive.show(activity);
        };

        // Registered on the item's loader, so it runs when the archive finishes; the gcID argument
        // is not used. new Handler() binds to the calling thread's Looper. After one second it
        // dismisses every AppCompatDialogFragment in the activity, including the download dialog,
        // and only then starts navigation.
        GCLoader.OnLoadCompleteListener onLoadCompleteListener = gcID->{
            Intent intentActivityCourseNavigation = new Intent(activity, ActivityCourseNavigation.class);
            new Handler().postDelayed(()->{
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof AppCompatDialogFragment) ((AppCompatDialogFragment)fragment).dismiss();
                }

                activity.startActivity(intentActivityCourseNavigation);
            }, 1000);
        };

        GCListItem item = new GCListItem(context, course);
        item.setOnShowDialogDownloadArchiveListener(onShowDialogDownloadArchiveListener);
        item.getLoader().setOnLoadCompleteListener(onLoadCompleteListener);

        dialog.setVisibility(true, true, true);
        dialog.setButtonTitles(btAccept, btDecline);
        dialog.setContents(title, message);
        dialog.setOnButtonListener(new DialogNotification.OnApplyListener() {
            @Override
            public void onPositive() {
                // Goes through the listener stored on the item, so the listener set on the item
                // above is the one that opens the download dialog.
                item.getOnShowDialogDownloadArchiveListener().onShow(item);
            }

            @Override
            public void onNegative() {
            }
        });

        dialog.show(activity);
    }

    public static void showNearHole(Context context, GCIndex gcIndex, DialogNotification.OnApplyListener listener) {
        final AppCompatActivity activity = (AppCompatActivity)context;
        if (activity == null) {
            return;
        }

        DialogNotification dialog = new DialogNotification();
        dialog.setVisibility(false, true, true);

        String title = context.getString(R.string.detect_near_hole_title);
        // idxHole is zero-based, so adding one turns idxHole 0 into "hole 1" in the message.
        String message = String.format(context.getString(R.string.detect_near_hole_body), gcIndex.getCurrent().getCourseTitle(), gcIndex.idxHole + 1);
        String btAccept = context.getString(R.string.detect_near_hole_btAccept);
        String btDecline = context.getString(R.string.detect_near_hole_btDecline);

        dialog.setVisibility(true, true, true);
        dialog.setButtonTitles(btAccept, btDecline);
        dialog.setContents(title, message);
        // Only the caller's listener decides what accept and decline do; this helper adds no
        // behaviour of its own.
        dialog.setOnButtonListener(listener);

        dialog.show(activity);
    }
}
