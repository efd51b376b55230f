/*
 * Fetches real-time arrivals for one stop over HTTP and reduces the reply to a small JSON object
 * for the caller. FetchBusesTask runs a blocking GET with the shared client, so it belongs off the
 * main thread. It maps each result to tiempo, destino and linea entries and hands the object to
 * the Callback on the same thread.
 */
package com.ixremex.dublinbusarrival.f;

import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusApi {

    /**
     * One client shared by all tasks, so connections can be pooled.
     */
    private static OkHttpClient client = new OkHttpClient.Builder().build();

    public static interface Callback {
        public void onResult(JSONObject... params);
    }

    public static class FetchBusesTask implements Runnable {

        String stopId;
        Callback callback;

        public FetchBusesTask(String stopId, Callback callback){
            this.stopId = stopId;
            this.callback = callback;
        }

        @Override
        public void run() {
            JSONObject result = new JSONObject();
            JSONArray busList = new JSONArray();

            // The base address can be overridden with the rtpi.url system property; stopId is
            // appended as given.
            final String url = System.getProperty("rtpi.url", "http://data.dublinked.ie") + "/cgi-bin/rtpi/realtimebusinformation?stopId=" + stopId + "&format=json";

            try {
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                builder.get();

                Request request = builder.build();

                try (Response response = client.newCall(request).execute()) {
                    JSONObject reply = new JSONObject(response.body().string());

                    // A reply lacking results gives null here, the loop then throws, and the catch
                    // below leaves the object without buses.
                    JSONArray results = reply.optJSONArray("results");

                    for(int i = 0; i < results.length(); i++){
                        JSONObject bus = results.optJSONObject(i);

                        JSONObject arrival = new JSONObject();
                        int duetime = bus.optInt("duetime");
                        // A duetime of 7 becomes "7min" and 25 becomes "+20min"; a missing or
                        // non-numeric value reads as 0, giving "0min".
                        arrival.put("tiempo", duetime > 20 ? "+20min" : duetime + "min");
                        arrival.put("destino", bus.optString("destination"));
                        arrival.put("linea", bus.optString("route"));

                        busList.put(arrival);
                    }
                }

                // Set only after every bus is parsed, so a failure part way leaves no partial
                // list.
                result.put("buses", busList);

            } catch (JSONException jsonException) {
                Log.e("Tasks", "exc", jsonException);
            } catch(Exception e){
                Log.e("Tasks", "exc", e);
            }

            // Also reached after an error, with an empty object in that case.
            if(callback != null)
                callback.onResult(result);
        }

    }

}
