/*
 * Downloads and decodes one image off the main thread, then hands the bitmap to delegate on the UI
 * thread in onPostExecute.
 */
package com.velsavia.classes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Async task that downloads a bitmap from the given URL
 * 
 */

public class DownloadsManager extends AsyncTask<String, Integer, Bitmap>
{

    /**
     * Must be set before the task finishes, because onPostExecute calls it without a null check.
     */
    public DownloadAsyncResponse delegate = null;

    @Override
    protected Bitmap doInBackground(String... params) {
        URL url;
        Bitmap bmp;

        try {
            url = new URL(params[0]);
            InputStream in = url.openConnection().getInputStream();
            bmp = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            bmp = null;
        }
        return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap result)
    {
        delegate.processFinish(result);
    }
}
