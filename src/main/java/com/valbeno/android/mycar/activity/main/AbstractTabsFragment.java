package com.valbeno.android.mycar.activity.main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.a_2;
import androidx.appcompat.app.d_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.x_2;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.PreferencesHolder;
import com.google.android.material.tabs.TabLayout;

public abstract class AbstractTabsFragment extends Fragment {

	private static final String TAG = "AbstractTabsFragment";

	private TabLayout mTabLayout;

	protected static long baseId;

	protected a_2 getSupportActionBar() {
		return ((d_2) getActivity()).getSupportActionBar();
	}

	protected abstract int getTabsCount();

	protected abstract CharSequence getTabsLabel(int position);

	protected abstract Fragment resolveFragment(int position);

    public class MyPagerAdapter extends x_2 {

		public MyPagerAdapter(FragmentManager fm) {
		    super(fm);
		    notifyChangeInPosition(1);
		}

		@Override
		public CharSequence getPageTitle (int position) {
			return getTabsLabel(position);
		}

		@Override
		public Fragment getItem(int i) {
			return resolveFragment(i);
		}

		@Override
		public int getCount() {
			return getTabsCount();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
		    notifyChangeInPosition(1);

		    return super.instantiateItem(container, position);
		}

		public void notifyChangeInPosition(int n) {
		    baseId += getCount() + n;
		}

		@Override
		public void notifyDataSetChanged() {
			notifyChangeInPosition(1);
			super.notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return baseId + position;
		}

		@Override
		public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
		}
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
		super.onCreateView(inflater, parent, state);

		final ViewPager mViewPager = new ViewPager(getActivity());
		mViewPager.setOffscreenPageLimit(4);
        mViewPager.setId(15000);
        mViewPager.setAdapter(new MyPagerAdapter(getFragmentManager()));
		
        mTabLayout = (TabLayout) getActivity().findViewById(R.id.tab_layout);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.h(new TabLayout.d_2() {
          @Override
          public void onTabSelected(TabLayout.g_2 tab) {
        	  mViewPager.setCurrentItem(tab.g());
        	  PreferencesHelper.getInstance()
				.getHolder()
				.setLastTabPosition(tab.g());
          }

          @Override
          public void onTabUnselected(TabLayout.g_2 tab) {
          }

          @Override
          public void onTabReselected(TabLayout.g_2 tab) {
          }
        });
        mTabLayout.setVisibility(TabLayout.VISIBLE);


		final PreferencesHolder holder = PreferencesHelper.getInstance().getHolder();
		final int lastTabPos = holder.getLastTabPosition();
		int pos;

		if (holder.getStartTab().equals("stats")) {
			pos = 0;
		} else if (holder.getStartTab().equals("data")) {
			pos = 1;
		} else if (holder.getStartTab().equals("charts")) {
			pos = 2;
		} else if (holder.getStartTab().equals("performers")) {
			pos = 3;
		} else {
			pos = lastTabPos;
		}

		if (mViewPager.getCurrentItem() != pos) {
			mViewPager.setCurrentItem(pos);
		}
		
		return mViewPager;
	}


	@Override
	public void onDetach() {
		Log.d(TAG, "onDetach");

		super.onDetach();

		mTabLayout.H();
		mTabLayout.setVisibility(TabLayout.GONE);
	}

}
