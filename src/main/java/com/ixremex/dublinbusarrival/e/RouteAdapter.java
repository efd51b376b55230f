/*
 * Draws each RouteInfo as a row showing the line on a green button, the arrival time, and the
 * destination prefixed by a string resource label. Every call inflates a new row from the
 * time-item layout.
 */
package com.ixremex.dublinbusarrival.e;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixremex.dublinbusarrival.R;

public class RouteAdapter extends ArrayAdapter<RouteInfo> {

    public RouteAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.row_timeitem, parent, false);

        RouteInfo item = getItem(position);

        Button line = rowView.findViewById(R.id.button1);
        // The same green that ArrivalAdapter blends toward for heavy stops.
        line.setBackgroundColor(Color.rgb(0,162,13));
        line.setTextColor(rowView.getResources().getColor(android.R.color.black));
        line.setText(item.getLine());

        ((TextView)rowView.findViewById(R.id.tiempoTextView)).setText(item.getTime());
        ((TextView)rowView.findViewById(R.id.destinoTextView)).setText(getContext().getString(R.string.destination) + item.getDestination());
        ((TextView)rowView.findViewById(R.id.distanciaTextView)).setText("");

        // The distance text is blanked before returning, as RouteInfo has no distance to show.
        return rowView;
    }
}
