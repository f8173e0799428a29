/*
 * Binds the observations layout to ObservationsActivity. onCreate lets the parent run and then
 * sets activity_observations as content. Each setContentView override triggers onViewChanged,
 * which finds views by id, stores them in the parent's fields and hooks the location, back,
 * forward and layers buttons to centerMap, moveBackTimestep, moveForwardTimestep and popUpLayers.
 * IntentBuilder_ starts this screen from a Context or a support Fragment, and a class-keyed map
 * serves getBean and putBean.
 */
package com.zaldalix.weatherforecastuk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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

public final class ObservationsActivity_
    extends ObservationsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity; the setContentView overrides use it to trigger
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is installed while init_ registers the listener and the
        // parent's onCreate runs, and the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set last, so the view fields stay null throughout ObservationsActivity.onCreate and are
        // bound before onPostCreate.
        setContentView(R.layout.activity_observations);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this activity with the notifier installed in onCreate, so notifyViewChanged
        // reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * All three setContentView overloads rebind the views after the layout changes.
     */
    @Override
    public void setContentView(int layoutResID) {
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

    public static ObservationsActivity_.IntentBuilder_ intent(Context context) {
        return new ObservationsActivity_.IntentBuilder_(context);
    }

    public static ObservationsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ObservationsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Returns null when no bean of that class was put; the cast is unchecked.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * Views missing from the layout come back null, and each button listener is attached only when
     * its view was found.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        drawer = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        navigationView = ((NavigationView) hasViews.internalFindViewById(R.id.nav_view));
        layersButton = ((FloatingActionButton) hasViews.internalFindViewById(R.id.layers));
        layersPopup = ((FlexboxLayout) hasViews.internalFindViewById(R.id.layers_popup));
        seekBar = ((SeekBar) hasViews.internalFindViewById(R.id.seekBar));
        myLocationButton = ((FloatingActionButton) hasViews.internalFindViewById(R.id.myLocation));
        timestepText = ((TextView) hasViews.internalFindViewById(R.id.timestepText));
        // backwards and forwards are used only for their click listeners and are not kept as
        // fields.
        View view_backwards = hasViews.internalFindViewById(R.id.backwards);
        View view_forwards = hasViews.internalFindViewById(R.id.forwards);
        if (myLocationButton!= null) {
            myLocationButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    centerMap();
                }

            }
            );
        }
        if (view_backwards!= null) {
            view_backwards.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    moveBackTimestep();
                }

            }
            );
        }
        if (view_forwards!= null) {
            view_forwards.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    moveForwardTimestep();
                }

            }
            );
        }
        if (layersButton!= null) {
            layersButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    popUpLayers();
                }

            }
            );
        }
    }

    /**
     * Holds the intent for ObservationsActivity_ and starts it from a Context or a support
     * Fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ObservationsActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ObservationsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is used as the context, and the fragment itself is kept so
            // results go back to it.
            super(fragment.getActivity(), ObservationsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment start is used first. Otherwise an Activity context starts for a result
            // with any options set on the builder, and any other context falls back to a plain
            // startActivity with no result.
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
