/*
 * Checks that the settings screen's banner appears when an ad load is reported, and stays hidden
 * once a premium expiry date in the future is stored.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void bannerShowsOnlyWithoutPremium() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling the main looper runs the work that setup posted, before the banner is looked up.
        ShadowLooper.idleMainLooper();
        // no ad server answers here: the test delivers the "ad loaded" event the banner waits for
        AdView banner = settings.findViewById(R.id.adView);
        banner.getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, banner.getVisibility());

        // The expiry is set one day (86,400,000 ms) ahead, so the next load event hides the banner
        // instead of showing it.
        AppController.getInstance().getPrefsManager().edit().putLong("in_app_expiry_date", System.currentTimeMillis() + 86_400_000L).apply();
        banner.getAdListener().onAdLoaded();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
