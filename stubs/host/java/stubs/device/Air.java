// Stand-in for the radio space around the phone: which BLE peripherals are powered and in range.
// Used by ShadowAirAdapter (scan), ShadowAirDevice (connect) and ShadowAirGatt (GATT traffic).
package stubs.device;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class Air {
    private static final List<Peer> peers = new ArrayList<Peer>();
    private static ScheduledExecutorService radio;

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
    static void post(Runnable task) {
        postDelayed(task, 0);
    }

    /** Runs a task on the radio thread after delayMs; tasks posted without delay keep their order. */
    static synchronized void postDelayed(final Runnable task, long delayMs) {
        if (radio == null) {
            radio = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "radio");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        radio.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }
}
