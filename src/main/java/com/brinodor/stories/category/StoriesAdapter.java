/*
 * Binds a list that mixes StoryModels and ready-made Views to story rows. Story entries get a
 * title, author, age and round thumbnail, read from the on-disk cache when present and otherwise
 * from the network. View entries such as ProgressView or NoMoreTextView are placed inside the
 * row's main container. The progress methods and addItemsBottom edit the list's tail and notify
 * the matching range, and an item click listener must be set before any story row is tapped.
 */
package com.brinodor.stories.category;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinodor.stories.R;
import com.brinodor.stories.util.ImageDecode;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import util.DateMillsToTextPeriod;
import util.DateUtil;

public class StoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Object> data;
    private OnItemClickListener onItemClickListener;
    private boolean isOffline;
    private int borderColor;
    private int titleColor;
    private int detailsColor;

    /**
     * Colours are resolved once from the context's theme, so rows follow the dark or light theme
     * the activity applied before creating the adapter.
     */
    public StoriesAdapter(Context context, List<Object> data,boolean isOffline){
        this.data = data;
        this.context = context;
        this.isOffline = isOffline;

        TypedValue borderValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.borderBottomColor, borderValue, true);
        borderColor = borderValue.data;

        TypedValue titleValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.toolbarTextColor, titleValue, true);
        titleColor = titleValue.data;

        TypedValue detailsValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.storyTitleTextColor, detailsValue, true);
        detailsColor = detailsValue.data;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_story,null,false);
        return new StoryHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        StoryHolder holder = (StoryHolder) viewHolder;
        setViewThemeStyle(holder);
        if (data.get(i) instanceof StoryModel){
            final StoryModel storyModel = (StoryModel) data.get(i);
            holder.category_name.setText(Html.fromHtml(storyModel.title).toString());
            holder.author.setText(storyModel.author);
            // The date is shown as the time elapsed since date_gmt.
            holder.date.setText(DateMillsToTextPeriod.from(context).toTextPeriod(DateUtil.get_diff_in_millis(storyModel.date_gmt)));

            if (storyModel.image_url != null){
                // A cached thumbnail is decoded from disk; otherwise Glide loads the image URL
                // with disk caching off and shows a placeholder on error.
                if(storyModel.isThumbImageCached(context)){
                    ImageDecode imageDecode = new ImageDecode();
                    imageDecode.setImage(holder.category_image);
                    imageDecode.setContext(context);
                    imageDecode.execute(storyModel.getThumbImageCachePath(context));
                }else {
                    Glide
                            .with(context)
                            .load(storyModel.image_url)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .error(R.drawable.placeholder)
                            .into(holder.category_image);
                }
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onClick(storyModel);
                }
            });

        }else if (data.get(i) instanceof View){
            // The holder may already carry a child view from an earlier bind, so it is cleared
            // before the new one is added.
            holder.main.removeAllViews();
            holder.main.addView((View) data.get(i));
        }
    }

    private void setViewThemeStyle(StoryHolder holder){
        holder.category_name.setTextColor(titleColor);
        holder.author.setTextColor(detailsColor);
        holder.date.setTextColor(detailsColor);


        holder.line.setBackgroundColor(borderColor);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each story position gets its own view type, so a story row's holder is reused only at
        // the same position; all View rows share type -1.
        return (data.get(position) instanceof View) ? -1 : position;
    }

    public void showBottomProgress(){
        data.add(new ProgressView(context));
        notifyItemInserted(data.size() - 1);
    }

    public void hideBottomProgress(){
        if (!data.isEmpty() && data.get(data.size() - 1) instanceof ProgressView) {
            data.remove(data.size() - 1);
            // After removal the size equals the old last index: 16 items become 15, so item 15 is
            // reported removed.
            notifyItemRemoved(data.size());
        }
    }

    public void endBottomProgress(){
        // A waiting spinner is turned into the end text in place; otherwise the end text is
        // appended as a new row.
        if (!data.isEmpty() && data.get(data.size() - 1) instanceof ProgressView){
            data.set(data.size() - 1,new NoMoreTextView(context));
            notifyItemChanged(data.size() - 1);
        }else {
            data.add(new NoMoreTextView(context));
            notifyItemInserted(data.size() - 1);
        }
    }

    public void addItemsBottom(List<Object> items){
        hideBottomProgress();
        // The start index is read after the spinner is gone: 15 stories plus a spinner become 15,
        // so 15 new items are reported at positions 15 through 29.
        int s = data.size();
        data.addAll(items);
        notifyItemRangeInserted(s,items.size());
    }

    public interface OnItemClickListener{
        void onClick(StoryModel storyModel);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private class StoryHolder extends RecyclerView.ViewHolder{
        RelativeLayout main;
        CircleImageView category_image;
        TextView category_name;
        TextView author;
        TextView date;
        private final View line;

        public StoryHolder(@NonNull View itemView) {
            super(itemView);
            main = itemView.findViewById(R.id.main);
            category_image = itemView.findViewById(R.id.category_image);
            category_name = itemView.findViewById(R.id.category_name);
            author = itemView.findViewById(R.id.author);
            date = itemView.findViewById(R.id.date);
            line = itemView.findViewById(R.id.line);
        }
    }
}
