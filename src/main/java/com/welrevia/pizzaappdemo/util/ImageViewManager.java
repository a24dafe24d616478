package com.welrevia.pizzaappdemo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.welrevia.pizzaappdemo.application.AppDelegate;
import com.welrevia.pizzaappdemo.application.ConfigurationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * This class takes a string pointing to an image file, and the ImageView that
 * needs the image set.
 * <p/>
 * This class will check to see if the file is locally stored.  If it is,
 * it will populate the ImageView with that file.  If it is not, it will
 * grab the file from the server, set it in the ImageView, and then store it locally for the
 * future
 */
public class ImageViewManager implements Runnable {

    private ImageView target;
    private String fileName;
    private String overrideCustName;

    /**
     * Default strategy - use whatever customer name the app is set up with,
     * and load the image with its name in the customer's folder on the server
     */
    public static void populateImage(ImageView target, String fname) {
        // Null or empty names are ignored, leaving the view unchanged.
        if (fname == null || fname.equals(""))
            return;
        // Each call starts a new raw thread; nothing limits how many run at once.
        Thread t = new Thread(new ImageViewManager(target, fname));
        t.start();
    }

    /**
     * Load an image from the server using a different customer name than the
     * configured one; the local copy is named with that customer name as prefix.
     */
    public static void populateImage(ImageView target, String fname, String custNameOverride) {
        if (fname == null || fname.equals(""))
            return;
        ImageViewManager ivm = new ImageViewManager(target, fname);
        ivm.setCustNameOverride(custNameOverride);
        Thread t = new Thread(ivm);
        t.start();
    }

    private ImageViewManager(ImageView target, String fname) {
        this.target = target;
        this.fileName = fname;
        overrideCustName = null;
    }

    private void setCustNameOverride(String custName) {
        overrideCustName = custName;
    }

    /**
     * Order: local copy, then server, then save the download, then fall back to a stock gallery
     * thumbnail, so the view always gets some bitmap.
     */
    public void run() {
        Bitmap bmp;
        try {
            bmp = getImageFromLocal(fileName);
        } catch (IOException e) {
            Log.i("klickorder", "Image not stored locally");
            bmp = null;
        }
        if (bmp == null) {
            try {
                bmp = getImageFromServer();
            } catch (IOException e) {
                Log.e("klickorder", "Error:", e);
                Log.i("klickorder", "File not found on server");
                bmp = null;
            }

            try {
                // Only server downloads are saved; a bitmap read from local storage is not written
                // again.
                if (bmp != null && saveImage(bmp, fileName)) {
                    Log.i("klickorder", "Image " + fileName + " saved!");
                }
            } catch (IOException e) {
                Log.e("klickorder", "Could not save image " + fileName, e);
            }
        }

        if (bmp == null) {
            bmp = BitmapFactory.decodeResource(AppDelegate.context.getResources(), android.R.drawable.gallery_thumb);
        }

        final Bitmap b = bmp;
        final ImageView set = target;

        try {
            // Views may only be touched on the UI thread, so the bitmap is handed over through
            // post.
            target.post(new Runnable() {
                public void run() {
                    Log.i("klickorder", "Setting image..");
                    set.setImageBitmap(b);
                }
            });
            // Clearing the field releases this runnable's reference to the view once posting is
            // done.
            target = null;
        } catch (Exception e) {
            Log.e("klickorder", "Problem loading image", e);
        }
    }

    /**
     * Grab the specified image from phone storage.
     */
    public Bitmap getImageFromLocal(String fname) throws IOException {
        // With an override, the local name is prefixed, e.g. "acme" and "logo.png" give
        // "acme.logo.png".
        String useFname = fname;
        if (overrideCustName != null) {
            useFname = overrideCustName + "." + fname;
        }

        // Read from the app's cache directory, where saveImage stores the downloads.
        File f = new File(AppDelegate.context.getCacheDir(), useFname);
        FileInputStream fin = new FileInputStream(f);
        Bitmap bitmap;
        // decodeStream returns null for undecodable data, which run treats like a missing file.
        bitmap = BitmapFactory.decodeStream(fin);
        fin.close();
        return bitmap;
    }

    /**
     * Grab the specified image from the server for the configured customer name.
     */
    public Bitmap getImageFromServer() throws IOException {
        ConfigurationManager conf = AppDelegate.configurationManager;

        String useCustName = overrideCustName;
        if (useCustName == null) {
            useCustName = conf.valueForAppProperty("custName");
        }

        URL url = new URL(conf.valueForConnectionProperty("baseURL") + "/static/" + useCustName + "/" + fileName);
        if (useCustName != null && useCustName.equals("foursquare") && fileName.split("=").length > 1) {
            url = new URL(fileName.split("=")[1]);
        }
        Log.d("klickorder", "URL is " + url.toString());
        Bitmap bitmap = null;
        InputStream in = url.openConnection().getInputStream();
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (OutOfMemoryError e) {
            Log.e("KlickOrder", "Out of Memory! loading: " + fileName + " for " + useCustName, e);
        } finally {
            in.close();
        }
        return bitmap;
    }

    /**
     * Save the bitmap for the ImageView in the app's cache directory
     */
    public boolean saveImage(Bitmap bitmap, String fname) throws IOException {
        // Files are written to the app cache directory, where getImageFromLocal reads them.
        File cacheDir = target.getContext().getCacheDir();

        String useFname = fname;
        if (overrideCustName != null) {
            useFname = overrideCustName + "." + fname;
        }

        File f = new File(cacheDir.getAbsolutePath(), useFname);
        OutputStream fOut = new FileOutputStream(f);

        // The extension is whatever follows the last dot; a name without a dot uses the whole
        // name, and anything other than png/PNG is saved as JPEG.
        String extension = fname.substring(fname.lastIndexOf('.') + 1);
        if (extension.equals("png") || extension.equals("PNG")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
        }
        fOut.flush();
        fOut.close();
        // Always true; failures show up only as IOException.
        return true;

    }

}
