/*
 * Adds a scroll listener that raises the app bar's elevation while the list is scrolled away from
 * its top, and drops the elevation to zero once the list is back at the top.
 */
package com.brinodor.stories.util;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public class RecycleViewShowShadowOnScroll {
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void set(final RecyclerView rv, final AppBarLayout appBarLayout) {

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isAppBarLayoutShadowShown;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(-1) is false when the list cannot move further up, that is,
                // when it sits at its top.
                if (!recyclerView.canScrollVertically(-1)) {
                    appBarLayout.setElevation(0.0f);
                    isAppBarLayoutShadowShown = false;
                } else {
                    appBarLayout.setElevation(20.0f);
                    isAppBarLayoutShadowShown = true;
                }
            }
        });
    }
}
