/*
 * Shows an edit form for one saved stop and writes the changes back into that stop's ArrivalItem.
 * The dialog reads the item at position from the shared ArrivalAdapter and prefills the two text
 * fields and the weight seekbar. On save it overwrites the item's fields in place, asks
 * MainActivity to persist the stops and then tells the adapter to redraw. When the framework
 * rebuilds the fragment through the empty constructor, the adapter is taken from the hosting
 * MainActivity and the position from the arguments, so the host must be a MainActivity.
 */
package com.ixremex.dublinbusarrival;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixremex.dublinbusarrival.d.ArrivalAdapter;
import com.ixremex.dublinbusarrival.d.ArrivalItem;

/**
 * Lint is suppressed because the fragment takes its arguments through the constructor rather than
 * a Bundle. The position is also kept in its arguments, so that a dialog rebuilt by the framework
 * edits the same stop of the new MainActivity.
 */
@SuppressLint("ValidFragment")
public class EditStopDialog extends DialogFragment {

    private int position;
    /**
     * Null after the framework recreates the fragment, since only the empty constructor runs then;
     * onCreateDialog uses that null as the signal to restore both fields.
     */
    private ArrivalAdapter adapter;

    public EditStopDialog(){
        super();
    }

    public EditStopDialog(int position, ArrivalAdapter adapter){
        super();
        this.adapter = adapter;
        this.position = position;
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        setArguments(arguments);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restoring here, before the first getItem call, keeps a rebuilt dialog from reading
        // through a null adapter.
        if(adapter == null){
            adapter = ((MainActivity) getActivity()).adapter;
            position = getArguments().getInt("position");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // No parent is passed, so the layout is attached only through setView.
        final View dialogView = inflater.inflate(R.layout.agregar_parada, null);
        builder.setView(dialogView);

        ArrivalItem item = adapter.getItem(position);
        final EditText destinationEdit = dialogView.findViewById(R.id.editText1);
        destinationEdit.setText(item.destination);
        final EditText timeEdit = dialogView.findViewById(R.id.editText2);
        timeEdit.setText(item.time);
        final SeekBar seekBar = dialogView.findViewById(R.id.seekBar1);
        // The label is set from the weight as well, because the listener that keeps it updated is
        // only attached further down.
        seekBar.setProgress(item.weight);
        final TextView progressText = dialogView.findViewById(R.id.textView2);
        progressText.setText(String.valueOf(item.weight));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keeps the number next to the seekbar in step while it is dragged.
                progressText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The save button lives in the inflated layout rather than in the builder, so the dialog
        // closes only through the explicit dismiss below.
        Button saveButton = dialogView.findViewById(R.id.button1);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String destination = destinationEdit.getText().toString();
                String time = timeEdit.getText().toString();
                int progress = seekBar.getProgress();

                // Actualizo la parada.
                ArrivalItem item = adapter.getItem(position);
                // getItem returns the adapter's stored object, so assigning its fields edits the
                // list entry without a remove or insert.
                item.destination = destination;
                item.time = time;
                item.weight = progress;

                ((MainActivity)getActivity()).saveStops();
                // Redraws the rows so the new destination, time and weight colour appear.
                adapter.notifyDataSetChanged();

                dismiss();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
