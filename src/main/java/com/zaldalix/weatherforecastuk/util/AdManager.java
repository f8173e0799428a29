/*
 * Starts the Mobile Ads SDK and places a banner ad into a container view of an activity.
 * initialize starts the SDK with the application context. loadAd then builds a banner sized to the
 * window width, picks its ad unit id from the debug flag and attaches a listener that logs each ad
 * event and reports load failures. It adds the banner to the container and sends a request
 * carrying the consent extras.
 */
package com.zaldalix.weatherforecastuk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.model.AdConsent;

public class AdManager
{
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000~0000000000";

    public static void initialize()
    {
        Log.d(AdManager.class.getName() + " - initialize()");
        // The completion callback is empty, so nothing here waits for initialization to finish
        // before ads are requested.
        MobileAds.initialize(WeatherForecastUKApplication.CONTEXT, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    public static void loadAd(final Activity activity, int adContainerId, AdConsent adConsent)
    {
        // adContainerId has to name a LinearLayout in the activity's current layout, because the
        // banner is added to it below.
        LinearLayout adLayout = activity.findViewById(adContainerId);
        final AdView adView = new AdView(activity);
        Bundle extras = new Bundle();
        // Any consent other than PERSONALISED, null included, sets npa to 1, which asks AdMob for
        // non-personalised ads only.
        if(adConsent != AdConsent.PERSONALISED)
        {
            extras.putString("npa", "1");
        }

        // The size and the ad unit id are both set on the AdView before loadAd is called further
        // down.
        adView.setAdSize(getAdSize(activity, adLayout));

        // The debug flag alone decides which ad unit id the banner requests from.
        if(WeatherForecastUKApplication.DEBUG_MODE)
        {
            Log.d(AdManager.class.getName() + "Using debug ad unit id");
            adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
        }
        else
        {
            Log.d(AdManager.class.getName() + "Using release ad unit id");
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        }
        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                Log.d(AdManager.class.getName() + ": Ad loaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError)
            {
                // Each known error code gets a readable reason that is both reported as an
                // unexpected scenario and logged as an error. Any other code falls to the last
                // branch with its raw number.
                if(adError.getCode() == AdRequest.ERROR_CODE_INTERNAL_ERROR)
                {
                    Log.unexpectedScenario(new IllegalStateException("Ad failed to load with error: Internal Error"));
                    Log.e(AdManager.class.getName() + ": Ad failed to load with error: Internal Error");
                }
                else if(adError.getCode() == AdRequest.ERROR_CODE_INVALID_REQUEST)
                {
                    Log.unexpectedScenario(new IllegalStateException("Ad failed to load with error: Invalid Request"));
                    Log.e(AdManager.class.getName() + ": Ad failed to load with error: Invalid Request");
                }
                else if(adError.getCode() == AdRequest.ERROR_CODE_NETWORK_ERROR)
                {
                    Log.unexpectedScenario(new IllegalStateException("Ad failed to load with error: Network Error"));
                    Log.e(AdManager.class.getName() + ": Ad failed to load with error: Network Error");
                }
                else if(adError.getCode() == AdRequest.ERROR_CODE_NO_FILL)
                {
                    Log.unexpectedScenario(new IllegalStateException("Ad failed to load with error: No Ads Available To Fill Request"));
                    Log.e(AdManager.class.getName() + ": Ad failed to load with error: No Ads Available To Fill Request");
                }
                else
                {
                    Log.unexpectedScenario(new IllegalStateException("Ad failed to load with unknown error code: " + adError.getCode()));
                    Log.e(AdManager.class.getName() + ": Ad failed to load with unknown error code: " + adError.getCode());
                }
            }

            @Override
            public void onAdOpened()
            {
                Log.d(AdManager.class.getName() + ".onAdOpened()");
            }

            @Override
            public void onAdClosed()
            {
                Log.d(AdManager.class.getName() + ".onAdClosed()");
            }

            @Override
            public void onAdClicked()
            {
                Log.d(AdManager.class.getName() + ".onAdClicked()");
            }

            @Override
            public void onAdImpression()
            {
                Log.d(AdManager.class.getName() + ".onAdImpression()");
            }
        });
        // Index 0 puts the banner ahead of any views already in the container.
        adLayout.addView(adView, 0);

        // The extras bundle goes with the request through the AdMob adapter, whether it is empty
        // or holds npa.
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        adView.loadAd(adRequest);
    }

    private static AdSize getAdSize(Activity activity, LinearLayout adLayout)
    {
        // Directly get the size from display metrics
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Dividing pixels by density gives the width in dp that the adaptive size takes. For
        // example, 1080 px at density 2.625 gives 411 dp, since the cast truncates 411.4.
        int adWidth = (int) (getWindowWidth(activity) / displayMetrics.density);

        // The SDK picks the banner height for this width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Returns the full pixel width of the default display from the window service, not the width
     * of the ad container.
     */
    private static int getWindowWidth(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        return outMetrics.widthPixels;

    }

}
