/*
 * Holds one story post and moves it between four forms: a post JSON object read by the
 * constructor, a push-message data map, a Bundle carrying the object itself, and a small JSON file
 * at stories/<id>.txt. cache, fromCache and removeFromCache all address that file by id, so a
 * story is found or removed only under the id it was cached with. Image cache names are built from
 * the id plus the extension of the matching URL, and the is...Cached and ...CachePath methods
 * resolve those names through FileUtil.
 */
package com.brinodor.stories.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.FileUtil;

/**
 * Serializable so that getBundle can put the whole object, its similar-story list included, into a
 * Bundle.
 */
public class StoryModel implements Serializable {
    public int    id;
    public int    featured_media;
    public String date_gmt;
    public String title;
    public String content = null;
    public String excerpt;
    public String image_url;
    public String full_image_url;
    public int    image_width;
    public int    image_height;
    public String author;

    /**
     * Starts empty rather than null; the setter replaces the reference instead of copying entries.
     */
    private List<StoryModel> similarStoryModels = new ArrayList<>();

    /**
     * Fields are read in order, and the first JSONException ends parsing, so every field after it
     * keeps its default. The author is read before the featured media, which a post may lack.
     */
    public StoryModel(JSONObject jsonObject) {
        try {

            // has only guards against absence; a key present with a value of the wrong type still
            // throws.
            if (jsonObject.has("id")) id = jsonObject.getInt("id");

            if (jsonObject.has("featured_media")) featured_media = jsonObject.getInt("featured_media");

            if (jsonObject.has("date_gmt")) date_gmt = jsonObject.getString("date_gmt");

            // title, content and excerpt each keep their text in the rendered member of a nested
            // object.
            if (jsonObject.has("title"))
                title = jsonObject.getJSONObject("title").getString("rendered");

            if (jsonObject.has("content"))
                content = jsonObject.getJSONObject("content").getString("rendered");

            if (jsonObject.has("excerpt"))
                excerpt = jsonObject.getJSONObject("excerpt").getString("rendered");

            if (jsonObject.has("_embedded")) {

                // Only the first entry of the embedded author array is used.
                author = jsonObject.getJSONObject("_embedded").getJSONArray("author").getJSONObject(0).getString("name");

            }

            JSONObject sizes = null;

            if (jsonObject.has("_embedded")) {
                // The size map comes from the first featured media entry only.
                sizes = jsonObject.getJSONObject("_embedded").getJSONArray("wp:featuredmedia").getJSONObject(0).getJSONObject("media_details").getJSONObject("sizes");
            }

            if (sizes != null) {
                // thumbnail feeds image_url and full feeds full_image_url; a size missing from the
                // map leaves its field null.
                if (sizes.has("thumbnail"))
                    image_url = sizes.getJSONObject("thumbnail").getString("source_url");

                if (sizes.has("full"))
                    full_image_url = sizes.getJSONObject("full").getString("source_url");

            }
        } catch (JSONException e) {
            // Errors are only printed, so the caller always gets an object, filled up to the
            // failing key.
            e.printStackTrace();
        }
    }

    public static Object getFromIntent(Intent intent) {
        // Reads the key that getBundle writes; the result is untyped and the caller casts it.
        return intent.getExtras().getSerializable("serializable_model_key");
    }

    public Bundle getBundle() {

        Bundle bundle = new Bundle();

        bundle.putSerializable("serializable_model_key", this);

        return bundle;
    }

    /**
     * Builds a partial story: only id, author, title, date and full image URL are set, so content
     * and image_url stay null and getThumbImageCacheName returns null. A missing or non-numeric id
     * makes parseInt throw NumberFormatException.
     */
    public static Bundle getBundleFromNotification(Map<String,String> data){

        StoryModel storyModel = new StoryModel();
        storyModel.id = Integer.parseInt(data.get("id"));
        storyModel.author = data.get("author");
        storyModel.title = data.get("title");
        storyModel.date_gmt = data.get("date_gmt");
        storyModel.full_image_url = data.get("full_image_url");

        return storyModel.getBundle();
    }

    @Nullable
    public String getFullImageCacheName() {
        // Joins a prefix, the id and everything from the URL's last dot: id 42 with .../pic.jpg
        // gives thumb_42.jpg.
        return full_image_url != null ? "thumb_" + String.valueOf(id) + full_image_url.substring(full_image_url.lastIndexOf(".")) : null;
    }


    @Nullable
    public String getThumbImageCacheName() {
        // Same scheme with the image_ prefix: id 42 with .../small.png gives image_42.png.
        return image_url != null ? "image_" + String.valueOf(id) + image_url.substring(image_url.lastIndexOf(".")) : null;
    }

    public boolean isThumbImageCached(Context context) {
        // A null name short-circuits to false before FileUtil is reached.
        return getThumbImageCacheName() != null && FileUtil.with(context).file(getThumbImageCacheName()).isExist();
    }

    public boolean isFullImageCached(Context context) {
        return getFullImageCacheName() != null && FileUtil.with(context).file(getFullImageCacheName()).isExist();
    }

    public String getThumbImageCachePath(Context context) {
        // Resolves the same file that isThumbImageCached checks, whether or not it exists.
        return FileUtil.with(context).file(getThumbImageCacheName()).getFile().getAbsolutePath();
    }

    public String getFullImageCachePath(Context context) {
        return FileUtil.with(context).file(getFullImageCacheName()).getFile().getAbsolutePath();
    }


    public void setSimilarStoryModels(List<StoryModel> similarStoryModels) {
        this.similarStoryModels = similarStoryModels;
    }

    public List<StoryModel> getSimilarStoryModels() {
        return similarStoryModels;
    }


    public StoryModel() {

    }

    /**
     * Stores only id, title, content, date, both image URLs and author; featured_media, excerpt
     * and image sizes are not kept.
     */
    public void cache(Context context) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("title", title);
            jsonObject.put("content", content);
            jsonObject.put("date_gmt", date_gmt);
            // org.json removes a key when put is given null, so a story without images is written
            // without these keys.
            jsonObject.put("image_url", image_url);
            jsonObject.put("full_image_url", full_image_url);
            jsonObject.put("author", author);


            FileUtil.with(context.getApplicationContext())
                    .folder("stories")
                    .file(String.valueOf(id) + ".txt")
                    .writeJsonObject(jsonObject);

        } catch (JSONException ignored) {


        }

    }

    public void removeFromCache(Context context) {
        // Deletes the same stories/<id>.txt path that cache writes.
        FileUtil.with(context)
                .folder("stories").file(String.valueOf(id) + ".txt").delete();
    }
    /**
     * The two image addresses may be absent (a story without an image) and then stay null. Any
     * other missing key, including one whose value was null when cached, makes this return null.
     */
    @Nullable
    public static StoryModel fromCache(Context context, String id){
        StoryModel storyModel = new StoryModel();

        JSONObject jsonObject = FileUtil.with(context)
                .folder("stories")
                .file(id + ".txt")
                .readJsonObject();

        try {
            storyModel.id = jsonObject.getInt("id");
            storyModel.title = jsonObject.getString("title");
            storyModel.content = jsonObject.getString("content");
            storyModel.date_gmt = jsonObject.getString("date_gmt");
            // optString returns the null fallback only when the key is absent.
            storyModel.image_url = jsonObject.optString("image_url", null);
            storyModel.full_image_url = jsonObject.optString("full_image_url", null);
            storyModel.author = jsonObject.getString("author");
            return storyModel;
        } catch (JSONException e) {
            return null;
        }
    }
}
