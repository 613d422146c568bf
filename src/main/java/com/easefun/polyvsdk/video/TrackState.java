/*
 * Mutable holder for loading and finished flags, both false at creation, and a list of bit rates
 * that starts empty.
 */
package com.easefun.polyvsdk.video;

import java.util.ArrayList;

class TrackState {
    private boolean loading;
    private ArrayList<Integer> bitRates;
    private boolean finished;

    TrackState() {
        this.loading = false;
        this.bitRates = new ArrayList<>();
        this.finished = false;
    }

    boolean getLoading() {
        return loading;
    }

    /**
     * Returns the live list, so callers change the stored bit rates directly.
     */
    ArrayList<Integer> getBitRates() {
        return bitRates;
    }

    boolean getFinished() {
        return finished;
    }

    void setLoading(boolean loading) {
        this.loading = loading;
    }

    void setFinished(boolean finished) {
        this.finished = finished;
    }
}
