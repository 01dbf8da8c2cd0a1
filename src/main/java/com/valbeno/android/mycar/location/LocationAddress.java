/*
 * Wraps a platform Address and derives display strings from it. setAddress builds a street line
 * and a postal code plus locality line, which getAddressText joins with the country name.
 */
package com.valbeno.android.mycar.location;

import android.content.Context;
import android.location.Address;

import com.valbeno.android.mycar.activity.R;

public class LocationAddress
{

    private Address mAddress;
    private String street;
    private String localityFull;

    public Address getAddress()
    {
        return mAddress;
    }

    public String getAddressText( Context context )
    {
        // A null address, as before setAddress is first called, yields the no-address message
        // instead.
        if ( mAddress == null )
        {
            return context.getString( R.string.no_address_found );
        }
        else
        {
            return context.getString( R.string.address_output_string, street, localityFull,
                    mAddress.getCountryName() );
        }
    }

    public String getLocalityFull()
    {
        return localityFull;
    }

    public String getStreet()
    {
        return street;
    }

    /**
     * Expects a non-null address, since it reads its fields at once. A house number without a
     * street is dropped, and a locality without a postal code keeps a leading space, as in "
     * Town".
     */
    public void setAddress( Address address )
    {
        mAddress = address;

        this.street = "";

        if ( mAddress.getThoroughfare() != null )
        {
            this.street = mAddress.getThoroughfare();

            if ( mAddress.getSubThoroughfare() != null )
            {
                this.street = ( this.street + " " + mAddress.getSubThoroughfare() );
            }
        }

        this.localityFull = "";

        if ( mAddress.getPostalCode() != null )
        {
            this.localityFull = mAddress.getPostalCode();
        }

        if ( mAddress.getLocality() != null )
        {
            this.localityFull = this.localityFull + " " + mAddress.getLocality();
        }
    }
}
