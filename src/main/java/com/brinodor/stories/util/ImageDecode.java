/*
 * Decodes an image file from a path on a background thread, turns the bitmap into bytes, then on
 * the main thread hands those bytes to Glide for the set ImageView. Set the context, which is cast
 * to Activity, and the view before execute.
 */
package com.brinodor.stories.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import util.BitmapToByte;

public class ImageDecode extends AsyncTask<String, Void, byte[]> {

    private ImageView imageView;
    private Context context;
    public void setContext(Context context){
        this.context=context;
    }
    @Override
    protected byte[] doInBackground(String... params) {
      // A path that cannot be decoded gives a null bitmap, so null reaches onPostExecute and the
      // view is left unchanged.
      Bitmap bitmap=  BitmapFactory.decodeFile(params[0]);
      if(bitmap!=null){
        return  BitmapToByte.convert(bitmap);
      }
        return null;
    }

    @Override
    protected void onPostExecute(byte[] bytes) {
        super.onPostExecute(bytes);
        if(bytes!=null){
            if(imageView!=null){
                if(context!=null &&!((Activity)context).isFinishing()){
                    // DiskCacheStrategy.NONE keeps these in-memory bytes out of Glide's disk
                    // cache.
                    Glide.with(context).load(bytes).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                }
            }
        }
    }

    public void setImage(ImageView imageView) {
        this.imageView = imageView;
    }
}
