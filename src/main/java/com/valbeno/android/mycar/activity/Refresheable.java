package com.valbeno.android.mycar.activity;

import com.valbeno.android.mycar.db.MyCarDbAdapter;

public interface Refresheable {

    void refreshData();

    void refreshData(MyCarDbAdapter myCarDbAdapter);
}
