/*
 * Wraps one Integer that may be null, read and set through plain accessors.
 */
package com.dranetec.library.internal.transmitter.trueness.models;

@SuppressWarnings("unused")
public class Index {
    private Integer Index;

    public Integer getIndex() {
        return Index;
    }

    public void setIndex(Integer index) {
        Index = index;
    }
}
