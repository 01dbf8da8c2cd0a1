/*
 * Static helpers that copy, decode and capture car pictures through the storage locations provided
 * by MemoryAccess. Copies stream bytes into a writable image document opened through the content
 * resolver. Decoding scales images down to a 100 or 200 pixel target, using ImageDecoder on API 28
 * and later and a two-pass BitmapFactory decode on older versions. Migration reads every car row
 * that has an image path, copies the file and attaches a vehicle picture record. A static
 * initializer creates the temp directory when the class loads, and taking or selecting a picture
 * is handed to the camera intent or the API manager.
 */
package com.valbeno.android.mycar.activity.app;

import androidx.documentfile.provider.DocumentFile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;

import com.valbeno.android.mycar.activity.app.sdk.AndroidAPIManagerFactory;
import com.valbeno.android.mycar.activity.exception.InitMileageLowerThanFirstRefuelException;
import com.valbeno.android.mycar.activity.helper.PermissionManager;
import com.valbeno.android.mycar.application.MyCarsConstants;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.io.MemoryAccess;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.PictureImpl;
import com.valbeno.android.mycar.model.PictureTypeE;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * MyCars helper for images
 */
public class MyCarsImageUtils {
    private static final String TAG = "MyCarsImageUtils";
    public static final String MYCAR_IMAGE_PREFIX = "mycar_";
    private static final String PNG_FILE_EXT = ".png";
    /**
     * Resolved once at class load from the backup directory, so a later change to that directory
     * is not reflected here.
     */
    private static final String TEMP_DIR_NAME = MemoryAccess.getBackupDir() + "/temp";

    /**
     * calc a reasonable image dimensions to manage into the app
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 4000x3000 image with a 200x200 target gives heightRatio 15 and widthRatio 20,
        // so the result is 15. Taking the smaller ratio keeps both decoded sides at or above
        // roughly the target. When only one side is too large, the other ratio can round to 0: a
        // 300x50 image gives min(0, 2) = 0.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = Math.min(heightRatio, widthRatio);
        }

        return inSampleSize;
    }

    /**
     * Creates only the last path segment and ignores the result; it runs from the static
     * initializer.
     */
    private static void checkTempDir() {
        File tempDir = new File(TEMP_DIR_NAME);
        if(!tempDir.exists()) {
            tempDir.mkdir();
        }
    }

    /**
     * Opening the source throws FileNotFoundException before any copying starts, which lets
     * migrateCarImages skip that car.
     */
    public static void copyImageFile(String targetName, File source) throws FileNotFoundException {
        copyImageFile(targetName, new FileInputStream(source));
    }

    public static void copyImageFile(String targetName, FileDescriptor fdSource) {
        copyImageFile(targetName, new FileInputStream(fdSource));
    }

    /**
     * Resources close in reverse order, so the buffered output is flushed before the descriptor
     * closes. Any IOException is logged and swallowed, so callers get no sign that the copy failed
     * or was partial.
     */
    public static void copyImageFile(String targetName, InputStream is) {
        try (BufferedInputStream input = new BufferedInputStream(is);
             ParcelFileDescriptor pfd = MyCarsApplication.getAppContext().getContentResolver()
                     .openFileDescriptor(MemoryAccess.getImageFile(targetName, true).getUri(), "w", null);
             FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
             BufferedOutputStream out = new BufferedOutputStream(fos);) {
            byte[] buffer = new byte[2048];
            int len;
            // Copies in 2048-byte chunks until read returns -1 at end of stream.
            while ((len = input.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            Log.e(TAG, "Error copying image file: " + e.getMessage(), e);
        }
    }

    /**
     * Returns null when the document is null, does not exist or cannot be decoded.
     */
    private static Bitmap decodeSampledBitmapFromFile(Context context, DocumentFile file, int reqWidth, int reqHeight) {
        Bitmap bmp = null;
        if (file != null && file.exists()) {
            //First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            //Calculate inSampleSize for decode
            int inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inSampleSize = inSampleSize;
            try (InputStream inputStream = context.getContentResolver().openInputStream(file.getUri())) {
                // On API 28 and later, the header listener receives the real image size before the
                // pixels are decoded, so the sample size is computed from actual dimensions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    bmp = ImageDecoder.decodeBitmap(ImageDecoder.createSource(context.getContentResolver(), file.getUri()),
                            (decoder, info, src) -> {
                                options.outWidth = info.getSize().getWidth();
                                options.outHeight = info.getSize().getHeight();
                                // The max guard stops a zero from calculateInSampleSize, as in the
                                // 300x50 case, from reaching the decoder.
                                decoder.setTargetSampleSize(Math.max(1, calculateInSampleSize(options, reqWidth, reqHeight)));
                            });
                } else {
                    // read the real dimensions, then decode the pixels from a fresh stream
                    BitmapFactory.decodeStream(inputStream, null, options);
                    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                    // Without this reset the second decode would again return no pixels.
                    options.inJustDecodeBounds = false;
                    try (InputStream bitmapStream = context.getContentResolver().openInputStream(file.getUri())) {
                        bmp = BitmapFactory.decodeStream(bitmapStream, null, options);
                    }
                }
            } catch (Exception e) {
                // Any failure, including a security or out-of-memory error wrapped as an
                // exception, ends with a null bitmap.
                Log.e(TAG, "Error decoding image file: " + e.getMessage(), e);
            }
        }
        return bmp;
    }

    /**
     * Return the right image depending on the thumbnail indicator
     *
     * @param imageName imageName to return
     * @param useCache use cache
     * @return the bitmap for the given thumbnail
     */
    public static Bitmap getCapturedImage(String imageName, boolean useCache, Context context) {
        Bitmap result = null;
        if (imageName != null) {
            if (PermissionManager.checkPermissionInternalStorage(context)) {
                int size;
                // A cached (thumbnail) request decodes at a 100 pixel target; otherwise the target
                // is 200.
                if (useCache) {
                    size = 100;
                } else {
                    size = 200;
                }
                DocumentFile inFile = MemoryAccess.getImageFile(imageName);
                if (inFile != null && inFile.exists()) {
                    // The temp file only gates the decode; the pixels are always read from inFile.
                    DocumentFile outFile = MemoryAccess.getTempImageFile(inFile, useCache, context);
                    if (outFile.exists()) {
                        result = decodeSampledBitmapFromFile(context, inFile, size, size);
                    }
                }
            }
            else {
                // Without permission the user is prompted and null is returned, so the caller must
                // ask again after permission is granted.
                PermissionManager.askPermissionbackupFolder(context, null, false);
            }
        }
        return result;
    }

    public static Bitmap getCarImage(Context context, String carName) {
        Bitmap carImage = null;
        MyCarDbAdapter dbHelper = new MyCarDbAdapter(context);
        CarVO car;
        // The database is closed in finally before decoding, so it is not held open during image
        // I/O.
        try {
            dbHelper.openReadable();
            car = CarDao.getCarByName(dbHelper, carName);
        } finally {
            dbHelper.close();
        }
        if (car != null) {
            if (car.getImageName() != null) {
                // Always uses the 100 pixel thumbnail size; a null result means no car, no image
                // name or a failed load.
                carImage = getCapturedImage(car.getImageName(), true, context);
            }
        }
        return carImage;
    }

    /**
     * Move image files to MyCars directory
     *
     * @param context context
     */
    public static void migrateCarImages(Context context) {
        MyCarDbAdapter dbHelper = new MyCarDbAdapter(context);
        Cursor cursor = null;
        try {
            dbHelper.open();
            // Queries the raw cars table for the id and the stored image path.
            cursor = dbHelper.getMDb().query("cars",
                    new String[] {"_id", "image_name"},
                    "image_name is not null", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long carId = cursor.getLong(0);
                    String srcImageName = cursor.getString(1);
                    if (StringUtils.isNotEmpty(srcImageName)) {
                        // The stored name is used both as the source file path and as the target
                        // name for the copy.
                        File imageFile = new File(srcImageName);
                        try {
                            copyImageFile(srcImageName, imageFile);
                            CarVO car = CarDao.getCar(dbHelper, carId);
                            PictureImpl picture = new PictureImpl();
                            picture.setTargetType(PictureTypeE.VEHICLE);
                            picture.setName(srcImageName);
                            picture.setTargetId(carId);
                            car.addPicture(picture);
                            CarDao.updateCar(dbHelper, car);
                        } catch (FileNotFoundException | InitMileageLowerThanFirstRefuelException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            // The cursor is closed before the adapter it was read from.
            if (cursor != null)
                cursor.close();
            dbHelper.close();
        }
    }

    public static void selectPicture(Activity act, ActivityResultLauncher<PickVisualMediaRequest> mGetContent) {
        // The cast requires a ComponentActivity; any other Activity throws ClassCastException.
        AndroidAPIManagerFactory.getAPIManager().selectPicture((ComponentActivity) act, mGetContent);
    }

    public static String takePicture(Activity act, String carName) {
        String result = null;
        if (PermissionManager.checkPermissionInternalStorage(act)) {
            // The prefix already ends with an underscore, so a car named Golf gives a name such as
            // mycar__Golf_<export timestamp>.png.
            DocumentFile output = MemoryAccess.getImageFile(MYCAR_IMAGE_PREFIX + "_" + carName + "_" + DateUtils.getExportNow() + PNG_FILE_EXT, true);
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, output.getUri());
            // The capture result arrives in the activity's onActivityResult with TAKE_PHOTO_CODE.
            // The name is returned before any photo exists, so the caller must keep it to find the
            // image later.
            act.startActivityForResult(takePictureIntent, MyCarsConstants.TAKE_PHOTO_CODE);
            result = output.getName();
        }
        else {
            PermissionManager.askPermissionbackupFolder(act, null, false);
        }
        return result;
    }

    static {
        // Runs once when the class is first used, before any helper runs.
        checkTempDir();
    }
}
