/*
 * Starts the forecast screen from activity_forecast and wires its views into the fields and click
 * handlers that ForecastActivity declares. During onCreate this instance registers itself on its
 * own OnViewChangedNotifier. Each setContentView overload then calls notifyViewChanged, which runs
 * onViewChanged to look up every view by id. The static intent methods return an IntentBuilder_
 * that starts the screen from a Context or a support Fragment. getBean and putBean keep one object
 * per class in a private map.
 */
package com.zaldalix.weatherforecastuk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.zaldalix.weatherforecastuk.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of ForecastActivity that sets its layout, fills its view fields and click handlers from
 * activity_forecast, and offers intent builders to start it. This is the launcher activity.
 */
public final class ForecastActivity_
    extends ForecastActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Only this activity registers on it, in init_, so notifyViewChanged reaches this instance's
     * onViewChanged alone.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keyed by class, so a second putBean for the same class replaces the first bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is the static current one, init_ and anything registering during
        // super.onCreate attach to it; the displaced notifier is returned so it can be put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Once the earlier notifier is back, later registrations no longer reach this activity;
        // setContentView still notifies through the instance field.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout of ForecastActivity's @EActivity is set here, after super.onCreate, so the
        // fields are bound by the time ForecastActivity.onPostCreate reads them.
        setContentView(R.layout.activity_forecast);
    }

    /**
     * Serves onViewChanged; returns null for any id absent from the current content view.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Registers on whichever notifier is current, so it must run between the two replaceNotifier
     * calls in onCreate or onViewChanged would never be reached.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The new views exist once super.setContentView returns, so onViewChanged can find them;
        // every overload does this, so new content rebinds every field.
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
     * Example: ForecastActivity_.intent(context).start() opens this screen; the builder's methods
     * return the builder, so flags or extras can be chained first.
     */
    public static ForecastActivity_.IntentBuilder_ intent(Context context) {
        return new ForecastActivity_.IntentBuilder_(context);
    }

    public static ForecastActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ForecastActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when nothing was put for that class; the unchecked cast holds because
        // putBean stores only a T under Class<T>.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * The ids match the field and method names. A lookup returns null if the layout lacks that
     * id; listeners are attached only to views that were found.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast must match the view's type in the layout, or it throws while setContentView
        // runs.
        drawer = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer));
        navigationView = ((NavigationView) hasViews.internalFindViewById(R.id.navigationView));
        forecastLocationButton = ((TextView) hasViews.internalFindViewById(R.id.forecastLocationButton));
        forecastPager = ((ViewPager) hasViews.internalFindViewById(R.id.forecastPager));
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        tabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tabLayout));
        warningIcon = ((ImageView) hasViews.internalFindViewById(R.id.warningIcon));
        warningIconBackground = ((ImageView) hasViews.internalFindViewById(R.id.warningIconBackground));
        favouriteButton = ((ImageView) hasViews.internalFindViewById(R.id.favouriteButton));
        // changeLocation and toggleFavourite are only needed for their click handlers, so they
        // stay local rather than being kept as fields.
        View view_changeLocation = hasViews.internalFindViewById(R.id.changeLocation);
        View view_toggleFavourite = hasViews.internalFindViewById(R.id.toggleFavourite);
        if (view_changeLocation!= null) {
            view_changeLocation.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ForecastActivity_.this.changeLocation();
                }

            }
            );
        }
        if (view_toggleFavourite!= null) {
            view_toggleFavourite.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Unlike changeLocation, toggleFavourite is handed the tapped view itself.
                    ForecastActivity_.this.toggleFavourite(view);
                }

            }
            );
        }
        // The warning icon, shown only while a warning covers the forecast, opens the warnings
        // screen.
        if (warningIcon!= null) {
            warningIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ForecastActivity_.this.launchWeatherWarningPage();
                }

            }
            );
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ForecastActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ForecastActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ForecastActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment, its own startActivityForResult sends the result to that fragment's
            // onActivityResult.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                // An Activity context starts the screen through ActivityCompat with the builder's
                // options. Any other Context cannot receive a result, so it only starts the screen
                // and requestCode goes unused.
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
