/*
 * Robolectric tests for the calendar screen, opened as a push would open it. Setup seeds two
 * events dated from the current clock, a meeting today and a holiday on otherDay, and empties
 * exams and absents, so the shown month holds exactly these two. Tests read the calendar's month
 * events and their colours, tap day cells with synthetic touches placed by tapDay, and read the
 * event list as "text|drawable" strings. The last two tests cover the no-reply and offline toasts.
 */
package com.pridevio.shete;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push "event"/"holiday" opens Callendar_updated: the month's events in colour, a day's events listed. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    /**
     * One instance per test, so the seeded dates and most expected values come from the same
     * moment.
     */
    private final Calendar today = Calendar.getInstance();
    /** Another day of this month for a holiday (the dates follow the clock). */
    private final int otherDay = today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login();
        // Locale.US fixes the yyyy-MM-dd format whatever the default locale is.
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Cloned so that moving its day to otherDay leaves today untouched.
        Calendar other = (Calendar) today.clone();
        other.set(Calendar.DAY_OF_MONTH, otherDay);
        JsonArray events = new JsonArray();
        // Type "3" comes back as a green "Event ( title ) - description" row, and type "1" as a
        // yellow "Holiday - title" row, as the assertions below expect.
        events.add(event("3", ymd.format(today.getTime()), "Parent Teacher Meeting", "Class 5 - A from 9 AM to 12 noon"));
        events.add(event("1", ymd.format(other.getTime()), "Founders Day", "School closed"));
        SchoolServer.data().add("events", events);
        // Empty exams and absents keep the month's events down to the two seeded here, which the
        // colour check counts on.
        SchoolServer.data().add("exams", new JsonArray());
        SchoolServer.data().add("absents", new JsonArray());
    }

    private static JsonObject event(String type, String date, String title, String description) {
        JsonObject e = new JsonObject();
        e.addProperty("type", type);
        e.addProperty("date", date);
        e.addProperty("title", title);
        e.addProperty("description", description);
        return e;
    }

    /** As the push receiver opens it for "event" and "holiday". */
    private static Callendar_updated open() {
        return TestSupport.startFromPush(Callendar_updated.class);
    }

    private static GridView awaitList(Callendar_updated a) {
        return TestSupport.awaitAdapter((GridView) a.findViewById(R.id.events_list));
    }

    /** The rows the list shows: "text|marker resource". */
    private static List<String> rows(GridView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row becomes its description text, then "|", then the resource id its marker
            // background was built from, so the text and the colour compare together.
            android.view.View row = TestSupport.row(list, i);
            out.add(((TextView) row.findViewById(R.id.event_description)).getText() + "|"
                    + shadowOf(row.findViewById(R.id.event_color).getBackground()).getCreatedFromResId());
        }
        return out;
    }

    /** Taps the day's cell of the shown month (Monday first, one header row of day names). */
    private static void tapDay(CompactCalendarView cal, int day) {
        // the calendar lays out its cells when it is drawn, as on screen before any tap
        cal.draw(new Canvas(Bitmap.createBitmap(cal.getWidth(), cal.getHeight(), Bitmap.Config.ARGB_8888)));
        // Taken from the clock, this matches the shown month only because the tests leave the
        // calendar on the current month.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Turns DAY_OF_WEEK (Sunday 1 to Saturday 7) into a Monday-first column: Monday 2 gives
        // (2+5)%7 = 0 and Sunday 1 gives 6.
        int offset = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // The zero-based grid cell of the day. With the 1st on a Wednesday (offset 2), day 10
        // lands in cell 11, which is row 1, column 4.
        int cell = day - 1 + offset;
        float w = cal.getWidth() / 7, h = cal.getHeightPerDay();
        // getWidth()/7 divides as integers, so the column width is rounded down. The extra row in
        // y skips the day-name header: cell 11 with h = 50 gives y = (1+1)*50 + 25 = 125.
        float x = (cell % 7) * w + w / 2, y = (cell / 7 + 1) * h + h / 2;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point count as a tap on that cell.
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void pushShowsMonthEventsInColourAndTodaysList() {
        Callendar_updated a = open();
        GridView list = awaitList(a);
        CompactCalendarView cal = (CompactCalendarView) a.findViewById(R.id.compactcalendar_view);
        List<Integer> colours = new ArrayList<Integer>();
        for (Event e : cal.getEventsForMonth(today.getTime())) colours.add(e.getColor());
        // Both lists are sorted, so the check ignores the order in which the calendar returns its
        // events.
        Collections.sort(colours);
        List<Integer> expected = new ArrayList<Integer>();
        expected.add(a.getResources().getColor(R.color.green2));
        expected.add(a.getResources().getColor(R.color.yello));
        Collections.sort(expected);
        assertEquals(expected, colours);
        // The title is the month formatted as MMM-yyyy in the default locale.
        assertEquals(new SimpleDateFormat("MMM-yyyy").format(today.getTime()), ((TextView) a.findViewById(R.id.c_title)).getText().toString());
        // On opening, only today's event is listed; the holiday on otherDay is not.
        assertEquals(Collections.singletonList("Event ( Parent Teacher Meeting ) - Class 5 - A from 9 AM to 12 noon|" + R.drawable.event_shape_green), rows(list));
    }

    @Test
    public void dayClickListsThatDayAndEmptyDayToasts() {
        Callendar_updated a = open();
        GridView list = awaitList(a);
        CompactCalendarView cal = (CompactCalendarView) a.findViewById(R.id.compactcalendar_view);
        tapDay(cal, otherDay);
        // Tapping otherDay lists just the holiday, and the date header starts with the day as two
        // digits.
        assertEquals(Collections.singletonList("Holiday - Founders Day|" + R.drawable.event_shape_yellow), rows(list));
        assertEquals(String.format(Locale.US, "%02d", otherDay), ((TextView) a.findViewById(R.id.date)).getText().toString().substring(0, 2));
        // Day 3 is used unless it is today, then day 4. Since otherDay is 1 or 2, the tap always
        // lands on a day with no event, which must toast and empty the list.
        tapDay(cal, today.get(Calendar.DAY_OF_MONTH) == 3 ? 4 : 3);
        assertTrue(ShadowToast.showedToast("No Events Found !"));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void dayClickHeadsTheDayInAFrenchLocale() {
        // The old default is restored in finally so later tests do not run in French.
        Locale was = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            Callendar_updated a = open();
            awaitList(a);
            tapDay((CompactCalendarView) a.findViewById(R.id.compactcalendar_view), otherDay);
            // Dropping the first two characters skips the day number and compares the rest of the
            // header with the French formatting of today's month and year.
            assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(((Calendar) today.clone()).getTime()).substring(2),
                    ((TextView) a.findViewById(R.id.date)).getText().toString().substring(2));
        } finally {
            Locale.setDefault(was);
        }
    }

    @Test
    public void emptyReplyToasts() {
        // Stopping the server leaves the request with no reply.
        SchoolServer.stop();
        open();
        TestSupport.awaitToast("Please Retry");
    }

    @Test
    public void offlineToasts() {
        TestSupport.offline();
        open();
        TestSupport.awaitToast("Please Check your internet connectivity");
    }
}
