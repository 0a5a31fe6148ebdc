/*
 * Receives upgrade progress as a float amount alongside a float total.
 */
package fr.landato.sleep.bluetooth;

public interface HomniOTACallback {

    void upgradeProgress(float progress, float total);
}
