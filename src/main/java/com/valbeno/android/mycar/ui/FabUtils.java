/*
 * Builds mini floating action buttons and appends them to a FloatingActionMenu. A tap on a button
 * closes the menu, then starts the target activity. When proRequired is set, the activity starts
 * only if MyCarsState.checkProRequired returns true for the tapped view.
 */
package com.valbeno.android.mycar.ui;

import android.content.Context;
import android.content.Intent;

import com.valbeno.android.mycar.activity.app.state.MyCarsState;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

/**
 * Adds the buttons of a FAB menu: each one closes the menu and starts its activity (after the pro check if asked).
 */
public final class FabUtils {

    private FabUtils() {
    }

    public static void addFab(Context context, int label, int icon, FloatingActionMenu menu, Class<?> target) {
        // Shorthand for a button whose activity needs no Pro check.
        addFab(context, label, icon, menu, target, false);
    }

    public static void addFab(final Context context, int label, int icon, final FloatingActionMenu menu,
                              final Class<?> target, final boolean proRequired) {
        FloatingActionButton fab = new FloatingActionButton(context);
        fab.setButtonSize(FloatingActionButton.SIZE_MINI);
        // label and icon are resource ids, resolved here against the given context.
        fab.setLabelText(context.getString(label));
        fab.setImageResource(icon);
        fab.setOnClickListener(v -> {
            // The menu closes, animated, even when the Pro check then blocks the start.
            menu.close(true);
            if (!proRequired || MyCarsState.checkProRequired(context, v)) {
                // Started from the given context; proRequired false skips the check altogether.
                context.startActivity(new Intent(context, target));
            }
        });
        menu.addMenuButton(fab);
    }
}
