package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google consent SDK's ConsentForm: instead of Google's web form, a plain dialog
 * listing the options the builder asked for. The choice is stored as the device's consent status
 * (the ad-free choice leaves it as it was) and passed to the listener.
 */
public class ConsentForm {
    private final Context context;
    private final ConsentFormListener listener;
    private final List<String> options;

    private ConsentForm(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener != null ? builder.listener : new ConsentFormListener() {
        };
        this.options = builder.options;
    }

    /** Nothing to fetch: answers onConsentFormLoaded on the main thread. */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormLoaded();
            }
        });
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("Ads in this app")
                .setCancelable(false)
                .setItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String option = options.get(which);
                        ConsentInformation information = ConsentInformation.getInstance(context);
                        boolean adFree = option.equals(Builder.AD_FREE);
                        if (!adFree)
                            information.setConsentStatus(option.equals(Builder.PERSONALIZED) ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED);
                        listener.onConsentFormClosed(information.getConsentStatus(), adFree);
                    }
                })
                .show();
        listener.onConsentFormOpened();
    }

    public static class Builder {
        private static final String PERSONALIZED = "Personalised ads";
        private static final String NON_PERSONALIZED = "Non-personalised ads";
        private static final String AD_FREE = "Ad-free version";

        private final Context context;
        private ConsentFormListener listener;
        private final List<String> options = new ArrayList<>();

        /** The privacy policy page is not shown by the stand-in. */
        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            options.add(PERSONALIZED);
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            options.add(NON_PERSONALIZED);
            return this;
        }

        public Builder withAdFreeOption() {
            options.add(AD_FREE);
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
