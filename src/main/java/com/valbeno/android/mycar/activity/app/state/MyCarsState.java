/*
 * Decides which license state the app is in and gates pro features on it. getState ranks the
 * sources: installed pro wins, then the "xx_pro_2" preference (pro with ads), then "xx_prodev".
 * isProFeatureEnabled and checkProRequired build on that result. setAds writes the pro-with-ads
 * flag together with a seven-day end time in default shared preferences, and
 * getProAdsDaysRemaining reads that end time back.
 */
package com.valbeno.android.mycar.activity.app.state;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.TrackerEvents;
import com.valbeno.android.utils.AppUtils;
import com.valbeno.android.utils.DateUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;
import java.util.Date;

public class MyCarsState implements TrackerEvents {

    private MyCarsState() {}

    /**
     * Returns true when pro is active. Otherwise it shows a snackbar with a go-pro action if a
     * view is given, or a long toast if not, and returns false.
     */
    public static boolean checkProRequired(Context context, View view) {
        if (isProFeatureEnabled(context)) {
            return true;
        }
        else {
            if (view != null) {
                showGoProSnackbar(context, view);
            } else {
                Toast.makeText(context, R.string.pro_mode_required, Toast.LENGTH_LONG).show();
            }

            return false;
        }
    }

    public static long getProAdsDaysRemaining(Context context) {
        long result = 0;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The end time is stored as a string of epoch milliseconds, and "0" is the default when
        // none was saved.
        long endtime = Long.valueOf(prefs.getString("xx_pro_2_date", "0"));

        if(0 == endtime) {
            return result;
        }

        // Counts days from the start of today to the stored end time, then clamps a past end time
        // to 0.
        result = DateUtils.daysBetween(DateUtils.getTodayStartOfDay(), new Date(endtime));

        return result>=0 ? result : 0;
    }

    public static MyCarsStateEnum getState(Context context){
        MyCarsStateEnum state = MyCarsStateEnum.STANDARD;

        // Checks in priority order: pro availability overrides both preference flags, and the
        // pro-with-ads flag overrides the dev flag.
        if(AppUtils.getInstance().isMyCarsProAvailable(context)){
            state = MyCarsStateEnum.PRO;
        }
        else{
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // parseBoolean returns false for a missing (null) value, so an absent preference keeps
            // the STANDARD state.
            if(Boolean.TRUE.equals(Boolean.parseBoolean(prefs.getString("xx_pro_2", null)))){
                state = MyCarsStateEnum.PRO_ADS;
            }
            else if(Boolean.TRUE.equals(Boolean.parseBoolean(prefs.getString("xx_prodev", null)))){
                state = MyCarsStateEnum.PRO_DEV;
            }
        }

        return state;
    }

    public static boolean isProFeatureEnabled(Context context){
        return MyCarsState.getState(context).isProActive();
    }

    public static void linkToPro(Context context) {
        MyCarTracker.getInstance().trackEvent("License", "Link",
                "/goPro", 1L);

        Uri myCarsProUri = ApplicationUtils.getMyCarsProUri();
        Intent myCarsProIntent = new Intent();
        myCarsProIntent.setAction(Intent.ACTION_VIEW);
        myCarsProIntent.setData(myCarsProUri);
        context.startActivity(myCarsProIntent);
    }

    public static void setAds(Context context, boolean state) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // With true, the end is the start of today plus 7 days. For example, enabling on day D
        // stores midnight of D+7 in milliseconds. With false, the end date is removed, so
        // getProAdsDaysRemaining falls back to 0.
        editor.putString("xx_pro_2", Boolean.toString(state));
        if(state) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(DateUtils.getTodayStartOfDay());
            calendar.add(Calendar.DAY_OF_MONTH,7);
            editor.putString("xx_pro_2_date",Long.toString(calendar.getTime().getTime()));
        }
        else {
            editor.remove("xx_pro_2_date");
        }
        // commit writes synchronously, so a getState call right after this sees the new values.
        editor.commit();
    }

    public static void showGoProSnackbar(Context context, View view) {
        Snackbar.make(view, R.string.pro_mode_required, Snackbar.LENGTH_LONG)
                .setAction(R.string.menu_go_pro, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyCarsState.linkToPro(context);
                    }
                }).show();

    }

}
