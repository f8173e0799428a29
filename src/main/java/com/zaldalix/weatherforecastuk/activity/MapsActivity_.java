/*
 * Attaches a layout to the maps screen and wires its views and buttons into the MapsActivity
 * fields and handlers. onCreate makes this screen's view-change notifier current while init_
 * registers this object as its listener and the parent's onCreate runs, then restores the previous
 * notifier and sets the layout. Each setContentView overload reports to the notifier, which calls
 * onViewChanged to look up every view and attach click listeners. The static intent methods return
 * an IntentBuilder_ that starts this screen from a Context or a support Fragment. Beans are kept
 * in a map keyed by class.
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

public final class MapsActivity_
    extends MapsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Held for the life of the screen; the listener registered in init_ stays on it, so each later
     * setContentView call re-binds the views and listeners.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * One bean per class: putBean with a class already present replaces the old entry, and getBean
     * for an absent class returns null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this notifier current and returns the one it replaced; init_ must
        // run while it is current so the registration lands here, and the previous one is put back
        // right after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // No layout has been set by this class yet, so the view fields are only filled once
        // setContentView below reports to the notifier.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_maps);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup used by onViewChanged; like findViewById it returns null when the id is not in
        // the current layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifying after the super call means the new layout is in place before onViewChanged
        // searches it.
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

    public static MapsActivity_.IntentBuilder_ intent(Context context) {
        return new MapsActivity_.IntentBuilder_(context);
    }

    public static MapsActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new MapsActivity_.IntentBuilder_(supportFragment);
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
        // Each field is re-read from the current layout; a missing id leaves that field null, and
        // a view of another type fails the cast with ClassCastException.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        drawer = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        navigationView = ((NavigationView) hasViews.internalFindViewById(R.id.nav_view));
        seekBar = ((SeekBar) hasViews.internalFindViewById(R.id.seekBar));
        timestepText = ((TextView) hasViews.internalFindViewById(R.id.timestepText));
        playButton = ((FloatingActionButton) hasViews.internalFindViewById(R.id.play));
        myLocationButton = ((FloatingActionButton) hasViews.internalFindViewById(R.id.myLocation));
        layersButton = ((FloatingActionButton) hasViews.internalFindViewById(R.id.layers));
        layersPopup = ((FlexboxLayout) hasViews.internalFindViewById(R.id.layers_popup));
        // The backwards and forwards controls only need click listeners, so they are held in
        // locals rather than fields.
        View view_backwards = hasViews.internalFindViewById(R.id.backwards);
        View view_forwards = hasViews.internalFindViewById(R.id.forwards);
        // Each listener is attached only when its view exists, so a layout lacking one of these
        // ids still binds the rest without a NullPointerException.
        if (layersButton!= null) {
            layersButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapsActivity_.this.popUpLayers();
                }

            }
            );
        }
        if (myLocationButton!= null) {
            myLocationButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapsActivity_.this.centerMap();
                }

            }
            );
        }
        if (view_backwards!= null) {
            view_backwards.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapsActivity_.this.moveBackTimestep();
                }

            }
            );
        }
        if (view_forwards!= null) {
            view_forwards.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapsActivity_.this.moveForwardTimestep();
                }

            }
            );
        }
        if (playButton!= null) {
            playButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapsActivity_.this.playPauseAnimation();
                }

            }
            );
        }
    }

    /**
     * Builds the launch intent for this screen; startForResult picks one of three launch paths
     * depending on how the builder was made.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MapsActivity_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; when non-null the launch goes through the fragment
         * so the result is delivered to it.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MapsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // fragment.getActivity() supplies the context, and it is null for a fragment not yet
            // attached to an activity.
            super(fragment.getActivity(), MapsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A Context that is not an Activity cannot receive a result, so requestCode
                    // and lastOptions are dropped and the intent is started plainly.
                    context.startActivity(intent);
                }
            }
            // Returned on every path, wrapping the same context the intent was built with.
            return new PostActivityStarter(context);
        }

    }

}
