/*
 * Stand-in for the ad service's AdPlacement (not served): a named place in the app where an ad
 * may show.
 */
package com.ads.mediation.adapter;

public class AdPlacement {
    private final String name;

    public AdPlacement(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
