/*
 * Builds the screen that lists six fixed training categories and opens the course list for the row
 * that is tapped. onCreateView inflates the layout and sets the host activity's title, plus its
 * subtitle when the host is a MainActivity. It then builds the category list in code and connects
 * it to a RecyclerView through a CategoryRVAdapter. A touch listener maps the tapped position back
 * into the same list and starts CoursesActivity with that category's name and color as extras.
 */
package com.branera.branera.views;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branera.branera.R;
import com.branera.branera.adapters.CategoryRVAdapter;
import com.branera.branera.listeners.RecyclerItemClickListener;
import com.branera.branera.model.Category;
import com.branera.branera.utils.SimpleDividerItemDecoration;

import java.util.ArrayList;

/**
 * Fragment with the list of the courses's topics.
 * Each of them is represented with a different row inside the
 * {@link androidx.recyclerview.widget.RecyclerView}
 */
public class CategoriesFragment extends Fragment {

    /**
     * Assigned in onCreateView and used only during that call.
     */
    private RecyclerView categoriesRecyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_categories,
                container, false);

        getActivity().setTitle(getString(R.string.toolbar_title_courses));

        // Only a MainActivity host gets its subtitle cleared; any other host keeps whatever
        // subtitle it had.
        if(getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).setSubtitle(getString(R.string.toolbar_subtitle_empty));

        // Declared final so the anonymous click listener below can read it; the list order is the
        // row order, and the listener relies on that.
        final ArrayList<Category> categories = new ArrayList<>();
        // Each color resource is resolved to an ARGB int here, so the value later put in the
        // intent is a ready color, not a resource id.
        categories.add(new Category(1, "Linux", "Certification Training",
                R.drawable.icon_linux, ContextCompat.getColor(getContext(), R.color.course_color_linux)));
        categories.add(new Category(2, "OpenStack", "Certification Training",
                R.drawable.icon_openstack, ContextCompat.getColor(getContext(), R.color.course_color_openstack)));
        categories.add(new Category(3, "AWS", "Certification Training",
                R.drawable.icon_amazon, ContextCompat.getColor(getContext(), R.color.course_color_aws)));
        categories.add(new Category(4, "DevOps", "Certification Training",
                R.drawable.icon_devops, ContextCompat.getColor(getContext(), R.color.course_color_devops)));
        categories.add(new Category(5, "Azure", "Training",
                R.drawable.icon_azure, ContextCompat.getColor(getContext(), R.color.course_color_azure)));
        categories.add(new Category(6, "Big Data", "Training",
                R.drawable.icon_big_data, ContextCompat.getColor(getContext(), R.color.course_color_big_data)));

        categoriesRecyclerView = (RecyclerView) rootView.findViewById(R.id.categories_list);
        // Tells the RecyclerView that its own size does not depend on adapter content, so item
        // changes need no relayout of the list itself.
        categoriesRecyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        categoriesRecyclerView.setLayoutManager(llm);
        CategoryRVAdapter adapter = new CategoryRVAdapter(categories, getActivity());

        categoriesRecyclerView.setAdapter(adapter);

        categoriesRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        categoriesRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener()
                {
                    @Override public void onItemClick(View view, int position)
                    {
                        // position indexes the same list the adapter was built from, so reordering
                        // one without the other would open the wrong category.
                        String selectedCategory  = categories.get(position).getName();
                        Intent myIntent = new Intent(CategoriesFragment.this.getActivity(), CoursesActivity.class);
                        // These keys must match the ones CoursesActivity checks with hasExtra; if
                        // either is absent there, that activity keeps its defaults.
                        myIntent.putExtra("CATEGORIES_LIST_NAME", selectedCategory);
                        myIntent.putExtra("CATEGORIES_LIST_PRIMARY_COLOR", categories.get(position).getColor());
                        startActivity(myIntent);
                    }
                })
        );

        return rootView;
    }
}
