package com.valbeno.android.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.valbeno.android.mycar.locale.MyCarsTheme;

import java.util.Collections;
import java.util.List;

/**
 * A span (<code>what</code>) to set on the text of a TextView between <code>start</code> and <code>end</code>.
 */
public class SpannableMarker {

    public Object what;
    public int start;
    public int end;

    public static void applyMarkers(TextView view, SpannableMarker marker) {
        applyMarkers(view, marker == null ? null : Collections.singletonList(marker));
    }

    public static void applyMarkers(TextView view, List<SpannableMarker> markers) {
        if (view == null || markers == null || markers.isEmpty()) {
            return;
        }
        CharSequence text = view.getText();
        // Plain text has no setSpan, so it is copied into a SpannableString and set back on the
        // view at the end.
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        for (SpannableMarker marker : markers) {
            if (marker != null && marker.what != null) {
                // Start is clamped at 0 and end at the text length, so a marker reaching past the
                // text still colours what is there.
                spannable.setSpan(marker.what, Math.max(0, marker.start), Math.min(marker.end, spannable.length()),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (spannable != text) {
            view.setText(spannable);
        }
    }

    /**
     * Sets a positive (better than average) or negative colour span on the marker; none when equal.
     *
     * @param inverted true when a lower value is better
     */
    public static void applyAverageMarkersWHat(SpannableMarker marker, double average, double value, boolean inverted) {
        int cmp = NumberUtils.compareDouble(value, average);
        // Within the 0.0001 tolerance, marker.what keeps whatever it held before.
        if (cmp != 0) {
            // Positive on the better side: a higher value when inverted is false (5 against an
            // average of 4), a lower one when it is true.
            marker.what = new ForegroundColorSpan((cmp < 0) == inverted ? MyCarsTheme.getPositiveColor()
                    : MyCarsTheme.getNegativeColor());
        }
    }
}
