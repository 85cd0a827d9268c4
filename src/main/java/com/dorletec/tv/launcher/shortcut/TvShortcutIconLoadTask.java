/*
 * Produces the bitmap for one shortcut as a BitmapTask keyed by package and class name.
 * obtainBitmap dispatches on the info's iconFrom value to load from the installed APK, an app
 * resource, the network or the launcher's favorites table. It then fits the result to the shortcut
 * bounds for the icon type. A network download is written into the favorites table and the info is
 * switched to the database source, so later loads read the stored copy instead of downloading
 * again. The network and APK loaders catch their errors and return null.
 */
package com.dorletec.tv.launcher.shortcut;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dorletec.tv.launcher.allapp.Utilities;
import com.dorletec.tv.launcher.allapp.bitmap.BitmapTask;
import com.dorletec.tv.launcher.data.LauncherSettings;
import com.dorletec.tv.launcher.recommend.CustomerHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class TvShortcutIconLoadTask implements BitmapTask {

    public static final String TAG = "TvShortcutIconLoadTask";
    public static final boolean DEBUG = false;

    public static final String PREFIX = "TvShortcut:";

    private TVShortcutInfo info;

    public TvShortcutIconLoadTask(TVShortcutInfo info) {
        this.info = info;
    }

    @Override
    public String getTaskKey() {
        // The key is the prefix plus "package/class". The static overload builds the identical
        // string from an info alone, without a task instance.
        return PREFIX + info.packageName + "/" + info.className;
    }

    public static String getTaskKey(TVShortcutInfo info) {
        return PREFIX + info.packageName + "/" + info.className;
    }

    @Override
    public Bitmap obtainBitmap(Context context) {
        Bitmap bitmap = null;
        switch (info.iconFrom) {
            case LauncherSettings.Favorites.ICON_FROM_APK:
                bitmap = getBitmapFromAPK(info, context);
                break;
            case LauncherSettings.Favorites.ICON_FROM_RES_ID:
                bitmap = getBitmapFromResId(info, context);
                break;
            case LauncherSettings.Favorites.ICON_FROM_NETWORK:
                bitmap = getBitmapFromNetwork(info, context);
                break;
            case LauncherSettings.Favorites.ICON_FROM_DB:
                bitmap = getBitmapFromDB(info, context);
                break;
            default:
                break;
        }

        // Runs for every source, including an unknown iconFrom value that left bitmap null.
        bitmap = Utilities.changeBitmapToTvShortcutBounds(bitmap, info.iconType);
        return bitmap;
    }

    private Bitmap getBitmapFromResId(TVShortcutInfo info, Context context) {
        Resources resources = context.getResources();
        // Decodes from this app's own resources, so iconResId must name a drawable of this app.
        return BitmapFactory.decodeResource(resources, info.iconResId);
    }

    private Bitmap getBitmapFromDB(TVShortcutInfo info, Context context) {
        Bitmap bitmap = null;
        ContentResolver cr = context.getContentResolver();
        // Reads the iconCustom blob of the first favorites row with this package name; no row or a
        // null blob yields null.
        Cursor c = cr.query(LauncherSettings.Favorites.getContentUri(), new String[]{
                        "iconCustom"
                }, "packageName =?",
                new String[]{info.packageName}, null);
        try {
            if (c.moveToFirst()) {
                byte[] blob = c.getBlob(0);
                if (blob != null) {
                    bitmap = BitmapFactory
                            .decodeByteArray(blob, 0, blob.length);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bitmap;
    }

    private Bitmap getBitmapFromNetwork(final TVShortcutInfo info, Context context) {
        HttpClient httpClient = CustomerHttpClient.getHttpClient();
        String url = "";
        // A custom icon holds a full URL, while other types hold a name that is appended to a
        // fixed base address.
        if (info.iconType == LauncherSettings.Favorites.ICON_TYPE_CUSTOM) {
            url = info.iconDownloadUrl;
        } else {
            url = "http://bcs.duapp.com/recicons/" + info.iconDownloadUrl;
        }

        HttpGet httpGet = new HttpGet(url);
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine()
                    .getStatusCode();
            // A non-200 status or an empty entity is thrown as an IOException, so the shared catch
            // below returns null.
            if (statusCode != HttpStatus.SC_OK) {
                throw new IOException("get response statuscode not ok");
            }
            HttpEntity entity = response.getEntity();
            if (entity == null) {
                throw new IOException("get entity null");
            }
            inputStream = entity.getContent();
            byte[] buffer = new byte[8 * 1024];
            int count = 0;
            // The whole body is buffered in memory in 8 KB chunks before decoding.
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            outputStream.flush();
            // Cache the downloaded icon in the database
            updateInfo(info, context, outputStream);

            byte[] imageByte = outputStream.toByteArray();
            return BitmapFactory.decodeByteArray(imageByte, 0,
                    imageByte.length);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {

                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // abort releases the request whether the download succeeded or failed.
            httpGet.abort();
        }

        return null;
    }

    /**
     * Sets iconFrom to the database source and stores the bytes in iconCustom for every favorites
     * row with this package. The in-memory info is changed too, so the next obtainBitmap takes the
     * database branch.
     */
    private void updateInfo(TVShortcutInfo info, Context context,
                            ByteArrayOutputStream outputStream) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("iconFrom", LauncherSettings.Favorites.ICON_FROM_DB);
        values.put("iconCustom", outputStream.toByteArray());
        cr.update(LauncherSettings.Favorites.getContentUri(), values, "packageName = ?",
                new String[]{info.packageName});
        info.iconFrom = LauncherSettings.Favorites.ICON_FROM_DB;
    }

    /**
     * Only NameNotFoundException is caught here, in which case the result is null. An icon that is
     * not a BitmapDrawable is drawn into a bitmap.
     */
    private Bitmap getBitmapFromAPK(TVShortcutInfo info, Context context) {
        Bitmap bitmap = null;
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            // Flag 0 fetches the application entry, so the icon loaded is the app's icon rather
            // than one belonging to a specific activity.
            appInfo = pm.getApplicationInfo(info.packageName, 0);
            Drawable drawable = appInfo.loadIcon(pm);
            bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap()
                    : Utilities.createIconBitmap(drawable, context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void cancel() {

    }


}
