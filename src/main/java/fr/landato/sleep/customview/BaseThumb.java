/*
 * Thumb position stub whose two coordinate getters always return zero.
 */
package fr.landato.sleep.customview;

public class BaseThumb {
    public float getX() {
        return 0;
    }

    public float getY() {
        return 0;
    }
}
