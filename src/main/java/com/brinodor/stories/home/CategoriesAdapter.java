/*
 * Binds a list of category items into item_category cards in a RecyclerView. Each position's
 * element is cast to CategoryModel, its name and image are shown, and the card takes the item's
 * own color resource unless the dark theme flag given at construction forces one shared color. A
 * card click is passed to the listener from setOnItemClickListener, which has to be set before the
 * first click because onClick calls it without a check.
 */
package com.brinodor.stories.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinodor.stories.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context                  context;
    private OnItemClickListener      onItemClickListener;
    /**
     * Held as Object; every element must be a CategoryModel or onBindViewHolder throws
     * ClassCastException.
     */
    private List<Object>             data;
    private boolean                  isDarkTheme;

    public CategoriesAdapter(Context context , List<Object> data , boolean isDarkTheme) {

        this.context     = context;
        this.data        = data;
        this.isDarkTheme = isDarkTheme;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        // Inflated with no parent, so the item root's layout_ attributes are not resolved against
        // the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, null, false);


        return new CategoryHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final CategoryHolder categoryHolder = (CategoryHolder) holder;

        final CategoryModel  categoryModel  = (CategoryModel) data.get(position);

        categoryHolder.category_name.setText(categoryModel.name);


        // DiskCacheStrategy.ALL keeps both the downloaded image and its resized form on disk.
        Glide.with(context).load(categoryModel.image).diskCacheStrategy(DiskCacheStrategy.ALL).into(categoryHolder.circleImageView);

        // categoryModel.color is a color resource id resolved through ContextCompat; in dark mode
        // every card gets colorPrimary_DarkMode instead.
        categoryHolder.card_view.setCardBackgroundColor(ContextCompat.getColor(context ,isDarkTheme ? R.color.colorPrimary_DarkMode : categoryModel.color));

        categoryHolder.main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onItemClickListener.onClick(categoryModel);

            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    private class CategoryHolder extends RecyclerView.ViewHolder {

        View main;

        CircleImageView circleImageView;

        ImageView category_image;

        TextView  category_name;

        CardView  card_view;


        public CategoryHolder(@NonNull View itemView) {
            super(itemView);


            main = itemView.findViewById(R.id.main);

            circleImageView = itemView.findViewById(R.id.circleImageView);

            category_image = itemView.findViewById(R.id.category_image);

            category_name = itemView.findViewById(R.id.category_name);

            card_view = itemView.findViewById(R.id.card_view);

        }
    }


    /**
     * Receives the bound CategoryModel itself, not its position.
     */
    public interface OnItemClickListener {

        void onClick(CategoryModel categoryModel);

    }
}
