/*
 * Error for a bill type name already in use; the name fills the error_duplicate_bill_type message.
 */
package com.valbeno.android.mycar.activity.exception;

import com.valbeno.android.mycar.activity.R;

public class DuplicateBillTypeException extends MyCarsException {

    public DuplicateBillTypeException(String name) {
        super(R.string.error_duplicate_bill_type, name);
    }
}
