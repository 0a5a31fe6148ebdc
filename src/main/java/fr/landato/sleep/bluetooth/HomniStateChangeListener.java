/*
 * Receives state change notifications carrying a single integer state value.
 */
package fr.landato.sleep.bluetooth;

public interface HomniStateChangeListener {

    void onStateChanged(int state);
}
