/*
 * Fetches one story's full image through Glide on a background thread and saves it as a file under
 * the story's cache name. It skips the work when there is no cache name or the file already
 * exists. Callers set the context, and optionally the size, before executing the task.
 */
package com.brinodor.stories.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.brinodor.stories.category.StoryModel;

import java.util.concurrent.ExecutionException;

import util.FileUtil;

/**
 * Downloads a story's full image and caches it as a file, if it is not cached yet.
 */

public class CacheImage extends AsyncTask<StoryModel, Void, Void> {

    /**
     * Target size handed to Glide; it stays 100 by 100 unless setWH is called before execute.
     */
    private int width = 100;
    private int height = 100;
    private Context context;
    public void setWH(int width, int height){
        this.width = width;
        this.height = height;
    }
    public void setContext(Context context){
        this.context=context;
    }

    @Override
    protected Void doInBackground(StoryModel... params) {
        // Only the first story passed to execute is handled.
        StoryModel storyModel= params[0];
        if(storyModel.getFullImageCacheName()!=null &&!FileUtil.with(context).file(storyModel.getFullImageCacheName()).isExist()) {
            try {
                Bitmap bitmap = Glide.with(context)
                        .load(storyModel.full_image_url)
                        .asBitmap()
                        .into(width, height)
                        .get();
                // A Glide failure or an interrupt lands in the catches below, and then no file is
                // written.
                FileUtil.with(context).file(storyModel.getFullImageCacheName()).writeBitmap(bitmap);
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
      return null;
    }
}
