/*
 * Wraps a list of PlaceRsp entries, stored and returned by reference and null until set.
 */
package com.brarorio.huizhang.order;

import java.util.List;

public class PlacesRsp {

    private List<PlaceRsp> places;

    public List<PlaceRsp> getPlaces() {
        return places;
    }

    public void setPlaces(List<PlaceRsp> places) {
        this.places = places;
    }
}
