package com.brinodor.stories.home;

import android.content.Intent;
import android.os.Bundle;

import com.brinodor.stories.category.StoryModel;

import java.util.ArrayList;
import java.util.List;

import util.ModelSerializable;

/**
 * One home card: a site category, or a tag when made with fromTag. color is a colour resource id
 * and image a drawable resource id. It can also carry a ready list of stories (favourites, read
 * later).
 */
public class CategoryModel extends ModelSerializable {
    public int     id;
    public String  name;
    public int     color;
    public int     image;
    public boolean isTypeIsTag;

    private List<StoryModel> storyModelList = new ArrayList<>();

    public CategoryModel() {

    }

    public CategoryModel(int id, String name, int color, int image) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.image = image;
    }

    public static CategoryModel fromTag(int id, String name, int color, int image) {
        CategoryModel categoryModel = new CategoryModel(id, name, color, image);
        categoryModel.isTypeIsTag = true;
        return categoryModel;
    }

    public void add(StoryModel storyModel) {
        storyModelList.add(storyModel);
    }

    public List<StoryModel> getStoryModelList() {
        return storyModelList;
    }

    public Bundle getBundle() {
        return toBundle();
    }

    /**
     * Callers cast the returned object, as with StoryModel.getFromIntent.
     */
    public static Object getFromIntent(Intent intent) {
        return getFromBundle(intent.getExtras());
    }
}
