/*
 * Makes each day in the forecast summary clickable, so that a click switches the pager to the
 * detail page and scrolls to that day's section. For each day, the short day name shown in the
 * summary is turned into the full name for the default locale. The detail table is then searched
 * for views whose text contains that full name, and the click handlers are attached only when
 * exactly one match is found. A click sets pager page 1 and posts a scroll whose target offset is
 * summed up the parent chain and then animated to. Any failure while linking is logged and
 * swallowed.
 */
package com.zaldalix.weatherforecastuk.activity.helper;

import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.activity.ForecastActivity;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.util.Dp;
import com.zaldalix.weatherforecastuk.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.format.TextStyle;

public class SummaryToDetailShortcut {

    private SummaryToDetailShortcut() {
    }

    /**
     * The three lists are read at the same index, so both icon lists need at least as many entries
     * as forecastDayNameViews. A shorter list throws inside the loop, and the outer catch then
     * leaves the remaining days unlinked.
     */
    public static void linkSummaryToDetail(final ForecastActivity activity, List<TextView> forecastDayNameViews,
                                           List<ImageView> forecastIconViewsSunny,
                                           List<ImageView> forecastIconViewsMoony) {

        try {
            Log.d(SummaryToDetailShortcut.class.getName()
                    + ": Linking summary page to detail page");
            final LinearLayout forecastTableLayout = activity.findViewById(R.id.forecastTableContainer);

            for (int i = 0; i < forecastDayNameViews.size(); i++) {
                final TextView dayName = forecastDayNameViews.get(i);
                final ImageView iconViewSunny = forecastIconViewsSunny.get(i);
                final ImageView iconViewMoony = forecastIconViewsMoony.get(i);

                // Filled once, here at link time, and captured by the listener, so a click scrolls
                // to the view found now and not to one looked up at click time.
                final ArrayList<View> matchingViewsInFocus = new ArrayList<>();
                // The FIND_VIEWS_WITH_TEXT flag matches views whose text contains the search
                // string, ignoring case, so one view naming the day in a longer label also counts
                // as a match.
                forecastTableLayout.findViewsWithText(matchingViewsInFocus,
                        getFullDayName(dayName.getText().toString()),
                        View.FIND_VIEWS_WITH_TEXT);

                View.OnClickListener onClickListener = v -> {
                    // Page index 1 is the page holding forecastDetailScrollView, which is looked
                    // up only after the switch.
                    activity.setForecastPagerPage(1);
                    final NestedScrollView forecastDetailScrollView =
                            (NestedScrollView) activity.findViewById(R.id.forecastDetailScrollView);
                    // Posting delays the scroll until the page switch has been handled on the UI
                    // queue. A scroll failure is logged inside the runnable, because the outer try
                    // has already returned by then.
                    forecastDetailScrollView.post(() -> {
                        try {
                            scrollToView(forecastDetailScrollView,
                                    matchingViewsInFocus.get(0));
                        } catch (Exception e) {
                            Log.unexpectedScenario(new IllegalStateException("Unable to scroll to detail page", e));
                        }
                    });
                };

                // Zero or several matches make the target ambiguous, so the day's views get no
                // listener and the case is only logged.
                if (matchingViewsInFocus.size() == 1) {
                    dayName.setOnClickListener(onClickListener);
                    iconViewSunny.setOnClickListener(onClickListener);
                    iconViewMoony.setOnClickListener(onClickListener);
                } else {
                    Log.unexpectedScenario(new IllegalStateException("Can't find forecast detail container with day name of "
                            + dayName.getText()));
                }
            }
        } catch (Exception e) {
            //We'll just swallow it here, if we can't scroll to the detail view, that's fine. Not a showstopper.
            Log.e(activity, "Unable to link detail shortcut in summary screen.  Swallowing as this is only a nice to have.", e);
            // Reports the failure a second time, through unexpectedScenario, on top of the error
            // log above.
            Log.unexpectedScenario(e);
        }
    }

    /**
     * Scrolls to the view's offset minus 15 dp, so the day's heading sits a little below the top
     * edge, animating the scrollY property over 250 ms.
     */
    private static void scrollToView(NestedScrollView scrollViewParent, View view) {
        Point childOffset = new Point();
        getDeepChildOffset(scrollViewParent, view.getParent(), view, childOffset);
        ObjectAnimator.ofInt(scrollViewParent, "scrollY", childOffset.y - Dp.dpToPixels(WeatherForecastUKApplication.CONTEXT, 15))
                .setDuration(250)
                .start();
    }

    /**
     * Adds the child's left and top offsets, which are relative to its direct parent, then climbs
     * one level until the parent is mainParent. For example, a view with top 40 inside a row with
     * top 300, whose parent is the scroll view, gives y 40 and then 340, and the scroll goes to
     * 340 minus 15 dp in pixels.
     */
    private static void getDeepChildOffset(ViewGroup mainParent, ViewParent parent,
                                           View child, Point accumulatedOffset) {
        // If the chain never reaches mainParent, this cast, or the equals call on a null parent,
        // throws; the posted runnable's catch logs the error.
        ViewGroup parentGroup = (ViewGroup) parent;
        accumulatedOffset.x += child.getLeft();
        accumulatedOffset.y += child.getTop();
        if (parentGroup.equals(mainParent)) {
            return;
        }
        getDeepChildOffset(mainParent, parentGroup.getParent(), parentGroup, accumulatedOffset);
    }

    /**
     * Compares the text with each weekday's short name in the default locale and returns that
     * weekday's full name, for example Mon giving Monday in an English locale. The summary labels
     * must therefore use the same locale and short style, or no weekday matches and the fallback
     * value is returned.
     */
    private static String getFullDayName(String day) {
        if (DayOfWeek.MONDAY.getDisplayName(TextStyle.SHORT, Locale.getDefault()).equals(day)) {
            return DayOfWeek.MONDAY.getDisplayName(TextStyle.FULL, Locale.getDefault());
        } else if (DayOfWeek.TUESDAY.getDisplayName(TextStyle.SHORT, Locale.getDefault()).equals(day)) {
            return DayOfWeek.TUESDAY.getDisplayName(TextStyle.FULL, Locale.getDefault());
        } else if (DayOfWeek.WEDNESDAY.getDisplayName(TextStyle.SHORT, Locale.getDefault()).equals(day)) {
            return DayOfWeek.WEDNESDAY.getDisplayName(TextStyle.FULL, Locale.getDefault());
        } else if (DayOfWeek.THURSDAY.getDisplayName(TextStyle.SHORT, Locale.getDefault()).equals(day)) {
            return DayOfWeek.THURSDAY.getDisplayName(TextStyle.FULL, Locale.getDefault());
        } else if (DayOfWeek.FRIDAY.getDisplayName(TextStyle.SHORT, Locale.getDefault()).equals(day)) {
            return DayOfWeek.FRIDAY.getDisplayName(TextStyle.FULL, Locale.getDefault());
        } else if (DayOfWeek.SATURDAY.getDisplayName(TextStyle.SHORT, Locale.getDefault()).equals(day)) {
            return DayOfWeek.SATURDAY.getDisplayName(TextStyle.FULL, Locale.getDefault());
        } else if (DayOfWeek.SUNDAY.getDisplayName(TextStyle.SHORT, Locale.getDefault()).equals(day)) {
            return DayOfWeek.SUNDAY.getDisplayName(TextStyle.FULL, Locale.getDefault());
        }
        return "";
    }


}
