/*
 * Builds one tappable row for a related story, showing its title and round image; tapping the row
 * opens StoryActivity for that story. The image comes from the thumbnail file cached on the device
 * when there is one, and otherwise from the network.
 */
package com.brinodor.stories.story;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinodor.stories.R;
import com.brinodor.stories.category.StoryModel;
import com.brinodor.stories.util.ImageDecode;

import de.hdodenhof.circleimageview.CircleImageView;

public class SimilarStoryItem extends RelativeLayout {

    private StoryModel storyModel;
    private CircleImageView circleImageView;
    private LinearLayout linearLayout;
    private TextView name;

    public SimilarStoryItem(Context context, StoryModel storyModel) {
        super(context);

        this.storyModel = storyModel;

        // Inflating with this view as the root attaches the layout's children to it, so init can
        // find them by id.
        LayoutInflater.from(getContext()).inflate(R.layout.similar_story_item, this);

        init();

    }

    private void init() {
        circleImageView = findViewById(R.id.image);

        linearLayout = findViewById(R.id.linearLayout);

        name = findViewById(R.id.name);

        name.setText(storyModel.title);

        // With no image URL, the image view keeps whatever the layout gives it.
        if (storyModel.image_url != null) {
            if (storyModel.isThumbImageCached(getContext())) {
                ImageDecode imageDecode = new ImageDecode();
                imageDecode.setImage(circleImageView);
                imageDecode.setContext(getContext());
                imageDecode.execute(storyModel.getThumbImageCachePath(getContext()));
            } else {
                // Network loads skip Glide's disk cache and show the placeholder if the load
                // fails.
                Glide.with(getContext()).load(storyModel.image_url).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.placeholder).into(circleImageView);
            }
        }

        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), StoryActivity.class);
                // These extras carry neither from_search nor from_notification, so StoryActivity
                // reads the model from the intent.
                intent.putExtras(storyModel.getBundle());
                getContext().startActivity(intent);
            }
        });

    }
}
