/*
 * Draws a grouped bar chart of one exam's marks per subject, and the spinner chooses the exam.
 * onCreate reads a JSON string saved under graph_data in shared preferences, unwraps it and keeps
 * its exam_marks object in jobj. It then fills the spinner with a leading Select Exam entry
 * followed by that object's keys. On each selection the listener looks up the chosen exam's array
 * in jobj, refills the shared names list with subject labels and builds three bar sets: student,
 * class average and topper. getXAxisValues hands names to the chart as its x labels, so names must
 * be refilled before BarData is built.
 */
package com.pridevio.shete;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;
import com.pridevio.shete.Models.Progress_report_data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Graph_updated extends AppCompatActivity {
    BarChart chart;
    Spinner terms;
    TextView back;
    HashMap<String,ArrayList<Progress_report_data>> progress_data=new HashMap<>();
    /**
     * Subject labels for the chart's x axis; the selection listener fills this list and
     * getXAxisValues returns it, and entry i labels the bars at x-index i.
     */
    ArrayList<String> names=new ArrayList<>();
    /**
     * Spinner entries: index 0 is the Select Exam placeholder and each later index holds one key
     * of jobj, so a spinner position maps straight to array.get(position).
     */
    ArrayList<String> array=new ArrayList<>();
    SharedPreferences sharedPreferences;
    /**
     * After onCreate this holds only the exam_marks object, and the selection listener reads from
     * it on every change.
     */
    JSONObject jobj;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android throws once content
        // has been added; together with the fullscreen flag it removes the title and the status
        // bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_graph_updated);
        getSupportActionBar().hide();
        chart = (BarChart) findViewById(R.id.chart);
        terms = (Spinner) findViewById(R.id.terms);
        back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Graph_updated.this.finish();
            }
        });
// getMyObject reads from this field, so it has to be assigned before the first getMyObject call
// below.
sharedPreferences=this.getSharedPreferences("Progreaa_report_data",getApplicationContext().MODE_PRIVATE);
array.add("Select Exam");
        // Any failure while reading or parsing lands in the final catch, and the spinner is then
        // left without its listener.
        try {

            // getMyObject is read three times here. All backslashes are removed before the unwrap,
            // so a stored "{\"exam_marks\":{...}}" becomes {"exam_marks":{...}}. An empty stored
            // value makes substring(1, -1) throw.
            Log.e("progress_datavvvvbvb ", "bb" + getMyObject("graph_data").replaceAll("\\\\",""));
            // the stored value is wrapped in one extra character on each side
            jobj = new JSONObject((getMyObject("graph_data").replaceAll("\\\\","")).substring(1,getMyObject("graph_data").replaceAll("\\\\","").length()-1));
         // The keys of exam_marks name exams, and each value is an array of per-subject result
         // objects.
         jobj=jobj.getJSONObject("exam_marks");
            Log.e("progress_datavvv ", jobj.toString());
          Iterator<String> keys=  jobj.keys();

            // Keys go in after the placeholder, so the first exam sits at index 1.
            while(keys.hasNext()){
                array.add(keys.next());
            }

            ArrayAdapter arrayAdapter = new ArrayAdapter(Graph_updated.this, android.R.layout.simple_dropdown_item_1line, array);
            terms.setAdapter(arrayAdapter);

            // Preselects the first real exam when one exists; with no exams the placeholder stays
            // selected.
            if(array.size()>1){
                terms.setSelection(1);
            }

        terms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

           try{

            // Position 0 asks jobj for a key named Select Exam. When no such key exists,
            // getJSONArray throws, the catch below logs it and the chart keeps its previous data.
            JSONArray jarry=jobj.getJSONArray(array.get(position));

            ArrayList<Progress_report_data> data=new ArrayList<>();

            // Cleared on every selection so the previous exam's labels do not pile up in front of
            // the new ones.
            names.clear();

            ArrayList<BarEntry> valueSet1 = new ArrayList<>();
            ArrayList<BarEntry> valueSet4 = new ArrayList<>();
            ArrayList<BarEntry> valueSet5 = new ArrayList<>();

                // Subject object s adds its label at names index s and one entry per series at
                // x-index s, so bars and labels line up; for example, the third subject fills
                // names[2] and three bars at x-index 2.
                for(int s=0;s<jarry.length();s++){

                    Progress_report_data data1=new Progress_report_data();
                    JSONObject innerJObject=jarry.getJSONObject(s);

                    names.add(innerJObject.getString("subject_name"));

                    // getLong truncates, so a percentage of 87.5 logs as 87 next to the string
                    // form 87.5.
                    Log.e("graphdata",innerJObject.getLong("percentage")+" - data - "+innerJObject.getString("percentage"));


                    // Read as decimals, so a percentage of 87.5 is plotted as 87.5.
                    BarEntry v1e1 = new BarEntry((float) innerJObject.getDouble("percentage"), s);
                    // avgScore and topScore must also be numeric fields. If either is missing,
                    // getDouble throws and the whole selection is skipped.
                    BarEntry v1e2 = new BarEntry((float) innerJObject.getDouble("avgScore"), s);
                    BarEntry v1e3 = new BarEntry((float) innerJObject.getDouble("topScore"), s);


                    //set the value to the barentry list
                    valueSet1.add(v1e1);
                    valueSet4.add(v1e2);
                    valueSet5.add(v1e3);

                }
        // Series order sets the order of the three bars inside each subject group: student, class
        // average, topper.
        BarDataSet barDataSet1 = new BarDataSet(valueSet1,"Student Scored");
        barDataSet1.setColor(getResources().getColor(R.color.title1));
        BarDataSet barDataSet2 = new BarDataSet(valueSet4,"Class Avg");
        barDataSet2.setColor(getResources().getColor(R.color.title2));
        BarDataSet barDataSet3 = new BarDataSet(valueSet5,"Topper");
        barDataSet3.setColor(getResources().getColor(R.color.title));
        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet1);
         dataSets.add(barDataSet2);
         dataSets.add(barDataSet3);
        // The label count equals each series' entry count, because both come from the same loop.
        BarData barData = new BarData(getXAxisValues(), dataSets);

        chart.setData(barData);

        chart.setDescription("");
        // Animates both axes over 2000 ms, and invalidate then redraws with the new data.
        chart.animateXY(2000,2000);
        chart.invalidate();

           }catch (Exception r){
               Log.e("graphdata",r.toString());
           }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    });


        }catch(Exception e){
            Log.v("Null pointer exception ",e.toString());
        }



    }

    /**
     * Returns the raw text stored under key, with its backslashes and wrapping still in place, or
     * the empty default when the key was never written.
     */
    public String getMyObject(String key) {
        Gson gson = new Gson();
        String json = sharedPreferences.getString(key, "");

        return (json == null) ? new String() : json;
    }
    /**
     * Builds three series of seven fixed values each at x-indices 0 to 6, labelled Brand 1 to
     * Brand 3; nothing is read from jobj.
     */
    private ArrayList<BarDataSet> getDataSet() {
        ArrayList<BarDataSet> dataSets = null;

        ArrayList<BarEntry> valueSet1 = new ArrayList<>();
        BarEntry v1e1 = new BarEntry(100.000f, 0);
        valueSet1.add(v1e1);
        BarEntry v1e2 = new BarEntry(40.000f, 1);
        valueSet1.add(v1e2);
        BarEntry v1e3 = new BarEntry(60.000f, 2);
        valueSet1.add(v1e3);
        BarEntry v1e4 = new BarEntry(30.000f, 3);
        valueSet1.add(v1e4);
        BarEntry v1e5 = new BarEntry(90.000f, 4);
        valueSet1.add(v1e5);
        BarEntry v1e6 = new BarEntry(100.000f, 5);
        valueSet1.add(v1e6);
        BarEntry v1e7 = new BarEntry(100.000f, 6);
        valueSet1.add(v1e7);

        ArrayList<BarEntry> valueSet2 = new ArrayList<>();
        BarEntry v2e1 = new BarEntry(100.000f, 0);
        valueSet2.add(v2e1);
        BarEntry v2e2 = new BarEntry(90.000f, 1);
        valueSet2.add(v2e2);
        BarEntry v2e3 = new BarEntry(100.000f, 2);
        valueSet2.add(v2e3);
        BarEntry v2e4 = new BarEntry(60.000f, 3);
        valueSet2.add(v2e4);
        BarEntry v2e5 = new BarEntry(20.000f, 4);
        valueSet2.add(v2e5);
        BarEntry v2e6 = new BarEntry(80.000f, 5);
        valueSet2.add(v2e6);
        BarEntry v2e7 = new BarEntry(80.000f, 6);
        valueSet2.add(v2e7);


        ArrayList<BarEntry> valueSet3 = new ArrayList<>();
        BarEntry vv2e1 = new BarEntry(100.000f, 0);
        valueSet3.add(vv2e1);
        BarEntry vv2e2 = new BarEntry(90.000f, 1);
        valueSet3.add(vv2e2);
        BarEntry vv2e3 = new BarEntry(100.000f, 2);
        valueSet3.add(vv2e3);
        BarEntry vv2e4 = new BarEntry(60.000f, 3);
        valueSet3.add(vv2e4);
        BarEntry vv2e5 = new BarEntry(20.000f, 4);
        valueSet3.add(vv2e5);
        BarEntry vv2e6 = new BarEntry(80.000f, 5);
        valueSet3.add(vv2e6);
        BarEntry vv2e7 = new BarEntry(80.000f, 6);
        valueSet3.add(vv2e7);

        BarDataSet barDataSet1 = new BarDataSet(valueSet1,"Brand 1");
        barDataSet1.setColor(getResources().getColor(R.color.title1));
        BarDataSet barDataSet2 = new BarDataSet(valueSet2,"Brand 2");
        barDataSet2.setColor(getResources().getColor(R.color.title2));
        BarDataSet barDataSet3 = new BarDataSet(valueSet3,"Brand 3");
        barDataSet2.setColor(getResources().getColor(R.color.title));

        dataSets = new ArrayList<>();
        dataSets.add(barDataSet1);
        dataSets.add(barDataSet2);
        dataSets.add(barDataSet3);
        return dataSets;
    }

    /**
     * Returns the names field itself rather than a copy, so the labels are whatever the selection
     * listener last put there.
     */
    private ArrayList<String> getXAxisValues() {
        return names;
    }
}
