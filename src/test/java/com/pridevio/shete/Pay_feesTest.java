/*
 * Robolectric tests for the fee screen opened from the grid. openFees waits for three fee rows.
 * The tests read each row's text views, open the terms dialog, press Pay now, and check both the
 * screen's summary fields and the server's payments and fees tables. Other tests cover the fee
 * module switched off, a server stopped before paying, no network, and no reply when the screen
 * starts.
 */
package com.pridevio.shete;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The fee terms, "Pay now" through the payment stand-in, and the screen's error paths. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a screen tall enough for the three terms
public class Pay_feesTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login();
    }

    /** Opens PAY FEES from the Fees tile and waits for its three terms. */
    static Pay_fees openFees() {
        Pay_fees p = TestSupport.start(Pay_fees.class, TestSupport.fromGrid(10));
        // The rows come from an asynchronous reply, so the test waits for three children before
        // any row is read.
        TestSupport.awaitChildren(p.fee_list, 3);
        return p;
    }

    static View row(Pay_fees p, int i) {
        // Reads a child of the laid-out list, so it works only for rows that have already been
        // created.
        return p.fee_list.getChildAt(i);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static JsonArray table(String name) {
        return SchoolServer.data().getAsJsonArray(name);
    }

    @Test
    public void feesListedAndPayNowRecordsUnpaidAttempt() {
        final Pay_fees p = openFees();
        assertEquals("PAY FEES", p.getSupportActionBar().getTitle());
        View paid = row(p, 0), due = row(p, 1);
        // The fields are joined with "|" so one assertion reports every mismatch. A paid term
        // shows zero pending and has no Pay now button.
        assertEquals("Term 1|PAID|₹ 15000|₹ 0|₹ 15000", text(paid, R.id.term) + "|" + text(paid, R.id.status) + "|"
                + text(paid, R.id.amount) + "|" + text(paid, R.id.pendingFee) + "|" + text(paid, R.id.total_amount));
        assertEquals(View.GONE, paid.findViewById(R.id.paynow).getVisibility());
        // The due term shows the amount 10000, with 5000 pending, and its due date takes the place
        // of the total.
        assertEquals("Term 2|UNPAID|₹ 10000|₹ 5000|Due Date : 10-12-2026", text(due, R.id.term) + "|" + text(due, R.id.status) + "|"
                + text(due, R.id.amount) + "|" + text(due, R.id.pendingFee) + "|" + text(due, R.id.due_date));

        due.findViewById(R.id.tandc).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) terms.findViewById(R.id.descc)).getText().toString().startsWith("1.Green Valley Public School will not store"));
        // Accepting the terms closes the dialog, and only then is Pay now pressed.
        terms.findViewById(R.id.accept).performClick();
        assertTrue(!terms.isShowing());

        due.findViewById(R.id.paynow).performClick();
        // Right after the click, the summary shows the term and the pending amount, with the due
        // date reformatted year first, status PROCESSING and a zero transaction fee.
        assertEquals("Term 2|₹ 5000|Due Date : 2026-12-10|PROCESSING|₹ 0", p.term.getText() + "|" + p.amount.getText() + "|"
                + p.due_date.getText() + "|" + p.status.getText() + "|" + p.Transactionfee.getText());
        TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                // The outcome arrives asynchronously, so the test waits both for the server to
                // store one payment and for the list to be rebuilt with three rows.
                return table("payments").size() == 1 && p.fee_list.getChildCount() == 3;
            }
        });
        assertEquals("UNPAID", p.status.getText().toString());
        assertEquals("Payment not completed", ShadowToast.getTextOfLatestToast());
        JsonObject pay = table("payments").get(0).getAsJsonObject(), fee = table("fees").get(1).getAsJsonObject();
        // The payment is stored as unpaid for fee detail 2 with the pending 5000. The fee entry
        // keeps status 2 and amount 5000, and row 1 still shows UNPAID.
        assertEquals("2|unpaid|5000", pay.get("fee_dts_id").getAsString() + "|" + pay.get("payment_status").getAsString() + "|" + pay.get("amount").getAsString());
        assertTrue(pay.get("txn_id").getAsString().startsWith("TXN"));
        assertEquals("2|5000", fee.get("status").getAsString() + "|" + fee.get("amount").getAsString());
        assertEquals("UNPAID", text(row(p, 1), R.id.status));
    }

    @Test
    public void feeModuleOffHidesPayNow() {
        // With the fee module set to "No", the due row keeps its status and due date, but both the
        // Pay now and the terms controls are hidden.
        SchoolServer.data().getAsJsonObject("school").addProperty("fee_module_status", "No");
        View due = row(openFees(), 1);
        assertEquals("UNPAID", text(due, R.id.status));
        assertEquals(View.GONE, due.findViewById(R.id.paynow).getVisibility());
        assertEquals(View.GONE, due.findViewById(R.id.tandc).getVisibility());
        assertEquals(View.VISIBLE, due.findViewById(R.id.due_date).getVisibility());
    }

    @Test
    public void paymentOutcomeNotDeliveredToasts() {
        Pay_fees p = openFees();
        // The server stops after the list has loaded, so only the requests made by Pay now fail.
        // The summary shows term 3 and ends UNPAID.
        SchoolServer.stop();
        row(p, 2).findViewById(R.id.paynow).performClick();
        TestSupport.awaitToast("Unable to contact server.Please Try Again");
        assertEquals("Term 3|UNPAID", p.term.getText() + "|" + p.status.getText());
    }

    @Test
    public void offlineToasts() {
        TestSupport.offline();
        TestSupport.start(Pay_fees.class);
        // Being offline is detected before any request, so the toast is read at once with no wait.
        assertEquals("Please Check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noReplyToasts() {
        SchoolServer.stop();
        Pay_fees p = TestSupport.start(Pay_fees.class);
        TestSupport.awaitToast("Unable to contact server.Please Try Again");
        // With no reply, the list never gets any rows.
        assertEquals(0, p.fee_list.getChildCount());
    }
}
