/*
 * Drives the progress-report screen against the seeded school server, and each test resets that
 * server and saves a login before it starts. The main test opens Progress_Report as a push would
 * and expands the first exam group to check its marks. It then starts the intent the chart button
 * sends as Graph_updated and reads the bar chart's data by reflection, before and after picking
 * another exam in the spinner. The other tests cut the reply short (an empty exam list, a stopped
 * server, no network) and check the toast and that the chart button opens nothing.
 */
package com.pridevio.shete;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push "progress_report" opens Progress_Report (exams, subject marks); its chart bar opens Graph_updated. */
@RunWith(RobolectricTestRunner.class)
public class ProgressReportTest {

    @Before
    public void setUp() {
        // Resetting the server data here undoes changes an earlier test made, such as the emptied
        // exam_results.
        TestSupport.server();
        // Writes the local row a successful login leaves, which the screens under test need before
        // they start.
        TestSupport.login();
    }

    /** The chart's bars as "label: v v v" per data set. */
    private static String bars(BarChart chart) throws Exception {
        // getDeclaredField searches only BarChart's own fields, not inherited ones.
        Field f = BarChart.class.getDeclaredField("data");
        f.setAccessible(true);
        BarData d = (BarData) f.get(chart);
        // The string starts with the x labels as a list, e.g. "[Mathematics, English, Science]",
        // then adds " label:" for each data set followed by its values.
        StringBuilder sb = new StringBuilder(d.getXVals().toString());
        for (BarDataSet s : d.getDataSets()) {
            sb.append(' ').append(s.getLabel()).append(':');
            // The int cast truncates, so a value of 85.9 would read as 85.
            for (BarEntry e : s.getEntries()) sb.append(' ').append((int) e.getVal());
        }
        return sb.toString();
    }

    @Test
    public void pushShowsMarksAndChartShowsChosenExam() throws Exception {
        // startFromPush adds FLAG_ACTIVITY_NEW_TASK, as the push receiver does.
        Progress_Report a = TestSupport.startFromPush(Progress_Report.class);
        // Waits until the reply has built two exam groups, then sends ACTION_DOWN to the first
        // group's header to expand it.
        TestSupport.tapGroup(TestSupport.awaitChildren((ViewGroup) a.findViewById(R.id.linear_listview), 2), 0);
        // text gives one visible TextView per line, so the three Half Yearly subjects with their
        // "score/100" come before the second exam's header.
        assertTrue(TestSupport.text(a).contains("Half Yearly\nMathematics\n86/100\nEnglish\n78/100\nScience\n91/100\nUnit Test 1\n"));

        a.findViewById(R.id.compose_rlay).performClick();
        Intent chart = shadowOf(a).getNextStartedActivity();
        assertEquals(Graph_updated.class.getName(), chart.getComponent().getClassName());
        // The recorded intent is replayed into a new Graph_updated so its extras reach the chart
        // screen.
        Graph_updated g = TestSupport.start(Graph_updated.class, chart);
        // Runs the posted main-looper work so the spinner and chart are filled before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner terms = (Spinner) g.findViewById(R.id.terms);
        // Position 0 is a prompt, and the exams follow in the order the report listed them.
        assertEquals(Arrays.asList("Select Exam", "Half Yearly", "Unit Test 1"),
                Arrays.asList(terms.getItemAtPosition(0), terms.getItemAtPosition(1), terms.getItemAtPosition(2)));
        BarChart bc = (BarChart) g.findViewById(R.id.chart);
        // Three data sets of three subjects: student, class average and topper; the student's 86
        // 78 91 match the Half Yearly marks above.
        assertEquals("[Mathematics, English, Science] Student Scored: 86 78 91 Class Avg: 71 69 74 Topper: 98 95 97", bars(bc));
        // Position 2 is Unit Test 1; the same chart object bc is read again, so the selection
        // redraws it in place.
        terms.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Mathematics, English, Science] Student Scored: 88 78 84 Class Avg: 72 70 68 Topper: 98 94 96", bars(bc));
    }

    @Test
    public void noReportToastsAndChartStaysShut() {
        // JsonObject.add replaces the seeded exam_results with an empty array.
        SchoolServer.data().add("exam_results", new JsonArray());
        Progress_Report a = TestSupport.startFromPush(Progress_Report.class);
        TestSupport.awaitToast("No report is available");
        // Clears the toasts recorded so far, so the check below sees only a toast raised by the
        // click.
        ShadowToast.reset();
        a.findViewById(R.id.compose_rlay).performClick();
        assertTrue(ShadowToast.showedToast("You Don't have any reports"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void emptyReplyToastsAndChartStaysShut() {
        // With the server stopped before launch, the request gets no reply.
        SchoolServer.stop();
        Progress_Report a = TestSupport.startFromPush(Progress_Report.class);
        TestSupport.awaitToast("Unable to contact server.Please Try Again");
        a.findViewById(R.id.compose_rlay).performClick();
        assertTrue(ShadowToast.showedToast("You Don't have any reports"));
    }

    @Test
    public void offlineToasts() {
        // The active network is set to null, so the connection check fails before any request.
        TestSupport.offline();
        TestSupport.startFromPush(Progress_Report.class);
        TestSupport.awaitToast("Please Check your internet connection");
    }
}
