package com.valbeno.android.mycar.activity.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.valbeno.android.mycar.activity.helper.GlobalFilter;
import com.valbeno.android.mycar.activity.service.ReminderService;
import com.valbeno.android.mycar.db.MyCarDbAdapter;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Robolectric runs this in place of MyCarsApplication (its Test* naming rule). It only does what Android does and
 * Robolectric leaves to the test: each test is a new process, so the app's process-wide singletons start empty, and
 * the ReminderService that the app binds in onCreate is handed to the app.
 */
public class TestMyCarsApplication extends MyCarsApplication {

    @Override
    public void onCreate() {
        try {
            // Clears the GlobalFilter singleton so no test sees a filter set by an earlier one.
            // The field name must match GlobalFilter's.
            Field filter = GlobalFilter.class.getDeclaredField("instance");
            filter.setAccessible(true);
            filter.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The listener list is static, so entries left by an earlier test are dropped and
        // listening is switched on again.
        MyCarDbAdapter.clearDataChangeListeners();
        MyCarDbAdapter.setDataChangeListenerEnabled(true);
        Intent intent = new Intent(this, ReminderService.class);
        ServiceController<ReminderService> service = Robolectric.buildService(ReminderService.class, intent);
        // The binder is registered before super.onCreate because the app binds the service there.
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, ReminderService.class),
                service.get().onBind(intent));
        super.onCreate();
        service.create();
    }

    /** A test's own call: installs the Pro unlock package, as a user who bought it has it. */
    public static void installProUnlock() {
        PackageInfo pro = new PackageInfo();
        // Only the package name is set, which is all the Pro check in these tests needs.
        pro.packageName = "com.valbeno.android.mycarpro";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pro);
    }
}
