/*
 * Holds a list of Index entries and one double Value through plain accessors; setLocations stores
 * the given list itself, so later changes to that list show through.
 */
package com.dranetec.library.internal.transmitter.trueness.models;

import java.util.List;

@SuppressWarnings("unused")
public class Incident {
    private List<Index> Locations;
    private double Value;

    public List<Index> getLocations() {
        return Locations;
    }

    public void setLocations(List<Index> locations) {
        Locations = locations;
    }

    public double getValue() {
        return Value;
    }

    public void setValue(double value) {
        Value = value;
    }

}
