/*
 * Checks which CreateInterstitialAd loads create an interstitial, judged by reading its private
 * mInterstitialAd field through reflection. Every call uses a new instance, yet every fourth
 * load() asks for an ad, so the count is kept beyond a single instance.
 */
package util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialCountTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    /** Whether this load() call asked the ads stand-in for an interstitial. */
    private boolean load(boolean withoutCheck) throws Exception {
        CreateInterstitialAd ad = new CreateInterstitialAd(activity);
        if (withoutCheck) ad.loadWithoutCheckTimes("unit");
        else ad.load("unit");
        Field interstitial = CreateInterstitialAd.class.getDeclaredField("mInterstitialAd");
        interstitial.setAccessible(true);
        return interstitial.get(ad) != null;
    }

    @Test
    public void everyFourthLoadRequestsAnAdAndLoadingWithoutCheckRestartsTheCount() throws Exception {
        StringBuilder loads = new StringBuilder();
        for (int i = 0; i < 8; i++) loads.append(load(false) ? 'A' : '-');
        assertEquals("---A---A", loads.toString());

        // This ninth load makes the count one. loadWithoutCheckTimes still requests an ad and
        // starts the count over, so the next four loads give ---A again.
        load(false);
        assertEquals(true, load(true));
        loads.setLength(0);
        for (int i = 0; i < 4; i++) loads.append(load(false) ? 'A' : '-');
        assertEquals("---A", loads.toString());
    }
}
