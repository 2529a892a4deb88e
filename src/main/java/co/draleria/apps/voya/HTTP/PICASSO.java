/*
 * Builds one shared Picasso instance on first use and loads remote thumbnails into image views
 * with it. The instance downloads through an OkHttp client with 20-second timeouts. That client
 * accepts only hosts whose name contains the configured domain string and that also pass the
 * platform's default hostname check. Both loaders assemble their URL from string resources plus an
 * ID and show the launcher foreground icon until the image arrives.
 */
package co.draleria.apps.voya.HTTP;

import android.content.Context;
import android.widget.ImageView;

import co.draleria.apps.voya.R;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;

public class PICASSO {
    public static final String TAG = "PICASSO";


    private static Picasso INSTANCE;

    public static Picasso getPicasso(Context context) {

        // The first call's context supplies the domain string, and Picasso is given the
        // application context so the singleton does not keep an activity alive.
        if (INSTANCE == null) {
            final String DOMAIN_NAME = context.getString(R.string.String_Domain);

            // 객체 생성
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(Interceptors.authorization)
                    .hostnameVerifier(
                            (name, session) -> name.contains(DOMAIN_NAME)
                                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(name, session)
                    )
                    .build();

            INSTANCE = new Picasso.Builder(context.getApplicationContext())
                    .downloader(new OkHttp3Downloader(client))
                    .build();
        }
        return INSTANCE;
    }


    public static void getNationThumbnail(ImageView imageView, int nationId) {
        Context ctx = imageView.getContext();

        // For example, nation 12 yields the base URL plus the nation thumbnail path plus "12.png".
        String URLString = ctx.getString(R.string.URL_HTTPBase)
                + ctx.getString(R.string.URL_NationThumbnails)
                + nationId
                + ".png";

        getPicasso(ctx)
                .load(URLString)
                .placeholder(R.mipmap.ic_launcher_foreground)
                .into(imageView);
    }


    public static void getCourseLogo(ImageView imageView, int courseNo) {
        Context ctx = imageView.getContext();

        // The course number is a path segment here, e.g. course 7 yields the base URL plus the
        // course thumbnail path plus "7/thumb.png".
        String URLString = ctx.getString(R.string.URL_HTTPBase)
                + ctx.getString(R.string.URL_CourseThumbnails)
                + courseNo
                + "/thumb.png";

        getPicasso(ctx)
                .load(URLString)
                .placeholder(R.mipmap.ic_launcher_foreground)
                .into(imageView);
    }
}
