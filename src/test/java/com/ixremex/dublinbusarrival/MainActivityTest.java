/*
 * Robolectric tests that drive MainActivity through its buttons, dialogs and lists. A local HTTP
 * server is started once for the class, and its address goes into rtpi.url before any activity
 * runs. Each launch also finishes the permission activity the app starts, recording its intent in
 * started. stopDialog and waitFor idle the main looper, because dialogs and results posted with
 * runOnUiThread only appear once queued work runs.
 */
package com.ixremex.dublinbusarrival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixremex.dublinbusarrival.d.ArrivalAdapter;
import com.karumi.dexter.DexterActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import rtpi.RtpiServer;

/** Runs the app as it starts, with the RTPI stand-in (stubs/rtpi) behind rtpi.url. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startRtpiStandIn() throws Exception {
        // Port 0 lets the system pick a free port, and getAddress gives back the one chosen.
        System.setProperty("rtpi.url", "http://127.0.0.1:" + RtpiServer.start(0).getAddress().getPort());
    }

    private Intent started;
    /**
     * Kept so that stopDialogOutlivesARotation can recreate the same activity.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity launch() {
        // setup takes the activity through create, start and resume, so onCreate's permission
        // request has already fired.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return finishDexter(controller.get());
    }

    /** Runs the activity that the app started to its end, as Dexter takes one request at a time. */
    private MainActivity finishDexter(MainActivity activity) {
        // getNextStartedActivity takes the queued intent off the shadow, so each launch must read
        // it once.
        started = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(DexterActivity.class, started).setup().destroy();
        return activity;
    }

    private static Dialog stopDialog(MainActivity activity) {
        // show() commits its fragment transaction later, so findFragmentByTag would return null
        // until the looper has run.
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("stop")).getDialog();
    }

    private static void waitFor(ListView arrivals) throws InterruptedException {
        // Polls for up to 200 × 25 ms = 5 seconds, and stops early once any row or any toast
        // appears, since the fetch runs on a real thread.
        for (int i = 0; i < 200 && arrivals.getCount() == 0 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void startAsksDexterForThePermissions() {
        launch();
        assertEquals(DexterActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * The dialog's fields are editText1 for the destination, editText2 for the time and seekBar1
     * for the weight, and button1 confirms.
     */
    private static ListView addStop(MainActivity activity, String destination, String time, int weight) {
        activity.findViewById(R.id.addButton).performClick();
        Dialog dialog = stopDialog(activity);
        ((EditText) dialog.findViewById(R.id.editText1)).setText(destination);
        ((EditText) dialog.findViewById(R.id.editText2)).setText(time);
        ((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(weight);
        dialog.findViewById(R.id.button1).performClick();
        // Runs the list update that the confirm click queued before the caller reads the list.
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.stopsList);
    }

    @Test
    public void addedStopIsShownColouredAndReopensPrefilled() {
        MainActivity activity = launch();
        ListView stops = addStop(activity, "Heuston Station", "08:15", 60);
        assertEquals(1, stops.getCount());
        View row = stops.getAdapter().getView(0, null, stops);
        assertEquals("Heuston Station", ((TextView) row.findViewById(R.id.destinoTextView)).getText().toString());
        assertEquals("08:15", ((TextView) row.findViewById(R.id.tiempoTextView)).getText().toString());
        int colour = ((ColorDrawable) row.getBackground().getCurrent()).getColor();
        assertNotEquals(Color.WHITE, colour);
        // A weight of 60 is expected to blend white 60% of the way toward rgb(0, 162, 13).
        assertEquals(ArrivalAdapter.ColorBlender.blend(Color.WHITE, Color.rgb(0, 162, 13), 0.6f), colour);

        stops.performItemClick(row, 0, 0);
        Dialog dialog = stopDialog(activity);
        assertEquals("Heuston Station", ((EditText) dialog.findViewById(R.id.editText1)).getText().toString());
        assertEquals("08:15", ((EditText) dialog.findViewById(R.id.editText2)).getText().toString());
        // textView2 is expected to show the weight as text.
        assertEquals("60", ((TextView) dialog.findViewById(R.id.textView2)).getText().toString());
    }

    @Test
    public void stopDialogOutlivesARotation() {
        // The blank stop and its open dialog exist before the rotation.
        launch().findViewById(R.id.addButton).performClick();
        ShadowLooper.idleMainLooper();
        // The recreated activity requests permissions again, so its permission activity is
        // finished too.
        MainActivity rotated = finishDexter(controller.recreate().get());
        // The dialog is restored by the fragment manager, and the blank stop it edits is still in
        // the list.
        Dialog dialog = stopDialog(rotated);
        ((EditText) dialog.findViewById(R.id.editText1)).setText("Heuston Station");
        dialog.findViewById(R.id.button1).performClick();

        ArrivalAdapter stops = (ArrivalAdapter) ((ListView) rotated.findViewById(R.id.stopsList)).getAdapter();
        assertEquals(1, stops.getCount());
        assertEquals("Heuston Station", stops.getItem(0).destination);
    }

    @Test
    public void savedStopsAreKeptWithTheirDates() {
        // The date is taken from the first launch's adapter, to compare after a second launch
        // reads the preferences.
        Date date = ((ArrivalAdapter) addStop(launch(), "UCD Belfield", "", 0).getAdapter()).getItem(0).date;

        ArrivalAdapter kept = (ArrivalAdapter) ((ListView) launch().findViewById(R.id.stopsList)).getAdapter();
        assertEquals(1, kept.getCount());
        assertEquals("UCD Belfield", kept.getItem(0).destination);
        // Equal dates show that the milliseconds survive the JSON round trip.
        assertEquals(date, kept.getItem(0).date);
    }

    @Test
    public void searchShowsTheArrivalsAtAStop() throws Exception {
        MainActivity activity = launch();
        ((EditText) activity.findViewById(R.id.stopNumberEdit)).setText("1358");
        activity.findViewById(R.id.searchButton).performClick();
        ListView arrivals = activity.findViewById(R.id.arrivalsList);
        waitFor(arrivals);

        // Stop 1358's three routes leave at least every 30 minutes (stubs/rtpi/timetable.csv).
        assertTrue(arrivals.getCount() >= 3);
        // All rows are joined into one string so that a failed contains check prints them all.
        String rows = "";
        for (int i = 0; i < arrivals.getCount(); i++) {
            View row = arrivals.getAdapter().getView(i, null, arrivals);
            // In each arrival row, button1 is expected to show the line and destinoTextView the
            // "Destination: " text.
            rows += ((TextView) row.findViewById(R.id.button1)).getText() + " "
                    + ((TextView) row.findViewById(R.id.destinoTextView)).getText() + "\n";
        }
        assertTrue(rows, rows.contains("46A Destination: Dun Laoghaire\n"));
    }

    @Test
    public void searchWithoutAStopNumberShowsAToastAndNoRows() throws Exception {
        MainActivity activity = launch();
        // Searches with an empty stop number.
        activity.findViewById(R.id.searchButton).performClick();
        ListView arrivals = activity.findViewById(R.id.arrivalsList);
        waitFor(arrivals);

        assertEquals(activity.getString(R.string.no_arrivals), ShadowToast.getTextOfLatestToast());
        // No rows, because showBuses clears the list before showing the toast.
        assertEquals(0, arrivals.getCount());
    }
}
