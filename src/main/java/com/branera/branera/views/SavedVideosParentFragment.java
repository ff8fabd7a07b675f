/*
 * Shows saved videos as one tab per topic in a ViewPager whose tab strip changes color as pages
 * scroll. Once the view exists, a fresh SavedVideosParentController is created and asked for the
 * topics. It answers through updateAvailableTabs, which builds the pager adapter on the first call
 * and only reattaches it when the view is rebuilt. Results from a launched activity can remove a
 * finished video through the adapter when auto-delete is on. Each view creation replaces the
 * controller, and onDestroy destroys the last one.
 */
package com.branera.branera.views;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branera.branera.R;
import com.branera.branera.adapters.SavedItemPagerAdapter;
import com.branera.branera.model.CourseColorEnum;
import com.branera.branera.presenters.SavedVideosParentController;
import com.branera.branera.providers.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class SavedVideosParentFragment extends Fragment
        implements SavedVideosParentController.SavedVideosParentControllerView {

    @BindView(R.id.saved_videos_tab_header) TabLayout tabLayout;
    @BindView(R.id.saved_videos_viewpager) SwipeOptionalViewPager viewPager;
    @BindView(R.id.saved_videos_coordinator_layout) CoordinatorLayout coordinatorLayout;

    private SavedItemPagerAdapter pagerAdapter;
    private SavedVideosParentController controller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding to rootView fills the annotated fields. The title is set on any host activity,
        // but the empty subtitle only on MainActivity.
        View rootView = inflater.inflate(R.layout.fragment_saved_videos, container, false);
        ButterKnife.bind(this, rootView);
        getActivity().setTitle(getString(R.string.toolbar_title_videos));
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).setSubtitle(getString(R.string.toolbar_subtitle_empty));
        }

        //disable swiping if need be
        viewPager.setPagingEnabled(PreferencesManager.getInstance().getEnableSwipeChangeTabs());

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A view rebuilt while the fragment lives leaves the old controller in place, so it is
        // destroyed before a new one asks for topics again.
        if (controller != null) {
            controller.destroy();
        }
        controller = new SavedVideosParentController(this);
        controller.getSavedVideoTopics();
    }

    /**
     * Runs each time the controller reports topics. Only a call made while no adapter exists uses
     * the list; after that the existing adapter is kept whatever topics arrive.
     */
    private void setupViewPager(List<String> topics) {
        // A rebuilt view takes the first adapter again: the child fragment manager re-attaches
        // that adapter's pages by tag.
        if (pagerAdapter != null && viewPager.getAdapter() == null) {
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        }
        // Setup ViewPager if new adapter
        if (pagerAdapter == null) {

            //show snackbar if downloads exist that user hasn't been told to swipe to dismiss
            if (topics.size() > 0 &&
                    !PreferencesManager.getInstance().hasShownTooltipSwipeVideosToDelete()) {
                // It has no timeout, and the preference is set only from the action tap, so a
                // snackbar left untapped appears again the next time an adapter is built.
                final Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.toast_message_swipe_to_delete,
                        Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.toast_message_swipe_to_delete_dismiss, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                        PreferencesManager.getInstance().setHasShownTooltipSwipeVideosToDelete(true);
                    }
                });
                snackbar.show();
            }

            // Set up ViewPager Adapter using custom adapter
            pagerAdapter = new SavedItemPagerAdapter(getChildFragmentManager());
            // Holds one color per tab, in tab order, for the scroll blending below.
            final List<Integer> colors = new ArrayList<>();

            // One tab per saved topic; a null topic means Nuggets
            for (String eachTopic : topics) {
                if (eachTopic == null) {
                    pagerAdapter.addFragment(IndividualSavedItemFragment.newInstance("Nuggets",
                            CourseColorEnum.NUGGETS.color));
                    colors.add(CourseColorEnum.NUGGETS.color);
                } else if (eachTopic.toLowerCase().equals("linux")) {
                    pagerAdapter.addFragment(IndividualSavedItemFragment.newInstance("Linux",
                            CourseColorEnum.LINUX.color));
                    colors.add(CourseColorEnum.LINUX.color);
                } else if (eachTopic.toLowerCase().equals("openstack")) {
                    pagerAdapter.addFragment(IndividualSavedItemFragment.newInstance("OpenStack",
                            CourseColorEnum.OPENSTACK.color));
                    colors.add(CourseColorEnum.OPENSTACK.color);
                } else if (eachTopic.toLowerCase().equals("aws")) {
                    pagerAdapter.addFragment(IndividualSavedItemFragment.newInstance("AWS",
                            CourseColorEnum.AWS.color));
                    colors.add(CourseColorEnum.AWS.color);
                } else if (eachTopic.toLowerCase().equals("devops")) {
                    pagerAdapter.addFragment(IndividualSavedItemFragment.newInstance("DevOps",
                            CourseColorEnum.DEVOPS.color));
                    colors.add(CourseColorEnum.DEVOPS.color);
                } else if (eachTopic.toLowerCase().equals("azure")) {
                    pagerAdapter.addFragment(IndividualSavedItemFragment.newInstance("Azure",
                            CourseColorEnum.AZURE.color));
                    colors.add(CourseColorEnum.AZURE.color);
                } else if (eachTopic.toLowerCase().equals("big data")) {
                    pagerAdapter.addFragment(IndividualSavedItemFragment.newInstance("Big Data",
                            CourseColorEnum.BIGDATA.color));
                    colors.add(CourseColorEnum.BIGDATA.color);
                }
            }

            // Set up ViewPager with the sections adapter.
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);

            final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
            // Added only alongside the first adapter, and it reads the colors list and
            // pagerAdapter from that build.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                    // Blend the tab header color between the current and next page
                    if (position < (pagerAdapter.getCount() -1)
                            && position < colors.size()-1) {
                        // positionOffset runs from 0 to 1 between page position and the next; for
                        // example, halfway from page 0 to page 1 gives the midpoint of colors[0]
                        // and colors[1].
                        Integer color = (Integer) argbEvaluator.evaluate(positionOffset,
                                colors.get(position), colors.get(position + 1));
                        tabLayout.setBackgroundColor(color);
                    } else {
                        // On the last page there is no next color, so the strip keeps the last
                        // tab's color.
                        tabLayout.setBackgroundColor(colors.get(colors.size() - 1));
                    }

                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Intent data should have an option if marked as complete
        if (PreferencesManager.getInstance().getAutoDeleteVideoAfterFinishing()
                && data != null
                && data.getBooleanExtra("EXTRA_PLAY_VIDEO_IS_COMPLETED", false))
        {
            // Runs only when auto-delete is on, the result carries data and that data flags the
            // video as completed. The video, section and course ids from the extras pick the item
            // to remove.
            pagerAdapter.autoDeleteVideoFromComplete(
                    data.getStringExtra("EXTRA_PLAY_VIDEO_ID"),
                    data.getStringExtra("EXTRA_PLAY_VIDEO_SECTION_ID"),
                    data.getStringExtra("EXTRA_PLAY_VIDEO_COURSE_ID")
            );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the controller created in the last onViewCreated along with the fragment.
        controller.destroy();
        controller = null;
    }

    @Override
    public void updateAvailableTabs(List<String> topics) {
        // The controller's callback for the topic list; all tab work happens in setupViewPager.
        setupViewPager(topics);
    }
}
