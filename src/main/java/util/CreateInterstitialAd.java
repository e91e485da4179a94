/*
 * Wraps one interstitial ad whose loading is gated by a counter kept in a key-value file. load
 * advances that counter and requests an ad only on some calls. loadWithoutCheckTimes resets the
 * counter and requests without consulting it. show clears the ad on close so that a later load can
 * request again. The context is cast to Activity.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class CreateInterstitialAd {
    private Context context;
    private InterstitialAd mInterstitialAd;
    private int showAdEvery = 3;
    private String adName = "addCount";
    private String FILE_NAME = "ads";
    /**
     * Ad unit id remembered by load, so that loadAnotherAd can reuse it.
     */
    private String id;

    public CreateInterstitialAd(Context context) {
        this.context = context;
    }


    public static CreateInterstitialAd with(Context context) {
        return new CreateInterstitialAd(context);
    }

    public void loadWithoutCheckTimes(String id) {
        if (mInterstitialAd == null) {
            this.id = id;
            if (context == null) {
                return;
            }
            KV.With((Activity) context).file(FILE_NAME).put(adName, 0);
            mInterstitialAd = new InterstitialAd(context.getApplicationContext());
            mInterstitialAd.setAdUnitId(this.id);
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    public void load(String id) {
        // A non-null ad means one is already loaded or pending, so the call does nothing and does
        // not even update the id.
        if (mInterstitialAd == null) {
            this.id = id;
            if (context == null) {
                return;
            }
           if(isAddWillShownNextTime()) {
               mInterstitialAd = new InterstitialAd(context.getApplicationContext());
               mInterstitialAd.setAdUnitId(this.id);
               AdRequest adRequest = new AdRequest.Builder().build();
               mInterstitialAd.loadAd(adRequest);
           }
        }
    }

    public void loadAnotherAd() {
        if (mInterstitialAd == null) {
            if (context == null) {
                return;
            }
            if (id == null) {
                return;
            }
            load(id);
        }
    }

    public boolean isLoaded() {
        if (mInterstitialAd == null) {
            return false;
        }
        return mInterstitialAd.isLoaded();
    }

    public void show(final AdListener adListener) {
        if (context == null) {
            return;
        }
        if (((Activity) context).isDestroyed()) {
            return;
        }
        // With no ad, or one not yet loaded, onAdClosed is called at once, so callers continue
        // from the same callback whether or not an ad appears.
        if (mInterstitialAd == null) {
            if (adListener != null) {
                adListener.onAdClosed();
            }
            return;
        }
        if (!isLoaded()) {
            if (adListener != null) {
                adListener.onAdClosed();
            }
            return;
        }
        mInterstitialAd.show();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Clearing the ad lets the next load or loadAnotherAd create a new one.
                mInterstitialAd=null;
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });

    }

    public void showWhenReady(final int attempt) {
        // Starting from 0, this checks every 500 ms up to 15 times, about 7.5 seconds, then stops
        // without showing anything. The Handler binds to the calling thread's Looper.
        if (attempt > 14) {
            return;
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isLoaded()) {
                    show(null);
                } else {
                    showWhenReady(attempt + 1);
                }
            }
        }, 500);

    }

    public boolean isAddWillShownNextTime(){
        int addCount = KV.With((Activity) context).file(FILE_NAME).getInt(adName);
        // The stored count runs 0, 1, 2, 3; at 3 this returns true and resets to 0, so with
        // showAdEvery at 3, one call in four says yes.
        boolean addWillShown=addCount>=showAdEvery;
        if(addWillShown){
            KV.With((Activity) context).file(FILE_NAME).put(adName, 0);
        }else {
            KV.With((Activity) context).file(FILE_NAME).put(adName, addCount + 1);
        }
        return addWillShown;
    }
}
