/*
 * A text row shown at the end of a list to say no more items will load, centred with 15dp margins
 * in a RelativeLayout parent.
 */
package com.brinodor.stories.category;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import util.ConvertUnits;

public class NoMoreTextView extends AppCompatTextView {
    /**
     * Default text, read only by the one-argument constructor during construction.
     */
    private String noMoreDataMsg = "no more data";
    public NoMoreTextView(Context context) {
        super(context);
        init(context,noMoreDataMsg);

    }

    public NoMoreTextView(Context context, String msg_no_more_data) {
        super(context);
        init(context,msg_no_more_data);

    }

    /**
     * The layout params take effect only inside a RelativeLayout, such as the adapter row's main
     * container.
     */
    public void init(Context context,String msg_no_more_data){
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        int margin = ConvertUnits.dp2px(context,15);
        layoutParams.setMargins(margin,margin,margin,margin);
        setLayoutParams(layoutParams);
        setText(msg_no_more_data);
    }

    public void setNoMoreDataMsg(String noMoreDataMsg) {
        this.noMoreDataMsg = noMoreDataMsg;
    }
}
