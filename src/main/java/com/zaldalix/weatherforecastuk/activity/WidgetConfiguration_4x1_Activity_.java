/*
 * Wires the 4x1 widget configuration screen to its views, click handlers and launch extras, on top
 * of WidgetConfiguration_4x1_Activity. During onCreate it installs its own OnViewChangedNotifier,
 * registers itself and reads the widget id extra, then restores the previous notifier and sets the
 * layout. Each setContentView variant then fires onViewChanged, which fills the view fields and
 * attaches click listeners that call the parent's handlers. setIntent re-reads the extras, so a
 * new intent updates widgetId. The nested IntentBuilder_ starts this screen from a Context or a
 * Fragment, with the widget id as an extra.
 */
package com.zaldalix.weatherforecastuk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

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

public final class WidgetConfiguration_4x1_Activity_ extends WidgetConfiguration_4x1_Activity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Extra key read by injectExtras_. Its value equals AppWidgetManager.EXTRA_APPWIDGET_ID, the
     * key under which the launcher passes the widget id to a configuration activity.
     */
    public final static String WIDGET_ID_EXTRA = "appWidgetId";
    /**
     * Notifier owned by this instance. It is the static current notifier only during onCreate, so
     * init_ registers this activity on it rather than on whatever notifier was current before.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean cache keyed by class. It holds one instance per class, and a later putBean for the same
     * class replaces the earlier one.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back after the
        // parent's onCreate. The swap must happen before init_, because the registration goes to
        // whichever notifier is current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so widgetId is already injected when the parent's creation
        // code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the notifier that was current on entry, so registrations made after onCreate no
        // longer land on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate. The overridden setContentView then notifies listeners, which
        // binds the views through onViewChanged.
        setContentView(R.layout.weather_widget_config_4x1);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. If the view at id is not a T, the ClassCastException surfaces
        // where the caller assigns the result, and an id missing from the layout yields null.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier installed in onCreate, which is onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies only after the layout is in place, so
        // onViewChanged can find the new views. Calling setContentView again rebinds every field
        // and listener.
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
     * Entry point for starting this screen: chain widgetId(...), then start or startForResult.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Fragment variant. The result of startForResult is delivered to the fragment rather than to
     * its activity.
     */
    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when no bean was stored for the class. The cast is unchecked.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned even when the lookup returns null, so a layout without one of these
        // ids leaves the matching field null.
        widgetTypeRadioGroup = hasViews.internalFindViewById(R.id.widgetTypeRadioGroup);
        showWhatRadioGroup = hasViews.internalFindViewById(R.id.showWhatRadioGroup);
        createWidgetButton = hasViews.internalFindViewById(R.id.createWidget);
        chooseLocationButton = hasViews.internalFindViewById(R.id.chooseLocation);
        locationLabel = hasViews.internalFindViewById(R.id.locationLabel);
        location = hasViews.internalFindViewById(R.id.location);
        transparentBackground = hasViews.internalFindViewById(R.id.transparentBackground);
        removeLocation = hasViews.internalFindViewById(R.id.removeLocation);
        addRefresh = hasViews.internalFindViewById(R.id.addRefresh);
        slimline = hasViews.internalFindViewById(R.id.slimline);
        iconTypeRadioGroup = hasViews.internalFindViewById(R.id.iconTypeRadioGroup);
        widgetLayout = hasViews.internalFindViewById(R.id.example);
        widgetLocationName = hasViews.internalFindViewById(R.id.location_name);
        day0 = hasViews.internalFindViewById(R.id.time_plus_zero_name);
        day1 = hasViews.internalFindViewById(R.id.time_plus_one_name);
        day2 = hasViews.internalFindViewById(R.id.time_plus_two_name);
        day3 = hasViews.internalFindViewById(R.id.time_plus_three_name);
        day4 = hasViews.internalFindViewById(R.id.time_plus_four_name);
        temp0 = hasViews.internalFindViewById(R.id.time_plus_zero_temperature);
        temp1 = hasViews.internalFindViewById(R.id.time_plus_one_temperature);
        temp2 = hasViews.internalFindViewById(R.id.time_plus_two_temperature);
        temp3 = hasViews.internalFindViewById(R.id.time_plus_three_temperature);
        temp4 = hasViews.internalFindViewById(R.id.time_plus_four_temperature);
        icon0 = hasViews.internalFindViewById(R.id.time_plus_zero_weather);
        icon1 = hasViews.internalFindViewById(R.id.time_plus_one_weather);
        icon2 = hasViews.internalFindViewById(R.id.time_plus_two_weather);
        icon3 = hasViews.internalFindViewById(R.id.time_plus_three_weather);
        icon4 = hasViews.internalFindViewById(R.id.time_plus_four_weather);
        noLocationHasRefreshSpacer = hasViews.internalFindViewById(R.id.noLocationHasRefreshSpacer);
        withLocation = hasViews.internalFindViewById(R.id.withLocation);
        lastUpdateTime = hasViews.internalFindViewById(R.id.lastUpdateTime);
        specificLocationRadioButton = hasViews.internalFindViewById(R.id.specificLocationRadioButton);
        currentLocationPermissionWarningLayout = hasViews.internalFindViewById(R.id.currentLocationPermissionWarning);
        currentLocationPermissionWarningText = hasViews.internalFindViewById(R.id.currentLocationPermissionWarningText);
        {
            // Listeners are attached only to views that exist. All three show-what buttons route
            // to weatherForChosen, which reads the group's checked id to decide what to show.
            View view = hasViews.internalFindViewById(R.id.todayAndNextFourDaysRadioButton);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WidgetConfiguration_4x1_Activity_.this.weatherForChosen();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.nowAndNextFourHoursRadioButton);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WidgetConfiguration_4x1_Activity_.this.weatherForChosen();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.nowAndNextTwelveHoursRadioButton);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WidgetConfiguration_4x1_Activity_.this.weatherForChosen();
                    }
                });
            }
        }
        {
            // Both location-type buttons share locationTypeChosen.
            View view = hasViews.internalFindViewById(R.id.currentLocationRadioButton);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WidgetConfiguration_4x1_Activity_.this.locationTypeChosen();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.specificLocationRadioButton);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WidgetConfiguration_4x1_Activity_.this.locationTypeChosen();
                    }
                });
            }
        }
        {
            // Both icon buttons share iconTypeChosen.
            View view = hasViews.internalFindViewById(R.id.simpleIcons);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WidgetConfiguration_4x1_Activity_.this.iconTypeChosen();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.realisticIcons);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WidgetConfiguration_4x1_Activity_.this.iconTypeChosen();
                    }
                });
            }
        }
        {
            // transparentBackground, removeLocation, addRefresh, slimline, chooseLocation and
            // createWidget were already stored in fields above. They are looked up again here only
            // to attach their click handlers.
            View view = hasViews.internalFindViewById(R.id.transparentBackground);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WidgetConfiguration_4x1_Activity_.this.updateExampleWidget();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.removeLocation);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WidgetConfiguration_4x1_Activity_.this.removeLocation();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.addRefresh);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WidgetConfiguration_4x1_Activity_.this.addRefresh();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.slimline);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WidgetConfiguration_4x1_Activity_.this.slimLine();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.chooseLocation);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WidgetConfiguration_4x1_Activity_.this.chooseLocation();
                    }
                });
            }
        }
        {
            // Clicking this button runs the parent's createWidget.
            View view = hasViews.internalFindViewById(R.id.createWidget);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WidgetConfiguration_4x1_Activity_.this.createWidget();
                    }
                });
            }
        }
    }

    private void injectExtras_() {
        // Reads from the current intent. With no extras, or no widget id key, widgetId keeps its
        // previous value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(WIDGET_ID_EXTRA)) {
                // getInt runs only when the key exists, so a missing key never resets widgetId to
                // getInt's default of 0.
                widgetId = extras_.getInt(WIDGET_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent re-injects extras, so widgetId follows the newest intent rather
        // than the one the activity was created with.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Builder holding an Intent aimed at this activity. Extras are added through the parent
     * builder's extra methods, such as widgetId below.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WidgetConfiguration_4x1_Activity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the context. The fragment itself is kept so
            // startForResult can route through it.
            super(fragment.getActivity(), WidgetConfiguration_4x1_Activity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Routing order is the fragment first, then an Activity context with the builder's
            // last options bundle. Any other context can only use startActivity, which takes no
            // request code, so no result comes back for requestCode.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // The returned starter is built on the builder's context in every branch.
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ widgetId(int widgetId) {
            // Uses the same key as WIDGET_ID_EXTRA, so injectExtras_ on the started activity reads
            // this value into widgetId.
            return super.extra("appWidgetId", widgetId);
        }

    }

}
