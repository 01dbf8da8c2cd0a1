/*
 * start() follows the chain of started activities and passes the screen it ends on to two walkers
 * over the same view tree. texts() appends what the user reads to a text report, and paint(View)
 * draws the laid-out views with Java2D. Both recurse depth-first in child order and skip hidden
 * views: texts() uses shown(), and paint(View) uses its own visibility and clip test. paint(View)
 * hands drawables to paint(Drawable), which handles only solid shapes and bitmaps. The report and
 * the PNG path are printed together once the image has been written.
 */
package com.valbeno.android.mycar.activity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android's launcher does (README "Start the app"): not a test, surefire's default includes leave it
 * out of `mvn -B test`; run it with `mvn -B test -Dtest=StartApp`. It starts the manifest's launcher activity, follows
 * the activities that the app starts until one starts nothing more, then prints that screen and paints it into a PNG
 * in target/ from the laid-out views (Robolectric's native graphics have no Linux Arm build). With -Dwizard=first it
 * picks the first offered choice on each wizard page, then Finish, and so goes on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * PNG pixels per view pixel: a decor view 360 wide and 640 high gives a 720 by 1280 image, and
     * Graphics2D.scale lets all drawing use view coordinates.
     */
    private static final int SCALE = 2;

    @Test
    public void start() throws Exception {
        // The launcher intent the manifest declares for this package; the loop builds nothing
        // unless it is non-null.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        while (intent != null) {
            // The next activity is resolved by class name from the intent's component, so each hop
            // must be an explicit intent naming an Activity subclass.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(getMainLooper()).idle();
            // A null result means this activity started nothing and is the screen to report.
            intent = shadowOf(activity).getNextStartedActivity();
            // Runs only with -Dwizard=first and only on the wizard. Each step clicks the first row
            // if a list is shown and Next if it is enabled, then checks for a started activity.
            // The 20-step bound stops a page that never advances from looping forever.
            for (int step = 0; intent == null && step < 20 && "first".equals(System.getProperty("wizard"))
                    && activity instanceof MyCarsWizardActivity; step++) {
                ListView list = activity.findViewById(android.R.id.list);
                if (list != null && list.isShown()) {
                    // Passes the row's own view and id, so listeners that read them get real
                    // values.
                    list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
                }
                View next = activity.findViewById(R.id.wizard_next);
                if (next.isEnabled()) {
                    next.performClick();
                }
                shadowOf(getMainLooper()).idle();
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        // A showing dialog covers the activity, so its window is the one reported and painted.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : activity.getWindow().getDecorView();
        // The title is the AppCompat action bar's title when the bar is set to show one, and
        // "(none shown)" when it hides it. Without an AppCompat bar it is the activity title.
        ActionBar bar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        CharSequence title = bar == null ? activity.getTitle()
                : (bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0 ? bar.getTitle() : "(none shown)";
        StringBuilder out = new StringBuilder("\n===== My Cars: the first screen that waits for the user =====\n");
        out.append("Activity: ").append(activity.getClass().getName()).append('\n');
        out.append("Title: ").append(title).append('\n');
        texts(screen, out);
        // Named after the final activity, e.g. target/start-MyCarsMainActivity.png, resolved
        // against the working directory.
        File png = new File("target/start-" + activity.getClass().getSimpleName() + ".png").getAbsoluteFile();
        BufferedImage image = new BufferedImage(screen.getWidth() * SCALE, screen.getHeight() * SCALE,
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // After scaling, filling the view's own size in white covers the whole image, giving
        // transparent views a white background.
        g.scale(SCALE, SCALE);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, screen.getWidth(), screen.getHeight());
        paint(screen, g);
        ImageIO.write(image, "png", png);
        out.append("PNG: ").append(png).append("\n===== end of screen =====\n");
        System.out.println(out);
    }

    /**
     * Visible means VISIBLE and, for a view in a window, at least partly on screen after clipping
     * by its parents; detached views pass on their visibility alone.
     */
    private static boolean shown(View view) {
        // an adapter's row, built to print it, is in no window
        return view.getVisibility() == View.VISIBLE && (!view.isAttachedToWindow() || view.getGlobalVisibleRect(new Rect()));
    }

    /** The texts that the user sees, in view-tree order; lists and spinners with all their items. */
    private static void texts(View view, StringBuilder out) {
        // A hidden group hides its whole subtree, so nothing below it is printed.
        if (!shown(view)) {
            return;
        }
        // The branch order matters: TabLayout and AdapterView are ViewGroups too, and the generic
        // recursion would walk only their laid-out children.
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            out.append("Tabs:");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                // The selected tab is bracketed, e.g. three tabs with the second selected print
                // "Tabs: A [B] C".
                out.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(tabs.getTabAt(i).getText())
                        .append(i == tabs.getSelectedTabPosition() ? "]" : "");
            }
            out.append('\n');
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            // Lists with a choice mode mark each row checked or not; other adapter views mark only
            // the selected position.
            boolean choice = list instanceof AbsListView && ((AbsListView) list).getChoiceMode() != AbsListView.CHOICE_MODE_NONE;
            out.append(list instanceof Spinner ? "Spinner" : "List").append(" of ")
                    .append(adapter == null ? 0 : adapter.getCount()).append(":\n");
            // Every item is printed, even those scrolled off screen, because each row is built
            // anew from the adapter rather than taken from the list's children.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(adapter.getView(i, null, list), row);
                String mark = choice ? (((AbsListView) list).isItemChecked(i) ? "(x) " : "( ) ")
                        : list.getSelectedItemPosition() == i ? "> " : "- ";
                // A row's texts are joined on one line, e.g. a checked row with two texts prints "
                // (x) first | second".
                out.append("  ").append(mark).append(row.toString().trim().replace("\n", " | ")).append('\n');
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && !(view.getParent() instanceof Toolbar)) { // the toolbar's title: printed first
            // Buttons print in brackets and say when they are disabled, e.g. "[Next] (disabled)";
            // other texts print as they are.
            String text = ((TextView) view).getText().toString();
            out.append(view instanceof Button ? "[" + text + "]" + (view.isEnabled() ? "" : " (disabled)") : text)
                    .append('\n');
        } else if (view instanceof ViewGroup) {
            // Any other group is walked child by child; a plain view without text adds nothing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Paints the laid-out views: colour backgrounds, images, buttons, check marks and texts where Android placed them. */
    private static void paint(View view, Graphics2D g) {
        // getGlobalVisibleRect fills visible with the on-screen part in window coordinates and
        // returns false when none of the view shows.
        Rect visible = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(visible)) {
            return;
        }
        // Each view resets the clip to its own visible part, so what it paints stays inside the
        // area its parents leave visible.
        g.setClip(visible.left, visible.top, visible.width(), visible.height());
        int[] at = new int[2];
        // Window coordinates match the image's origin because the painted root is the decor view.
        view.getLocationInWindow(at);
        int x = at[0], y = at[1], w = view.getWidth(), h = view.getHeight();
        if (view.getBackground() instanceof ColorDrawable) {
            // The second argument keeps the colour's alpha, so translucent backgrounds blend over
            // what was painted before.
            g.setColor(new Color(((ColorDrawable) view.getBackground()).getColor(), true));
            g.fillRect(x, y, w, h);
        }
        if (view instanceof Button) {
            // Buttons get a light grey rounded box inset 4 px left and right and 6 px top and
            // bottom, in place of their background drawable, which is not painted.
            g.setColor(new Color(0xFFE0E0E0));
            g.fillRoundRect(x + 4, y + 6, w - 8, h - 12, 6, 6);
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            Drawable art = ((ImageView) view).getDrawable();
            int width = w - view.getPaddingLeft() - view.getPaddingRight(), height = h - view.getPaddingTop() - view.getPaddingBottom();
            // The image is drawn as a centred square no larger than the content box's shorter side
            // or the drawable's larger intrinsic side. For example, a 100 by 60 content box and a
            // 24 by 24 icon give a 24 px square at offsets 38 and 18.
            int side = Math.min(Math.min(width, height), Math.max(art.getIntrinsicWidth(), art.getIntrinsicHeight()));
            paint(art, x + view.getPaddingLeft() + (width - side) / 2, y + view.getPaddingTop() + (height - side) / 2, side, side, g);
        } else if (view instanceof TextView && ((TextView) view).getCompoundDrawables()[0] != null) {
            Drawable icon = ((TextView) view).getCompoundDrawables()[0]; // an action item's icon
            // The left compound drawable sits at the left padding and is centred vertically by the
            // height of its bounds.
            paint(icon, x + view.getPaddingLeft(), y + (h - icon.getBounds().height()) / 2, icon.getBounds().width(),
                    icon.getBounds().height(), g);
        }
        // Checkable texts get a 16 px ring whose right edge is 14 px in from the view's right
        // edge, with an 8 px dot at the same centre when checked.
        if (view instanceof Checkable && view instanceof TextView) {
            g.setColor(Color.GRAY);
            g.drawOval(x + w - 30, y + h / 2 - 8, 16, 16);
            if (((Checkable) view).isChecked()) {
                g.fillOval(x + w - 26, y + h / 2 - 4, 8, 8);
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            // legacy graphics measure a text 1 px a character, so it overflows its view: clip it to the parent only
            ((View) view.getParent()).getGlobalVisibleRect(visible);
            g.setClip(visible.left, visible.top, visible.width(), visible.height());
            // Disabled texts are grey whatever their colour. The text size is already in pixels,
            // so it becomes the font size directly in the scaled graphics.
            g.setColor(new Color(view.isEnabled() ? text.getCurrentTextColor() : 0xFF9E9E9E, true));
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.round(text.getTextSize())));
            FontMetrics metrics = g.getFontMetrics();
            String[] lines = text.getText().toString().split("\n");
            // Several lines start at the top padding and stack by the font's line height. A single
            // line is centred vertically, e.g. a view 48 high and a line height of 19 put the top
            // at y+14.
            int top = lines.length > 1 ? y + text.getPaddingTop() : y + (h - metrics.getHeight()) / 2;
            for (int i = 0; i < lines.length; i++) {
                // Only gravity that is exactly CENTER_HORIZONTAL centres a line; any other
                // horizontal gravity, right included, draws from the left padding.
                int left = (text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL
                        ? x + (w - metrics.stringWidth(lines[i])) / 2 : x + text.getPaddingLeft();
                g.drawString(lines[i], left, top + metrics.getAscent() + i * metrics.getHeight());
            }
        }
        // Children are painted last, so they cover their parent's background.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                paint(((ViewGroup) view).getChildAt(i), g);
            }
        }
    }

    /** An image's shape in its colour, a bitmap's pixels. */
    private static void paint(Drawable art, int x, int y, int w, int h, Graphics2D g) {
        // getCurrent() picks the drawable a state list or similar container shows now, so
        // selectors paint their current look.
        art = art.getCurrent();
        // Only shapes with a solid colour list are painted; other drawables and shapes without a
        // colour are skipped.
        if (art instanceof GradientDrawable && ((GradientDrawable) art).getColor() != null) {
            GradientDrawable shape = (GradientDrawable) art;
            g.setColor(new Color(shape.getColor().getColorForState(shape.getState(), 0), true));
            if (shape.getShape() == GradientDrawable.OVAL) {
                g.fillOval(x, y, w, h);
            } else {
                // Java2D arcs take diameters, so the corner radius is doubled: a radius of 4 gives
                // arcs of 8.
                g.fillRoundRect(x, y, w, h, 2 * Math.round(shape.getCornerRadius()), 2 * Math.round(shape.getCornerRadius()));
            }
        } else if (art instanceof BitmapDrawable && ((BitmapDrawable) art).getBitmap() != null) {
            Bitmap bitmap = ((BitmapDrawable) art).getBitmap();
            // Android's getPixel returns packed ARGB, the same layout TYPE_INT_ARGB stores, so the
            // pixels copy one by one; drawImage then scales the copy to w by h.
            BufferedImage pixels = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
            for (int i = 0; i < bitmap.getWidth(); i++) {
                for (int j = 0; j < bitmap.getHeight(); j++) {
                    pixels.setRGB(i, j, bitmap.getPixel(i, j));
                }
            }
            g.drawImage(pixels, x, y, w, h, null);
        }
    }
}
