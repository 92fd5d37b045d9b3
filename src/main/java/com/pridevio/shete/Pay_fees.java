/*
 * The school and student ids come from the first row of the local SchoolParent table. The fee list
 * is requested only when the device reports a connection. Each entry of the server's fees array
 * becomes a Fee_model, and the adapter calls back into PayNowListener with the chosen term. After
 * the gateway answers, the result, transaction id and fee detail id are posted. The reply's
 * payment_status then replaces the status text before the list is fetched again.
 */
package com.pridevio.shete;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.paygateway.PaymentGateway;
import com.pridevio.shete.Models.Fee_model;
import com.pridevio.shete.adapter.Fee_adapter;
import com.pridevio.shete.common.ApiEndpoints;
import com.pridevio.shete.intrfc.OnAsyncCompleteRequest;
import com.pridevio.shete.tasks.CustomAsync;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fee screen: lists the student's fee terms from the server through Fee_adapter. "Pay now" shows
 * the chosen term in the five text views, hands the payment to the payment gateway and posts its
 * outcome to the payment response service.
 */
public class Pay_fees extends AppCompatActivity implements Fee_adapter.PayNowListener {


    TextView term, amount, due_date, status, Transactionfee;
    ListView fee_list;
    /**
     * Both default to "", so a failed database read sends empty ids instead of leaving the fields
     * null.
     */
    String sid = "", stid = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fees);
        ActionBar ab = getSupportActionBar();
        Drawable d = new ColorDrawable(ContextCompat.getColor(Pay_fees.this, R.color.ab_bg));
        ab.setBackgroundDrawable(d);
        ab.setTitle("PAY FEES");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        // A transparent logo, so the logo slot stays blank while the up arrow is shown.
        ab.setLogo(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);


        term = (TextView) findViewById(R.id.term);
        amount = (TextView) findViewById(R.id.amount);
        due_date = (TextView) findViewById(R.id.due_date);
        status = (TextView) findViewById(R.id.status);
        Transactionfee = (TextView) findViewById(R.id.tamount);
        fee_list = (ListView) findViewById(R.id.fee_list);

        try {
            // Opening by name resolves to the app's databases folder, the same SchoolParent file
            // the other screens open by full path.
            SQLiteDatabase db = openOrCreateDatabase("SchoolParent", MODE_PRIVATE, null);
            Cursor c = db.rawQuery("select school_id,student_id from SchoolParent", null);
            c.moveToFirst();
            // Columns are read by position in the SELECT list: index 0 is school_id and index 1 is
            // student_id.
            sid = c.getString(0);
            stid = c.getString(1);
            c.close();
            db.close();
        } catch (Exception e) {
            // On any failure, including an empty table, the ids keep their "" defaults and the
            // request still goes out if online.
            e.printStackTrace();
        }
        if (new ConnectionDetector(this).isConnectingToInternet()) {
            getFees();
        } else {
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
        }
    }

    public void getFees() {
        try {
            JSONObject jb = new JSONObject();
            jb.put("school_id", sid);
            jb.put("student_id", stid);
            new CustomAsync(this, jb, getString(R.string.Link) + ApiEndpoints.get_fees, new OnAsyncCompleteRequest() {
                @Override
                public void asyncResponse(String response) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        // Any status other than "success" is shown as a toast, and the current
                        // list is left untouched.
                        if (!jo.getString(getString(R.string.resp)).equals("success")) {
                            Toast.makeText(Pay_fees.this, jo.getString(getString(R.string.resp)), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ArrayList<Fee_model> fees = new ArrayList<>();
                        JSONArray ja = jo.getJSONArray("fees");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject f = ja.getJSONObject(i);
                            Fee_model fm = new Fee_model();
                            fm.setFee_dts_id(f.getString("fee_dts_id"));
                            fm.setTerm(f.getString("term"));
                            fm.setAmount(f.getString("amount"));
                            fm.setTotal_amount(f.getString("total_amount"));
                            fm.setStatus(f.getString("status"));
                            fm.setDue_date(f.getString("due_date"));
                            // fee_module_status is read from the top-level reply, not from the
                            // entry, so every row receives the same value.
                            fm.setFee_module_status(jo.getString("fee_module_status"));
                            fees.add(fm);
                        }
                        // A new adapter replaces the old one on every call, so refreshing after a
                        // payment rebuilds the whole list.
                        Fee_adapter adapter = new Fee_adapter(Pay_fees.this, fees);
                        adapter.setPaynow_listener(Pay_fees.this);
                        fee_list.setAdapter(adapter);
                    } catch (Exception e) {
                        // Also reached when any expected key is missing, not only on network
                        // failure.
                        Toast.makeText(Pay_fees.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void PayNowListener(int pos, final String amt, String title, String purpose, String end_date, final String fee_dts_id) {
        term.setText(title);
        amount.setText("₹ " + amt);
        due_date.setText("Due Date : " + end_date);
        status.setText("PROCESSING");
        // The transaction fee is always shown as zero.
        Transactionfee.setText("₹ 0");
        PaymentGateway.pay(this, amt, title, purpose, new PaymentGateway.Callback() {
            @Override
            public void onPaymentResult(String result, String txnId, String message) {
                // The gateway's result is shown first; the server's own payment_status overwrites
                // it once the second reply arrives.
                status.setText(result.toUpperCase());
                Toast.makeText(Pay_fees.this, message, Toast.LENGTH_SHORT).show();
                try {
                    JSONObject jb = new JSONObject();
                    jb.put("school_id", sid);
                    jb.put("student_id", stid);
                    jb.put("fee_dts_id", fee_dts_id);
                    jb.put("amount", amt);
                    jb.put("payment_status", result);
                    jb.put("txn_id", txnId);
                    // The gateway's result and txnId are forwarded unchanged, together with the
                    // fee row's fee_dts_id and the amount.
                    new CustomAsync(Pay_fees.this, jb, getString(R.string.Link) + ApiEndpoints.payment_response_service, new OnAsyncCompleteRequest() {
                        @Override
                        public void asyncResponse(String response) {
                            try {
                                JSONObject jo = new JSONObject(response);
                                status.setText(jo.getString("payment_status").toUpperCase());
                                // Re-fetching makes the list show the term's updated status after
                                // the server has recorded the payment.
                                getFees();
                            } catch (Exception e) {
                                Toast.makeText(Pay_fees.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                            }
                        }
                    }).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


}
