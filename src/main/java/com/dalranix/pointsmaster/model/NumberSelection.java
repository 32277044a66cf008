package com.dalranix.pointsmaster.model;

/**
 * One digit picked on the bid screen and the points bid on it, as
 * DataBaseHandler.addBidPointsfromNumbersTable stores it.
 */
public class NumberSelection {

    private final int number;
    private final String points;

    public NumberSelection(int number, String points) {
        this.number = number;
        this.points = points;
    }

    /** The digit 0 to 9. */
    public int getNumber() {
        return number;
    }

    /** The points bid on the digit; empty when none were entered. */
    public String getPoints() {
        return points;
    }
}
