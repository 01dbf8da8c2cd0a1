/*
 * Abstract activity base that installs the layout's toolbar as the action bar each time content is
 * set. While the toolbar progress bar is visible, it blocks back navigation and shows a wait
 * message instead.
 */
package com.valbeno.android.mycar.activity.app;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.valbeno.android.mycar.activity.R;

public abstract class MyCarsToolbarActivity extends MyCarsActivity {
    private Toolbar mToolbar;

    private void setToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
    }

    @Override
    public void onBackPressed() {
        ProgressBar progressBar = findViewById(R.id.toolbarProgress);
        // Back navigation is refused only while the progress bar exists and is visible; otherwise
        // the default back behaviour runs.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, R.string.progress_please_wait, Toast.LENGTH_LONG).show();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void setContentView(int id) {
        super.setContentView(id);
        // The toolbar can only be found after inflation; a layout without one leaves the action
        // bar unchanged.
        setToolbar();
    }
}
