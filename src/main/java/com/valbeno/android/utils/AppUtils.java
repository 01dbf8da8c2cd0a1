package com.valbeno.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /** Package of the paid "My Cars Pro" unlock app */
    public static final String PRO_PACKAGE = "com.valbeno.android.mycarpro";

    /**
     * Created eagerly. initInstance must run before any call that relies on the application
     * context.
     */
    private static final AppUtils INSTANCE = new AppUtils();

    private Context mAppContext;

    public static AppUtils getInstance() {
        return INSTANCE;
    }

    public void initInstance(Context appCtx) {
        mAppContext = appCtx;
    }

    /** Licence check: true only when the Pro unlock app is installed. */
    public boolean isMyCarsProAvailable(Context context) {
        // Falls back to the application context; before initInstance, a null context gives false.
        Context ctx = context != null ? context : mAppContext;
        if (ctx == null) {
            return false;
        }
        try {
            // Only the presence of the package counts; flags 0 ask for no extra details.
            ctx.getPackageManager().getPackageInfo(PRO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** @return true when the services behind the "Pro with ads" trial can be reached (network connected) */
    public boolean areServicesConnected(Activity activity) {
        // A null activity gives false without touching the network helper.
        return activity != null && NetworkHelper.isOnline(activity);
    }

    public static boolean isFeatureLocationAvailable(Activity activity) {
        return activity != null && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }
}
