/*
 * Drives AgendaDialogFragment under Robolectric. Each test shows the dialog in a
 * ContainerActivity, checks its text, presses the positive button and reads the calendar edit
 * intent the activity started. validate checks what every accepted case shares (edit action, event
 * MIME type, fixed location); small helpers read the begin, end and all-day extras. Cases cover a
 * movie screening, events starting or ending at midnight, the two-hour default end, a device with
 * no calendar app, and a missing start.
 */
package com.pritalia;

import static com.pritalia.TestData.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;

import com.pritalia.datas.bean.MovieAgenda;
import com.pritalia.datas.bean.NewsType;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.widget.AgendaDialogFragment;
import com.pritalia.ui.widget.NewsAgenda;
import com.urw.proxyclient.ProxyClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.GregorianCalendar;

/** The add-to-calendar dialog. */
@RunWith(RobolectricTestRunner.class)
public class AgendaDialogFragmentTest {

    /**
     * One hour in milliseconds, used for the two-hour default end.
     */
    private static final long HOUR = 3600 * 1000L;
    private ContainerActivity activity;

    @Before
    public void setUp() {
        ProxyClient.INSTANCE.setAppConfiguration(TestData.config(false));
        activity = Robolectric.buildActivity(ContainerActivity.class).setup().get();
    }

    private static Date date(int day, int hour) {
        // GregorianCalendar months count from 0, so 4 is the fifth month. Minutes are zero, so
        // date(3, 20) is day 3 at 20:00 local time.
        return new GregorianCalendar(2024, 4, day, hour, 0).getTime();
    }

    private AlertDialog show(AgendaDialogFragment fragment) {
        fragment.show(activity.getSupportFragmentManager(), "agenda");
        idle();
        // The latest dialog is read only after idle, once showing the fragment has had time to
        // build it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Intent validate(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals("vnd.android.cursor.item/event", intent.getType());
        assertEquals("Pritalia, 1 Main Street", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        return intent;
    }

    private static long begin(Intent intent) {
        // An absent extra reads as 0, which never equals a real begin time, so a missing extra
        // fails the assertion.
        return intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
    }

    private static long end(Intent intent) {
        return intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0);
    }

    private static boolean allDay(Intent intent) {
        // Defaults to true, so assertFalse passes only when the extra is really present and set to
        // false.
        return intent.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
    }

    @Test
    public void movieScreening() {
        AlertDialog dialog = show(AgendaDialogFragment.newInstance(new MovieAgenda("Dune", 150), date(3, 20)));
        assertEquals(activity.getString(R.string.movies_alert_calendar_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.movies_notify_screening, "20:00"), shadowOf(dialog).getMessage().toString());

        Intent intent = validate(dialog);
        assertEquals(date(3, 20).getTime(), begin(intent));
        // End is begin plus the 150-minute running time: 150 × 60 × 1000 = 9,000,000 ms, which
        // ends the screening at 22:30.
        assertEquals(date(3, 20).getTime() + 150 * 60 * 1000L, end(intent));
        assertFalse(allDay(intent));
        assertEquals("Dune", intent.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void eventAllDayWhenStartAndEndAreInferred() {
        // Start and end both fall at midnight, and the description mixes an HTML heading, a
        // paragraph, a line break and character entities to exercise the plain-text conversion.
        NewsAgenda fair = new NewsAgenda("Fair", "<h2>Winter</h2><p>Caf&eacute; &amp; cr&ecirc;pes<br>Line two</p>", date(3, 0), date(5, 0), "", NewsType.EVENT.getCode());
        AlertDialog dialog = show(AgendaDialogFragment.newInstance(fair));
        assertEquals(activity.getString(R.string.event_alert_calendar_text, "Fair"), shadowOf(dialog).getMessage().toString());

        Intent intent = validate(dialog);
        // A midnight start becomes 10:00 and a midnight end becomes 22:00 on its own day; since
        // both were replaced, the event is marked all day.
        assertEquals(date(3, 10).getTime(), begin(intent));
        assertEquals(date(5, 22).getTime(), end(intent));
        assertTrue(allDay(intent));
        assertEquals("Fair", intent.getStringExtra(CalendarContract.Events.TITLE));
        // The heading and paragraph are split by a blank line, the br becomes one newline, and the
        // entities decode to é, & and ê.
        assertEquals("Winter\n\nCafé & crêpes\nLine two", intent.getStringExtra(CalendarContract.Events.DESCRIPTION));
    }

    @Test
    public void inferredStartAloneIsNotAllDay() {
        NewsAgenda market = new NewsAgenda("Market", "", date(3, 0), date(3, 18), "", NewsType.GEOLOCATED_EVENT.getCode());
        Intent intent = validate(show(AgendaDialogFragment.newInstance(market)));
        // Only the start was at midnight, so it becomes 10:00 while the 18:00 end is kept, and the
        // event is not all day.
        assertEquals(date(3, 10).getTime(), begin(intent));
        assertEquals(date(3, 18).getTime(), end(intent));
        assertFalse(allDay(intent));
    }

    @Test
    public void twoHoursWithoutLaterEnd() {
        // The end equals the start rather than coming later, so it falls back to the start plus
        // two hours: 14:00 to 16:00.
        NewsAgenda talk = new NewsAgenda("Talk", "", date(3, 14), date(3, 14), "14h", NewsType.EVENT.getCode());
        Intent intent = validate(show(AgendaDialogFragment.newInstance(talk)));
        assertEquals(date(3, 14).getTime(), begin(intent));
        assertEquals(date(3, 14).getTime() + 2 * HOUR, end(intent));

        // A null end gets the same two-hour default: 9:00 to 11:00 on day 4.
        NewsAgenda open = new NewsAgenda("Open", "", date(4, 9), null, "9h", NewsType.EVENT.getCode());
        intent = validate(show(AgendaDialogFragment.newInstance(open)));
        assertEquals(date(4, 9).getTime() + 2 * HOUR, end(intent));
        assertFalse(allDay(intent));
    }

    @Test
    public void validateWithoutCalendarAppDoesNothing() {
        // With activity checking on, starting an intent that no registered activity handles fails.
        // This stands for a device with no calendar app, and the test then expects nothing
        // started.
        shadowOf(activity.getApplication()).checkActivities(true);
        AlertDialog dialog = show(AgendaDialogFragment.newInstance(new NewsAgenda("Talk", "", date(3, 14), null, "14h", NewsType.EVENT.getCode())));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eventWithoutStartShowsErrorAndCancelOnly() {
        // With no start, the message turns into the loading error, the positive button is hidden
        // and only cancel stays visible.
        AlertDialog dialog = show(AgendaDialogFragment.newInstance(new NewsAgenda("Fair", "", null, null, "", NewsType.EVENT.getCode())));
        assertEquals(activity.getString(R.string.data_loading_error, "Fair"), shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }
}
