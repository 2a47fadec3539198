/* stubs/: a small working replacement of the xUtils 2 library (not served here), written from the app's calls. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.http.client.HttpRequest;

/** Downloads an image on a background thread and shows it in the view on the main looper. */
public class BitmapUtils {

    public BitmapUtils(Context context) {}

    /**
     * This stub keeps no image cache, unlike xUtils, which caches in memory and on disk.
     */
    public void display(ImageView view, String url) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                byte[] data = HttpUtils.fetch(HttpRequest.HttpMethod.GET, url, null);
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null) {
                    main.post(() -> view.setImageBitmap(bitmap));
                }
            } catch (Exception e) {
                // the view keeps what it showed
                System.out.println("image " + url + ": " + e);
            }
        }).start();
    }
}
