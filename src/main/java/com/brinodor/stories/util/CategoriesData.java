/*
 * Builds the fixed list of story categories. Each entry pairs a numeric id and a display title
 * with a background colour resource and a drawable. A fresh list is made on every call, so a
 * caller may change it without affecting later results.
 */
package com.brinodor.stories.util;

import com.brinodor.stories.R;
import com.brinodor.stories.home.CategoryModel;

import java.util.ArrayList;
import java.util.List;

public class CategoriesData {


    public static List<Object> get() {
        // Entries come out as Object, so code reading them needs a cast to CategoryModel to reach
        // their fields.
        List<Object> list = new ArrayList<>();
        // The first eleven entries go through the constructor. The colour resources cycle through
        // the bg_item set and several repeat, so a colour does not identify a category.
        list.add(new CategoryModel(45, "قصص الأنبياء", R.color.bg_item1, R.drawable.anbia));
        list.add(new CategoryModel(71, "قصص مضحكة", R.color.bg_item2, R.drawable.comedy));
        list.add(new CategoryModel(39, "قصص أطفال", R.color.bg_item3, R.drawable.children2));
        list.add(new CategoryModel(95, "قصص القراء", R.color.bg_item5, R.drawable.books));
        list.add(new CategoryModel(27, "قصص وعبر", R.color.bg_item4, R.drawable.ebr));
        list.add(new CategoryModel(5, "قصص نجاح", R.color.bg_item7, R.drawable.success));
        list.add(new CategoryModel(41, "قصص طويلة", R.color.bg_item5, R.drawable.long1));
        list.add(new CategoryModel(31, "قصص جن", R.color.bg_item6, R.drawable.gn));
        list.add(new CategoryModel(19, "قصص قصيرة", R.color.bg_item7, R.drawable.short1));
        list.add(new CategoryModel(68, "روايات غرام", R.color.bg_item1, R.drawable.love));
        list.add(new CategoryModel(1, "غير مصنف", R.color.bg_item2, R.drawable.unclassified));
        // The remaining twelve entries are built with fromTag instead of the constructor, taking
        // the same four kinds of argument.
        list.add(CategoryModel.fromTag(147, "العشرة المبشرين", R.color.bg_item1, R.drawable.top_ten));
        list.add(CategoryModel.fromTag(23, "قصص جحا", R.color.bg_item2, R.drawable.ggg));
        list.add(CategoryModel.fromTag(63, "قصص أسلامية", R.color.bg_item3, R.drawable.mm));
        list.add(CategoryModel.fromTag(129, "قصص الحيوانات", R.color.bg_item4, R.drawable.simba));
        list.add(CategoryModel.fromTag(85, "قصص الصحابة", R.color.bg_item5, R.drawable.aaa));
        list.add(CategoryModel.fromTag(11, "قصص رومانسية", R.color.bg_item6, R.drawable.romantic123));
        list.add(CategoryModel.fromTag(38, "قصص رعب", R.color.bg_item7, R.drawable.zzz));
        list.add(CategoryModel.fromTag(151, "قصص طريفة", R.color.bg_item1, R.drawable.www));
        list.add(CategoryModel.fromTag(127, "قصص مشاهير", R.color.bg_item2, R.drawable.famous));
        list.add(CategoryModel.fromTag(134, "قصص مفيدة", R.color.bg_item3, R.drawable.read123));
        list.add(CategoryModel.fromTag(80, "قصص ومواقف محرجة", R.color.bg_item4, R.drawable.bad));
        list.add(CategoryModel.fromTag(26, "قصص حب", R.color.bg_item5, R.drawable.love123));
        // Twenty-three entries in all, in the order they were added.
        return list;
    }
}
