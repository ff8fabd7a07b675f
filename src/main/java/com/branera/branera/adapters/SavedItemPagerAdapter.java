/*
 * Holds the saved-item fragments as pager pages, in the order they were added. Each page's title
 * and colour come from its own fragment. A video lookup asks the fragments in turn.
 */
package com.branera.branera.adapters;

import androidx.annotation.ColorInt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.branera.branera.views.IndividualSavedItemFragment;

import java.util.ArrayList;
import java.util.List;

public class SavedItemPagerAdapter extends FragmentPagerAdapter {

    /**
     * Page positions are indexes into this list, so a page's title, colour and content all come
     * from the same fragment.
     */
    private final List<IndividualSavedItemFragment> fragmentList = new ArrayList<>();

    public SavedItemPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    public void addFragment(IndividualSavedItemFragment fragment) {
        fragmentList.add(fragment);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentList.get(position).getFragmentTopic();
    }

    @ColorInt
    public int getPageColor(int position) {
        return fragmentList.get(position).getFragmentColor();
    }

    /**
     * Asks each fragment in page order and stops at the first one whose hasItemInList returns
     * true, so later fragments are not queried.
     */
    public void autoDeleteVideoFromComplete(String videoId, String sectionId, String courseId) {
        for(IndividualSavedItemFragment individualFragment : fragmentList) {
            if (individualFragment.hasItemInList(videoId, sectionId, courseId, true)) {
                break;
            }
        }
    }
}
