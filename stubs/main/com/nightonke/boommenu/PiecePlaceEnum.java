// Part of the stand-in for the boom menu library (not served by any registry here): how many
// buttons the menu places.
package com.nightonke.boommenu;

public enum PiecePlaceEnum {
    /**
     * Only DOT_9_1 exists here; the library defines many placements.
     */
    DOT_9_1(9);

    private final int pieceNumber;

    PiecePlaceEnum(int pieceNumber) {
        this.pieceNumber = pieceNumber;
    }

    public int pieceNumber() {
        return pieceNumber;
    }
}
