/*
 * Holds the list of saved stops and draws each one as a row whose background shade follows the
 * stop's weight. toList and setItems copy items out of and into the adapter, so the stop list can
 * be handled as a plain ArrayList. getView blends white toward a fixed green by weight divided by
 * 100, doing the mix in YUV space through the nested ColorBlender. Pressed or focused rows get a
 * plain green highlight instead.
 */
package com.ixremex.dublinbusarrival.d;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixremex.dublinbusarrival.R;

import java.util.ArrayList;

public class ArrivalAdapter extends ArrayAdapter<ArrivalItem> {

    public ArrivalAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * Returns a new list holding the same item objects in display order; adding to or removing
     * from that list does not touch the adapter.
     */
    public ArrayList<ArrivalItem> toList(){
        ArrayList<ArrivalItem> items = new ArrayList<ArrivalItem>();

        for(int i = 0; i < getCount(); i++){
            items.add(getItem(i));
        }

        return items;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on each call, so nothing carries over from an earlier row.
        View rowView = inflater.inflate(R.layout.row_item, parent, false);

        ArrivalItem item = getItem(position);

        // If anything in this block throws, the row keeps the layout's own background and the
        // texts below are still filled in.
        try {
            // Weight 0 gives ratio 0 and weight 50 gives 0.5; the ratio is how far the colour
            // moves from white toward the green.
            float ratio = ((float) item.weight) / 100;
            int targetColor = ColorBlender.blend(Color.WHITE, Color.rgb(0,162,13), ratio);

            ColorDrawable highlight = new ColorDrawable(Color.GREEN);
            StateListDrawable rowColor = new StateListDrawable();
            // StateListDrawable uses the first matching entry, so the empty state set must be
            // added last as the fallback.
            rowColor.addState(new int[]{android.R.attr.state_pressed}, highlight);
            rowColor.addState(new int[]{android.R.attr.state_focused}, highlight);
            rowColor.addState(new int[]{}, new ColorDrawable(targetColor));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                rowView.setBackgroundDrawable(rowColor);
            } else {
                rowView.setBackground(rowColor);
            }
        } catch(Exception e){}
        ((TextView)rowView.findViewById(R.id.destinoTextView)).setText(item.destination);
        ((TextView)rowView.findViewById(R.id.tiempoTextView)).setText(item.time);


        return rowView;
    }

    /**
     * Replaces the whole content; an empty list leaves the adapter empty.
     */
    public void setItems(ArrayList<ArrivalItem> items){
        clear();
        for(int i = 0; i < items.size(); i++){
            add(items.get(i));
        }
    }

    public static class ColorBlender {

        /**
         * Converts both colours to YUV, interpolates each channel by ratio, then converts back to
         * RGB with the inverse of the formulas in YuvColor.
         */
        public static int blend(int color1, int color2, float ratio) {
            YuvColor yuv1 = new YuvColor(color1);
            YuvColor yuv2 = new YuvColor(color2);

            float y = lerp(yuv1.y, yuv2.y, ratio);
            float u = lerp(yuv1.u, yuv2.u, ratio);
            float v = lerp(yuv1.v, yuv2.v, ratio);

            // Inverts u = 0.493(b - y) and v = 0.877(r - y); green is then solved from the luma
            // equation using the recovered r and b.
            int b = (int) (y + u / 0.493f);
            int r = (int) (y + v / 0.877f);
            int g = (int) (1.7f * y - 0.509f * r - 0.194f * b);

            return Color.rgb(r, g, b);
        }

        private static float lerp(float a, float b, float ratio) {
            // The step toward b is rounded to a whole number, so ratio 0 returns a unchanged and
            // ratio 1 returns b.
            return a + Math.round(ratio * (b - a));
        }

        private static class YuvColor {
            public float y;
            public float u;
            public float v;

            public YuvColor(int color) {
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);

                // The luma weights 0.299, 0.587 and 0.114 sum to 1, so white (255,255,255) gets y
                // = 255 and u = v = 0.
                this.y = 0.299f * r + 0.587f * g + .114f * b;
                this.u = 0.493f * (b - this.y);
                this.v = 0.877f * (r - this.y);
            }
        }
    }

}
