/*
 * Lists four license states, each with a flag for whether pro features are on; only STANDARD has
 * it off.
 */
package com.valbeno.android.mycar.activity.app.state;

public enum MyCarsStateEnum {

    STANDARD(false),
    PRO(true),
    PRO_ADS(true),
    PRO_DEV(true);

    private MyCarsStateEnum(boolean isProActive){
        this.isProActive = isProActive;
    }

    public boolean isProActive(){
        return isProActive;
    }

    boolean isProActive;
}
