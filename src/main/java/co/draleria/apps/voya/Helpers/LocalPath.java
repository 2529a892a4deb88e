/*
 * Returns the absolute path of the app's private internal files directory.
 */
package co.draleria.apps.voya.Helpers;

import android.content.Context;

public class LocalPath
{
    public static String getFilesDir(Context context)
    {
        return context.getFilesDir().getAbsolutePath();
    }
}
