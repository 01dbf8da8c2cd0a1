package com.valbeno.android.mycar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.app.MyCarsToolbarActivity;
import com.valbeno.android.mycar.application.NavigationController;
import com.valbeno.android.mycar.wizard.model.AbstractWizardModel;
import com.valbeno.android.mycar.wizard.model.ModelCallbacks;
import com.valbeno.android.mycar.wizard.model.MyCarsInitSettingsWizardModel;
import com.valbeno.android.mycar.wizard.model.Page;
import com.valbeno.android.mycar.wizard.model.ReviewItem;
import com.valbeno.android.mycar.wizard.ui.SingleChoiceFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run setup wizard: the pages of MyCarsInitSettingsWizardModel, a review, then Finish stores every page's
 * choice and opens the main screen.
 */
public class MyCarsWizardActivity extends MyCarsToolbarActivity
        implements ModelCallbacks, SingleChoiceFragment.PageCallbacks {

    private AbstractWizardModel mWizardModel;
    private List<Page> mPages;
    /**
     * Ranges over 0..mPages.size(); mPages.size() is the review step.
     */
    private int mStep;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard);
        mWizardModel = new MyCarsInitSettingsWizardModel(this);
        mWizardModel.registerListener(this);
        // Taken once. onPageTreeChanged only refreshes the buttons, not this list.
        mPages = mWizardModel.getCurrentPageSequence();
        if (savedInstanceState != null) {
            mStep = savedInstanceState.getInt("step");
            for (Page page : mPages) {
                // Restores each page's data saved under its key in onSaveInstanceState.
                page.getData().putAll(savedInstanceState.getBundle(page.getKey()));
            }
        }
        // updateButtons disables Previous at step 0, so the step never goes below 0.
        findViewById(R.id.wizard_previous).setOnClickListener(v -> showStep(mStep - 1));
        findViewById(R.id.wizard_next).setOnClickListener(v -> {
            // Next on the last page opens the review; on the review it finishes.
            if (mStep < mPages.size()) {
                showStep(mStep + 1);
            } else {
                finishWizard();
            }
        });
        showStep(mStep);
    }

    private void showStep(int step) {
        mStep = step;
        boolean review = step == mPages.size();
        TextView reviewView = findViewById(R.id.wizard_review);
        reviewView.setVisibility(review ? View.VISIBLE : View.GONE);
        findViewById(R.id.wizard_page).setVisibility(review ? View.GONE : View.VISIBLE);
        if (review) {
            setTitle(R.string.wizard_review);
            ArrayList<ReviewItem> items = new ArrayList<>();
            for (Page page : mPages) {
                page.getReviewItems(items);
            }
            StringBuilder sb = new StringBuilder();
            for (ReviewItem item : items) {
                sb.append(item.getTitle()).append(": ").append(item.getDisplayValue()).append('\n');
            }
            reviewView.setText(sb);
        } else {
            setTitle(mPages.get(step).getTitle());
            // Each step builds a new fragment for its page and replaces the one shown.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.wizard_page, mPages.get(step).createFragment()).commit();
        }
        updateButtons();
    }

    private void updateButtons() {
        boolean review = mStep == mPages.size();
        findViewById(R.id.wizard_previous).setEnabled(mStep > 0);
        Button next = findViewById(R.id.wizard_next);
        next.setText(review ? R.string.wizard_finish : R.string.wizard_next);
        // Next is enabled on the review, on optional pages, and on required pages once they are
        // completed.
        next.setEnabled(review || !mPages.get(mStep).isRequired() || mPages.get(mStep).isCompleted());
    }

    private void finishWizard() {
        for (Page page : mPages) {
            // Choices are stored only at Finish; leaving the wizard earlier stores nothing.
            page.persistChange();
        }
        NavigationController.startMainActivity(this);
        // Finished so that Back from the main screen does not return to the wizard.
        finish();
    }

    @Override
    public Page onGetPage(String key) {
        return mWizardModel.findByKey(key);
    }

    @Override
    public void onPageDataChanged(Page changedPage) {
        // Any data change re-evaluates whether the current page lets Next go on.
        updateButtons();
    }

    @Override
    public void onPageTreeChanged() {
        updateButtons();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The step and the page data share one bundle, so no page key may be "step".
        outState.putInt("step", mStep);
        for (Page page : mPages) {
            outState.putBundle(page.getKey(), page.getData());
        }
    }
}
