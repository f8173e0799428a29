/*
 * Starts the log screen and binds logText from activity_logs. onCreate makes this activity's
 * notifier the current one, registers itself on it, runs LogsActivity's onCreate and then restores
 * the earlier notifier. The later setContentView call notifies it, which runs onViewChanged. The
 * static intent methods build an IntentBuilder_ that starts the screen from a Context or a support
 * Fragment, and getBean and putBean keep one object per class.
 */
package com.zaldalix.weatherforecastuk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Subclass of LogsActivity that sets its layout, fills its view field from activity_logs, and
 * offers intent builders to start it.
 */
public final class LogsActivity_
    extends LogsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Only this instance registers on it, in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Returns the displaced current notifier, which is put back right after super.onCreate so
        // that later registrations go elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, so logText is bound by the time LogsActivity.onPostCreate
        // reads it.
        setContentView(R.layout.activity_logs);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Registers on whichever notifier is current, so calling it outside the swap in onCreate would
     * leave onViewChanged unreached.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the views are inflated lets onViewChanged find logText. Each overload
        // does the same, so replacing the content rebinds logText.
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
     * Example: intent(context).start() opens the log screen; chained builder calls can add flags
     * or extras first.
     */
    public static LogsActivity_.IntentBuilder_ intent(Context context) {
        return new LogsActivity_.IntentBuilder_(context);
    }

    public static LogsActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new LogsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Null when no bean of that class was stored.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * A lookup returns null if the layout lacks that id, and the field keeps the null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast throws if the logText view in the layout is not a TextView.
        logText = ((TextView) hasViews.internalFindViewById(R.id.logText));
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LogsActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LogsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LogsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment gets the result in its onActivityResult, and an Activity context gets it
            // through ActivityCompat with the builder's options. Any other Context only starts the
            // screen, and requestCode goes unused.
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
