/*
 * Checks the configure screens of the new-refuel widget and the launcher widget, and the
 * new-refuel shortcut. Each widget test creates the widget in the shadow AppWidgetManager, starts
 * its configure activity with the widget id as the launcher would, makes a choice, and checks that
 * the screen finishes with RESULT_OK and the same id. It then calls onUpdate directly and inspects
 * and clicks the view that was rendered from the stored choice. The shortcut test follows the
 * returned intent into the refuel form.
 */
package com.valbeno.android.mycar.activity.appwidget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.Spinner;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.MyCarsMainActivity;
import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.RefuelItemActivity;
import com.valbeno.android.mycar.activity.shortcut.NewRefuelShortuct;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.model.CarVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));

    /**
     * Copies the default car and resets its id to 0, so createCar inserts a second car with the
     * new name instead of reusing the existing row.
     */
    private void addCar(String name) {
        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openWriteable();
        CarVO car = CarDao.getDefaultCar(db);
        car.setId(0);
        car.setName(name);
        CarDao.createCar(db, car);
        db.close();
    }

    /**
     * Selects by comparing each item with the name; if nothing matches the selection stays as it
     * was, and with duplicates the last one wins. Idling lets the selection listener run.
     */
    private static void select(Spinner spinner, String car) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (car.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** The launcher places a widget and opens its configure screen. */
    private <T extends Activity> T configure(Class<T> screen, int widgetId) {
        return Robolectric.buildActivity(screen, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
    }

    private Intent click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
        // Widget clicks start activities through the application, so the started intent is read
        // from the application's shadow, not from an activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertResultOk(Activity screen, int widgetId) {
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result must carry back the same widget id; 0 is the fallback when the extra is
        // missing.
        assertEquals(widgetId, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void newRefuelWidgetStoresTheChosenCarAndOpensItsRefuel() {
        addCar("Bike");
        int id = widgets.createWidget(NewRefuelAppWidgetProvider.class, R.layout.appwidget_new_refuel);
        NewRefuelAppWidgetConfigure screen = configure(NewRefuelAppWidgetConfigure.class, id);
        select(screen.findViewById(R.id.car), "Bike");
        screen.findViewById(R.id.ok).performClick();
        assertResultOk(screen, id);

        // also after the system's periodic update
        new NewRefuelAppWidgetProvider().onUpdate(ctx, AppWidgetManager.getInstance(ctx), new int[]{id});
        View widget = widgets.getViewFor(id);
        assertEquals("Bike", ((TextView) widget.findViewById(R.id.new_refuel_name)).getText().toString());
        Intent open = click(widget.findViewById(R.id.new_refuel_icon));
        assertEquals(RefuelItemActivity.class.getName(), open.getComponent().getClassName());
        // The refuel form receives the car through the "name" extra.
        assertEquals("Bike", open.getStringExtra("name"));
    }

    @Test
    public void launcherWidgetShowsTheChosenIconAndOpensTheApp() {
        int id = widgets.createWidget(MyCarsLauncherlAppWidgetProvider.class, R.layout.appwidget_launcher);
        MyCarsLauncherAppWidgetConfigure screen = configure(MyCarsLauncherAppWidgetConfigure.class, id);
        Gallery gallery = screen.findViewById(R.id.gallery);
        gallery.performItemClick(null, 3, 3); // the grey bike, whose picture holds the title
        assertResultOk(screen, id);

        new MyCarsLauncherlAppWidgetProvider().onUpdate(ctx, AppWidgetManager.getInstance(ctx), new int[]{id});
        View widget = widgets.getViewFor(id);
        // Because the chosen picture already contains the title, the separate name label is
        // hidden.
        assertEquals(View.GONE, widget.findViewById(R.id.launcher_name).getVisibility());
        assertEquals(MyCarsMainActivity.class.getName(),
                click(widget.findViewById(R.id.launcher_icon)).getComponent().getClassName());
    }

    @Test
    public void newRefuelShortcutCarriesTheCarAndIcon() throws Exception {
        addCar("Bike");
        NewRefuelShortuct screen = Robolectric.buildActivity(NewRefuelShortuct.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        select(screen.findViewById(R.id.car), "Bike");
        screen.findViewById(R.id.ok).performClick();
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        // The shortcut is labelled with the chosen car's name.
        assertEquals("Bike", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent refuel = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(RefuelItemActivity.class.getName(), refuel.getComponent().getClassName());
        // the launcher starts it from its own process
        assertTrue(ctx.getPackageManager().getActivityInfo(refuel.getComponent(), 0).exported);
        // Opening the form with the shortcut's intent preselects the car carried inside it.
        RefuelItemActivity form = Robolectric.buildActivity(RefuelItemActivity.class, refuel).setup().get();
        assertEquals("Bike", ((Spinner) form.findViewById(R.id.car)).getSelectedItem());
        Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // The icon resource must be the one IconsHelper.getIconImage returns for index 0.
        assertEquals(ctx.getResources().getResourceName(IconsHelper.getIconImage(0)), icon.resourceName);
    }
}
