/*
 * Binds SearchActivity's view fields from R.layout.activity_search and supplies an intent builder
 * for starting the screen. In onCreate it swaps in its own OnViewChangedNotifier, registers itself
 * on it, runs the parent onCreate and restores the previous notifier. The setContentView that
 * follows notifies this instance, and onViewChanged assigns the fields and the clear-all click
 * handler. Because this all happens inside onCreate, the fields are ready when
 * SearchActivity.onPostCreate uses them.
 */
package com.zaldalix.weatherforecastuk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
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

public final class SearchActivity_ extends SearchActivity implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans stored by type for BeanHolder; getBean returns null for a type that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers on whichever notifier is current, so the swap makes this instance listen
        // on its own notifier; restoring afterwards leaves the shared notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers onViewChanged, so views are bound only after the parent
        // onCreate has run.
        setContentView(R.layout.activity_search);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each setContentView overload notifies again, so replacing the layout later re-binds the
     * fields to the new views.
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

    public static SearchActivity_.IntentBuilder_ intent(Context context) {
        return new SearchActivity_.IntentBuilder_(context);
    }

    public static SearchActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SearchActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> type) {
        return (T) beans_.get(type);
    }

    @Override
    public <T> void putBean(Class<T> type, T bean) {
        beans_.put(type, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        searchTextEditor = (AutoCompleteTextView) hasViews.internalFindViewById(R.id.searchText);
        searchResultsListView = (ListView) hasViews.internalFindViewById(R.id.searchResults);
        searchProgress = (RelativeLayout) hasViews.internalFindViewById(R.id.searchProgress);
        noSearchResults = (TextView) hasViews.internalFindViewById(R.id.noSearchResults);
        copyright = (TextView) hasViews.internalFindViewById(R.id.source);
        searchHistoryLayout = (LinearLayout) hasViews.internalFindViewById(R.id.searchHistoryLayout);
        searchHistoryParent = (ScrollView) hasViews.internalFindViewById(R.id.searchHistoryParent);
        // The clear-all control may be absent from the layout, in which case no handler is
        // attached.
        View view_clearAllLocations = hasViews.internalFindViewById(R.id.clearAllLocations);
        if (view_clearAllLocations != null) {
            view_clearAllLocations.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clearAllLocations();
                        }
                    });
        }
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<SearchActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SearchActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SearchActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * A fragment takes precedence, so the result goes to that fragment. Otherwise an Activity
         * context starts for a result with any stored options, and any other context can only
         * start the activity, so no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

    }

}
