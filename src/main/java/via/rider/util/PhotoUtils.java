/*
 * Supports the photo flow. It creates a FileProvider URI for a new image file and launches the
 * camera, the gallery picker and a square cropper through an IntentLauncher. It also resolves a
 * picked URI to a path and captures a View as a Bitmap. Request codes are fixed: 11 for camera, 10
 * for gallery and Crop.REQUEST_CROP for cropping.
 */
package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;

import viavan.rider.R;

public class PhotoUtils {

    /**
     * Returns null if the file cannot be created. Otherwise it returns a content URI under the
     * app's FileProvider authority, which must match the provider the app declares.
     */
    public static Uri createImageUri(Context context) {
        File path = null;
        try {
            path = createTempImageFile(context);
            path.mkdirs();

            return FileProvider.getUriForFile(context, "viavan.rider.fileprovider", path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static File createTempImageFile(Context context) throws IOException {
        // The photo_name resource is formatted with the current time in milliseconds;
        // createTempFile adds its own random part before ".jpg".
        String photoName = String.format(context.getString(R.string.photo_name), System.currentTimeMillis());
        return File.createTempFile(photoName, ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    /**
     * Without mounted external storage nothing is launched and the incoming uri is returned
     * unchanged. Otherwise a fresh URI replaces it, and the caller must keep the returned one to
     * read the captured photo. With a null launcher the file is still created, but no camera
     * starts.
     */
    public static Uri launchCamera(Activity activity, Uri imageCaptureUri, IntentLauncher intentLauncher) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            imageCaptureUri = createImageUri(activity);
            final Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // Gives the camera app read and write access to the FileProvider URI so it can store
            // the photo there.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);

            if (intentLauncher != null) {
                intentLauncher.launch(intent, 11);
            }
        }
        return imageCaptureUri;
    }

    public static String getMimeType(String url) {
        String type = null;
        // Yields null when the extension is missing or MimeTypeMap does not know it.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            MimeTypeMap.getSingleton();
        }
        return type;
    }

    /**
     * A null uri gives null. The DATA column is tried first, with uri.getPath() as the fallback.
     * Unless that path's MIME type contains "video", the decoded URI string is returned instead of
     * the path. So a picked .jpg yields the URI text, a .mp4 yields the file path, and an unknown
     * type yields the URI.
     */
    public static String getFilePath(Context context, Uri uri) {
        String filePath = null;
        if (uri != null) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(projection[0]);
                if (columnIndex >= 0) {
                    filePath = cursor.getString(columnIndex);
                } else {
                    filePath = uri.getPath();
                }
            } else {
                filePath = uri.getPath();
            }
            // The cursor is closed on every branch that opened one, before any return.
            if (cursor != null) {
                cursor.close();
            }

            if (!TextUtils.isEmpty(filePath)) {
                String type = getMimeType(filePath);
                if (type == null || !type.contains("video")) {
                    return Uri.decode(uri.toString());
                }
            }
        }
        return filePath;
    }

    public static void startCrop(Activity activity, final Uri sourceFileUri,
                                 IntentLauncher intentLauncher) {
        // A null source does nothing; the crop output goes to a new file from createImageUri.
        if (sourceFileUri == null) {
            return;
        }

        final Crop crop = Crop.of(sourceFileUri, createImageUri(activity));
        crop.asSquare();
        final Intent cropIntent = crop.getIntent(activity);

        if (intentLauncher != null) {
            intentLauncher.launch(cropIntent, Crop.REQUEST_CROP);
        }
    }

    public static void startGalleryPick(Activity activity, IntentLauncher intentLauncher) {
        final Intent photoPickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (intentLauncher != null) {
            intentLauncher.launch(photoPickIntent, 10);
        }
    }

    public interface IntentLauncher {
        void launch(Intent intent, int requestCode);
    }

    /**
     * The drawing cache is copied because destroyDrawingCache frees the cached bitmap. Returns
     * null when no cache could be built.
     */
    public static Bitmap captureViewBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        view.buildDrawingCache();
        if (view.getDrawingCache() == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();
        return bitmap;
    }
}
