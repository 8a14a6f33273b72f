package com.mibelia.TheFarm;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the Login carousel: text pages first, and the login buttons on the last page.
 */
public class LoginFragmentAdapter extends FragmentPagerAdapter {

    private final int numPag;

    public LoginFragmentAdapter(FragmentManager fm, int numPag) {
        super(fm);
        this.numPag = numPag;
    }

    @Override
    public Fragment getItem(int position) {
        return LoginFragment.newInstance(position == numPag - 1, position);
    }

    @Override
    public int getCount() {
        return numPag;
    }
}
