/*
 * Base fragment that gives subclasses the hosting activity's support action bar and a way to show
 * or hide the toolbar progress bar.
 */
package com.valbeno.android.mycar.activity.app;

import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valbeno.android.mycar.activity.R;

/**
 * Basic class for every MyCars fragment: action bar and toolbar progress bar of the hosting activity.
 */
public abstract class MyCarsBasicFragment extends Fragment {

    protected ActionBar getSupportActionBar() {
        // Assumes the fragment is attached to an AppCompatActivity; otherwise the cast or the call
        // fails.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    protected void displayProgressBar() {
        setProgressBarVisibility(View.VISIBLE);
    }

    protected void hideProgressBar() {
        setProgressBarVisibility(View.GONE);
    }

    private void setProgressBarVisibility(int visibility) {
        // Does nothing when the fragment is detached or the layout has no toolbarProgress view, so
        // a late callback cannot crash here.
        View progressBar = getActivity() != null ? getActivity().findViewById(R.id.toolbarProgress) : null;
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }
}
