package com.company.product.api.plugin.features.tape.model;

/** A cartridge as a plugin knows it: its barcode, and the uuid of its header where it has one. */
public class PluginTapeCartridgeIdentifier {

    private final String barcode;
    private final String uuid;

    public PluginTapeCartridgeIdentifier(String barcode, String uuid) {
        this.barcode = barcode;
        this.uuid = uuid;
    }

    public String getBarcode() {
        return barcode;
    }

    @Override
    public String toString() {
        return barcode + " (" + uuid + ")";
    }
}
