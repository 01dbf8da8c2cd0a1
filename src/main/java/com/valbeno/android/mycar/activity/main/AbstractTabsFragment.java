/*
 * A base fragment that builds a ViewPager in code and connects it to a TabLayout owned by the host
 * activity. An inner FragmentPagerAdapter takes the page count, titles and page fragments from
 * three abstract hooks that subclasses fill in. The first page comes from preferences: a named
 * start tab maps to a fixed index, and any other setting uses the last tab the user picked. The
 * tab listener saves that index on every selection. A static baseId moves the adapter's item ids
 * forward so that the pager builds its pages again instead of reusing cached fragments.
 */
package com.valbeno.android.mycar.activity.main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.MyCarsConstants;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.PreferencesHolder;
import com.google.android.material.tabs.TabLayout;

public abstract class AbstractTabsFragment extends Fragment {

	private static final String TAG = "AbstractTabsFragment";

	private TabLayout mTabLayout;

	/**
	 * Static, so every instance and subclass shares it, and it only ever grows.
	 * FragmentPagerAdapter tags its fragments by getItemId, so raising this value makes earlier
	 * fragments impossible to find by their old tags.
	 */
	protected static long baseId;

	protected ActionBar getSupportActionBar() {
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	protected abstract int getTabsCount();

	protected abstract CharSequence getTabsLabel(int position);

	protected abstract Fragment resolveFragment(int position);

    public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
		    super(fm);
		    // The id range is moved once when the adapter is built, so a new adapter never finds
		    // fragments left by an earlier one.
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
		    // The range moves before every page is created. As a result, super's lookup misses any
		    // cached fragment, and getItem builds a new one. Example: with 4 tabs and baseId 0,
		    // the constructor makes it 5 and this call makes it 10, so position 2 gets id 12.
		    notifyChangeInPosition(1);

		    return super.instantiateItem(container, position);
		}

		public void notifyChangeInPosition(int n) {
		    // Adds count + n. Positions run from 0 to count-1, so with n = 1 the new range starts
		    // after the last id of the old range and cannot overlap it.
		    baseId += getCount() + n;
		}

		@Override
		public void notifyDataSetChanged() {
			notifyChangeInPosition(1);
			super.notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			// The id depends on both the shared base and the position, so the same position gets a
			// new id after each shift.
			return baseId + position;
		}

		@Override
		public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager to discard every page on notifyDataSetChanged and
            // create it again.
            return PagerAdapter.POSITION_NONE;
		}
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
		super.onCreateView(inflater, parent, state);

		final ViewPager mViewPager = new ViewPager(getActivity());
		// Keeps up to 4 pages on each side of the current one alive, so switching between tabs
		// does not tear pages down.
		mViewPager.setOffscreenPageLimit(4);
        // A fixed id is needed because fragments can only be placed into a container that has an
        // id.
        mViewPager.setId(MyCarsConstants.PAGER_ID);
        mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		
        // The TabLayout belongs to the activity's layout and outlives this fragment; the activity
        // must contain R.id.tab_layout.
        mTabLayout = (TabLayout) getActivity().findViewById(R.id.tab_layout);
        mTabLayout.setupWithViewPager(mViewPager);
        // Each selection moves the pager and saves the index; that saved index is what the
        // fallback branch below restores.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
          @Override
          public void onTabSelected(TabLayout.Tab tab) {
        	  mViewPager.setCurrentItem(tab.getPosition());
        	  PreferencesHelper.getInstance()
				.getHolder()
				.setLastTabPosition(tab.getPosition());
          }

          @Override
          public void onTabUnselected(TabLayout.Tab tab) {
          }

          @Override
          public void onTabReselected(TabLayout.Tab tab) {
          }
        });
        mTabLayout.setVisibility(TabLayout.VISIBLE);


		final PreferencesHolder holder = PreferencesHelper.getInstance().getHolder();
		final int lastTabPos = holder.getLastTabPosition();
		int pos;

		// Mapping: "stats" gives 0, "data" 1, "charts" 2 and "performers" 3. Any other value uses
		// the last saved tab. getStartTab must not return null.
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

		// Moves the pager only when it is not already on the chosen page.
		if (mViewPager.getCurrentItem() != pos) {
			mViewPager.setCurrentItem(pos);
		}
		
		return mViewPager;
	}


	@Override
	public void onDetach() {
		Log.d(TAG, "onDetach");

		super.onDetach();

		// The listeners are cleared because the activity's TabLayout outlives the fragment.
		// Without this, a detached fragment's listener would keep driving its old pager and
		// writing preferences.
		mTabLayout.clearOnTabSelectedListeners();
		mTabLayout.setVisibility(TabLayout.GONE);
	}

}
