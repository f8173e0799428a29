/*
 * Robolectric tests of the location search screen. The screen is built either directly by
 * openSearch or from the exact intent the forecast screen started for a result. The helpers type a
 * query and fire the search editor action. They also read the history list's visible text without
 * its "Remove" labels and press the positive button of the latest confirm dialog. Searches that
 * wait on results run the looper's clock with LocationTestSupport.until until the result view's
 * alpha reaches 1. History tests build recent locations by calling setCurrentSelectedLocation in
 * order, so the last call is the current selection.
 */
package com.zaldalix.weatherforecastuk.location;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zaldalix.weatherforecastuk.AppTestSupport;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.activity.ForecastActivity_;
import com.zaldalix.weatherforecastuk.activity.SearchActivity_;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.util.LocationDataHelper;
import com.zaldalix.weatherforecastuk.util.ObjectBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The location search screen: search, results, no results, autocomplete, history. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    /**
     * Runs both before and after each test, so a fix set by one test (as in the first one here)
     * cannot leak into another.
     */
    @Before
    @After
    public void resetDeviceLocation() {
        AppTestSupport.resetDeviceLocation();
    }

    private static SearchActivity_ openSearch() {
        // setup() takes the activity through creation to resumed, so its views exist when the
        // helpers look them up.
        return Robolectric.buildActivity(SearchActivity_.class, SearchActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
    }

    private static void search(SearchActivity_ activity, String text) {
        AutoCompleteTextView field = activity.findViewById(R.id.searchText);
        field.setText(text);
        // Sending IME_ACTION_SEARCH acts like pressing the keyboard's search key after typing.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static ViewGroup history(SearchActivity_ activity) {
        return activity.findViewById(R.id.searchHistoryLayout);
    }

    private static String historyNames(SearchActivity_ activity) {
        // Each history row's visible text includes a "Remove" line. Stripping it leaves one name
        // per line; for example, two rows give "Stromness\nKirkwall\n".
        return AppTestSupport.visibleText(history(activity)).replace("Remove\n", "");
    }

    /**
     * The latest dialog must be an appcompat AlertDialog; idling the main looper lets the click's
     * handlers finish before the caller checks anything.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * From the dialog's "New location": a search for a name with a space finds it, with its distance and
     * bearing from the device; choosing it returns to the forecast screen, which shows its forecast.
     */
    @Test
    public void searchResultChosenShowsItsForecast() {
        AppTestSupport.allowLocation();
        LocationDataHelper.setCurrentSelectedLocation(LocationTestSupport.place("Lerwick", 60.155, -1.145));
        ForecastActivity_ forecast = AppTestSupport.launch().get();
        // The fix is given after launch and before the search, so the result's distance and
        // bearing are measured from these coordinates.
        AppTestSupport.deviceAt(51.507351, -0.127758);
        LocationTestSupport.row(LocationTestSupport.openLocationDialog(forecast), "New location").performClick();
        ShadowActivity.IntentForResult started = shadowOf(forecast).getNextStartedActivityForResult();
        assertEquals(SearchActivity_.class.getName(), started.intent.getComponent().getClassName());
        // The forecast screen must start the search for a result with request code 0.
        assertEquals(0, started.requestCode);

        // The search screen is built from the very intent that was started, so its result can be
        // handed back for that request.
        SearchActivity_ activity = Robolectric.buildActivity(SearchActivity_.class, started.intent).setup().get();
        search(activity, "St Ives");
        ListView results = activity.findViewById(R.id.searchResults);
        LocationTestSupport.until("the results", () -> results.getAdapter() != null && results.getAlpha() == 1);
        // A null convertView makes the adapter build the first row afresh for reading.
        View first = results.getAdapter().getView(0, null, results);
        assertEquals("St Ives", ((TextView) first.findViewById(R.id.displayName)).getText().toString());
        // The pattern accepts any distance from 200 to 299 miles followed by the bearing.
        assertTrue(((TextView) first.findViewById(R.id.distance)).getText().toString().matches("2\\d\\dmi West-Southwest"));
        assertEquals("© OpenStreetMap contributors", ((TextView) activity.findViewById(R.id.source)).getText().toString());

        results.performItemClick(first, 0, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result is handed back to the forecast screen by hand with an empty Intent. Since it
        // carries no place, the St Ives label must come from what the search screen stored.
        shadowOf(forecast).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        LocationTestSupport.forecastShown(forecast, "St Ives");
    }

    /** A search the service finds nothing for shows the no-results message. */
    @Test
    public void searchWithoutMatchShowsNoResults() {
        SearchActivity_ activity = openSearch();
        search(activity, "Atlantis");
        TextView noResults = activity.findViewById(R.id.noSearchResults);
        LocationTestSupport.until("the no-results message", () -> noResults.getAlpha() == 1);
        // With no match, no adapter is ever set on the result list.
        assertNull(((ListView) activity.findViewById(R.id.searchResults)).getAdapter());
    }

    /** The field offers the site names of the database; choosing one makes it the selected location. */
    @Test
    public void autocompleteChoiceBecomesTheSelectedLocation() {
        SearchActivity_ activity = openSearch();
        AutoCompleteTextView field = activity.findViewById(R.id.searchText);
        field.setText("Strom");
        // Idling lets the field's filter run on the typed prefix before the drop-down is shown and
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        field.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Stromness", field.getAdapter().getItem(0));
        field.setListSelection(0);
        // Selecting item 0 and performing the completion acts like tapping the first suggestion.
        field.performCompletion();

        // The selection finishes the activity later, so the clock is run until isFinishing turns
        // true.
        LocationTestSupport.until("the selection", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Stromness", LocationDataHelper.getCurrentSelectedLocation().getLocationName());
    }

    /** Recent locations, newest first and without the selected one; one is removed, another chosen. */
    @Test
    public void historyLocationsAreRemovedAndChosen() {
        LocationDataHelper.setCurrentSelectedLocation(LocationTestSupport.place("Kirkwall", 58.981, -2.960));
        LocationDataHelper.setCurrentSelectedLocation(LocationTestSupport.place("Stromness", 58.965, -3.296));
        LocationDataHelper.setCurrentSelectedLocation(LocationTestSupport.place("Lerwick", 60.155, -1.145));
        SearchActivity_ activity = openSearch();
        // Lerwick, selected last, is the current selection and is left out; Stromness comes before
        // Kirkwall because it was selected later.
        assertEquals("Stromness\nKirkwall\n", historyNames(activity));

        // Row 0 is Stromness, so its remove button is pressed and then confirmed.
        history(activity).getChildAt(0).findViewById(R.id.removeLocation).performClick();
        confirm();
        assertEquals("Kirkwall\n", historyNames(activity));
        assertEquals("'Stromness' removed", ShadowToast.getTextOfLatestToast());

        history(activity).getChildAt(0).findViewById(R.id.locationName).performClick();
        // Tapping a history name finishes the screen straight away, with no waiting needed.
        assertTrue(activity.isFinishing());
        assertEquals("Kirkwall", LocationDataHelper.getCurrentSelectedLocation().getLocationName());
    }

    /** "Clear all" removes every recent location but the selected one. */
    @Test
    public void clearAllKeepsTheSelectedLocation() {
        LocationDataHelper.setCurrentSelectedLocation(LocationTestSupport.place("Kirkwall", 58.981, -2.960));
        LocationDataHelper.setCurrentSelectedLocation(LocationTestSupport.place("Lerwick", 60.155, -1.145));
        SearchActivity_ activity = openSearch();

        activity.findViewById(R.id.clearAllLocations).performClick();
        confirm();
        assertEquals("", historyNames(activity));
        assertEquals("Locations removed", ShadowToast.getTextOfLatestToast());
        // After clearing, the store holds a single location, the current Lerwick selection, so
        // Kirkwall was deleted.
        assertEquals(1, ObjectBox.get().boxFor(ForecastLocation.class).count());
        assertFalse(LocationDataHelper.getCurrentSelectedLocation() == null);
    }
}
