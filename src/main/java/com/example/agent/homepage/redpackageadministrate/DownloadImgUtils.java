/*
 * Downloads images over HTTP, either streaming the body straight into a file or decoding it into a
 * Bitmap scaled down to fit a given ImageView. Both methods catch every exception, print it and
 * return a failure value (false or null) instead of throwing. Both close their streams in finally.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadImgUtils {

    /**
     * 根据url和路径下载图片
     */
    public static boolean downloadImgByUrl(String urlStr, File file) {
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            is = conn.getInputStream();
            fos = new FileOutputStream(file);
            // Copies in 512-byte chunks until read returns -1; only a complete copy reaches return
            // true.
            byte[] buf = new byte[512];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close. Errors from close are ignored.
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }

            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }
        }

        return false;
    }

    /**
     * 根据url下载图片
     */
    public static Bitmap downloadImgByUrl(String urlStr, ImageView imageView) {
        InputStream is = null;
        try {
            URL url = new URL(urlStr);
           HttpURLConnection conn1 =(HttpURLConnection) url.openConnection();
            is = new BufferedInputStream(conn1.getInputStream());
            // Marking with the maximum limit lets the buffered stream keep every byte read during
            // the bounds pass. That way, reset can rewind to the start for the second decode.
            is.mark(Integer.MAX_VALUE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream only fills options.outWidth and
            // options.outHeight and returns no pixels.
            options.inJustDecodeBounds = true;
            Bitmap img = BitmapFactory.decodeStream(is, null, options);

            // 得到缩放比例
            ImageSizeUtil.ImageSize imageViewSize = ImageSizeUtil.getImageViewSize(imageView);
            // inSampleSize divides each dimension when decoding. For example, 4 would decode a
            // 1600x1200 image as 400x300, a sixteenth of the pixels.
            options.inSampleSize = ImageSizeUtil.caculateInSampleSize(options,
                    imageViewSize.width, imageViewSize.height);

            options.inJustDecodeBounds = false;
            is.reset();
            // The second pass decodes real pixels from the rewound stream at the chosen sample
            // size. A null from this call is returned as is.
            img = BitmapFactory.decodeStream(is, null, options);
            conn1.disconnect();
            return img;
        } catch(Exception e){
            e.printStackTrace();
        } finally{
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
        }
        return null;
    }
}
