package com.valbeno.android.mycar.activity.app;

import androidx.fragment.app.ListFragment;

/**
 * Basic class for every MyCars ListFragment
 */
public abstract class MyCarsListBasicFragment extends ListFragment {
}
