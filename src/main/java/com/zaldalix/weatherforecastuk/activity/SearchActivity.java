/*
 * Lets the user pick a forecast location in three ways: a free-text search handed to
 * LocationDataManager, a suggestion from an autocomplete list built from stored
 * MetOfficeLocationModel names and resolved through ReverseGeocodeLocationDataManager, or a row
 * from the stored ForecastLocation history. Both managers are given this activity, which
 * implements their callback interfaces; the callbacks switch between the progress, results and
 * no-results views by animating alpha. Every successful choice goes to
 * LocationDataHelper.setCurrentSelectedLocation before the activity finishes with RESULT_OK and an
 * empty intent, so the selection travels through that helper, not the result intent. The view
 * fields are bound by SearchActivity_ before onPostCreate runs.
 */
package com.zaldalix.weatherforecastuk.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.adapter.SearchResultsAdapter;
import com.zaldalix.weatherforecastuk.data.ILocationDataCallback;
import com.zaldalix.weatherforecastuk.data.IReverseGeocodeLocationDataCallback;
import com.zaldalix.weatherforecastuk.data.manager.LocationDataManager;
import com.zaldalix.weatherforecastuk.data.manager.ReverseGeocodeLocationDataManager;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.model.ForecastLocation_;
import com.zaldalix.weatherforecastuk.model.ISource;
import com.zaldalix.weatherforecastuk.model.MetOfficeLocationModel;
import com.zaldalix.weatherforecastuk.model.MetOfficeLocationModel_;
import com.zaldalix.weatherforecastuk.model.WidgetConfig;
import com.zaldalix.weatherforecastuk.model.WidgetConfig_;
import com.zaldalix.weatherforecastuk.model.WidgetType;
import com.zaldalix.weatherforecastuk.util.DevicePhysicalLocation;
import com.zaldalix.weatherforecastuk.util.LocationDataHelper;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.ObjectBox;
import com.zaldalix.weatherforecastuk.util.WidgetJobScheduler;

import io.objectbox.Box;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("UnusedDeclaration")
public class SearchActivity extends AppCompatActivity implements ILocationDataCallback, IReverseGeocodeLocationDataCallback {

	public static final String SELECTED_SEARCH_RESULT = "selectedSearchResult";
	/**
	 * None of these views is assigned in this class; SearchActivity_.onViewChanged binds them from
	 * the layout, and onPostCreate dereferences them straight away.
	 */
	Toolbar toolbar;
	AutoCompleteTextView searchTextEditor;
	ListView searchResultsListView;
	RelativeLayout searchProgress;
	TextView noSearchResults;
	TextView copyright;
	LinearLayout searchHistoryLayout;
	ScrollView searchHistoryParent;

	/**
	 * Coordinates passed in the starting intent, or null when none were given.
	 */
	private Location location;
	/**
	 * Suggestion text picked from the autocomplete list, kept until the reverse-geocode callback
	 * so the returned location is shown under that name rather than the geocoded one.
	 */
	private String metOfficeLocationNameChosen;

	/**
	 * Runs after onCreate, by which point the content view is set and the view fields are bound,
	 * so the toolbar and listeners can be wired here.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setTitle("Location Search");

		//Make sure the device location singleton is created
		DevicePhysicalLocation.instance();

		// Double.MIN_VALUE marks a missing extra; only latitude is tested, and when it is present
		// both coordinates are taken together.
		double lat = getIntent().getDoubleExtra("latitude", Double.MIN_VALUE);
		double lng = getIntent().getDoubleExtra("longitude", Double.MIN_VALUE);
		if (lat != Double.MIN_VALUE) {
			location = new Location("");
			location.setLatitude(lat);
			location.setLongitude(lng);
		}

		searchTextEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.d(this, "Received actionId: " + actionId);
				// Only the keyboard's search action starts a search; returning false for other
				// actions leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch();
					return true;
				}
				else {
					return false;
				}

			}
		});

		searchTextEditor.setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Treats a release over the right-hand compound drawable as a clear button: with a
				// field width of 600, a drawable 48 wide and right padding of 24, any release at x
				// of 528 or more empties the field and consumes the event.
				if (event.getX() >= (searchTextEditor.getWidth() - searchTextEditor.getCompoundDrawables()[2].getBounds().width() - searchTextEditor.getCompoundPaddingRight())) {

					searchTextEditor.setText("");
					return true;
				}
			}
			return false;
		});

		searchTextEditor.requestFocus();

		loadLocationHistory();

		enableAutocompleteOfSearchField();
	}

	/**
	 * Bulk-removes history entries. Candidates have a positive usage sequence, are not the
	 * current-location record and are not referenced by any specific-location widget. The user
	 * confirms in a dialog, and the note about widgets is added only when such widgets exist.
	 */
	public void clearAllLocations() {
		Log.d(this, "Clear all locations selected");

		List<WidgetConfig> widgetConfigs = ObjectBox.get().boxFor(WidgetConfig.class).query()
				.equal(WidgetConfig_.widgetType, WidgetType.SPECIFIC_LOCATION.getId()).build().find();

		// Ids of locations pinned by specific-location widgets, collected so the query below can
		// exclude them.
		long[] locationIds = new long[widgetConfigs.size()];
		for (int i = 0; i < widgetConfigs.size(); i++) {
			locationIds[i] = widgetConfigs.get(i).getActualLocation().getTargetId();
		}

		List<ForecastLocation> locations = ObjectBox.get().boxFor(ForecastLocation.class).query()
				.notIn(ForecastLocation_.id, locationIds)
				.greater(ForecastLocation_.locationUsageSequence, 0L)
				.notEqual(ForecastLocation_.currentLocation, true).build().find();

		// With nothing removable, only an informational dialog is shown and nothing is deleted.
		if (locations.isEmpty()) {
			Log.d(this, "No locations available to be removed.");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("There are no locations which can be removed")
					.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
			builder.create().show();
		}
		else {
			StringBuilder sb = new StringBuilder("Remove all locations?");
			if (locationIds.length > 0) {
				sb.append("\n\nNOTE: Locations which are in use by homescreen widgets cannot be removed");
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(sb.toString())
					.setPositiveButton("OK", (dialog, which) -> {
						Log.d(this, "Removing " + locations.size() + " locations");
						// The history rows hold references to the deleted records, so the list is
						// emptied and rebuilt.
						ObjectBox.get().boxFor(ForecastLocation.class).remove(locations);
						searchHistoryLayout.removeAllViews();
						loadLocationHistory();
						Toast.makeText(this, "Locations removed", Toast.LENGTH_SHORT).show();
						//If there are any "Current Location" widgets, then update them now
						if (ObjectBox.get().boxFor(WidgetConfig.class).query()
								.equal(WidgetConfig_.widgetType, WidgetType.CURRENT_LOCATION.getId()).build().count() > 0) {
							Log.d(this, "Found current location widgets so scheduling an update to them now to refresh the location");
							WidgetJobScheduler.scheduleAllWidgetUpdatesNow(this);
						}

						dialog.dismiss();
					})
					.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
			builder.create().show();
		}

	}

	/**
	 * Rebuilds the history list from locations with a positive usage sequence, highest sequence
	 * first, skipping the current-location record. Names are de-duplicated: if two records share a
	 * name with sequences 5 and 3, only the one with 5 gets a row, and only it can be removed from
	 * there. This only appends, so callers empty searchHistoryLayout first.
	 */
	private void loadLocationHistory() {
		Box<ForecastLocation> forecastLocationBox = ObjectBox.get().boxFor(ForecastLocation.class);
		List<ForecastLocation> locations = forecastLocationBox.query().greater(ForecastLocation_.locationUsageSequence, 0L).orderDesc(ForecastLocation_.locationUsageSequence).build().find();

		Set<String> processedNames = new HashSet<>();

		LayoutInflater inflater = LayoutInflater.from(this);

		for (ForecastLocation location : locations) {
			if (!processedNames.contains(location.getLocationName()) && !location.isCurrentLocation()) {
				View locationView = inflater.inflate(R.layout.location_history, null);
				TextView locationName = locationView.findViewById(R.id.locationName);
				locationName.setText(location.getLocationName());
				locationView.findViewById(R.id.removeLocation).setOnClickListener(v -> removeLocation(forecastLocationBox, location));
				searchHistoryLayout.addView(locationView);

				locationView.findViewById(R.id.locationName).setOnClickListener(v -> {
					Log.d(this, "Recent location '" + location.getLocationName() + "' selected");
					// A history row is returned as the selection in the same way as a search
					// result.
					LocationDataHelper.setCurrentSelectedLocation(location);
					setResult(Activity.RESULT_OK, new Intent());
					finish();
				});
				processedNames.add(location.getLocationName());
			}
		}

	}

	/**
	 * Refuses to remove a location that a specific-location widget points to; otherwise asks for
	 * confirmation, deletes the record and rebuilds the history.
	 */
	private void removeLocation(final Box<ForecastLocation> forecastLocationBox, final ForecastLocation location) {
		//First check if this is a "fixed" location used by a specific widget
		WidgetConfig fixedWidget = ObjectBox.get().boxFor(WidgetConfig.class).query()
				.equal(WidgetConfig_.actualLocationId, location.getId())
				.equal(WidgetConfig_.widgetType, WidgetType.SPECIFIC_LOCATION.getId()).build().findFirst();
		if (fixedWidget == null) {
			Log.d(this, "Remove location for '" + location.getLocationName() + "' selected.  Not a fixed widget location.");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage("Remove location '" + location.getLocationName() + "'?")
					.setPositiveButton("OK", (dialog, which) -> {
						forecastLocationBox.remove(location);
						searchHistoryLayout.removeAllViews();

						Log.d(this, "Location '" + location.getLocationName() + "' removed.");

						loadLocationHistory();
						Toast.makeText(this, "'" + location.getLocationName() + "' removed", Toast.LENGTH_SHORT).show();

						dialog.dismiss();
					})
					.setNegativeButton("Cancel", (dialog, which) -> {
						dialog.dismiss();
					});
			builder.create().show();
		}
		else {
			Log.d(this, "Remove location for '" + location.getLocationName() + "' selected but it's a fixed widget location. Not removing.");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("'" + location.getLocationName() + "' cannot be removed as it is currently being used by a homescreen widget")
					.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
			builder.create().show();
		}

	}

	/**
	 * Fills the autocomplete list with every stored MetOfficeLocationModel name, read once when
	 * the screen opens. Choosing a suggestion skips the text search: the matching model's
	 * coordinates are reverse-geocoded and the answer comes back through
	 * onReverseGeocodeLocationFound or onReverseGeocodeLocationFailed.
	 */
	private void enableAutocompleteOfSearchField() {
		Box<MetOfficeLocationModel> metOfficeLocationModelBox = ObjectBox.get().boxFor(MetOfficeLocationModel.class);
		Query<MetOfficeLocationModel> metOfficeLocationModelQuery = metOfficeLocationModelBox.query().build();
		String[] commonLocationNames = metOfficeLocationModelQuery.property(MetOfficeLocationModel_.locationName).findStrings();

		final ArrayAdapter<String> locationNameAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, commonLocationNames);
		searchTextEditor.setAdapter(locationNameAdapter);

		searchTextEditor.setOnItemClickListener((parent, view, position, id) -> {
			searchHistoryParent.setVisibility(View.GONE);
			//Show progress bar
			resetSearchResults();

			String selectedOption = (String) parent.getItemAtPosition(position);
			//Save the name for the next step
			metOfficeLocationNameChosen = selectedOption;

			// The lookup ignores case and takes the first match, so when names repeat the first
			// match found supplies the coordinates.
			MetOfficeLocationModel metOfficeLocationModel = metOfficeLocationModelBox.query().equal(MetOfficeLocationModel_.locationName, selectedOption, QueryBuilder.StringOrder.CASE_INSENSITIVE).build().findFirst();

			ReverseGeocodeLocationDataManager reverseGeocodeLocationDataManager = new ReverseGeocodeLocationDataManager(this);
			reverseGeocodeLocationDataManager.findLocation(metOfficeLocationModel.getLatitude(), metOfficeLocationModel.getLongitude(), selectedOption);
		});

	}

	/**
	 * Hides the history and keyboard, shows the progress indicator and starts a text search, with
	 * this activity as the callback for onLocationDataRetrieved or onLocationDataFailed.
	 */
	private void performSearch() {
		searchHistoryParent.setVisibility(View.GONE);

		// Get the search text... (the location handler URL-encodes it)
		String searchText = searchTextEditor.getText().toString();

		//Hide keyboard
		hideSoftKeyBoard();
		searchTextEditor.clearFocus();

		//Show progress bar
		resetSearchResults();

		Log.d(this, "Performing search on " + searchText);

		LocationDataManager locationDataManager = new LocationDataManager(this);
		locationDataManager.searchForLocations(searchText);
	}

	/**
	 * Alpha serves as the visibility state here: whichever of the results list or the no-results
	 * text is showing fades out, and the attribution line is hidden with the list because it
	 * describes the previous results. The progress indicator then fades in.
	 */
	private void resetSearchResults() {
		if (searchResultsListView.getAlpha() > 0) {
			searchResultsListView.animate().alpha(0).setDuration(250).setListener(null);
			copyright.setVisibility(View.GONE);
		}
		else if (noSearchResults.getAlpha() > 0) {
			noSearchResults.animate().alpha(0).setDuration(250).setListener(null);
		}

		searchProgress.animate().alpha(1).setDuration(250).setListener(null);
	}

	private void hideSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		View focusedView = getCurrentFocus();

		// Hides the keyboard only while it is accepting text, and only when a focused view can
		// supply the window token.
		if (imm.isAcceptingText() && focusedView != null) {
			imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
	}

	/**
	 * An empty list swaps the progress indicator for the no-results text. Otherwise the device
	 * position is requested, waiting up to 5000 ms; on timeout the results are shown with a null
	 * location, not the best-effort one.
	 */
	@Override
	public void onLocationDataRetrieved(final List<ForecastLocation> searchResults) {
		if (searchResults.isEmpty()) {
			searchProgress.animate().alpha(0).setDuration(250).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(final Animator animation) {
					noSearchResults.animate().alpha(1).setDuration(250).setListener(null);
				}
			});
		}
		else {
			DevicePhysicalLocation.instance().registerLocationListener(new DevicePhysicalLocation.Listener() {
				@Override
				public void onLocationFound(Location location) {
					loadSearchResults(location, searchResults);
				}

				@Override
				public void onLocationTimeout(Location bestEffortLocation) {
					loadSearchResults(null, searchResults);
				}
			}, 5000);
		}
	}

	/**
	 * Shows the results, giving SearchResultsAdapter the device position, which may be null. This
	 * is reached only from the non-empty branch of onLocationDataRetrieved, so searchResults
	 * always has an element 0, and that element's source picks the attribution for the whole list.
	 */
	private void loadSearchResults(Location location, final List<ForecastLocation> searchResults) {
		SearchResultsAdapter adapter = new SearchResultsAdapter(searchResults, this, location);
		searchResultsListView.setAdapter(adapter);
		searchResultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				LocationDataHelper.setCurrentSelectedLocation(searchResults.get(position));

				Intent returnIntent = new Intent();
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		});

		searchProgress.animate().alpha(0).setDuration(250).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(final Animator animation) {
				copyright.setText(getLicenseAttribution(searchResults.get(0).getSource()));
				copyright.setVisibility(View.VISIBLE);
				searchResultsListView.animate().alpha(1).setDuration(250).setListener(null);
				searchResultsListView.requestFocus();
			}
		});
	}

	/**
	 * Failure looks the same to the user as an empty result: progress fades out, then the
	 * no-results text fades in.
	 */
	@Override
	public void onLocationDataFailed() {
		searchProgress.animate().alpha(0).setDuration(250).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(final Animator animation) {
				noSearchResults.animate().alpha(1).setDuration(250).setListener(null);
			}
		});
	}

	@Override
	public void onReverseGeocodeLocationFound(ForecastLocation location) {
		// A place outside the UK comes back as null, and is no result to choose.
		if (location == null) {
			onReverseGeocodeLocationFailed();
			return;
		}
		// The stored suggestion name replaces the name from the reverse geocoder, so the user sees
		// the name they picked.
		location.setLocationName(metOfficeLocationNameChosen);

		LocationDataHelper.setCurrentSelectedLocation(location);
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

	@Override
	public void onReverseGeocodeLocationFailed() {
		// Covers both reported failures and the null case above: a toast, then the no-results
		// text.
		Toast.makeText(this, "Failed to search for location", Toast.LENGTH_LONG).show();

		searchProgress.animate().alpha(0).setDuration(250).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(final Animator animation) {
				noSearchResults.animate().alpha(1).setDuration(250).setListener(null);
			}
		});
	}

	/**
	 * Only results from ISource.NOMINATIM carry an attribution line; any other source gives an
	 * empty string, so the line is shown but blank.
	 */
	private String getLicenseAttribution(int source) {
		if (source == ISource.NOMINATIM) {
			return "© OpenStreetMap contributors";
		}
		else {
			return "";
		}
	}
}
