package com.valbeno.android.mycar.activity.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.valbeno.android.mycar.activity.service.ReminderService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Robolectric runs this in place of MyCarsApplication (its Test* naming rule). It only does what Android does and
 * Robolectric leaves to the test: it hands the ReminderService that the app binds in onCreate to the app.
 */
public class TestMyCarsApplication extends MyCarsApplication {

    @Override
    public void onCreate() {
        Intent intent = new Intent(this, ReminderService.class);
        ServiceController<ReminderService> service = Robolectric.buildService(ReminderService.class, intent);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, ReminderService.class),
                service.get().onBind(intent));
        super.onCreate();
        service.create();
    }
}
