/*
 * Starts the warnings screen and binds its views from activity_weather_warnings: the list, toolbar
 * and drawer, the five day maps with their overview texts, and the scope views. onCreate registers
 * this activity on its own OnViewChangedNotifier while that notifier is current, runs
 * WeatherWarningsActivity's onCreate, restores the earlier notifier and then sets the layout. That
 * setContentView call notifies onViewChanged. The static intent methods return an IntentBuilder_
 * for a Context or a support Fragment, and getBean and putBean keep one object per class.
 */
package com.zaldalix.weatherforecastuk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.zaldalix.weatherforecastuk.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.osmdroid.views.MapView;

/**
 * Subclass of WeatherWarningsActivity that fills its view fields and the scope toggle's click
 * handler from activity_weather_warnings, and offers intent builders to start it.
 */
public final class WeatherWarningsActivity_
    extends WeatherWarningsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Only this activity registers on it, so its notifications reach this instance's onViewChanged
     * alone.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keyed by class, so putBean with a class already present replaces the earlier bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, init_ and anything registering during super.onCreate
        // attach to it; the earlier one is returned so it can be put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // It is safe to restore it before setContentView because notifyViewChanged goes through
        // the instance field, not the current notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate returns, where the osmdroid configuration
        // is made before the layout's MapViews are created.
        setContentView(R.layout.activity_weather_warnings);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null for an id absent from the current content view.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Reaches onViewChanged only because onCreate calls it while onViewChangedNotifier_ is
        // current.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The views exist once super.setContentView returns, so notifying here lets onViewChanged
        // find them. All three overloads do this, so new content rebinds every field.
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
     * Example: intent(context).start() opens the warnings screen; builder calls chain, so flags or
     * extras can be added first.
     */
    public static WeatherWarningsActivity_.IntentBuilder_ intent(Context context) {
        return new WeatherWarningsActivity_.IntentBuilder_(context);
    }

    public static WeatherWarningsActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new WeatherWarningsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when nothing was put for that class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Any lookup returns null if the layout lacks that id. Fields keep the null, and the click
     * listener is attached only if the toggle was found.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        warningsList = ((LinearLayout) hasViews.internalFindViewById(R.id.warningsList));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // Here ids and field names differ: the drawer and navigation view use drawer_layout and
        // nav_view, and each day map and text use warningDayN and warningDayNText.
        drawer = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        navigationView = ((NavigationView) hasViews.internalFindViewById(R.id.nav_view));
        warningsOverviewContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.warningsOverviewContainer));
        // These casts hold only if those ids are osmdroid MapViews in the layout; a mismatch
        // throws during setContentView.
        warningsDay1Map = ((MapView) hasViews.internalFindViewById(R.id.warningDay1));
        warningsDay2Map = ((MapView) hasViews.internalFindViewById(R.id.warningDay2));
        warningsDay3Map = ((MapView) hasViews.internalFindViewById(R.id.warningDay3));
        warningsDay4Map = ((MapView) hasViews.internalFindViewById(R.id.warningDay4));
        warningsDay5Map = ((MapView) hasViews.internalFindViewById(R.id.warningDay5));
        overviewDay1 = ((TextView) hasViews.internalFindViewById(R.id.warningDay1Text));
        overviewDay2 = ((TextView) hasViews.internalFindViewById(R.id.warningDay2Text));
        overviewDay3 = ((TextView) hasViews.internalFindViewById(R.id.warningDay3Text));
        overviewDay4 = ((TextView) hasViews.internalFindViewById(R.id.warningDay4Text));
        overviewDay5 = ((TextView) hasViews.internalFindViewById(R.id.warningDay5Text));
        allOrPartUK = ((TextView) hasViews.internalFindViewById(R.id.allOrPartUK));
        weatherWarningsScope = ((TextView) hasViews.internalFindViewById(R.id.weatherWarningsScope));
        scopeBanner = ((FrameLayout) hasViews.internalFindViewById(R.id.scopeBanner));
        warningContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.warningContainer));
        if (allOrPartUK!= null) {
            allOrPartUK.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // A tap on allOrPartUK calls switchUkWideOrLocationSpecificWarningsList, and
                    // the tapped view is not passed on.
                    WeatherWarningsActivity_.this.switchUkWideOrLocationSpecificWarningsList();
                }

            }
            );
        }
    }

    /**
     * Wraps an Intent for WeatherWarningsActivity_. fragmentSupport_ is set only by the fragment
     * constructor and decides where a result goes.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<WeatherWarningsActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WeatherWarningsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), WeatherWarningsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment gets the result in its onActivityResult, and an Activity context gets it
            // via ActivityCompat with the builder's options. Any other Context only starts the
            // screen, with requestCode unused.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // The PostActivityStarter lets the caller chain a transition animation onto the
            // starting context.
            return new PostActivityStarter(context);
        }

    }

}
