/*
 * Shows the open source licenses text through the MyCarsInfoFragment hooks. For users without pro
 * features, or in the pro-with-ads state, it also reveals a key field and a button. A key with the
 * expected prefix starts GetLicenseInfoTask, which queries the license endpoint off the main
 * thread. On success it stores a preference flag and turns ads off through MyCarsState. mEditText,
 * mDialog and mService are created only in that branch, and the task depends on all three.
 */
package com.valbeno.android.mycar.activity.fragment;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.state.MyCarsState;
import com.valbeno.android.mycar.activity.app.state.MyCarsStateEnum;
import com.valbeno.android.mycar.server.license.licenseendpoint.Licenseendpoint;
import com.valbeno.android.mycar.server.license.licenseendpoint.model.LicenseInfo;

import java.io.IOException;

public class MyCarsOpenSourceLicensesFragment extends MyCarsInfoFragment {

    /**
     * These three stay null when the key field is not shown; the button is hidden then too, so the
     * task cannot start.
     */
    private EditText mEditText;
    private ProgressDialog mDialog;
    private Licenseendpoint mService;

    /**
     * The response is kept in mNewLicenseInfo between the background step and onPostExecute; it
     * stays null when no query ran or the query failed.
     */
    private class GetLicenseInfoTask extends AsyncTask<Void, Void, Void> {
        private LicenseInfo mNewLicenseInfo = null;

        @Override
        protected Void doInBackground(Void... params) {

            try {

                String key = mEditText.getText().toString();

                // Only a key with the prefix followed by a space reaches the server; replace
                // removes every occurrence of it, so "dzax 123" is sent as "123".
                if (key != null && key.startsWith("dzax ")) {

                    key = key.replace("dzax ", "");

                    // execute() performs the network call synchronously, which is why this runs in
                    // doInBackground.
                    mNewLicenseInfo = mService.licenseEndpoint().getLicenseInfo(key).execute();
                }

            } catch (IOException e) {

                // Logged at debug level only; mNewLicenseInfo stays null, so onPostExecute shows
                // the retry text.
                Log.d("MyCarsOpenSourceLicense", e.getMessage(), e);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before doInBackground, so the progress dialog is visible
            // during the network call.
            mDialog.setMessage("Checking...");
            mDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            String key = mEditText.getText().toString();

            // This check uses the prefix without the space, so a key with the prefix but no space
            // arrives here with mNewLicenseInfo null and gets the retry text.
            if (key != null && key.startsWith("dzax")) {
                boolean hasBeenActivated = false;
                String message = "try again ;-)";

                // Success requires both a response and a non-null key inside it.
                if (mNewLicenseInfo != null && mNewLicenseInfo.getKey() != null) {

                    final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

                    // Stores the flag as the string "true" in the default shared preferences;
                    // commit writes synchronously before ads are turned off.
                    prefs.putString("xx_prodev", Boolean.toString(true));
                    prefs.commit();

                    MyCarsState.setAds(getActivity(), false);

                    hasBeenActivated = true;
                    message = "It's OK :-)";

                    mEditText.setText(message);
                }

                // The progress dialog is dismissed only inside the prefix branch.
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                // On failure the entered key is replaced by the retry text.
                if (!hasBeenActivated) {
                    mEditText.setText("try again ;-)");
                }
            }
        }
    }

    @Override
    protected int getInfoTextId() {
        return R.string.open_source_licenses;
    }

    @Override
    protected String getTrackerText() {
        return "/openSourceLicenses";
    }

    @Override
    protected int getTitleId() {
        return R.string.prefs_open_source_licenses;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // The activation controls are shown only when pro features are off or the state is
        // PRO_ADS.
        if (!MyCarsState.isProFeatureEnabled(getActivity())
                ||
                MyCarsStateEnum.PRO_ADS.equals(MyCarsState.getState(getActivity()))) {

            mDialog = new ProgressDialog(getActivity());
            // A Google API client with no request initializer, pointed at the root URL from
            // resources.
            mService = new Licenseendpoint.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                    .setRootUrl(getString(R.string.license_server_root_url)).build();

            mEditText = (EditText) view.findViewById(R.id.pro_dev_key);
            mEditText.setVisibility(View.VISIBLE);

            final Button btn = (Button) view.findViewById(R.id.go_pro_dev);
            btn.setVisibility(View.VISIBLE);

            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final String key = mEditText.getText().toString();

                    // Input without the prefix is ignored and no task is started.
                    if (key != null && key.startsWith("dzax")) {
                        new GetLicenseInfoTask().execute();
                    }
                }
            });
        }

        return view;
    }
}
