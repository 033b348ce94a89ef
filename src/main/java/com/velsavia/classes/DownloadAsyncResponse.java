/*
 * Callback through which DownloadsManager hands over its decoded bitmap, possibly null.
 */
package com.velsavia.classes;

import android.graphics.Bitmap;

public interface DownloadAsyncResponse
{
    void processFinish(Bitmap output);
}
