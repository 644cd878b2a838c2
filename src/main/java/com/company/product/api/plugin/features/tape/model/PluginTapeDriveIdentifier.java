package com.company.product.api.plugin.features.tape.model;

/** A drive of a library as its plugin knows it: the drive's index in the library. */
public class PluginTapeDriveIdentifier {

    private final int index;

    public PluginTapeDriveIdentifier(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return "drive " + index;
    }
}
