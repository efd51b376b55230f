/*
 * Tests BusApi.FetchBusesTask against a MockWebServer queued with one RTPI answer per call. fetch
 * calls run() directly on the test thread, so the callback has filled result before the request is
 * checked. The tests check how results become buses with tiempo, destino and linea, and that an
 * error answer gives no buses.
 */
package com.ixremex.dublinbusarrival.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BusApi's reading of RTPI answers; android.util.Log needs Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class BusApiTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * A one-element array, because the anonymous callback cannot assign a local variable.
     */
    private final JSONObject[] result = new JSONObject[1];

    @Before
    public void setUp() throws Exception {
        server.start();
        // Each test gets its own server port, and FetchBusesTask reads it from rtpi.url.
        System.setProperty("rtpi.url", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private JSONObject fetch(String body) throws Exception {
        server.enqueue(new MockResponse().setBody(body));
        // run() is called here rather than started on a thread, so the callback fires before run()
        // returns.
        new BusApi.FetchBusesTask("1358", new BusApi.Callback() {
            @Override
            public void onResult(JSONObject... params) {
                result[0] = params[0];
            }
        }).run();
        // The task is expected to ask for JSON for the given stop.
        assertEquals("/cgi-bin/rtpi/realtimebusinformation?stopId=1358&format=json", server.takeRequest().getPath());
        return result[0];
    }

    @Test
    public void resultsBecomeBusesWithTimeDestinationAndLine() throws Exception {
        JSONArray buses = fetch("{\"errorcode\":\"0\",\"results\":["
                + "{\"route\":\"46A\",\"destination\":\"Dun Laoghaire\",\"duetime\":\"7\"},"
                + "{\"route\":\"145\",\"destination\":\"Heuston Station\",\"duetime\":\"25\"},"
                + "{\"route\":\"155\",\"destination\":\"IKEA Ballymun\",\"duetime\":\"Due\"}]}").getJSONArray("buses");

        assertEquals(3, buses.length());
        // A duetime of "7" becomes "7min".
        assertEquals("7min", buses.getJSONObject(0).getString("tiempo"));
        assertEquals("Dun Laoghaire", buses.getJSONObject(0).getString("destino"));
        assertEquals("46A", buses.getJSONObject(0).getString("linea"));
        // A duetime of 25 is expected as "+20min", and "Due" as "0min".
        assertEquals("+20min", buses.getJSONObject(1).getString("tiempo"));
        assertEquals("0min", buses.getJSONObject(2).getString("tiempo"));
    }

    @Test
    public void answerWithoutResultsGivesNoBuses() throws Exception {
        // With errorcode 1 and no results, no "buses" key is set, and MainActivity shows this as
        // the no-arrivals toast.
        assertFalse(fetch("{\"errorcode\":\"1\",\"errormessage\":\"No Results\"}").has("buses"));
    }
}
