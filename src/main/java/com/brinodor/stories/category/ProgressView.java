/*
 * A loading row: a RelativeLayout centred with 15dp margins, holding a 25dp indeterminate spinner.
 * StoriesAdapter appends it while a next page loads, and later removes it or swaps it for the end
 * text.
 */
package com.brinodor.stories.category;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import util.ConvertUnits;

public class ProgressView extends RelativeLayout {
    public ProgressView(Context context) {
        super(context);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        int margin = ConvertUnits.dp2px(context,15);
        layoutParams.setMargins(margin,margin,margin,margin);
        setLayoutParams(layoutParams);


        ProgressBar progressBar = new ProgressBar(context);
        LayoutParams lp = new LayoutParams(ConvertUnits.dp2px(context,25),ConvertUnits.dp2px(context,25));
        progressBar.setIndeterminate(true);
        progressBar.setLayoutParams(lp);
        addView(progressBar);
    }
}
