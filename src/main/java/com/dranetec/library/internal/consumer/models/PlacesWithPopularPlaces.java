/*
 * Pairs a list of Place objects with a list of PopularPlace objects so both can be passed as a
 * single value. Both lists are stored by reference as given, with no null check, and the setters
 * replace either list whole.
 */
package com.dranetec.library.internal.consumer.models;

import com.dranetec.library.internal.transmitter.trueness.models.PopularPlace;

import java.util.List;

import net.obnovel.tracker.model.Place;

public class PlacesWithPopularPlaces {

    private List<Place> placesList;
    private List<PopularPlace> popularPlaces;

    public PlacesWithPopularPlaces(List<Place> placesList, List<PopularPlace> popularPlaces) {
        this.placesList = placesList;
        this.popularPlaces = popularPlaces;
    }

    public List<Place> getPlacesList() {
        return placesList;
    }

    public void setPlacesList(List<Place> placesList) {
        this.placesList = placesList;
    }

    public List<PopularPlace> getPopularPlaces() {
        return popularPlaces;
    }

    public void setPopularPlaces(List<PopularPlace> popularPlaces) {
        this.popularPlaces = popularPlaces;
    }
}
