/*
 * Wires the layout, click handlers and launch extras into the fields and handler methods of
 * WidgetConfiguration_4x2_Activity. In onCreate, this instance's OnViewChangedNotifier is swapped
 * in as the current one while init_ registers the activity as a listener and reads the widget id
 * extra, and the previous notifier is restored afterwards. Each setContentView overload then fires
 * the notifier, which runs onViewChanged to look up every view by id into the parent's fields and
 * attach listeners that call the parent's handler methods. The nested IntentBuilder_ builds
 * intents that open this activity with a widget id under WIDGET_ID_EXTRA.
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

public final class WidgetConfiguration_4x2_Activity_ extends WidgetConfiguration_4x2_Activity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * The string matches the value of AppWidgetManager.EXTRA_APPWIDGET_ID, so an intent carrying
     * that standard extra fills widgetId; IntentBuilder_.widgetId writes under the same key.
     */
    public final static String WIDGET_ID_EXTRA = "appWidgetId";
    /**
     * Belongs to this instance; init_ registers the activity on it while it is the current
     * notifier, and all three setContentView overloads fire it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean, keyed by class, so a second putBean for the same class replaces
     * the first and getBean returns null for a class never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back once
        // onCreate's setup is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so widgetId already holds the launch extra and the
        // listener is registered when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restored before the layout is set, so later registrations by other objects do not land
        // on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The view fields assigned in onViewChanged stay null until this call, which fires the
        // notifier through the overridden setContentView.
        setContentView(R.layout.weather_widget_config_4x2);
    }

    @Override
    public < T extends View> T internalFindViewById(int id) {
        // Unchecked cast; if the found view is not of the type the caller assigns it to, a
        // ClassCastException is raised at that assignment.
        return (T) findViewById(id);
    }

    /**
     * Registration happens while this instance's notifier is the current one, as arranged in
     * onCreate; calling init_ at any other time attaches the listener to whatever notifier is
     * current.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier fires after the layout is inflated, so the lookups in onViewChanged can
        // find the new views.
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
     * Returns a builder that starts this activity from any context; see
     * IntentBuilder_.startForResult for how the start is routed.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Returns a builder whose startForResult goes through the fragment, so the result comes back
     * to that fragment.
     */
    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public < T> T getBean(Class< T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public < T> void putBean(Class< T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null; each field is assigned unconditionally, but a
        // listener is attached only when its view was found.
        widgetTypeRadioGroup = (RadioGroup) hasViews.internalFindViewById(R.id.widgetTypeRadioGroup);
        showWhatRadioGroup = (RadioGroup) hasViews.internalFindViewById(R.id.showWhatRadioGroup);
        createWidgetButton = (Button) hasViews.internalFindViewById(R.id.createWidget);
        chooseLocationButton = (Button) hasViews.internalFindViewById(R.id.chooseLocation);
        locationLabel = (TextView) hasViews.internalFindViewById(R.id.locationLabel);
        location = (TextView) hasViews.internalFindViewById(R.id.location);
        transparentBackground = (CheckBox) hasViews.internalFindViewById(R.id.transparentBackground);
        removeLocation = (CheckBox) hasViews.internalFindViewById(R.id.removeLocation);
        addRefresh = (CheckBox) hasViews.internalFindViewById(R.id.addRefresh);
        iconTypeRadioGroup = (RadioGroup) hasViews.internalFindViewById(R.id.iconTypeRadioGroup);
        widgetLayout = (ViewGroup) hasViews.internalFindViewById(R.id.example);
        widgetLocationName = (TextView) hasViews.internalFindViewById(R.id.location_name);
        day0 = (TextView) hasViews.internalFindViewById(R.id.time_plus_zero_name);
        day1 = (TextView) hasViews.internalFindViewById(R.id.time_plus_one_name);
        day2 = (TextView) hasViews.internalFindViewById(R.id.time_plus_two_name);
        day3 = (TextView) hasViews.internalFindViewById(R.id.time_plus_three_name);
        day4 = (TextView) hasViews.internalFindViewById(R.id.time_plus_four_name);
        temp0 = (TextView) hasViews.internalFindViewById(R.id.time_plus_zero_temperature);
        temp1 = (TextView) hasViews.internalFindViewById(R.id.time_plus_one_temperature);
        temp2 = (TextView) hasViews.internalFindViewById(R.id.time_plus_two_temperature);
        temp3 = (TextView) hasViews.internalFindViewById(R.id.time_plus_three_temperature);
        temp4 = (TextView) hasViews.internalFindViewById(R.id.time_plus_four_temperature);
        icon0 = (ImageView) hasViews.internalFindViewById(R.id.time_plus_zero_weather);
        icon1 = (ImageView) hasViews.internalFindViewById(R.id.time_plus_one_weather);
        icon2 = (ImageView) hasViews.internalFindViewById(R.id.time_plus_two_weather);
        icon3 = (ImageView) hasViews.internalFindViewById(R.id.time_plus_three_weather);
        icon4 = (ImageView) hasViews.internalFindViewById(R.id.time_plus_four_weather);
        lastUpdateTime = (TextView) hasViews.internalFindViewById(R.id.lastUpdateTime);
        specificLocationRadioButton = (RadioButton) hasViews.internalFindViewById(R.id.specificLocationRadioButton);
        currentLocationPermissionWarningLayout = (LinearLayout) hasViews.internalFindViewById(R.id.currentLocationPermissionWarning);
        currentLocationPermissionWarningText = (TextView) hasViews.internalFindViewById(R.id.currentLocationPermissionWarningText);
        // These six views are kept only as locals because they are needed just to attach click
        // listeners.
        View view_todayAndNextFourDaysRadioButton = hasViews.internalFindViewById(R.id.todayAndNextFourDaysRadioButton);
        View view_nowAndNextFourHoursRadioButton = hasViews.internalFindViewById(R.id.nowAndNextFourHoursRadioButton);
        View view_nowAndNextTwelveHoursRadioButton = hasViews.internalFindViewById(R.id.nowAndNextTwelveHoursRadioButton);
        View view_currentLocationRadioButton = hasViews.internalFindViewById(R.id.currentLocationRadioButton);
        View view_simpleIcons = hasViews.internalFindViewById(R.id.simpleIcons);
        View view_realisticIcons = hasViews.internalFindViewById(R.id.realisticIcons);
        // All three period radio buttons call the same handler, weatherForChosen, so that method
        // must work out which option was picked on its own.
        if (view_todayAndNextFourDaysRadioButton != null) {
            view_todayAndNextFourDaysRadioButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    WidgetConfiguration_4x2_Activity_.this.weatherForChosen();
                }
            });
        }
        if (view_nowAndNextFourHoursRadioButton != null) {
            view_nowAndNextFourHoursRadioButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    WidgetConfiguration_4x2_Activity_.this.weatherForChosen();
                }
            });
        }
        if (view_nowAndNextTwelveHoursRadioButton != null) {
            view_nowAndNextTwelveHoursRadioButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    WidgetConfiguration_4x2_Activity_.this.weatherForChosen();
                }
            });
        }
        // The current and specific location buttons share locationTypeChosen; only the specific
        // location button is also kept in a field.
        if (view_currentLocationRadioButton != null) {
            view_currentLocationRadioButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    WidgetConfiguration_4x2_Activity_.this.locationTypeChosen();
                }
            });
        }
        if (specificLocationRadioButton != null) {
            specificLocationRadioButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    WidgetConfiguration_4x2_Activity_.this.locationTypeChosen();
                }
            });
        }
        if (view_simpleIcons != null) {
            view_simpleIcons.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    WidgetConfiguration_4x2_Activity_.this.iconTypeChosen();
                }
            });
        }
        if (view_realisticIcons != null) {
            view_realisticIcons.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    WidgetConfiguration_4x2_Activity_.this.iconTypeChosen();
                }
            });
        }
        // The transparent background checkbox only refreshes the preview through
        // updateExampleWidget, while removeLocation and addRefresh call handlers with the same
        // names as the checkboxes.
        if (transparentBackground != null) {
            transparentBackground.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    WidgetConfiguration_4x2_Activity_.this.updateExampleWidget();
                }
            });
        }
        if (removeLocation != null) {
            removeLocation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    WidgetConfiguration_4x2_Activity_.this.removeLocation();
                }
            });
        }
        if (addRefresh != null) {
            addRefresh.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    WidgetConfiguration_4x2_Activity_.this.addRefresh();
                }
            });
        }
        // The choose location button calls chooseLocation.
        if (chooseLocationButton != null) {
            chooseLocationButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    WidgetConfiguration_4x2_Activity_.this.chooseLocation();
                }
            });
        }
        // The create widget button calls createWidget.
        if (createWidgetButton != null) {
            createWidgetButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    WidgetConfiguration_4x2_Activity_.this.createWidget();
                }
            });
        }
    }

    private void injectExtras_() {
        // getExtras returns null when the intent has no extras; widgetId is left at its current
        // value in that case, and also when the key is absent.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(WIDGET_ID_EXTRA)) {
                widgetId = extras_.getInt(WIDGET_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // widgetId is read again from the replacing intent, so a setIntent call updates it; a new
        // intent without the key leaves the old value in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Extends the ActivityIntentBuilder from AndroidAnnotations, adding a typed widgetId setter
     * and routing startForResult through a fragment when one was given.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * Set only by the fragment constructor; when it is non-null, startForResult starts through
         * the fragment instead of the context.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WidgetConfiguration_4x2_Activity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), WidgetConfiguration_4x2_Activity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Three routes. With a fragment, the result goes to that fragment. With an Activity
            // context, ActivityCompat is used and passes the stored options. With any other
            // context, a plain startActivity is made, requestCode is ignored and no result is
            // returned.
            if (fragmentSupport_ != null) {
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
         * Stores the int under WIDGET_ID_EXTRA, the key injectExtras_ reads, and returns this
         * builder for chaining.
         */
        public IntentBuilder_ widgetId(int widgetId) {
            return super.extra(WIDGET_ID_EXTRA, widgetId);
        }
    }
}
