package com.pridevio.shete;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Fee screen. onCreate only styles the action bar and binds the five text views.
 */
public class Pay_fees extends AppCompatActivity {


    TextView term, amount, due_date, status, Transactionfee;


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
        // Color 0 is fully transparent, so the logo slot stays blank while the up arrow is shown.
        ab.setLogo(new ColorDrawable(0));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);


        term = (TextView) findViewById(R.id.term);
        amount = (TextView) findViewById(R.id.amount);
        due_date = (TextView) findViewById(R.id.due_date);
        status = (TextView) findViewById(R.id.status);
        Transactionfee = (TextView) findViewById(R.id.tamount);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up routes to onBackPressed. This class keeps the default back behaviour.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


}
