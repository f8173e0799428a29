/*
 * Concrete screen for 1x1 widget setup: it reads the widget id from the launching intent, sets the
 * layout, binds each view field of the parent by id and attaches click listeners that call the
 * parent's handlers. onCreate installs this instance's OnViewChangedNotifier as the current one
 * while it registers itself and the parent chain initialises. The later setContentView call then
 * triggers onViewChanged, which does the binding. A class-keyed bean map serves the
 * AndroidAnnotations runtime, and a static intent builder lets callers open this screen.
 */
package com.zaldalix.weatherforecastuk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.zaldalix.weatherforecastuk.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WidgetConfiguration_1x1_Activity_ extends WidgetConfiguration_1x1_Activity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Same key string that AppWidgetManager uses for EXTRA_APPWIDGET_ID, so the widget host's
     * launch intent supplies the id directly.
     */
    public final static String WIDGET_ID_EXTRA = "appWidgetId";
    /**
     * Notifier owned by this instance; each setContentView variant uses it to tell registered
     * listeners, here this activity, that views are available.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans stored by class for the BeanHolder interface.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    /**
     * Order matters here. The notifier swap makes registrations in init_ attach to this instance's
     * notifier, and extras are injected before super.onCreate so widgetId is set before any parent
     * code runs. The previous notifier is restored once super.onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Because setContentView is overridden, this call fires onViewChanged and binds every view
        // field before onPostCreate uses them.
        setContentView(R.layout.weather_widget_config_1x1);
    }

    /**
     * Unchecked cast: a view of the wrong type shows up as a ClassCastException at the assignment
     * in onViewChanged, and an id absent from the layout yields null.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Registers this activity as the view-change listener and reads the widget id extra.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies after the content is set, so replacing the content
        // rebinds the fields and listeners.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points that return a builder for an intent opening this screen, from a context or from
     * a fragment.
     */
    public static WidgetConfiguration_1x1_Activity_.IntentBuilder_ intent(Context context) {
        return new WidgetConfiguration_1x1_Activity_.IntentBuilder_(context);
    }

    public static WidgetConfiguration_1x1_Activity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new WidgetConfiguration_1x1_Activity_.IntentBuilder_(supportFragment);
    }

    /**
     * Returns null for a class that was never stored; the cast is unchecked.
     */
    @Override
    public<T> T getBean(Class<T> clazz) {
        return ((T) (beans_.get(clazz)));
    }

    /**
     * A second put for the same class replaces the earlier bean.
     */
    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * Called through the notifier once content is set. Every field is assigned even if its view is
     * missing, but listeners are attached only to views that were found. Both location radio
     * buttons route to locationTypeChosen, both icon buttons to iconTypeChosen, and each checkbox
     * and button calls the parent method of the matching name.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        widgetTypeRadioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.widgetTypeRadioGroup));
        iconTypeRadioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.iconTypeRadioGroup));
        createWidgetButton = ((Button) hasViews.internalFindViewById(R.id.createWidget));
        chooseLocationButton = ((Button) hasViews.internalFindViewById(R.id.chooseLocation));
        locationLabel = ((TextView) hasViews.internalFindViewById(R.id.locationLabel));
        location = ((TextView) hasViews.internalFindViewById(R.id.location));
        transparentBackground = ((CheckBox) hasViews.internalFindViewById(R.id.transparentBackground));
        widgetLocationName = ((TextView) hasViews.internalFindViewById(R.id.location_name));
        widgetTemperature = ((TextView) hasViews.internalFindViewById(R.id.temperature));
        windSpeed = ((TextView) hasViews.internalFindViewById(R.id.windSpeed));
        windSpeedUnit = ((TextView) hasViews.internalFindViewById(R.id.windSpeedUnit));
        widgetCurrentWeather = ((ImageView) hasViews.internalFindViewById(R.id.current_weather));
        widgetLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.example));
        removeLocation = ((CheckBox) hasViews.internalFindViewById(R.id.removeLocation));
        addWindInfo = ((CheckBox) hasViews.internalFindViewById(R.id.addWindInfo));
        addRefresh = ((CheckBox) hasViews.internalFindViewById(R.id.addRefresh));
        specificLocationRadioButton = ((RadioButton) hasViews.internalFindViewById(R.id.specificLocationRadioButton));
        currentLocationPermissionWarningLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.currentLocationPermissionWarning));
        currentLocationPermissionWarningText = ((TextView) hasViews.internalFindViewById(R.id.currentLocationPermissionWarningText));
        // These three views are needed only to attach listeners, so they are kept as locals rather
        // than fields.
        View view_currentLocationRadioButton = hasViews.internalFindViewById(R.id.currentLocationRadioButton);
        View view_simpleIcons = hasViews.internalFindViewById(R.id.simpleIcons);
        View view_realisticIcons = hasViews.internalFindViewById(R.id.realisticIcons);
        if (view_currentLocationRadioButton!= null) {
            view_currentLocationRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WidgetConfiguration_1x1_Activity_.this.locationTypeChosen();
                }
            });
        }
        if (specificLocationRadioButton!= null) {
            specificLocationRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WidgetConfiguration_1x1_Activity_.this.locationTypeChosen();
                }
            });
        }
        if (view_simpleIcons!= null) {
            view_simpleIcons.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WidgetConfiguration_1x1_Activity_.this.iconTypeChosen();
                }
            });
        }
        if (view_realisticIcons!= null) {
            view_realisticIcons.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WidgetConfiguration_1x1_Activity_.this.iconTypeChosen();
                }
            });
        }
        if (chooseLocationButton!= null) {
            chooseLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WidgetConfiguration_1x1_Activity_.this.chooseLocation();
                }
            });
        }
        if (transparentBackground!= null) {
            transparentBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WidgetConfiguration_1x1_Activity_.this.updateExampleWidget();
                }
            });
        }
        if (removeLocation!= null) {
            removeLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WidgetConfiguration_1x1_Activity_.this.removeLocation();
                }
            });
        }
        if (addWindInfo!= null) {
            addWindInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WidgetConfiguration_1x1_Activity_.this.addWindInfo();
                }
            });
        }
        if (addRefresh!= null) {
            addRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WidgetConfiguration_1x1_Activity_.this.addRefresh();
                }
            });
        }
        if (createWidgetButton!= null) {
            createWidgetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WidgetConfiguration_1x1_Activity_.this.createWidget();
                }
            });
        }
    }

    private void injectExtras_() {
        // With no extras, or no id key, widgetId is left unchanged, which means 0 on first
        // creation.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(WIDGET_ID_EXTRA)) {
                widgetId = extras_.getInt(WIDGET_ID_EXTRA);
            }
        }
    }

    /**
     * Re-reads extras so widgetId follows a replacement intent; if the new intent lacks the key,
     * the old id is kept.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Builds an intent targeting this screen; when made from a fragment, results are routed back
     * to that fragment.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<WidgetConfiguration_1x1_Activity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WidgetConfiguration_1x1_Activity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context, so the fragment should be
            // attached when the builder is made.
            super(fragment.getActivity(), WidgetConfiguration_1x1_Activity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Uses one of three routes: a fragment, if given, so its onActivityResult receives the
         * result; otherwise an Activity context, starting for a result with any options set;
         * otherwise a plain start, where no result is delivered and requestCode goes unused.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the id under WIDGET_ID_EXTRA, which injectExtras_ reads when the screen starts.
         */
        public WidgetConfiguration_1x1_Activity_.IntentBuilder_ widgetId(int widgetId) {
            return super.extra(WIDGET_ID_EXTRA, widgetId);
        }
    }
}
