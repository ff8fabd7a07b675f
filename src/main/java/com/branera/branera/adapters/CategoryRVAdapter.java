/*
 * Shows a list of Category items in a RecyclerView. onCreateViewHolder inflates a row and caches
 * its name, description and image views in a CategoryViewHolder, and onBindViewHolder fills them
 * from the Category at that position. The adapter reads the caller's list directly, so the caller
 * owns it and must notify the adapter after changing it.
 */
package com.branera.branera.adapters;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branera.branera.R;
import com.branera.branera.model.Category;

import java.util.List;

public class CategoryRVAdapter extends RecyclerView.Adapter<CategoryRVAdapter.CategoryViewHolder> {

    /**
     * The caller's list, kept by reference rather than copied; its size is the item count.
     */
    private List<Category> categoryList;
    private Context context;

    public CategoryRVAdapter(List<Category> contactList, Context context) {
        this.categoryList = contactList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder contactViewHolder, int i) {
        Category ci = categoryList.get(i);
        contactViewHolder.vName.setText(ci.getName());
        contactViewHolder.vDescription.setText(ci.getDescription());
        // getImg() is passed to ContextCompat.getDrawable as a drawable resource id, and
        // getColor() then tints that drawable through a color filter.
        contactViewHolder.vImage.setImageDrawable(ContextCompat.getDrawable(context, ci.getImg()));
        contactViewHolder.vImage.setColorFilter(ci.getColor());
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params resolve against it.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.category_list_item, viewGroup, false);

        return new CategoryViewHolder(itemView);
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        protected TextView vName;
        protected TextView vDescription;
        protected ImageView vImage;

        public CategoryViewHolder(View v) {
            super(v);
            vName = (TextView) v.findViewById(R.id.category_item_name_tv);
            vDescription = (TextView) v.findViewById(R.id.category_item_description_tv);
            vImage = (ImageView) v.findViewById(R.id.category_item_image_iv);
        }
    }
}
