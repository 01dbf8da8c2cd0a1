/*
 * Base for the edit screens. onCreate sets the subclass layout and title. The options menu adds
 * Save, and Delete outside create mode, routing them to onButtonOK and onButtonDelete. Subclasses
 * register their widgets through the addWidgetWatcher overloads, whose listeners all set one dirty
 * flag; while it is set, back and Up ask before discarding. A launcher for the folder permission
 * screen hands its result to PermissionManager.
 */
package com.valbeno.android.mycar.activity.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.helper.CarSpinnerHelper;
import com.valbeno.android.mycar.activity.helper.MyCarsSeekBar;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinner;
import com.valbeno.android.mycar.activity.helper.PermissionManager;
import com.valbeno.android.mycar.locale.MyCarsIcons;
import com.valbeno.android.mycar.view.EditTextViewDoubleValue;
import com.valbeno.android.mycar.view.LocationView;
import com.valbeno.android.mycar.view.PictureGridView;
import com.valbeno.android.mycar.view.PictureView;
import com.valbeno.android.mycar.view.PictureViewSimple;
import com.valbeno.android.mycar.view.TripLocationView;

/**
 * Base of the edit screens: layout and title, Save / Delete actions, and widget watchers that mark the form as
 * changed (leaving a changed form asks for a confirmation).
 */
public abstract class MyCarsEditActivity extends MyCarsToolbarActivity {

    /**
     * Private and only ever set to true, so once any watched widget changes, leaving the screen
     * asks for confirmation until the activity finishes.
     */
    private boolean mHasFormChanged = false;

    /**
     * Registered as a field initializer, since activity result launchers must be registered before
     * the activity is started; the subclass's simple name is passed with each result.
     */
    protected ActivityResultLauncher<Intent> mFolderPermissionResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> PermissionManager.manageResultPermissions(this, getClass().getSimpleName(), result));

    /**
     * Shared by all watched text fields; any edit, even one typed back to the old value, marks the
     * form changed.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            setHasFormChanged();
        }
    };

    /**
     * A selection made from code counts too, which is why watchers are added only after the form
     * is loaded.
     */
    private final AdapterView.OnItemSelectedListener mSpinnerWatcher = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            setHasFormChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Every progress change counts, whether from the user or from code, since fromUser is ignored.
     */
    private final SeekBar.OnSeekBarChangeListener mSeekBarWatcher = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            setHasFormChanged();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    protected abstract int getLayoutResourceId();

    /** @return the title string id, or -1 for none */
    protected abstract int getActionBarTitleResourceId();

    /**
     * When true the Delete action is not added to the menu.
     */
    protected abstract boolean isCreateMode();

    protected abstract void onButtonOK();

    protected abstract void onButtonDelete();

    /** Registers the form widgets with addWidgetWatcher, once the form is loaded. */
    protected abstract void addWidgetWatchers();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // -1 leaves the action bar title as it already is.
            if (-1 != getActionBarTitleResourceId()) {
                getSupportActionBar().setTitle(getActionBarTitleResourceId());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Save is always shown as an action; Delete comes after it (order 1), only in edit mode,
        // and only if there is room.
        menu.add(0, R.id.menu_save, 0, R.string.save).setIcon(MyCarsIcons.getIconSave())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (!isCreateMode()) {
            menu.add(0, R.id.menu_delete, 1, R.string.delete).setIcon(MyCarsIcons.getIconRecycleBin())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.menu_save == item.getItemId()) {
            onButtonOK();
            return true;
        } else if (R.id.menu_delete == item.getItemId()) {
            onButtonDelete();
            return true;
        } else if (android.R.id.home == item.getItemId()) {
            // Up goes through onBackPressed so it gets the same discard-changes check as the back
            // key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Yes finishes without saving; No just closes the dialog and keeps the edits on screen.
        if (mHasFormChanged) {
            new AlertDialog.Builder(this).setTitle(R.string.discard_changes)
                    .setPositiveButton(R.string.yes, (dialog, which) -> finish())
                    .setNegativeButton(R.string.no, null).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Public because the activity is handed to LocationView and TripLocationView, so code outside
     * this class can flag the form too.
     */
    public void setHasFormChanged() {
        mHasFormChanged = true;
    }

    public void addDecimalNumberField(EditText editText) {
        // Both dot and comma are accepted so either decimal separator can be typed; no minus sign,
        // so only non-negative values can be entered.
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
    }

    public void addSignedDecimalNumberField(EditText editText) {
        // Same set plus the minus sign; the key listener does not check where in the text the sign
        // is typed.
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789.,-"));
    }

    protected void showKeyboard(EditText editText) {
        editText.requestFocus();
        // Focuses the field first so the soft keyboard the window is asked to show opens on it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public void addWidgetWatcher(TextView textView) {
        textView.addTextChangedListener(mTextWatcher);
    }

    public void addWidgetWatcher(CompoundButton button) {
        // A CompoundButton holds a single checked-change listener, so this replaces any listener
        // already set on the button.
        button.setOnCheckedChangeListener((buttonView, isChecked) -> setHasFormChanged());
    }

    public void addWidgetWatcher(EditTextViewDoubleValue field) {
        // Watches the inner EditText, so typing in the composite field counts as a text change.
        addWidgetWatcher(field.getEditText());
    }

    public void addWidgetWatcher(MyCarsSpinner spinner) {
        spinner.setWidgetWatcherListener(mSpinnerWatcher);
    }

    public void addWidgetWatcher(CarSpinnerHelper carSpinnerHelper) {
        // Delegates to the MyCarsSpinner overload on the helper's spinner.
        addWidgetWatcher(carSpinnerHelper.getSpinner());
    }

    public void addWidgetWatcher(MyCarsSeekBar seekBar) {
        seekBar.setWidgetWatcherListener(mSeekBarWatcher);
    }

    public void addWidgetWatcher(PictureGridView pictures) {
        pictures.setWidgetWatcherListener(this::setHasFormChanged);
    }

    public void addWidgetWatcher(PictureView picture) {
        picture.setWidgetWatcherListener(this::setHasFormChanged);
    }

    public void addWidgetWatcher(PictureViewSimple picture) {
        picture.setWidgetWatcherListener(this::setHasFormChanged);
    }

    public void addWidgetWatcher(LocationView location) {
        // The view registers its own sub-widgets, calling back into this activity's
        // addWidgetWatcher overloads.
        location.addWidgetWatchers(this);
    }

    public void addWidgetWatcher(TripLocationView tripLocation) {
        tripLocation.addWidgetWatchers(this);
    }
}
