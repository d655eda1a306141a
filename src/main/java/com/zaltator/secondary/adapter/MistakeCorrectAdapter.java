/*
 * Offers two fixed fragment pages, the audio correction screen at position 0 and the read-write
 * screen at position 1. Each getItem call creates a new fragment, and POSITION_NONE makes
 * notifyDataSetChanged drop and recreate both pages.
 */
package com.zaltator.secondary.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zaltator.secondary.ui.frg.MistakeCorrectAudioFrg;
import com.zaltator.secondary.ui.frg.MistakeCorrectReadWriteFrg;

public class MistakeCorrectAdapter extends FragmentStatePagerAdapter {
    public MistakeCorrectAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Positions other than 0 and 1 return null; getCount keeps the pager to those two.
        if (position == 0) {
            fragment = new MistakeCorrectAudioFrg();
        } else if (position == 1) {
            fragment = new MistakeCorrectReadWriteFrg();
        }
        return fragment;
    }
}
