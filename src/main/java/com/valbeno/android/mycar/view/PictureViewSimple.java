/*
 * Shows one stored photo, chosen by name, in an image view beside an action icon, and tells
 * registered listeners each time the picture is refreshed. voToWidget stores the photo name and
 * calls updatePicture. updatePicture finds the DocumentFile through MemoryAccess and has Glide
 * load its Uri, using the activity given to setActivity. useDefaultImage clears the image and
 * raises a flag that isDefaultImage reports.
 */
package com.valbeno.android.mycar.view;

import androidx.documentfile.provider.DocumentFile;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.MyCarsEditActivity;
import com.valbeno.android.mycar.io.MemoryAccess;
import com.valbeno.android.mycar.locale.MyCarsIcons;
import com.valbeno.android.mycar.model.Picture;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class PictureViewSimple extends LinearLayout {

    private ImageView mImage;
    private ImageView mImageAction;
    private String mCurrentPhotoName;
    private Activity mActivity;
    private boolean mIsDefaultImage = false;

    /**
     * Listeners in the order they were registered; registering the same listener twice makes it
     * receive onChange twice per refresh.
     */
    private final List<PictureView.OnPictureChangedListener> pictureChangeListener = new ArrayList<PictureView.OnPictureChangedListener>();

    public PictureViewSimple(Context context) {
        this(context, null);
    }

    public PictureViewSimple(Context context, AttributeSet attrs) {
        super(context, attrs);

        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
        // Inflating with attachToRoot true makes the layout's children children of this view, so
        // the lookups below find image and imageAction.
        li.inflate(R.layout.picture_view_simple, this, true);

        mImage = (ImageView) findViewById(R.id.image);
        mImageAction = (ImageView) findViewById(R.id.imageAction);
        mImageAction.setImageResource(MyCarsIcons.getIconTakePicture(true));
    }

    public void addWidgetWatchers(MyCarsEditActivity listener) {
        // Registration is left to the activity's addWidgetWatcher; the listener list of this view
        // is not touched here.
        listener.addWidgetWatcher(this);
    }

    private void notifyListeners() {
        for (PictureView.OnPictureChangedListener watcher : this.pictureChangeListener) {
            watcher.onChange();
        }
    }

    public ImageView getImage() {
        return mImage;
    }

    public ImageView getImageAction() {
        return mImageAction;
    }

    public boolean isDefaultImage() {
        return mIsDefaultImage;
    }

    @Override
    public boolean isInEditMode() {
        return false;
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        mImage.setScaleType(scaleType);
    }

    public void setWidgetWatcherListener(PictureView.OnPictureChangedListener l) {
        pictureChangeListener.add(l);
    }

    /**
     * Loads the current photo into the image view and notifies the listeners.
     */
    protected void updatePicture() {
        // With no photo name, or when MemoryAccess finds no file, the image keeps what it showed
        // before, yet the listeners below are still notified.
        if (mCurrentPhotoName != null) {
            DocumentFile photo = MemoryAccess.getImageFile(mCurrentPhotoName);

            Uri imageUri = null;
            if (photo != null) {
                imageUri = photo.getUri();
                // Glide loads in the background and center-crops into mImage; mActivity, assigned
                // only by setActivity, is the load context, so setActivity is expected before a
                // picture is shown.
                Glide
                        .with(mActivity)
                        .load(imageUri)
                        .centerCrop()
                        .into(mImage);
            }
        }

        notifyListeners();
    }

    public void useDefaultImage() {
        mImage.setImageDrawable(null);
        // No method here sets the flag back to false, so it stays true even after a later
        // voToWidget shows a photo.
        mIsDefaultImage = true;
    }

    /**
     * Shows the given picture.
     */
    public void voToWidget(Picture pictureVO, Context activity) {
        if (pictureVO == null) {
            // A null picture changes nothing and notifies no listener, unlike a picture whose file
            // cannot be found.
            return;
        }
        mCurrentPhotoName = pictureVO.getName();
        updatePicture();
    }

}
