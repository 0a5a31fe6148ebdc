/*
 * Pairs a deduction code with its points, fixed at construction; nothing checks the code range or
 * the sign of mark.
 */
package fr.landato.sleep.entity;

/**
 * One score deduction: its code (1-18) and the points taken off.
 */
public class DeductMark {

    private int number;
    private int mark;

    public DeductMark(int number, int mark) {
        this.number = number;
        this.mark = mark;
    }

    public int getNumber() {
        return number;
    }

    public int getMark() {
        return mark;
    }
}
