/*
 * Keeps a list of saved stops and shows the arrivals at a stop number the user types in. Saved
 * stops are read from this activity's preferences in onCreate and written back by saveStops, which
 * onSaveInstanceState calls. Adding or tapping a stop opens EditStopDialog, which gets the shared
 * adapter and a position. A search runs BusApi.FetchBusesTask on a new thread and hands the result
 * back to the UI thread for showBuses.
 */
package com.ixremex.dublinbusarrival;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixremex.dublinbusarrival.d.ArrivalAdapter;
import com.ixremex.dublinbusarrival.d.ArrivalItem;
import com.ixremex.dublinbusarrival.e.RouteAdapter;
import com.ixremex.dublinbusarrival.e.RouteInfo;
import com.ixremex.dublinbusarrival.f.BusApi;
import com.ixremex.dublinbusarrival.f.PermissionRequester;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends AppCompatActivity {

    /**
     * The one list of saved stops: loadStops fills it, saveStops reads it, and editStop hands it
     * to each dialog so that edits land in the list.
     */
    ArrivalAdapter adapter;
    private RouteAdapter routeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Called before the lists are built; the tests show it starts a separate permission
        // activity while onCreate carries on.
        PermissionRequester.requestPermissions(this);

        // Las paradas guardadas.
        adapter = new ArrivalAdapter(this, R.layout.row_item);
        // loadStops gives an empty list on first run, and only the stops read before any JSON
        // error.
        adapter.setItems(loadStops());
        ListView stopsList = findViewById(R.id.stopsList);
        stopsList.setAdapter(adapter);
        stopsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editStop(position);
            }
        });

        findViewById(R.id.addButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The blank stop, with weight 0, is added first so that the dialog has a real
                // position to edit.
                adapter.add(new ArrivalItem("", "", 0));
                // The new item is always last, so with two saved stops it sits at position 2.
                editStop(adapter.getCount() - 1);
            }
        });

        // Las llegadas a una parada.
        routeAdapter = new RouteAdapter(this, R.layout.row_timeitem);
        ((ListView) findViewById(R.id.arrivalsList)).setAdapter(routeAdapter);
        final EditText stopNumberEdit = findViewById(R.id.stopNumberEdit);

        findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FetchBusesTask blocks on the network, so it runs on its own thread.
                new Thread(new BusApi.FetchBusesTask(stopNumberEdit.getText().toString(), new BusApi.Callback() {
                    @Override
                    public void onResult(final JSONObject... params) {
                        // onResult is called on the worker thread, and views may only be changed
                        // on the UI thread, so the result is posted there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If the answer has no "buses" array, optJSONArray gives null,
                                // which showBuses shows as a toast.
                                showBuses(params[0].optJSONArray("buses"));
                            }
                        });
                    }
                })).start();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A stop just added, whose dialog is open, is kept for the activity that replaces this one.
        saveStops();
    }

    private void editStop(int position){
        // The tag "stop" lets the fragment manager, and the tests, find the open dialog again.
        new EditStopDialog(position, adapter).show(getSupportFragmentManager(), "stop");
    }

    private void showBuses(JSONArray buses){
        // The list is cleared before the null check, so a search with no result leaves no old
        // arrivals on screen.
        routeAdapter.clear();
        if(buses == null){
            Toast.makeText(this, R.string.no_arrivals, Toast.LENGTH_LONG).show();
            return;
        }
        for(int i = 0; i < buses.length(); i++){
            JSONObject bus = buses.optJSONObject(i);
            // The keys are the ones the BusApi tests check for: destino, linea and tiempo.
            routeAdapter.add(new RouteInfo(bus.optString("destino"), bus.optString("linea"), bus.optString("tiempo")));
        }
    }

    /**
     * Stores every stop, with its date, in the activity's preferences as a JSON array.
     */
    public void saveStops(){
        JSONArray stops = new JSONArray();
        try {
            for(ArrivalItem item : adapter.toList()){
                JSONObject stop = new JSONObject();
                stop.put("destination", item.destination);
                stop.put("time", item.time);
                stop.put("weight", item.weight);
                // The date is stored as milliseconds, so loadStops can rebuild an equal Date.
                stop.put("date", item.date.getTime());
                stops.put(stop);
            }
        } catch (JSONException e) {
            // If a put throws, the loop stops; the stops added before it are still written, and
            // the rest are lost.
            Log.e("MainActivity", "exc", e);
        }
        // getPreferences belongs to this activity's class, so only MainActivity reads this key;
        // apply returns at once and writes in the background.
        getPreferences(MODE_PRIVATE).edit().putString("stops", stops.toString()).apply();
    }

    private ArrayList<ArrivalItem> loadStops(){
        ArrayList<ArrivalItem> items = new ArrayList<ArrivalItem>();
        try {
            // The default "[]" makes a first run give an empty list without an exception.
            JSONArray stops = new JSONArray(getPreferences(MODE_PRIVATE).getString("stops", "[]"));
            for(int i = 0; i < stops.length(); i++){
                JSONObject stop = stops.getJSONObject(i);
                // getString, getInt and getLong throw if a key is missing, which ends the loop and
                // keeps only the earlier stops.
                items.add(new ArrivalItem(stop.getString("destination"), stop.getString("time"),
                        stop.getInt("weight"), new Date(stop.getLong("date"))));
            }
        } catch (JSONException e) {
            Log.e("MainActivity", "exc", e);
        }
        return items;
    }
}
