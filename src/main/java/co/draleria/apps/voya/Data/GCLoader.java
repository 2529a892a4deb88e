/*
 * Makes one golf club's data ready on the device and loads it into the shared GCWrapper container.
 * run either reuses files already under the club directory, judged by whether data.json exists, or
 * downloads an archive. A downloaded archive is written and extracted on a worker thread, which
 * then posts loadGCWrapper to the main thread. That method fetches pin locations, builds the
 * container, and starts a second worker that fetches each hole's video URL before reporting FINISH
 * and calling the complete listener. abort cancels the download and interrupts both workers.
 */
package co.draleria.apps.voya.Data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import co.draleria.apps.voya.HTTP.Listeners.OnResponseBodyListener;
import co.draleria.apps.voya.HTTP.Objects.Course;
import co.draleria.apps.voya.HTTP.REST;
import co.draleria.apps.voya.Helpers.LocalPath;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.progress.ProgressMonitor;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Call;

// gc means 'golf club' not garbage collector
public class GCLoader {
    public static final String TAG = "GCLoader";
    private final String filenameArchive = "/archive.zip";
    private final String filenameJson = "/data.json";
    /**
     * Filled with the club ID, so club 12 gives /12.sqlite.
     */
    private final String filenameXyz = "/%d.sqlite";
    private final Context context;
    private final int gcID;
    /**
     * All of one club's files live under filesDir/gc/<id>, e.g. gc/12/data.json, gc/12/12.sqlite
     * and the temporary gc/12/archive.zip.
     */
    private final String pathDir;
    private final String pathArchiveFile;
    private final String pathJson;
    private final String pathXYZ;

    /**
     * Carries progress and follow-up steps to the main thread. dispose sets it to null; after
     * that, updateProgressListener drops progress while getHandler creates a new handler.
     */
    private Handler handlerMainLooper;

    // interfaces
    private OnLoadProgressListener onLoadProgressListener;
    private OnDetectAvailabilityListener onDetectAvailabilityListener;
    private OnLoadCompleteListener onLoadCompleteListener;
    private OnLoadDiscardListener onLoadDiscardListener;

    /**
     * Kept so that abort can stop the download, the writer and the video-URL pass; abort also
     * clears all three.
     */
    private Call<ResponseBody> callResponseBody;
    private Thread threadWriteResponseBody;
    private Thread threadGetVideoUrls;

    public GCLoader(Context c, int golfClubID) {
        super();

        // Keeps the application context rather than c itself, so holding the loader does not keep
        // c alive.
        context = c.getApplicationContext();
        gcID = golfClubID;
        pathDir = LocalPath.getFilesDir(c) + "/gc/" + golfClubID;
        pathArchiveFile = pathDir + filenameArchive;
        pathJson = pathDir + filenameJson;
        // Locale.US keeps the club ID in ASCII digits whatever the device locale is.
        pathXYZ = pathDir + String.format(Locale.US, filenameXyz, gcID);
        handlerMainLooper = new Handler(Looper.getMainLooper());
    }

    /**
     * Stops running work before dropping the listeners; callbacks posted afterwards find the
     * listeners null and do nothing.
     */
    public void dispose() {
        abort();
        onLoadProgressListener = null;
        onDetectAvailabilityListener = null;
        onLoadCompleteListener = null;
        handlerMainLooper = null;
    }

    /**
     * forceDownload skips the cached-files check. The context passed here goes to REST, while
     * loading uses the stored application context.
     */
    public void run(Context context, boolean forceDownload) {
        if (!forceDownload && getAvailability()) {
            // Called directly on the caller's thread, not posted, so the listener hears EXTRACTING
            // 100 before loading begins.
            if (onLoadProgressListener != null)
                onLoadProgressListener.onProgress(ProgressState.EXTRACTING, 100);

            loadGCWrapper();
        } else {
            callResponseBody = REST.getGcArchive(context, gcID, new OnResponseBodyListener() {
                @Override
                public void onProgress(int progress, boolean done) {
                    if (onLoadProgressListener != null)
                        onLoadProgressListener.onProgress(ProgressState.DOWNLOADING, progress);
                }

                @Override
                public void onComplete(ResponseBody response, Headers headers) {
                    // Writing and extraction are file I/O, so they run on their own thread, which
                    // abort can interrupt through this field.
                    threadWriteResponseBody = new Thread(new RunnableWriteResponseBody(response, headers));
                    threadWriteResponseBody.start();
                }

                @Override
                public void onFailure() {
                    updateProgressListener(ProgressState.ABORTED, 100);
                }
            });
        }
    }

    public void abort() {
        if (callResponseBody != null)
            callResponseBody.cancel();
        if (threadWriteResponseBody != null)
            threadWriteResponseBody.interrupt();
        if (threadGetVideoUrls != null)
            threadGetVideoUrls.interrupt();

        callResponseBody = null;
        threadWriteResponseBody = null;
        threadGetVideoUrls = null;
    }

    /**
     * Counts a club as available when data.json exists, and reports the result to the availability
     * listener on every call.
     */
    public boolean getAvailability() {
        boolean available = new File(pathJson).exists();
        if (onDetectAvailabilityListener != null)
            onDetectAvailabilityListener.onDetect(available);
        return available;
    }

    /**
     * Checks only for the height database, not for the JSON file.
     */
    public boolean getValidity() {
        return new File(pathXYZ).exists();
    }

    // 바로 폴더를 지워버린다.
    public void delete() {
        // The listener hears false only if the top directory itself was removed.
        boolean complete = deleteDirRecursively(new File(pathDir));
        if (complete && onDetectAvailabilityListener != null)
            onDetectAvailabilityListener.onDetect(false);
    }

    private void loadGCWrapper() {
        // Only one club's data is held at a time, so any earlier container is disposed first.
        if (GCWrapper.getInstance() != null)
            GCWrapper.dispose();

        REST.getNearbyPinLocations(context, gcID, locations -> {
            // Runs inside the pin-location callback, so the file list and the JSON are read only
            // after the locations arrive.
            Set<String> filelist = getFilelistRecursively(pathDir);
            Course course = Course.fromJson(openJsonFile());

            // initialize global golf-club data container
            new GCWrapper(course, locations, filelist, pathXYZ);

            // the holes' video URLs come next; that pass reports FINISH and completes the load
            threadGetVideoUrls = new Thread(new RunnableGetVideoUrls());
            threadGetVideoUrls.start();
        });
    }

    private void notifyLoadComplete() {
        if (onLoadCompleteListener != null)
            onLoadCompleteListener.onComplete(gcID);
    }

    /**
     * Joins lines without newlines. Returns null if the file can't be read, e.g. when data.json is
     * missing.
     */
    private String openJsonFile() {
        try {
            File file = new File(pathJson);
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder stringBuilder = new StringBuilder();
            String line;

            while ((line = bufferedReader.readLine()) != null)
                stringBuilder.append(line);

            bufferedReader.close();
            isr.close();

            fis.close();
            return stringBuilder.toString();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        return null;
    }

    private class RunnableWriteResponseBody implements Runnable {
        ResponseBody body;
        Headers headers;
        /**
         * Set from the thread's interrupt flag while writing and polling. Once it is true,
         * extraction is skipped and the club data is deleted.
         */
        boolean isInterrupted = false;

        public RunnableWriteResponseBody(ResponseBody b, Headers h) {
            body = b;
            headers = h;
        }

        @Override
        public void run() {
            try {
                Log.d(TAG, "Start Writing response-body..");
                File file = new File(pathArchiveFile);
                File dir = new File(file.getParent());
                // Creates the club directory on the first download so the archive can be written
                // into it.
                if(!dir.exists())
                    dir.mkdirs();

                byte[] buffer = new byte[4096];
                // -1 means the body's length is unknown. The Content-Size header is then tried,
                // and if it is missing or not a number, fileLength stays -1.
                long fileLength = body.contentLength();
                if (fileLength == -1 && headers != null) {
                    String size = headers.get("Content-Size");
                    try {
                        fileLength = Long.parseLong(size);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, e.toString());
                    }
                }

                long totalRead = 0;
                int read;
                int progress;

                InputStream inputStream = null;
                OutputStream outputStream = null;

                try {
                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(file);

                    while (!isInterrupted) {
                        // The flag is sampled before the read, so the chunk read in the same pass
                        // is still written and the loop stops at its next test.
                        isInterrupted = Thread.currentThread().isInterrupted();
                        read = inputStream.read(buffer);
                        if (read == -1)
                            break;

                        outputStream.write(buffer, 0, read);
                        totalRead += read;
                        // Multiplies before dividing, so 1,536,000 of 6,144,000 bytes gives
                        // 153,600,000 / 6,144,000 = 25.
                        progress = (int)((float)(totalRead*100) / fileLength);
                        updateProgressListener(ProgressState.WRITING, progress);

                        Log.d(TAG, "Zip writing..." + progress + "%");
                    }

                    outputStream.flush();
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                    // A body cut short is not extracted; the outer catch ends the load as aborted.
                    throw e;
                } finally {
                    // Both streams are closed on every path, including the rethrow above.
                    if (inputStream != null)
                        inputStream.close();

                    if (outputStream != null)
                        outputStream.close();
                }

                if (!isInterrupted) {
                    ZipFile zipFile = new ZipFile(pathArchiveFile);
                    // zip4j extracts on its own thread. The loop below polls its ProgressMonitor
                    // every 50 ms and passes an interrupt on as cancel-all.
                    zipFile.setRunInThread(true);
                    zipFile.extractAll(dir.getAbsolutePath());
                    ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
                    while (progressMonitor.getState().equals(ProgressMonitor.State.BUSY) && !isInterrupted) {
                        progressMonitor.setCancelAllTasks(isInterrupted = Thread.currentThread().isInterrupted());
                        progress = progressMonitor.getPercentDone();
                        updateProgressListener(ProgressState.EXTRACTING, progress);
                        Log.d(TAG, "Zip extracting..." + progress + "%");
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // sleep clears the interrupt flag when it throws, so the flag is set
                            // again for the next poll to see.
                            Thread.currentThread().interrupt();
                        }
                    }
                    // An archive that fails inside zip4j's thread ends as aborted, like one that
                    // fails here.
                    if (progressMonitor.getResult() == ProgressMonitor.Result.ERROR)
                        throw new IOException(progressMonitor.getException());
                }

                // The archive is removed whether it was extracted or abandoned; only the extracted
                // files remain.
                file.delete();

                if (isInterrupted) {
                    Log.d(TAG, "Writing response-body aborted.");
                    updateProgressListener(ProgressState.ABORTED, 100);
                    // An interrupted load leaves no partial club directory, and the availability
                    // listener hears false.
                    delete();
                } else {
                    Log.d(TAG, "Writing response-body finished.");
                    updateProgressListener(ProgressState.EXTRACTING, 100);
                    // Loading continues on the main thread rather than on this writer thread.
                    getHandler().post(() -> loadGCWrapper());
                }
            } catch (IOException e) {
                Log.e(TAG, e.toString());
                // A failed write or extraction is reported as aborted, and the archive and any
                // partial data are removed.
                updateProgressListener(ProgressState.ABORTED, 100);
                delete();
            }
        }
    }

    private class RunnableGetVideoUrls implements Runnable {

        @Override
        public void run() {
            // Reads the container that loadGCWrapper built just before starting this thread.
            GCWrapper.Current[][] currentData = GCWrapper.getInstance().getCurrents();
            int progress, index = 0;
            for (GCWrapper.Current[] outer : currentData)
                for (GCWrapper.Current inner : outer) {
                    // A blocking network call for each hole, which is why this pass runs off the
                    // main thread.
                    String url = REST.getVideoUrlSync(context, inner.getGcID(), inner.getCtID(), inner.getIdxHole()); // gc_id, ct_id, idx_hole
                    // A null URL or an interrupt ends the whole pass as ABORTED. URLs already set
                    // on earlier holes stay set.
                    if (url == null || Thread.currentThread().isInterrupted()) {
                        updateProgressListener(ProgressState.ABORTED, 100);
                        return;
                    }
                    // The literal text null from the server means the hole has no video.
                    inner.setVideoUrl(url.equals("null")? null : url);
                    // index counts the holes done before this one, so with 18 holes the ninth
                    // reports 8*100/18 = 44. FINISH supplies the final 100.
                    progress = (int)((float)(index*100) / GCWrapper.getInstance().getDataCount());
                    updateProgressListener(ProgressState.GET_VIDEO_URL, progress);
                    Log.d(TAG, "Video URL: " + url);
                    index++;
                }

            updateProgressListener(ProgressState.FINISH, 100);
            // Posted after the FINISH update on the same main looper, so the listener sees FINISH
            // before completion.
            getHandler().post(() -> {
                notifyLoadComplete();
            });
        }
    }

    /**
     * Children are deleted first because a directory must be empty before it can be deleted. Their
     * results are ignored; only the top directory's delete decides the return value, which is
     * false for a missing path.
     */
    private boolean deleteDirRecursively(File dir) {
        if (!dir.exists()) {
            Log.e(TAG, "There is no such path: " + dir.getAbsolutePath());
            return false;
        }

        File[] childFileList = dir.listFiles();
        if (childFileList != null)
            for (File file : childFileList)
                deleteDirRecursively(file);
        Log.d(TAG, "Deleting Directory Complete: " + dir.getAbsolutePath());
        return dir.delete();
    }

    /**
     * Returns the absolute paths of every regular file below pathIn, descending into
     * subdirectories. A missing or unreadable directory gives an empty set.
     */
    private Set<String> getFilelistRecursively(String pathIn) {
        File posPath = new File(pathIn);
        File[] childFileList = posPath.listFiles();
        Set<String> returnFilelist = new HashSet<>();

        if (childFileList != null)
            for (File file : childFileList) {
                String fileAbsPath = file.getAbsolutePath();
                if (file.isFile())
                    returnFilelist.add(fileAbsPath);
                else
                    returnFilelist.addAll(getFilelistRecursively(fileAbsPath));
            }

        return returnFilelist;
    }

    /**
     * Worker progress goes through here so the listener is called on the main thread. The listener
     * is read when the post runs, so one cleared by dispose is not called.
     */
    private void updateProgressListener(ProgressState state, int progress) {
        if (handlerMainLooper != null) {
            handlerMainLooper.post(() -> {
                if (onLoadProgressListener != null)
                    onLoadProgressListener.onProgress(state, progress);
            });
        }
    }

    /**
     * Recreates the handler if dispose cleared it, so posted follow-up steps still reach the main
     * thread.
     */
    Handler getHandler() {
        if (handlerMainLooper == null)
            handlerMainLooper = new Handler(Looper.getMainLooper());
        return handlerMainLooper;
    }

    public void setOnDetectAvailabilityListener(OnDetectAvailabilityListener l) {
        onDetectAvailabilityListener = l;
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener listener) {
        onLoadCompleteListener = listener;
    }

    public void setOnLoadDiscardListener(OnLoadDiscardListener listener) {
        onLoadDiscardListener = listener;
    }

    public void setOnLoadListener(OnLoadProgressListener l) {
        onLoadProgressListener = l;
    }

    /**
     * A download reports DOWNLOADING, WRITING, EXTRACTING, GET_VIDEO_URL, then FINISH, while a
     * cached load starts at EXTRACTING 100. ABORTED, always sent with 100, ends a failed or
     * interrupted load.
     */
    public enum ProgressState {
        DOWNLOADING,
        WRITING,
        EXTRACTING,
        GET_VIDEO_URL,
        FINISH,
        ABORTED
    }

    public interface OnDetectAvailabilityListener {
        void onDetect(boolean available);
    }

    public interface OnLoadProgressListener {
        void onProgress(ProgressState state, int progress); // percent
    }

    public interface OnLoadCompleteListener {
        void onComplete(int gcID);
    }

    public interface OnLoadDiscardListener {
        void onDiscard();
    }
}
