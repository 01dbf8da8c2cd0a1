package com.valbeno.android.mycar.activity.app;

/**
 * Basic class for every MyCars RecyclerViewFragment
 * No data change behaviour features implemented
 */
public abstract class MyCarsRecyclerViewBasicFragment extends MyCarsBasicFragment {
}
