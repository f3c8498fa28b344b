/*
 * Loads one image into an ImageView on a background thread, crops it to a circle and shows a
 * rounded placeholder meanwhile. The caller builds the task and must call setFileName before
 * execute, which tags the view and records the file and type. doInBackground reads from the remote
 * server or the app assets, and falls back to the app files directory on any IOException.
 * onPostExecute sets the result only if the view's tag is still that same file name object. This
 * lets a reused view ignore results from an older task.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

public class LoadCircularImageAsync extends AsyncTask<Void, Void, Bitmap> {
    /**
     * ICON and ORIGINAL are indexes into origin, selecting the "icon/" or "original/" subfolder.
     */
    public final static byte ICON = 0;
    public final static byte ORIGINAL = 1;

    private static final String TAG = "LoadCircularImageAsync";

    private final String[] origin = new String[] { "icon/", "original/" };

    /**
     * Held weakly so a pending task does not keep the view from being collected.
     */
    private WeakReference<ImageView> viewReference;
    private String filename;
    private byte type;
    private boolean getFromRemote;

    private Context context;
    private String rootUrl;

    public LoadCircularImageAsync(Context context, ImageView aView, boolean getFromRemote, String rootUrl) {
        this.context = context;
        viewReference = new WeakReference<>(aView);

        this.rootUrl = rootUrl;
        this.getFromRemote = getFromRemote;
    }

    /**
     * Both later checks compare the tag with filename by reference, so the very same String
     * instance is stored in the tag and in the field.
     */
    public LoadCircularImageAsync setFileName(String filename, byte type) {
        viewReference.get().setTag(filename);

        this.filename = filename;
        this.type = type;

        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (viewReference != null) {
            final ImageView view = viewReference.get();

            view.setImageResource(R.drawable.placeholder_rounded);
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bitmap = null;

        // Does no work and returns null when the view is gone or has been tagged with another file
        // name since setFileName.
        if (viewReference != null && viewReference.get() != null && viewReference.get().getTag() == filename) {
            Log.d(TAG, "img: " + filename);

            // open the assets file
            AssetManager am = context.getAssets();
            StringBuilder path = new StringBuilder();

            // create a rounded bitmap
            try {
                InputStream in;

                // Example: type ICON and file "a.png" give the relative path "icon/a.png".
                path.append(origin[type]).append(filename);

                if (getFromRemote) {
                    // Remote address is rootUrl, then "/system/", then the relative path, e.g.
                    // rootUrl + "/system/icon/a.png".
                    URL url = new URL(new StringBuilder(rootUrl).append("/system/").append(path).toString());

                    URLConnection connection = url.openConnection();
                    // Both limits are 5000 milliseconds; a timeout is an IOException and so leads
                    // to the files-directory fallback.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    in = connection.getInputStream();
                } else {
                    in = am.open(path.toString());
                }

                bitmap = Utilities.getCircularCroppedBitmap(BitmapFactory.decodeStream(in));

                in.close();
            } catch (IOException e) {
                // open the image assets error, try open it in file system

                // read the image from File System
                path = new StringBuilder(context.getFilesDir().toString()).append("/")
                        .append(origin[type]).append(filename);

                // Any IOException from the network, the assets or closing the stream ends here,
                // and the same relative path is read under the files directory, e.g. filesDir +
                // "/icon/a.png".
                File imgFile = new File(path.toString());

                bitmap = Utilities.getCircularCroppedBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);

        // A cancelled task leaves the view as it is.
        if (isCancelled() || viewReference == null) {
            return;
        }

        // only update the view if it still shows the same file
        ImageView view = viewReference.get();
        if (view != null && view.getTag() == filename) {
            if (result != null) {
                view.setImageBitmap(result);
            } else {
                // A null result means the work was skipped or every source failed to decode, so
                // the placeholder is shown again.
                view.setImageResource(R.drawable.placeholder_rounded);
            }
        }
    }
}
