package com.valbeno.android.mycar.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.PopupMenu;
import androidx.documentfile.provider.DocumentFile;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.MyCarsEditActivity;
import com.valbeno.android.mycar.activity.app.MyCarsImageUtils;
import com.valbeno.android.mycar.activity.app.state.MyCarsState;
import com.valbeno.android.mycar.activity.helper.PermissionManager;
import com.valbeno.android.mycar.application.MyCarsConstants;
import com.valbeno.android.mycar.io.MemoryAccess;
import com.valbeno.android.mycar.locale.MyCarsIcons;
import com.valbeno.android.mycar.model.Picture;
import com.valbeno.android.mycar.model.PictureImpl;
import com.valbeno.android.mycar.model.PictureTypeE;
import com.valbeno.android.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Widget showing a single picture with a popup menu to take, select, zoom or remove it.
 * 
 */
public class PictureView extends LinearLayout implements PopupMenu.OnMenuItemClickListener {
    /** Logging identifier. */
    private static final String TAG = "PictureView";

    /** Controller activity. */
    private ComponentActivity mActivity;

    /** Image name being captured. */
    private String mCurrentPhotoName;
    /**
     * Passed to MyCarsImageUtils.takePicture when a photo is taken.
     */
    private String mObjectType;

    /** Image view holder. */
    private final ImageView mImage;
    /**
     * Icon that opens the popup menu.
     */
    private final ImageView mImageAction;

    /** Pro mode. */
    private boolean mProOnly = true;

    /** Use default image. */
    private boolean mIsDefaultImage = false;

    /** Picture selection. */
    private ActivityResultLauncher<PickVisualMediaRequest> pictureResult;
    /**
     * Launched when the storage permission is missing.
     */
    private ActivityResultLauncher<Intent> mFolderPermissionResult;

    /**
     * Constructor.
     *
     * @param context Global context
     */
    public PictureView(final Context context) {
        this(context, null);
    }

    /**
     * Constructor.
     * 
     * @param context Global context
     * @param attrs Attributes
     */
    public PictureView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.picture_view, this, true);

        // Init fields
        mImage = (ImageView) findViewById(R.id.image);
        mImageAction = (ImageView) findViewById(R.id.imageAction);
        mImageAction.setImageResource(MyCarsIcons.getIconTakePicture(true));
        mImageAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
    }

    /**
     * Keep only the last segment of a file name given by a content provider.
     *
     * @param displayName Name given by the provider
     * @return File name, or null if there is no usable name
     */
    private static String toLocalFileName(final String displayName) {
        if (displayName == null) {
            return null;
        }
        // Only the last path segment is kept, and "", "." or ".." is rejected so the name cannot
        // point at the folder or its parent.
        String name = new File(displayName).getName();
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return null;
        }
        return name;
    }

    /**
     * Cancel picture assigned.
     */
    private void cancelPicture() {
        // A null name makes updatePicture show the default state and makes widgetToVo return
        // false.
        mCurrentPhotoName = null;
        updatePicture();
        notifyListeners();
    }

    /**
     * Check prom mode and show message if not.
     *
     * @return True if pro mode is set
     */
    private boolean checkProMode() {
        if (mProOnly) {
            return MyCarsState.checkProRequired(mActivity, mImage);
        }
        return true;
    }

    private void notifyListeners() {
        for (OnPictureChangedListener l : pictureChangeListener) {
            l.onChange();
        }
    }

    private void selectPicture() {
        if (checkProMode()) {
            MyCarsImageUtils.selectPicture(mActivity, pictureResult);
        }
    }

    private void takePicture() {
        if (checkProMode()) {
            // Only the name is stored here; the image is drawn when onActivityResult gets
            // TAKE_PHOTO_CODE.
            mCurrentPhotoName = MyCarsImageUtils.takePicture(mActivity, mObjectType);
        }
    }

    /**
     * Register this widget as a watcher of the edit activity.
     * @param activity
     *            Edit activity
     */
    public void addWidgetWatchers(MyCarsEditActivity activity) {
        activity.addWidgetWatcher(this);
    }

    /**
     * Always reports runtime mode, so code checking isInEditMode behaves as in the running app.
     */
    @Override
    public boolean isInEditMode() {
        return false;
    }

    /**
     * mActivity must be set through setActivity before this is called.
     */
    public void showPopup() {
        //Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(mActivity, this);
        //Inflating the Popup using xml file

        MenuInflater inflater = popup.getMenuInflater();
        popup.setOnMenuItemClickListener(this);
        // The default image gets the add menu; a stored picture gets the edit menu.
        inflater.inflate(mIsDefaultImage?R.menu.add_picture:R.menu.edit_picture, popup.getMenu());

        //displaying the popup
        popup.show();
    }

    /**
     * Event listener for item clicks in the popup menu.
     *
     * @param item Menu item selected
     *
     * @return Event consumed
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Without the storage permission the folder permission is asked for and the chosen action
        // is not run.
        if (!PermissionManager.checkPermissionInternalStorage(mActivity)) {
            PermissionManager.askPermissionbackupFolder(this.getContext(), mFolderPermissionResult,false);

            return false;
        }
        switch (item.getItemId()) {
            case R.id.action_edit:
                zoomPicture();
                return true;
            case R.id.action_new:
                takePicture();
                return true;
            case R.id.action_remove:
                cancelPicture();
                return true;
            case R.id.action_select:
                // Open image
                selectPicture();
                return true;
            default:
                return false;
        }
    }

    /**
     * Zoom picture.
     */
    private void zoomPicture() {
        // Open a specific media item using ACTION_VIEW.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Provide read access to the URI for the recipient.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // mCurrentPhotoName is a name inside the image folder, not a path; with no file found
        // nothing is opened.
        DocumentFile selectedFile = MemoryAccess.getImageFile(mCurrentPhotoName);
        if (selectedFile != null) {
            intent.setDataAndType(selectedFile.getUri(), "image/*");
            mActivity.startActivity(intent);
        }
    }

    /**
     * Setup activity references.
     * 
     * @param activity Activity
     * @param objectType Object type
     * @param folderPermissionResult Launcher asking for the backup folder permission
     */
    public void setActivity(final ComponentActivity activity, String objectType,
                            ActivityResultLauncher<Intent> folderPermissionResult) {
        mActivity = activity;
        mObjectType = objectType;
        mFolderPermissionResult = folderPermissionResult;
        // Async selected result
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // AndroidX requires registration before the activity reaches STARTED. Below Android R
            // pictureResult stays null.
            pictureResult =
                    activity.registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                        if (uri != null) {
                            Log.d(TAG, "Selected URI: " + uri);
                            if (MemoryAccess.canWriteOnBackupDir()) {
                                DocumentFile sourceFile = DocumentFile.fromSingleUri(activity, uri);
                                String fileName = toLocalFileName(sourceFile.getName());
                                if (fileName == null) {
                                    Log.w(TAG, "Unsupported file name: " + sourceFile.getName());
                                    return;
                                }
                                DocumentFile targetFile = MemoryAccess.getImageFile(fileName, true);
                                // Copies only when the target is missing or empty; an existing
                                // non-empty file of that name is reused.
                                if (!targetFile.exists() || 0 == targetFile.length()) {
                                    MemoryAccess.copyFile(sourceFile, targetFile);
                                }
                                mCurrentPhotoName = fileName;
                                updatePicture();
                            }
                        } else {
                            Log.d("PhotoPicker", "No media selected");
                        }
            });
        }
    }

    /**
     * Handle the result of taking or selecting a picture.
     * @param requestCode Request code
     * @param data Picture data
     */
    public void onActivityResult(int requestCode,  Intent data) {
        if (requestCode == MyCarsConstants.TAKE_PHOTO_CODE) {
            // Picture taken
            updatePicture();
        } else if (requestCode == MyCarsConstants.action_select) {
            // Picture selected
            Uri uri = data.getData();
            ParcelFileDescriptor mInputPFD = null;
            Cursor cursor = mActivity.getContentResolver()
                    .query(uri, null, null, null, null);
            // The finally block closes the cursor and descriptor on every path, including the
            // early returns for a bad name or a missing file.
            try {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                cursor.moveToFirst();
                String fileName = toLocalFileName(cursor.getString(nameIndex));
                if (fileName == null) {
                    Log.w(TAG, "Unsupported file name");
                    return;
                }
                long fileSize = cursor.getLong(sizeIndex);
                Log.i(TAG, "Load file:" + fileName + " / size=" + fileSize);
                // Copy the file to the app directory
                DocumentFile targetFile = MemoryAccess.getImageFile(fileName, true);
                // A file of that name with content is reused. A zero length means a new or empty
                // target, so only then is the source copied in.
                if (0 == targetFile.length()) {
                    try {
                        mInputPFD = mActivity.getContentResolver().openFileDescriptor(uri, "r");
                    } catch (FileNotFoundException ex) {
                        Log.e(TAG, "File not found.", ex);
                        return;
                    }
                    MyCarsImageUtils.copyImageFile(fileName, mInputPFD.getFileDescriptor());
                }

                mCurrentPhotoName = targetFile.getName();
            } finally {
                cursor.close();
                try {
                    if (mInputPFD != null) {
                        mInputPFD.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Cannot close mInputPFD", e);
                }
            }

            // Reached only on success, since the early returns inside the try skip the redraw.
            updatePicture();
        }
    }

    /**
     * Populate value object into widget.
     * @param pictureVoInp Input value object
     * @param context Context app
     */
    public void voToWidget(final Picture pictureVoInp, Context context) {
        if (pictureVoInp == null) {
            return;
        }

        // Images
        mCurrentPhotoName = pictureVoInp.getName();
        updatePicture();
    }

    /**
     * Write the current picture into the value object.
     * @param pictureVoInp Input value object
     * @param pictureType Associated picture type
     * @param objectId Associated object
     * @return True if a picture is set
     */
    public boolean widgetToVo(final Picture pictureVoInp,
                              final PictureTypeE pictureType, final long objectId) {
        // pictureVoInp must be a PictureImpl or the casts below fail. With no name it is left
        // untouched.
        if (mCurrentPhotoName != null) {
            ((PictureImpl) pictureVoInp).setName(mCurrentPhotoName);
            ((PictureImpl) pictureVoInp).setTargetType(pictureType);
            ((PictureImpl) pictureVoInp).setTargetId(objectId);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Show a picture image.
     */
    protected void updatePicture() {
        // Without permission nothing is redrawn and listeners are not notified; the previous image
        // stays on screen.
        if (!PermissionManager.checkPermissionInternalStorage(mActivity)) {
            PermissionManager.askPermissionbackupFolder(this.getContext(), mFolderPermissionResult,false);
            return;
        }
        // Default
        mImage.setImageDrawable(null);
        // This flag decides whether showPopup offers the add menu or the edit menu.
        mIsDefaultImage = true;
        if (StringUtils.isNotEmpty(mCurrentPhotoName)) {
            final DocumentFile selectedFile = MemoryAccess.getImageFile(mCurrentPhotoName);
            if (selectedFile != null && selectedFile.exists()) {
                // Render image into view
                mIsDefaultImage = false;
                Uri pictureUri = selectedFile.getUri();
                // Use Glide instead bitmap
                RequestBuilder<Drawable> thumbnailRequest =
                        Glide.with(mActivity.getBaseContext()).load(pictureUri);
                // Glide loads asynchronously and center-crops into mImage; the view may stay blank
                // until the load finishes.
                thumbnailRequest.centerCrop().into(mImage);

            }
        }

        // Notify caller
        notifyListeners();
    }

    /** Picture listener. */
    private List<OnPictureChangedListener> pictureChangeListener = new ArrayList<>();

    /**
     * Use pro mode only to update the attached picture.
     *
     * @param proMode
     *            Pro mode
     */
    public void setProModeRequired(final boolean proMode) {
        mProOnly = proMode;
    }

    /**
     * Set the widget watches to the form.
     * @param listener
     *            Listener
     */
    public void setWidgetWatcherListener(OnPictureChangedListener listener) {
        pictureChangeListener.add(listener);
    }


    /**
     * Use the interface capability in order to the upper layer, such as activity could be aware of the change.
     */
    public interface OnPictureChangedListener {
        /**
         * Called when the picture has changed.
         */
        void onChange();
    }
}
