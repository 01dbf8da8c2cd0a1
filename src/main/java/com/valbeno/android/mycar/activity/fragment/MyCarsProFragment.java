/*
 * Shows the pro-mode screen: a status line, a summary, a go-pro button and a pro-with-ads
 * checkbox, each adjusted by manageState to the current MyCarsState state. The button hands off to
 * MyCarsState.linkToPro. The checkbox changes the ads setting directly in PRO_ADS. In any other
 * state it first asks for confirmation when services are connected, and unticks itself when they
 * are not. manageState runs once at the end of onCreateView and again after each ads change, and
 * needs the view fields bound first.
 */
package com.valbeno.android.mycar.activity.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.MyCarsBasicFragment;
import com.valbeno.android.mycar.activity.app.state.MyCarsState;
import com.valbeno.android.mycar.activity.app.state.MyCarsStateEnum;
import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.utils.AppUtils;

public class MyCarsProFragment extends MyCarsBasicFragment {
    private Button mGoProButton;
    private CheckBox mGoProWithAdsCheckBox;
    private TextView mModeProStatus;
    private TextView mModeProSummary;
    private TextView mModeProAdsStatus;

    /**
     * PRO and PRO_DEV hide the summary, button and checkbox; PRO_ADS shows the days remaining and
     * ticks the box; any other state hides only the status line.
     */
    private void manageState() {

        final MyCarsStateEnum state = MyCarsState.getState(getActivity());

        if (MyCarsStateEnum.PRO.equals(state)) {
            mModeProStatus.setText(R.string.mode_pro_enabled);
            mModeProSummary.setVisibility(View.GONE);
            mGoProButton.setVisibility(View.GONE);
            mGoProWithAdsCheckBox.setVisibility(View.GONE);
        } else if (MyCarsStateEnum.PRO_ADS.equals(state)) {
            mModeProStatus.setText(R.string.mode_pro_ads_enabled);

            final String daysRemainingMsgText = getString(R.string.mode_pro_ads_day_remaining);
            final long daysRemaining = MyCarsState.getProAdsDaysRemaining(getActivity());
            // The count fills the format placeholder of the resource string, so 12 remaining days
            // puts 12 into the message.
            final String daysRemainingMsg = String.format(daysRemainingMsgText, daysRemaining);

            mModeProAdsStatus.setText(daysRemainingMsg);
            mModeProAdsStatus.setVisibility(View.VISIBLE);

            mGoProWithAdsCheckBox.setChecked(true);

            // The box is locked while days remain and becomes usable once the count reaches 0 or
            // below.
            if (daysRemaining > 0) {
                mGoProWithAdsCheckBox.setEnabled(false);
            }
        } else if (MyCarsStateEnum.PRO_DEV.equals(state)) {
            mModeProStatus.setText("Free PRO license key for your personal use");
            mModeProSummary.setVisibility(View.GONE);
            mGoProButton.setVisibility(View.GONE);
            mGoProWithAdsCheckBox.setVisibility(View.GONE);
        } else {
            mModeProStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assumes the hosting activity provides a support action bar; a null one would throw here.
        final ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // The title shows the full app name with its version.
        actionBar.setTitle(ApplicationUtils.getFullAppNameVersion(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to container, since the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.go_pro, container, false);

        mModeProStatus = (TextView) view.findViewById(R.id.mode_pro_status);
        mModeProSummary = (TextView) view.findViewById(R.id.mode_pro_summary);
        mGoProButton = (Button) view.findViewById(R.id.go_pro);
        mGoProWithAdsCheckBox = (CheckBox) view.findViewById(R.id.go_pro_with_ads);
        mModeProAdsStatus = (TextView) view.findViewById(R.id.mode_pro_ads_status);

        mGoProButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCarsState.linkToPro(getActivity());

            }
        });

        mGoProWithAdsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final MyCarsStateEnum state = MyCarsState.getState(getActivity());

                // Already in PRO_ADS, the tick state is applied immediately and the screen
                // refreshed.
                if (MyCarsStateEnum.PRO_ADS.equals(state)) {
                    MyCarsState.setAds(getActivity(), ((CheckBox) v).isChecked());

                    manageState();
                } else {
                    final AppUtils appUtils = AppUtils.getInstance();

                    // Otherwise the change needs connected services and a confirmation; choosing
                    // no only closes the dialog and leaves the checkbox as the click left it.
                    if (appUtils.areServicesConnected(getActivity())) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        builder.setTitle(R.string.go_pro_with_ads_check);
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                // The checkbox is read when yes is pressed, not when it was
                                // clicked.
                                MyCarsState.setAds(getActivity(), ((CheckBox) v).isChecked());

                                manageState();
                            }
                        });
                        builder.setNegativeButton(R.string.no, null);
                        builder.show();
                    } else {
                        // Without connected services the tick is undone and nothing is stored.
                        mGoProWithAdsCheckBox.setChecked(false);
                    }
                }
            }
        });

        // Runs after all five view fields are bound, because manageState touches them.
        manageState();

        return view;
    }
}
