/*
 * Builds one row per Fee_model: the term, the paid, pending and total amounts, a PAID or UNPAID
 * status, and a due date. Two strings from the model, the fee module status and the payment
 * status, decide whether a row offers the pay button and the terms link. A pay tap hands the row's
 * data to the PayNowListener given through setPaynow_listener. A terms tap reads the school name
 * from the local SchoolParent table and shows it in a full-screen terms dialog. getView sets texts
 * and visibility on every call because row views are reused.
 */
package com.pridevio.shete.adapter;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.shete.Models.Fee_model;
import com.pridevio.shete.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Fee_adapter extends BaseAdapter {
    Context con;
    /**
     * Must be set before a pay tap; if it is null the call throws and the pay handler's catch only
     * logs it.
     */
    PayNowListener paynow_listener;

    public Fee_adapter(Context context, ArrayList<Fee_model> fee_data) {
        this.con = context;
        this.fee_data = fee_data;
    }

    ArrayList<Fee_model> fee_data;
    String stu_ids;
    /**
     * Static, so shared by every instance; each terms tap rebuilds it before opening the database.
     */
    private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";
    SQLiteDatabase db;
    String dbpath;
    /**
     * Filled from the first SchoolParent row on each terms tap and shared by all rows; sid
     * receives the school name, which goes into the dialog text.
     */
    String sid = "";
    String clsid = "";
    String dsid = "";
    String stid = "";

    static {
        // Enables loading vector drawables from resources on older platform versions,
        // process-wide, when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    @Override
    public int getCount() {
        return fee_data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView term;
        TextView amount;
        TextView pendingFee;
        TextView due_date;
        TextView tandc;
        TextView status;
        TextView total_amount;
        Button paynow;
    }

    public void setPaynow_listener(PayNowListener paynow_listener) {
        this.paynow_listener = paynow_listener;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;
        final ViewHolder vh;

        if (v == null) {
            vh = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(con);
            v = inflater.inflate(R.layout.fee_list_item_row, parent, false);

            vh.term = (TextView) v.findViewById(R.id.term);
            vh.amount = (TextView) v.findViewById(R.id.amount);
            vh.due_date = (TextView) v.findViewById(R.id.due_date);
            vh.pendingFee = (TextView) v.findViewById(R.id.pendingFee);
            vh.status = (TextView) v.findViewById(R.id.status);
            vh.total_amount = (TextView) v.findViewById(R.id.total_amount);
            vh.tandc = (TextView) v.findViewById(R.id.tandc);
            vh.paynow = (Button) v.findViewById(R.id.paynow);

            v.setTag(vh);


        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.term.setText(fee_data.get(position).getTerm());
        // The paid part is total minus pending, so both strings must be whole numbers or parseInt
        // throws out of getView. For total "5000" and amount "2000" the row shows ₹ 3000 here, ₹
        // 2000 pending and ₹ 5000 total.
        vh.amount.setText("₹ " + (Integer.parseInt(fee_data.get(position).getTotal_amount()) - Integer.parseInt(fee_data.get(position).getAmount())));
        vh.pendingFee.setText("₹ " + fee_data.get(position).getAmount());
        vh.total_amount.setText("₹ " + fee_data.get(position).getTotal_amount());
        // Status "2" is shown as UNPAID and any other value as PAID. With module status "No" the
        // pay button and terms link stay hidden and only an unpaid row shows its due date.
        // Otherwise an unpaid row shows all three.
        if (fee_data.get(position).getFee_module_status().equals("No")) {
            if (fee_data.get(position).getStatus().equals("2")) {
                vh.status.setText("UNPAID");
                vh.paynow.setVisibility(View.GONE);
                vh.tandc.setVisibility(View.GONE);
                vh.due_date.setVisibility(View.VISIBLE);
            } else {
                vh.status.setText("PAID");
                vh.paynow.setVisibility(View.GONE);
                vh.tandc.setVisibility(View.GONE);
                vh.due_date.setVisibility(View.GONE);
            }
        } else {
            if (fee_data.get(position).getStatus().equals("2")) {
                vh.status.setText("UNPAID");
                vh.paynow.setVisibility(View.VISIBLE);
                vh.tandc.setVisibility(View.VISIBLE);
                vh.due_date.setVisibility(View.VISIBLE);
            } else {
                vh.status.setText("PAID");
                vh.paynow.setVisibility(View.GONE);
                vh.tandc.setVisibility(View.GONE);
                vh.due_date.setVisibility(View.GONE);
            }
        }
        // Due dates arrive as yyyy-MM-dd and are shown as dd-MM-yyyy. A date that fails to parse
        // skips the text and colour updates below and only prints the stack trace.
        DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = format1.parse(fee_data.get(position).getDue_date());
            Log.e("timeee", date + "   ");
            long timeInMilliseconds = date.getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            String cv_time = formatter.format(date);
            vh.due_date.setText("Due Date : " + cv_time);
            // The parsed date is the start of that day in local time, so a fee due today counts as
            // overdue from its first moment. Only unpaid rows are coloured yellow.
            if (timeInMilliseconds < Calendar.getInstance().getTimeInMillis()) {
                if (!vh.status.getText().toString().equals("PAID")) {

                    vh.due_date.setTextColor(con.getResources().getColor(R.color.yello));
                }
            } else {
                // A recycled overdue row gets the row's own text colour back.
                vh.due_date.setTextColor(Color.parseColor("#212121"));
            }
            // Compares the text set by the status branches above, so this must stay after them;
            // paid is white and anything else yellow.
            if (vh.status.getText().toString().trim().equals("PAID")) {
                vh.status.setTextColor(Color.WHITE);
            } else {
                vh.status.setTextColor(con.getResources().getColor(R.color.yello));
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }
        vh.tandc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cursor c = null;
                try {
                    // API 17 and later take the data directory from ApplicationInfo; older
                    // versions use the parent of the files directory.
                    if (Build.VERSION.SDK_INT >= 17) {
                        DB_PATH = con.getApplicationInfo().dataDir + "/databases/";
                    } else {
                        DB_PATH = con.getFilesDir()
                                .getParentFile().getPath()
                                + "/databases/";
                    }
                    dbpath = DB_PATH + DB_NAME;
                    db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
                    c = db
                            .rawQuery(
                                    "select school_name,school_id,student_id,gcm_id from SchoolParent",
                                    null);
                    Log.e("schol name", DatabaseUtils.dumpCursorToString(c));
                    // On an empty table getString throws, the catch closes both handles, and sid
                    // keeps its earlier value, which is empty before the first successful read.
                    c.moveToFirst();
                    sid = c.getString(c.getColumnIndex("school_name"));
                    dsid = c.getString(c.getColumnIndex("school_id"));
                    stid = c.getString(c.getColumnIndex("student_id"));
                    c.close();
                    db.close();
                } catch (Exception e) {
                    if (c != null) c.close();
                    if (db != null) db.close();
                    e.printStackTrace();
                }

                final Dialog dialog = new Dialog(con);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_terms__condicctions);
                Button accept = (Button) dialog.findViewById(R.id.accept);
                TextView textView = (TextView) dialog.findViewById(R.id.descc);
                // The school name read above fills the first term; the other terms are fixed text.
                textView.setText("1." + sid + " will not store any of your Bank credentials / Card details, the system will redirect you to concerned Bank pages only to complete your transaction.\n\n" + "2. There is No refund(s) / No Cancellations / No charge backs are allowed for the transactions done through this channel.\n\n" + "3. In case of any dispute regarding the payments, you are requested to contact school administrator.\n\n" + "4. Transaction fees charged would be borne by cardholder for any payment.\n\n" + "5.Transaction fees charged would not be refunded/ reversed for any refund or reversal and chargeback of any transaction.\n");
                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                Window window = dialog.getWindow();
                // Full width and height with a white background make the dialog cover the screen.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.CENTER);
                window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                dialog.show();
            }
        });
        vh.paynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An amount of exactly "0" only shows a toast; any other string is passed to
                    // the listener.
                    if (!fee_data.get(position).getAmount().equals("0")) {

                        // The term is passed twice, as both title and purpose, followed by the due
                        // date string exactly as stored in the model and the fee detail id.
                        paynow_listener.PayNowListener(position, fee_data.get(position).getAmount(), fee_data.get(position).getTerm(), fee_data.get(position).getTerm(), fee_data.get(position).getDue_date(),fee_data.get(position).getFee_dts_id());

                    } else {
                        Toast.makeText(con, "You don't have any  dues", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("Exception", e.toString());
                }
            }
        });

        return v;
    }

    public interface PayNowListener {
        void PayNowListener(int pos, String amount, String title, String purpose, String end_date,String fee_dts_id);
    }
}
