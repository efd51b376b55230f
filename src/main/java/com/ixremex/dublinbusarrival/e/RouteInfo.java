/*
 * Serializable holder for one arriving bus, read by RouteAdapter; its fields are fixed at
 * construction.
 */
package com.ixremex.dublinbusarrival.e;

import java.io.Serializable;

public class RouteInfo implements Serializable {

    private String destination, line, time;

    /**
     * The route argument is stored as line and returned by getLine.
     */
    public RouteInfo(String destination, String route, String time){
        this.destination = destination;
        this.line = route;
        this.time = time;
    }

    public String getLine(){
        return line;
    }

    public String getDestination(){
        return destination;
    }

    public String getTime(){
        return time;
    }

}
