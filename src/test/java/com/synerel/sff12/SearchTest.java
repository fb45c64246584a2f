/*
 * Robolectric tests of the Program Search form, its date, venue and genre pickers, Clear and the
 * result lists. Before each test the static search criteria on TixdevApplication are emptied,
 * since they outlive a test, and Search is opened from Program, which is drawer row 1. The action
 * bar items change role per screen: on the form right2 searches and right1 clears, on a picker
 * right2 is Done and right1 Cancel, and on results right1 switches to A-Z and right2 back to by
 * date. shown and deepest find screens in the Program tab's nested containers, tap clicks rows as
 * laid out on screen, and results reads the session ids of the by-date result list.
 */
package com.synerel.sff12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.test.platform.app.InstrumentationRegistry;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.model.Session;
import com.synerel.sff12.session.SessionListAZFragment;
import com.synerel.sff12.session.SessionListByDateFragment;
import com.synerel.sff12.venue.VenueViewFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Program > Search: the form, its pickers, Clear and the results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	TixdevActivity main;

	@Before
	public void openSearch() {
		// Criteria left by an earlier test would otherwise prefill the form and narrow every
		// search.
		TixdevApplication.searchKeywordValue = "";
		TixdevApplication.searchDateValues = "";
		TixdevApplication.searchVenueValues = "";
		TixdevApplication.searchAttributeValues = "";
		TixdevApplication.searchDateArr.clear();
		main = AppRun.start();
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
		AppRun.settle(100);
		// Row 0 of the Program menu is Search.
		tap((ListView) main.findViewById(R.id.programlist), 0);
		assertTrue(shown() instanceof ProgramSearchFragment);
	}

	@Test
	public void keywordTypedBeforeOpeningARowIsKeptAndMatchesNameOrDescription() {
		keyword().setText("long");
		tap(list(R.id.searchList), 0); // Date row, then Cancel
		menu(R.id.action_btnRight1);
		assertEquals("long", keyword().getText().toString());
		menu(R.id.action_btnRight2);
		// "Long" in the name of 101-103, "long" in the description of 108
		assertEquals("[101, 102, 103, 108]", results());
	}

	@Test
	public void dateRowTicksFestivalDatesDoneStoresThemCancelDoesNot() {
		tap(list(R.id.searchList), 0);
		// The date picker lists the four festival days; the tap on position 1 ticks Thu 11 Mar.
		assertEquals("[Wed 10 Mar 2027, Thu 11 Mar 2027, Fri 12 Mar 2027, Sat 13 Mar 2027]", rows(list(R.id.programlist)));
		tap(list(R.id.programlist), 1);
		menu(R.id.action_btnRight2);
		assertEquals("[Date, Thu 11 Mar 2027, Venue, All, Country, All, Genre, All]", rows(list(R.id.searchList)));
		// Done stores the ticked date in searchDateArr as day-month-year and the form shows it in
		// the Date row.
		assertEquals("[11-Mar-2027]", TixdevApplication.searchDateArr.toString());

		tap(list(R.id.searchList), 0);
		// Ticking another day and pressing Cancel leaves searchDateArr unchanged, so only 11 March
		// filters the results 104 and 105.
		tap(list(R.id.programlist), 2);
		menu(R.id.action_btnRight1);
		assertEquals("[11-Mar-2027]", TixdevApplication.searchDateArr.toString());
		menu(R.id.action_btnRight2);
		assertEquals("[104, 105]", results());
	}

	@Test
	public void venueRowListsFestivalVenuesWithAllFirstAndFilters() {
		tap(list(R.id.searchList), 1);
		// Venues come under letter headers with ALL first, so position 5 is Grand Picture Theatre.
		assertEquals("[A, ALL, F, Festival Hub, G, Grand Picture Theatre, H, Hub Lounge]", rows(list(R.id.venue_view_list)));
		tap(list(R.id.venue_view_list), 5);
		menu(R.id.action_btnRight2);
		// A chosen venue is shown in brackets in the Venue row.
		assertEquals("[Date, All Days, Venue, [Grand Picture Theatre], Country, All, Genre, All]", rows(list(R.id.searchList)));
		menu(R.id.action_btnRight2);
		assertEquals("[101, 104, 106, 107, 108]", results());
	}

	@Test
	public void attributeRowTicksValuesAndFilters() {
		tap(list(R.id.searchList), 3);
		assertEquals("[ALL, Comedy, Documentary, Drama]", rows(list(R.id.programlist)));
		tap(list(R.id.programlist), 2);
		tap(list(R.id.programlist), 0); // ALL, then a value: ALL is no longer ticked
		tap(list(R.id.programlist), 1);
		ListView genres = list(R.id.programlist);
		// Ticking a value after ALL unticks ALL, so only Comedy is kept.
		assertFalse(((CheckBox) genres.getAdapter().getView(0, null, genres).findViewById(R.id.attCheck)).isChecked());
		menu(R.id.action_btnRight2);
		// Done returns to the form, not to the results.
		assertTrue(shown() instanceof ProgramSearchFragment);
		assertEquals("[Date, All Days, Venue, All, Country, All, Genre, [Comedy]]", rows(list(R.id.searchList)));
		menu(R.id.action_btnRight2);
		assertEquals("[104, 108, 109, 111]", results());
	}

	@Test
	public void allFourCriteriaTogetherThenAToZAndBack() {
		chooseAllFour();
		menu(R.id.action_btnRight2);
		assertEquals("[102]", results());

		menu(R.id.action_btnRight1); // A-Z
		Fragment az = deepest();
		assertTrue(az instanceof SessionListAZFragment);
		ListView titles = (ListView) az.getView().findViewById(R.id.session_view_list);
		// Two rows: the L header and the one matching title, whose texts carry the name and its
		// description.
		assertEquals(2, titles.getCount());
		assertTrue(rows(titles).startsWith("[L, The Long Road, Two sisters"));
		menu(R.id.action_btnRight2); // Date
		assertTrue(deepest() instanceof SessionListByDateFragment);
		assertEquals("[102]", ids(deepest()));
	}

	@Test
	public void clearResetsEveryCriterionAndAnEmptySearchGivesAllFilms() {
		chooseAllFour();
		Fragment form = shown();
		menu(R.id.action_btnRight1);
		// Clear puts a new form instance in the container, so the keyword and every row are back
		// to their empty values.
		assertTrue(shown() instanceof ProgramSearchFragment && shown() != form);
		assertEquals("", keyword().getText().toString());
		assertEquals("[Date, All Days, Venue, All, Country, All, Genre, All]", rows(list(R.id.searchList)));
		MenuItem clear = shadowOf(main).getOptionsMenu().findItem(R.id.action_btnRight1);
		Spanned title = (Spanned) clear.getTitle();
		// The Clear title is styled with a CustomTypefaceSpan that ends at character 5.
		assertEquals(5, title.getSpanEnd(title.getSpans(0, 5, CustomTypefaceSpan.class)[0]));
		menu(R.id.action_btnRight2);
		// An empty search returns all ten films.
		assertEquals("[101, 102, 103, 104, 105, 106, 107, 108, 109, 111]", results());
	}

	@Test
	public void allVenuesMeansNoVenueFilter() {
		tap(list(R.id.searchList), 1);
		tap(list(R.id.venue_view_list), 5);
		menu(R.id.action_btnRight2);
		tap(list(R.id.searchList), 1);
		// Position 1 is ALL; choosing it after a venue empties searchVenueValues, so no venue
		// filter is applied.
		tap(list(R.id.venue_view_list), 1);
		menu(R.id.action_btnRight2);
		assertEquals("", TixdevApplication.searchVenueValues);
		assertEquals("[Date, All Days, Venue, All, Country, All, Genre, All]", rows(list(R.id.searchList)));
		menu(R.id.action_btnRight2);
		assertEquals("[101, 102, 103, 104, 105, 106, 107, 108, 109, 111]", results());
	}

	@Test
	@Config(qualifiers = "h200dp")
	public void ticksInAScrolledListLeaveTheOtherTickedRowsTicked() {
		tap(list(R.id.searchList), 1);
		ListView venues = list(R.id.venue_view_list);
		scrollTo(venues, 2);
		tap(venues, 3); // Festival Hub
		tap(venues, 5); // Grand Picture Theatre
		assertTrue(check(venues, 3, R.id.venueCheck).isChecked());
		menu(R.id.action_btnRight2);
		// Both ticks stay after scrolling, and the two venues are stored joined by comma and
		// space.
		assertEquals("21, 23", TixdevApplication.searchVenueValues);

		tap(list(R.id.searchList), 3);
		ListView genres = list(R.id.programlist);
		scrollTo(genres, 1);
		tap(genres, 1); // Comedy
		tap(genres, 2); // Documentary
		assertTrue(check(genres, 1, R.id.attCheck).isChecked());
		menu(R.id.action_btnRight2);
		assertEquals("2, 3", TixdevApplication.searchAttributeValues);
	}

	@Test
	public void attributeListStillWorksAfterTheAppIsStoppedAndRestarted() {
		tap(list(R.id.searchList), 3);
		// Pausing, stopping and restarting the activity with the genre picker open must leave the
		// picker responding to taps.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		AppRun.settle(300);
		tap(list(R.id.programlist), 3);
		menu(R.id.action_btnRight2);
		assertEquals("[Date, All Days, Venue, All, Country, All, Genre, [Drama]]", rows(list(R.id.searchList)));
	}

	/** Keyword "long", 12 March, Hub Lounge and Drama. */
	void chooseAllFour() {
		keyword().setText("long");
		tap(list(R.id.searchList), 0);
		// Position 2 of the date picker is Fri 12 Mar, venue position 7 is Hub Lounge and genre
		// position 3 is Drama.
		tap(list(R.id.programlist), 2);
		menu(R.id.action_btnRight2);
		tap(list(R.id.searchList), 1);
		tap(list(R.id.venue_view_list), 7);
		menu(R.id.action_btnRight2);
		tap(list(R.id.searchList), 3);
		tap(list(R.id.programlist), 3);
		menu(R.id.action_btnRight2);
		assertEquals("long", keyword().getText().toString());
		assertEquals("[Date, Fri 12 Mar 2027, Venue, [Hub Lounge], Country, All, Genre, [Drama]]", rows(list(R.id.searchList)));
	}

	/** The screen in the Program tab's container. */
	Fragment shown() {
		Fragment program = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Throws if content_frame is empty; returns null if the Program tab's container is empty.
		return program.getChildFragmentManager().findFragmentById(R.id.fragContainer);
	}

	/** The innermost screen, following nested containers. */
	Fragment deepest() {
		Fragment f = shown();
		// Follows nested fragContainers down until one is empty, as the A-Z screen sits inside the
		// results.
		while (f.getChildFragmentManager().findFragmentById(R.id.fragContainer) != null)
			f = f.getChildFragmentManager().findFragmentById(R.id.fragContainer);
		return f;
	}

	ListView list(int id) {
		return (ListView) shown().getView().findViewById(id);
	}

	EditText keyword() {
		return (EditText) shown().getView().findViewById(R.id.keyword);
	}

	void menu(int id) {
		// The first settle lets the menu be rebuilt for the screen on top; the second lets the
		// chosen action's transaction run.
		AppRun.settle(100);
		shadowOf(main).getOptionsMenu().performIdentifierAction(id, 0);
		AppRun.settle(200);
	}

	static void tap(ListView l, int pos) {
		// Clicks the row's view on screen, so pos must be visible; pos minus the first visible
		// position gives its child index.
		l.performItemClick(l.getChildAt(pos - l.getFirstVisiblePosition()), pos, l.getItemIdAtPosition(pos));
		AppRun.settle(200);
	}

	/** Scrolls the list (at its top) so that row pos is the first on screen. */
	static void scrollTo(ListView l, int pos) {
		int y = 0;
		for (int i = 0; i < pos; i++)
			y += l.getChildAt(i).getHeight() + l.getDividerHeight();
		l.scrollListBy(y);
		AppRun.settle(100);
		assertEquals(pos, l.getFirstVisiblePosition());
	}

	static CheckBox check(ListView l, int pos, int id) {
		// Like tap, reads the on-screen row, so the checkbox shows the ticked state after
		// scrolling.
		return (CheckBox) l.getChildAt(pos - l.getFirstVisiblePosition()).findViewById(id);
	}

	/** The texts of the list's rows (all rows, on screen or not). */
	static String rows(ListView l) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			AppRun.texts(l.getAdapter().getView(i, null, l), out);
		return out.toString();
	}

	/** The session ids of the search results. */
	String results() {
		assertTrue(shown() instanceof SessionListByDateFragment);
		return ids(shown());
	}

	static String ids(Fragment f) {
		ListView l = (ListView) f.getView().findViewById(R.id.session_view_list);
		// The TreeSet sorts ids and drops repeats; rows that are not Session objects, such as date
		// headers, are skipped.
		TreeSet<Integer> ids = new TreeSet<Integer>();
		for (int i = 0; i < l.getCount(); i++)
			if (l.getItemAtPosition(i) instanceof Session)
				ids.add(((Session) l.getItemAtPosition(i)).getSessionID());
		return ids.toString();
	}
}
