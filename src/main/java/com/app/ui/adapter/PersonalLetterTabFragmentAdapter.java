/*
 * Pager adapter that serves a list of fragments with matching titles; setData swaps both in
 * together and then refreshes the pager.
 */
package com.app.ui.adapter;

import java.util.ArrayList;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 信箱的页面(通知/私信/最近联系), 标题给 TabPageIndicator
 */
public class PersonalLetterTabFragmentAdapter extends FragmentPagerAdapter {

	private String[] mTitles = {};
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	public PersonalLetterTabFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * titles needs at least as many entries as fragments, since getPageTitle indexes it with the
	 * same position.
	 */
	public void setData(String[] titles, ArrayList<Fragment> fragments) {
		mTitles = titles;
		mFragments = fragments;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles[position];
	}
}
