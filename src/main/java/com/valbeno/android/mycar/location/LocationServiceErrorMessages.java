package com.valbeno.android.mycar.location;

import android.content.Context;
import android.content.res.Resources;

import com.valbeno.android.mycar.activity.R;
import com.google.android.gms.common.ConnectionResult;

/**
 * Maps Google Play services ConnectionResult codes to localized messages. This is a static helper
 * only.
 */
class LocationServiceErrorMessages
{

    /*
     * Prevent instantiation
     */
    private LocationServiceErrorMessages()
    {
    }

    /**
     * A helper method that returns the string corresponding to an error code.
     *
     * @param context The application's context.
     * @param errorCode The error code.
     * @return The string corresponding to the error code.
     */
    public static String getErrorString( Context context, int errorCode )
    {

        // Get a handle to resources, to allow the method to retrieve messages.
        Resources mResources = context.getResources();

        // Define a string to contain the error message
        String errorString = "";

        // Decide which error message to get, based on the error code.
        switch ( errorCode )
        {
            // Each listed code has its own string resource. Adding a code means adding both a case
            // and a resource.
            case ConnectionResult.SIGN_IN_REQUIRED:
                errorString = mResources.getString( R.string.connection_error_sign_in_required );
                break;
            case ConnectionResult.SERVICE_MISSING:
                errorString = mResources.getString( R.string.connection_error_missing );
                break;
            case ConnectionResult.SERVICE_INVALID:
                errorString = mResources.getString( R.string.connection_error_invalid );
                break;
            case ConnectionResult.SERVICE_DISABLED:
                errorString = mResources.getString( R.string.connection_error_disabled );
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                errorString = mResources.getString( R.string.connection_error_outdated );
                break;
            case ConnectionResult.RESOLUTION_REQUIRED:
                errorString = mResources.getString( R.string.connection_error_needs_resolution );
                break;
            case ConnectionResult.NETWORK_ERROR:
                errorString = mResources.getString( R.string.connection_error_network );
                break;
            case ConnectionResult.INTERNAL_ERROR:
                errorString = mResources.getString( R.string.connection_error_internal );
                break;
            case ConnectionResult.INVALID_ACCOUNT:
                errorString = mResources.getString( R.string.connection_error_invalid_account );
                break;
            case ConnectionResult.DEVELOPER_ERROR:
                errorString = mResources.getString( R.string.connection_error_misconfigured );
                break;
            case ConnectionResult.LICENSE_CHECK_FAILED:
                errorString = mResources.getString( R.string.connection_error_license_check_failed );
                break;
            // Any other code, SUCCESS included, gets the generic unknown-error text, so the result
            // is never empty.
            default:
                errorString = mResources.getString( R.string.connection_error_unknown );
                break;
        }

        return errorString;
    }
}
