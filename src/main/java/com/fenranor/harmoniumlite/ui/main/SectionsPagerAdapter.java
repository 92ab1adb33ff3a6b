/*
 * Builds the main screen's three tabs. getItem creates a new fragment for positions 0 to 2: the
 * recordings list, the lesson list and settings. getPageTitle reads the title from TAB_TITLES, and
 * getCount returns that array's length, so the array order must match the position checks in
 * getItem.
 */
package com.fenranor.harmoniumlite.ui.main;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenranor.harmoniumlite.R;
import com.fenranor.harmoniumlite.ui.main.learn.LearnListFragment;
import com.fenranor.harmoniumlite.ui.main.recordings.RecordingListFragment;
import com.fenranor.harmoniumlite.ui.main.settings.SettingsFragment;

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

  /**
   * The index into this array is the tab position, so reordering it changes titles without
   * changing which fragment getItem returns.
   */
  @StringRes
  private static final int[] TAB_TITLES =
      new int[]{R.string.recordings, R.string.learn, R.string.settings};
  private final Context mContext;

  public SectionsPagerAdapter(Context context, FragmentManager fm) {
    super(fm);
    mContext = context;
  }

  /**
   * Positions are zero-based, but both list fragments receive position + 1, so recordings gets 1
   * and lessons gets 2. Any position past 2 returns null.
   */
  @Override
  public Fragment getItem(int position) {
    // getItem is called to instantiate the fragment for the given page.
    if (position == 0)
      return RecordingListFragment.newInstance(position + 1);
    else if (position == 1)
      return LearnListFragment.newInstance(position + 1);
    else if (position == 2)
      return SettingsFragment.newInstance();
    else
      return null;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // A position outside 0..2 throws ArrayIndexOutOfBoundsException.
    return mContext.getResources().getString(TAB_TITLES[position]);
  }

  @Override
  public int getCount() {
    return TAB_TITLES.length;
  }
}
