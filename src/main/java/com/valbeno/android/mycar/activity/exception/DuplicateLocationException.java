/*
 * Error for a location name already in use; the name fills the error_duplicate_location message.
 */
package com.valbeno.android.mycar.activity.exception;

import com.valbeno.android.mycar.activity.R;

public class DuplicateLocationException extends MyCarsException {

    public DuplicateLocationException(String name) {
        super(R.string.error_duplicate_location, name);
    }
}
