package com.valbeno.android.mycar.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.PopupMenu;
import androidx.documentfile.provider.DocumentFile;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.MyCarsActivity;
import com.valbeno.android.mycar.activity.app.MyCarsEditActivity;
import com.valbeno.android.mycar.activity.app.MyCarsImageUtils;
import com.valbeno.android.mycar.activity.app.state.MyCarsState;
import com.valbeno.android.mycar.activity.helper.PermissionManager;
import com.valbeno.android.mycar.application.MyCarsConstants;
import com.valbeno.android.mycar.io.MemoryAccess;
import com.valbeno.android.mycar.model.Picture;
import com.valbeno.android.mycar.model.PictureHolder;
import com.valbeno.android.mycar.model.PictureImpl;
import com.valbeno.android.mycar.model.PictureTypeE;
import com.valbeno.android.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of pictures with a popup menu to add, select, zoom or remove them.
 * 
 */
public class PictureGridView extends LinearLayout implements PopupMenu.OnMenuItemClickListener {
    /** Logging identifier. */
    private static final String TAG = "PictureGridView";

    /** Controller activity. */
    private MyCarsActivity mActivity;

    /** Pictures shown in the grid, the last one being the empty placeholder. */
    private List<Picture> mPictures = new ArrayList<>();
    private PictureTypeE mPictureTypeE;
    private String mObjectType;

    /** GridView holder. */
    private ExpandableHeightGridView mGridview;

    /** Pro mode. */
    private boolean mProOnly = true;


    /** Selected position. */
    private int mSelectedPosition = -1;

    /** Picture selection. */
    private ActivityResultLauncher<PickVisualMediaRequest> pictureResult;
    ActivityResultLauncher<Intent> mFolderPermissionResult;

    /**
     * Constructor.
     *
     * @param context Global context
     */
    public PictureGridView(final Context context) {
        this(context, null);
    }

    /**
     * Constructor.
     * 
     * @param context Global context
     * @param attrs Attributes
     */
    public PictureGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.picture_grid, this, true);

        // Init fields
        mGridview = (ExpandableHeightGridView) findViewById(R.id.pic_grid);
        mGridview.setExpanded(true);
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
        String name = new File(displayName).getName();
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return null;
        }
        return name;
    }

    private void addPicture(String pictureNewName) {
        // Add picture
        PictureImpl newPicture = new PictureImpl();
        newPicture.setTargetType(mPictureTypeE);
        newPicture.setName(pictureNewName);
        if (mSelectedPosition != mPictures.size() - 1) {
            mPictures.set(mSelectedPosition, newPicture);
        } else {
            mPictures.add(mPictures.size() - 1, newPicture);
        }
    }

    /**
     * Check prom mode and show message if not.
     *
     * @return True if pro mode is set
     */
    private boolean checkProMode() {
        if (mProOnly) {
            return MyCarsState.checkProRequired(mActivity, mGridview);
        }
        return true;
    }

    /**
     * After changes, set the status of form changed.
     */
    private void setHasFormedChanged() {
        if (this.getContext() instanceof MyCarsEditActivity) {
            ((MyCarsEditActivity) this.getContext()).setHasFormChanged();
        }
    }

    private void notifyListeners() {
        for (PictureView.OnPictureChangedListener l : pictureChangeListener) {
            l.onChange();
        }
    }

    /**
     * Show the popup menu for the selected picture.
     * @param pictureViewSimple picture
     */
    public void showPopup(View pictureViewSimple) {
        //Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(mActivity, pictureViewSimple);
        //Inflating the Popup using xml file

        MenuInflater inflater = popup.getMenuInflater();
        popup.setOnMenuItemClickListener(this);
        boolean isDefaultImage = ((PictureViewSimple) pictureViewSimple).isDefaultImage();
        inflater.inflate(isDefaultImage ? R.menu.add_picture : R.menu.edit_picture, popup.getMenu());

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
            removePicture();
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
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // Provide read access to the URI for the recipient.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        DocumentFile selectedFile = MemoryAccess.getImageFile(mPictures.get(mSelectedPosition).getName());
        Uri uri = selectedFile.getUri();
        if (uri != null) {
            intent.setDataAndType(uri, "image/*");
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
    public void setActivity(final MyCarsActivity activity, String objectType,
                            ActivityResultLauncher<Intent> folderPermissionResult) {
        mActivity = activity;
        mObjectType = objectType;
        mFolderPermissionResult = folderPermissionResult;
        // Async selected result
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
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
                                if (!targetFile.exists() || 0 == targetFile.length()) {
                                    MemoryAccess.copyFile(sourceFile, targetFile);
                                }

                                addPicture(fileName);
                                setHasFormedChanged();
                                updateAdapter();
                            }
                        } else {
                            Log.d("PhotoPicker", "No media selected");
                        }
            });
        }
    }

    /**
     * Populate value object into widget.
     * @param pictureVoInp Input value object
     */
    public void voToWidget(final PictureHolder pictureVoInp) {
        // Images
        if (pictureVoInp != null) {
            mPictureTypeE = pictureVoInp.getPictureTypeE();
            mPictures = new ArrayList<>();
            if (pictureVoInp.getPictures() != null) {
                mPictures.addAll(pictureVoInp.getPictures());
            }
        }

        // At least one picture
        if (mPictures == null) {
            mPictures = new ArrayList<>();
        }
        PictureImpl picture = new PictureImpl();
        mPictures.add(picture);

        // Setup adapter
        updateAdapter();
    }

    /**
     * Create a picture holder to write into value object.
     * @param pictureVoInp Picture list into value object
     */
    public void widgetToVo(final List<Picture> pictureVoInp) {
        pictureVoInp.clear();
        pictureVoInp.addAll(mPictures);
        pictureVoInp.remove(mPictures.size() - 1);
    }

    private void selectPicture() {
        if (checkProMode()) {
            MyCarsImageUtils.selectPicture(mActivity, pictureResult);
        }
    }

    private void takePicture() {
        if (checkProMode()) {
            String pictureNewName = MyCarsImageUtils.takePicture(mActivity, mObjectType);
            addPicture(pictureNewName);
            updateAdapter();
        }
    }

    /**
     * Update adapter.
     */
    private void updateAdapter() {
        // Notify caller
        notifyListeners();

        // Setup adapter
        PictureAdapter adapter = new PictureAdapter(mActivity);
        mGridview.setAdapter(adapter);
    }

    private void removePicture() {
        mPictures.remove(mSelectedPosition);
        updateAdapter();
    }

    /** Picture listener. */
    private List<PictureView.OnPictureChangedListener> pictureChangeListener = new ArrayList<>();

    /**
     * Set the widget watches to the form.
     * @param listener
     *            Listener
     */
    public void setWidgetWatcherListener(PictureView.OnPictureChangedListener listener) {
        pictureChangeListener.add(listener);
    }

    /**
     * Handle the result of taking or selecting a picture.
     * @param requestCode Request code
     * @param data Picture data
     */
    public void onActivityResult(int requestCode,  Intent data) {
        if (requestCode == MyCarsConstants.TAKE_PHOTO_CODE) {
            // Picture taken
            setHasFormedChanged();

            // Update picture list
            updateAdapter();
        } else if (requestCode == MyCarsConstants.action_select) {
            // Picture selected
            if (data != null) {
                Uri uri = data.getData();
                // Read the file reading chunk per chunk
                try (InputStream in = mActivity.getContentResolver().openInputStream(uri)) {
                    byte[] buffer = new byte[1024]; // Read 1KB at a time
                    int bytesRead;
                    int totalBytesRead = 0;
                    while ((bytesRead = in.read(buffer)) != -1) {
                        totalBytesRead += bytesRead;
                    }

                    Log.i("FileLoader", "Read " + totalBytesRead + " bytes from file.");
                    // The file will be automatically closed here thanks to try-with-resources
                } catch (IOException e) {
                    Log.e("FileLoader", "Error reading file", e);
                }

                // Read the file name
                Cursor cursor = mActivity.getContentResolver()
                        .query(uri, null, null, null, null);
                if (cursor != null) {
                    try {
                        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                        cursor.moveToFirst();
                        String fileName = toLocalFileName(cursor.getString(nameIndex));
                        if (fileName == null) {
                            Log.w(TAG, "Unsupported file name");
                            return;
                        }
                        // Copy the file to the APP directory
                        DocumentFile targetFile = MemoryAccess.getImageFile(fileName);
                        if (targetFile == null || !targetFile.exists()) {
                            try (InputStream in = mActivity.getContentResolver().openInputStream(uri)) {
                                MyCarsImageUtils.copyImageFile(fileName, in);
                            }  catch (IOException e) {
                                Log.e("FileLoader", "Error reading file", e);
                            }
                        }
                        addPicture(fileName);
                        setHasFormedChanged();
                        updateAdapter();
                    } finally {
                        cursor.close();
                    }
                }
            }
        }
    }

    public void initNewPic(final PictureTypeE pictureTypeE) {
        mPictureTypeE = pictureTypeE;
        mPictures = new ArrayList<>();
        Picture newPicture = new PictureImpl();
        mPictures.add(newPicture);
        updateAdapter();
    }

    /**
     * Custom {@link BaseAdapter}.
     */
    private class PictureAdapter extends BaseAdapter {
        /** Global context. */
        private Context mContext;

        /**
         * Constructor.
         *
         * @param c Global context
         */
        public PictureAdapter(final Context c) {
            mContext = c;
        }

        /**
         * Return the position id.
         *
         * @param position Element position
         *
         * @return 0
         */
        @Override
        public long getItemId(final int position) {
            return 0;
        }

        /**
         * Return the item of the adapter.
         *
         * @param position
         *            Options position
         *
         * @return Always null
         */
        @Override
        public Object getItem(final int position) {
            return null;
        }

        /**
         * Return the count of pictures.
         *
         * @return Count of elements in this adapter
         */
        @Override
        public int getCount() {
            return mPictures.size();
        }

        /**
         * Create a new ImageView for each item referenced by the Adapter.
         *
         * @param position Element position into the adapter
         * @param convertView Reusable view
         * @param parent Reference parent group
         *
         * @return New rendered view
         */
        @Override
        public View getView(final int position, final View convertView,
                            final ViewGroup parent) {
            PictureViewSimple pictureViewSimple;

            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                pictureViewSimple = new PictureViewSimple(mContext);
                pictureViewSimple.setScaleType(ImageView.ScaleType.CENTER_CROP);
                pictureViewSimple.setActivity(mActivity);
            } else {
                pictureViewSimple = (PictureViewSimple) convertView;
            }
            Picture picture = mPictures.get(position);
            if (picture != null && !StringUtils.isEmpty(picture.getName())) {
                // Render the stored picture
                pictureViewSimple.voToWidget(picture, mContext);
            } else {
                pictureViewSimple.useDefaultImage();
            }
            pictureViewSimple.getImageAction().setOnClickListener(v -> {
                mSelectedPosition = position;
                showPopup(pictureViewSimple);
            });
            pictureViewSimple.getImage().setOnClickListener(v -> {
                mSelectedPosition = position;
                showPopup(pictureViewSimple);
            });

            return pictureViewSimple;
        }
    }
}
