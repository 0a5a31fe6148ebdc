// Stand-in for the radio space around the phone: which BLE peripherals are powered and in range.
// Used by ShadowAirAdapter (scan), ShadowAirDevice (connect) and ShadowAirGatt (GATT traffic).
package stubs.device;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class Air {
    private static final List<Peer> peers = new ArrayList<Peer>();
    private static ExecutorService radio;

    private Air() {
    }

    public static synchronized void add(Peer p) {
        if (!peers.contains(p)) {
            peers.add(p);
        }
    }

    /** Powers a peer off: it leaves the air and drops its link. */
    public static void remove(Peer p) {
        synchronized (Air.class) {
            peers.remove(p);
        }
        p.dropLink();
    }

    public static void clear() {
        List<Peer> all;
        synchronized (Air.class) {
            all = new ArrayList<Peer>(peers);
            peers.clear();
        }
        for (Peer p : all) {
            p.dropLink();
        }
    }

    public static synchronized Peer find(String address) {
        for (Peer p : peers) {
            if (p.address.equalsIgnoreCase(address)) {
                return p;
            }
        }
        return null;
    }

    static synchronized List<Peer> all() {
        return new ArrayList<Peer>(peers);
    }

    /** Runs a task on the one radio thread, where every callback to the phone is delivered. */
    static synchronized void post(final Runnable task) {
        if (radio == null) {
            radio = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "radio");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        radio.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
