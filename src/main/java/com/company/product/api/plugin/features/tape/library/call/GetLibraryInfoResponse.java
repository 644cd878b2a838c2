/*
 * Immutable report of a library's state: a list of slot indexes and three index-to-barcode maps,
 * one each for drives, normal slots and mail slots. The getters return the stored collections
 * themselves.
 */
package com.company.product.api.plugin.features.tape.library.call;

import java.util.List;
import java.util.Map;

/** What a library reports: its slot indexes and the barcodes in occupied drives and slots by index. */
public class GetLibraryInfoResponse {

    /**
     * e.g. slots [1, 2] with drives {1=AB0001} and both slot maps empty; a report with every
     * collection empty is what assertResponseOk refuses.
     */
    private final List<Integer> slots;
    private final Map<Integer, String> occupiedDrives;
    private final Map<Integer, String> occupiedNormalSlots;
    private final Map<Integer, String> occupiedMailSlots;

    public GetLibraryInfoResponse(List<Integer> slots, Map<Integer, String> occupiedDrives,
                                  Map<Integer, String> occupiedNormalSlots, Map<Integer, String> occupiedMailSlots) {
        this.slots = slots;
        this.occupiedDrives = occupiedDrives;
        this.occupiedNormalSlots = occupiedNormalSlots;
        this.occupiedMailSlots = occupiedMailSlots;
    }

    public List<Integer> getSlots() {
        return slots;
    }

    public Map<Integer, String> getOccupiedDrives() {
        return occupiedDrives;
    }

    public Map<Integer, String> getOccupiedNormalSlots() {
        return occupiedNormalSlots;
    }

    public Map<Integer, String> getOccupiedMailSlots() {
        return occupiedMailSlots;
    }
}
