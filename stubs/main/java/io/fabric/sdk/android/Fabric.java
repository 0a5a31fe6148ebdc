/*
 * Stand-in for the Fabric crash-reporting service, which is not rebuilt here. with() only keeps
 * the kits it is given; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private final Object[] kits;

    private Fabric(Object[] kits) {
        this.kits = kits;
    }

    /**
     * Ignores context and makes a new instance on each call, unlike Fabric, which sets up one
     * shared instance.
     */
    public static Fabric with(Context context, Object... kits) {
        return new Fabric(kits);
    }
}
