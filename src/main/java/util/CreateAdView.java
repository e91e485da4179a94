/*
 * Builds a banner AdView for the ad unit whose id is read from a string resource, and places it
 * inside the given view, which must be a ViewGroup. create adds the banner only once an ad has
 * loaded and hides the container on failure or close. createWithoutListener shows the container
 * and adds the banner at once, before any ad arrives.
 */
package util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class CreateAdView {

    public static void create(View view, int id) {
        if (view == null) {
            return;
        }
        final ViewGroup ad_container = (ViewGroup) view;
        final Context context=view.getContext();
        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(context.getString(id));

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Clearing first means a container reused across calls holds a single banner.
                ad_container.removeAllViews();
                ad_container.addView(adView);
                ad_container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                ad_container.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                ad_container.setVisibility(View.GONE);
            }
        });
    }

    public static void createWithoutListener(View view, int id) {
        if (view == null) {
            return;
        }

        final ViewGroup ad_container = (ViewGroup) view;
        final Context context=view.getContext();
        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(context.getString(id));

        AdRequest adRequest = new AdRequest.Builder().build();
        // The container is made visible before loading, so it shows even if no ad is ever filled.
        ad_container.setVisibility(View.VISIBLE);
        adView.loadAd(adRequest);

        ad_container.removeAllViews();
        ad_container.addView(adView);
    }
}
