/*
 * Binds the mountain forecast layout's toolbar, drawer, section layouts and location text views
 * into the MountainForecastActivity fields, and supplies an intent builder for starting that
 * screen. onCreate makes this screen's notifier current while init_ registers the listener and the
 * parent's onCreate runs, restores the previous notifier, then sets the layout. Every
 * setContentView overload reports to the notifier, which calls onViewChanged to fill the fields.
 * The parent's onPostCreate uses these fields, and Android calls it after onCreate has returned.
 * Beans are held in a map keyed by class.
 */
package com.zaldalix.weatherforecastuk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

public final class MountainForecastActivity_
    extends MountainForecastActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Keeps the listener added in init_ for the whole screen, so any later setContentView call
     * re-binds all fields.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * One bean per class: a repeat put replaces the entry, and getBean on an absent class returns
     * null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run while this notifier is current so the registration lands on it; the
        // previous notifier is restored straight after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged, so the fields are filled before
        // onPostCreate runs.
        setContentView(R.layout.activity_mountain_forecast);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null for an id absent from the current layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifying after super means onViewChanged searches the layout just set.
        super.setContentView(layoutResID);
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

    public static MountainForecastActivity_.IntentBuilder_ intent(Context context) {
        return new MountainForecastActivity_.IntentBuilder_(context);
    }

    public static MountainForecastActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new MountainForecastActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // There are no null checks here: a missing id leaves its field null while the parent uses
        // these fields directly in onPostCreate, so the layout must contain each id, and a view of
        // another type throws ClassCastException.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        drawer = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        navigationView = ((NavigationView) hasViews.internalFindViewById(R.id.nav_view));
        scotlandMetOfficeLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.scotlandMetOfficeLayout));
        scotlandMWISLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.scotlandMWISLayout));
        englandMetOfficeLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.englandMetOfficeLayout));
        englandMWISLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.englandMWISLayout));
        walesMetOfficeLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.walesMetOfficeLayout));
        walesMWISLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.walesMWISLayout));
        northernIrelandMountainLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.northernIrelandMountainLayout));
        contentRoot = ((LinearLayout) hasViews.internalFindViewById(R.id.summaryRoot));
        locationLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.locationLayout));
        latitude = ((TextView) hasViews.internalFindViewById(R.id.latitude));
        longitude = ((TextView) hasViews.internalFindViewById(R.id.longitude));
        accuracy = ((TextView) hasViews.internalFindViewById(R.id.accuracy));
    }

    /**
     * Builds the launch intent for the mountain forecast screen from a Context or a support
     * Fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MountainForecastActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MountainForecastActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // getActivity() supplies the context, which is null if the fragment is not attached.
            super(fragment.getActivity(), MountainForecastActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment builder launches through the fragment so it receives the result; an
            // Activity context launches with requestCode and lastOptions; any other Context starts
            // the intent plainly, dropping both.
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

    }

}
