/*
 * Plain mutable record of one saved stop: its destination and arrival texts, a weight that sets
 * the row colour, and a date.
 */
package com.ixremex.dublinbusarrival.d;

import java.util.Calendar;
import java.util.Date;

public class ArrivalItem {

    // El nombre del destino.
    public String destination;
    // El tiempo de llegada.
    public String time;
    // El peso de la parada.
    public int weight;
    public Date date;


    /**
     * Stamps the item with the current time at creation.
     */
    public ArrivalItem(String destination, String time, int weight){
        this.destination = destination;
        this.time = time;
        this.weight = weight;
        this.date = Calendar.getInstance().getTime();
    }

    /**
     * Keeps a date supplied by the caller instead of the current time.
     */
    public ArrivalItem(String destination, String time, int weight, Date date){
        this.destination = destination;
        this.time = time;
        this.weight = weight;
        this.date = date;
    }

}
