/*
 * Subclass of the configuration activity that uses AndroidAnnotations interfaces to wire it to its
 * layout. During onCreate it registers itself with a private notifier and reads the widget id
 * extra. Each setContentView call then triggers onViewChanged, which looks up every view field by
 * id and attaches click listeners that call the parent's handlers. It also keeps a small bean map
 * keyed by class and provides IntentBuilder_ for starting this screen, optionally for a result and
 * with the widget id extra.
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

public final class WidgetConfiguration_2x1_Activity_ extends WidgetConfiguration_2x1_Activity
    implements BeanHolder, HasViews, OnViewChangedListener {

  /**
   * Per-instance notifier that setContentView uses to call onViewChanged for this activity.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The instance notifier is swapped in while init_ and the parent onCreate run, so the
    // registration in init_ lands on it. The previous notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout here triggers onViewChanged, so the view fields are bound before the
    // parent's onPostCreate uses them; the platform calls onPostCreate after onCreate.
    setContentView(R.layout.weather_widget_config_2x1);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);

    // Runs before the parent's onCreate, so widgetId is already set by then.
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every overload rebinds the view fields after the layout changes.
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

  public static WidgetConfiguration_2x1_Activity_.IntentBuilder_ intent(Context context) {
    return new WidgetConfiguration_2x1_Activity_.IntentBuilder_(context);
  }

  public static WidgetConfiguration_2x1_Activity_.IntentBuilder_ intent(Fragment fragment) {
    return new WidgetConfiguration_2x1_Activity_.IntentBuilder_(fragment);
  }

  @Override
  public <T> T getBean(Class<T> key) {
    // Unchecked cast; a key with no entry returns null.
    return (T) beans_.get(key);
  }

  @Override
  public <T> void putBean(Class<T> key, T value) {
    beans_.put(key, value);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast to the caller's type, so a view of a different type fails when the result is
    // assigned.
    return (T) findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A field ends up null if the layout lacks its id; the listener wiring below skips null views.
    widgetTypeRadioGroup = hasViews.internalFindViewById(R.id.widgetTypeRadioGroup);
    createWidgetButton = hasViews.internalFindViewById(R.id.createWidget);
    chooseLocationButton = hasViews.internalFindViewById(R.id.chooseLocation);
    locationLabel = hasViews.internalFindViewById(R.id.locationLabel);
    location = hasViews.internalFindViewById(R.id.location);
    transparentBackground = hasViews.internalFindViewById(R.id.transparentBackground);
    iconTypeRadioGroup = hasViews.internalFindViewById(R.id.iconTypeRadioGroup);
    widgetLocationName = hasViews.internalFindViewById(R.id.location_name);
    widgetTemperature = hasViews.internalFindViewById(R.id.temperature);
    widgetCurrentWeather = hasViews.internalFindViewById(R.id.current_weather);
    widgetLayout = hasViews.internalFindViewById(R.id.example);
    windSpeed = hasViews.internalFindViewById(R.id.windSpeed);
    windSpeedUnit = hasViews.internalFindViewById(R.id.windSpeedUnit);
    removeLocation = hasViews.internalFindViewById(R.id.removeLocation);
    addWindInfo = hasViews.internalFindViewById(R.id.addWindInfo);
    addRefresh = hasViews.internalFindViewById(R.id.addRefresh);
    specificLocationRadioButton = hasViews.internalFindViewById(R.id.specificLocationRadioButton);
    lastUpdateTime = hasViews.internalFindViewById(R.id.lastUpdateTime);
    currentLocationPermissionWarningLayout = hasViews.internalFindViewById(R.id.currentLocationPermissionWarning);
    currentLocationPermissionWarningText = hasViews.internalFindViewById(R.id.currentLocationPermissionWarningText);
    // These three views are needed only to attach listeners, so they are held in locals rather
    // than fields.
    View view_currentLocationRadioButton = hasViews.internalFindViewById(R.id.currentLocationRadioButton);
    View view_simpleIcons = hasViews.internalFindViewById(R.id.simpleIcons);
    View view_realisticIcons = hasViews.internalFindViewById(R.id.realisticIcons);
    if (view_currentLocationRadioButton!= null) {
      view_currentLocationRadioButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Both location radio buttons call locationTypeChosen, which reads the group's checked
          // id to tell them apart.
          WidgetConfiguration_2x1_Activity_.this.locationTypeChosen();
        }
      }
      );
    }
    if (specificLocationRadioButton!= null) {
      specificLocationRadioButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          WidgetConfiguration_2x1_Activity_.this.locationTypeChosen();
        }
      }
      );
    }
    if (addWindInfo!= null) {
      addWindInfo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          WidgetConfiguration_2x1_Activity_.this.addWindInfo();
        }
      }
      );
    }
    if (addRefresh!= null) {
      addRefresh.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          WidgetConfiguration_2x1_Activity_.this.addRefresh();
        }
      }
      );
    }
    if (view_simpleIcons!= null) {
      view_simpleIcons.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Both icon radio buttons likewise share iconTypeChosen, which checks the group's
          // selection.
          WidgetConfiguration_2x1_Activity_.this.iconTypeChosen();
        }
      }
      );
    }
    if (view_realisticIcons!= null) {
      view_realisticIcons.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          WidgetConfiguration_2x1_Activity_.this.iconTypeChosen();
        }
      }
      );
    }
    if (transparentBackground!= null) {
      transparentBackground.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          WidgetConfiguration_2x1_Activity_.this.updateExampleWidget();
        }
      }
      );
    }
    if (removeLocation!= null) {
      removeLocation.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          WidgetConfiguration_2x1_Activity_.this.removeLocation();
        }
      }
      );
    }
    if (chooseLocationButton!= null) {
      chooseLocationButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          WidgetConfiguration_2x1_Activity_.this.chooseLocation();
        }
      }
      );
    }
    if (createWidgetButton!= null) {
      createWidgetButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          WidgetConfiguration_2x1_Activity_.this.createWidget();
        }
      }
      );
    }
  }

  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      // The id is overwritten only when the extra is present; otherwise the earlier value, 0 at
      // first, stays.
      if (extras_.containsKey("appWidgetId")) {
        widgetId = ((int) extras_.getInt("appWidgetId"));
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // Re-reading the extras keeps widgetId in step with a replacement intent.
    super.setIntent(newIntent);
    injectExtras_();
  }

  /**
   * Same key that injectExtras_ reads and IntentBuilder_.widgetId writes. It matches the value of
   * AppWidgetManager.EXTRA_APPWIDGET_ID, which the parent uses when returning its result.
   */
  public static final String WIDGET_ID_EXTRA = "appWidgetId";

  /**
   * Fluent builder for intents that open this activity; the fragment form keeps the fragment so
   * that a result goes back to it.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<WidgetConfiguration_2x1_Activity_.IntentBuilder_> {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, WidgetConfiguration_2x1_Activity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment's activity becomes the context, so the fragment must be attached when the
      // builder is made.
      super(fragment.getActivity(), WidgetConfiguration_2x1_Activity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Starts from the fragment first, then from an Activity context with any stored options.
      // Otherwise it does a plain start from which no result can come back; for example, from an
      // application context the request code is dropped.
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

    public WidgetConfiguration_2x1_Activity_.IntentBuilder_ widgetId(int widgetId) {
      // Stored under the same "appWidgetId" key that injectExtras_ reads on the receiving side.
      return super.extra("appWidgetId", widgetId);
    }
  }
}
