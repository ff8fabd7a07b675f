/*
 * Lists the saved videos of one topic grouped under section headers, and lets the user swipe a row
 * left to delete it. newInstance stores topic and colour in the arguments. onCreate creates the
 * controller, and onCreateView binds and configures the list. onViewCreated attaches the swipe
 * handling and asks the controller for the topic's videos, which come back through updateDataList.
 * updateDataList builds a fresh sectioned adapter each time. hasItemInList forwards lookups and
 * optional deletion to that adapter, so it needs updateDataList to have run at least once.
 */
package com.branera.branera.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.branera.branera.R;
import com.branera.branera.adapters.SavedVideosRVAdapter;
import com.branera.branera.adapters.SavedVideosSectionedRVAdapter;
import com.branera.branera.model.SavedVideo;
import com.branera.branera.presenters.IndividualSavedItemController;
import com.branera.branera.utils.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class IndividualSavedItemFragment extends Fragment implements IndividualSavedItemController.IndividualSavedItemView{

    private static final String FRAGMENT_TOPIC = "fragment_topic";
    private static final String FRAGMENT_COLOR = "fragment_color";
    @BindView(R.id.saved_videos_list) RecyclerView savedVideosRV;
    private Unbinder unbinder;
    private SavedVideosSectionedRVAdapter sectionedRVAdapter;

    private IndividualSavedItemController controller;

    /**
     * Topic and colour go into the arguments Bundle rather than fields, so they are still there
     * when the system recreates the fragment.
     */
    public static IndividualSavedItemFragment newInstance(String topic, int color){
        IndividualSavedItemFragment retVal = new IndividualSavedItemFragment();
        Bundle args = new Bundle();
        args.putString(FRAGMENT_TOPIC, topic);
        args.putInt(FRAGMENT_COLOR, color);
        retVal.setArguments(args);
        return retVal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is created here rather than in onCreateView, so it lives across view
        // recreation; onDestroy releases it.
        controller = new IndividualSavedItemController(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_saved_item, container, false);
        // The Unbinder is kept so onDestroyView can null savedVideosRV, which updateDataList
        // checks before touching the list.
        unbinder = ButterKnife.bind(this, rootView);

        savedVideosRV.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        savedVideosRV.setLayoutManager(llm);

        savedVideosRV.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Paint and icon are made once per view and captured by the callback, instead of being
        // allocated on every drawn swipe frame.
        final Paint redPaint = new Paint();
        redPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.holo_red_dark));
        final Bitmap deleteIcon = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.ic_delete_white_24dp);

        // No drag flags and only LEFT as swipe direction: rows cannot be reordered, only swiped
        // left.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT){

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // Removal is left to the adapter, which is given the RecyclerView so it can update
                // the list itself.
                sectionedRVAdapter.onItemSwipeRemove(viewHolder, savedVideosRV);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // While swiping, a red band is drawn from the item edge to the swipe offset, and
                // the delete icon is inset 16dp and centred vertically; e.g. top 100, bottom 180,
                // icon 48 high gives icon y = 100 + (80 − 48) / 2 = 116.
                if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE){

                    View itemView = viewHolder.itemView;

                    // right swipe
                    if(dX > 0){
                        c.drawRect(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom(), redPaint);
                        c.drawBitmap(deleteIcon, itemView.getLeft() + convertDpToPx(16), (itemView.getTop() + ((float) itemView.getBottom() - itemView.getTop() - deleteIcon.getHeight()) /2), redPaint);
                    } else { // left swipe
                        // For a left swipe dX is negative, so with right = 1080 and dX = −300 the
                        // band covers x 780 to 1080.
                        c.drawRect(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom(), redPaint);
                        c.drawBitmap(deleteIcon, itemView.getRight() - convertDpToPx(16) - deleteIcon.getWidth(), itemView.getTop() + ((float) itemView.getBottom() - itemView.getTop() - deleteIcon.getHeight()) /2, redPaint);
                    }

                    // apply fade out effect
                    final float alpha = 1.0f - Math.abs(dX) / (viewHolder.itemView.getWidth());
                    // Alpha falls linearly with distance, e.g. width 1080 and dX −540 gives 1 −
                    // 540/1080 = 0.5. Translation is set by hand because the swipe branch skips
                    // super.onChildDraw.
                    viewHolder.itemView.setAlpha(alpha);
                    viewHolder.itemView.setTranslationX(dX);
                } else {
                    // Outside swipes, such as idle or drag, the default drawing applies.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Returning 0 makes section headers unswipeable, so only video rows can be
                // deleted.
                if(viewHolder instanceof SavedVideosSectionedRVAdapter.SectionViewHolder){
                    return 0; /*No swipe for section view holders*/
                }
                return super.getSwipeDirs(recyclerView, viewHolder);

            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(savedVideosRV);

        controller.startGetSavedVideosForTopic(getFragmentTopic());

    }

    // converts dp to pixels using the horizontal screen dpi
    private int convertDpToPx(int dp){
        // Scales by xdpi relative to the 160 dpi baseline, e.g. xdpi 480 makes 16dp into round(16
        // × 3) = 48 px.
        return Math.round(dp * (getResources().getDisplayMetrics().xdpi / 160.0f));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        controller.destroy();
        controller = null;
    }

    public boolean hasItemInList(String videoId, String sectionId, String courseId){
        return hasItemInList(videoId, sectionId, courseId, false);
    }

    public boolean hasItemInList(String videoId, String sectionId, String courseId, boolean deleteIfExists){
        // Depends on sectionedRVAdapter, which is only set once updateDataList has run.
        return sectionedRVAdapter.hasItemInList(videoId, sectionId, courseId, deleteIfExists, savedVideosRV);
    }

    public String getFragmentTopic(){
        // Reads back the value stored by newInstance; getArguments is only set when the fragment
        // came from newInstance.
        return getArguments().getString(FRAGMENT_TOPIC);
    }

    public int getFragmentColor(){
        return getArguments().getInt(FRAGMENT_COLOR);
    }

    //region IndividualSavedItemController.IndividualSavedItemView implementation
    @Override
    public void updateDataList(List<SavedVideo> data, List<String> sectionTitles, List<Integer> sectionBeginings){
        if(savedVideosRV == null) return; // view destroyed; onViewCreated reloads the list
        List<SavedVideosSectionedRVAdapter.Section> sections = new ArrayList<>();
        SavedVideosRVAdapter videosRVAdapter = new SavedVideosRVAdapter(getContext());
        videosRVAdapter.setDataList(data);

        int sectionsCount = sectionTitles.size();
        for(int sectionIndex=0; sectionIndex < sectionsCount; sectionIndex++){
            // Titles and start indices are parallel lists; a section whose start is at or past the
            // end of data is dropped, e.g. 5 videos with starts [0, 3, 5] keep only the first two
            // headers.
            if(sectionBeginings.get(sectionIndex) < data.size())
                sections.add(new SavedVideosSectionedRVAdapter.Section(sectionBeginings.get(sectionIndex), sectionTitles.get(sectionIndex)));
        }

        // The header colour comes from the fragment's arguments, so each topic tab keeps its own
        // tint.
        sectionedRVAdapter = new SavedVideosSectionedRVAdapter(R.layout.courses_list_header, R.id.courses_list_header_title, videosRVAdapter, getFragmentColor());
        sectionedRVAdapter.setSections(sections);
        savedVideosRV.setAdapter(sectionedRVAdapter);

    }
    //endregion

}
