package stubs.host;

import stubs.device.Air;
import stubs.device.DotDevice;
import stubs.device.HomniDevice;
import stubs.device.RestOnDevice;
import stubs.server.SleepServer;

/**
 * What surrounds the phone, for the start command and the tests: the sleep server replacement
 * (on the port the setting sleep.server.port names, else any free one) and one of each device
 * stand-in, powered and in range.
 */
public final class World {

    public static SleepServer server;
    public static RestOnDevice reston;
    public static DotDevice dot;
    public static HomniDevice homni;

    private World() {
    }

    public static void start() throws Exception {
        server = SleepServer.start(Integer.getInteger("sleep.server.port", 0));
        reston = new RestOnDevice("AA:BB:CC:DD:EE:01", "tz1234567890");
        dot = new DotDevice("AA:BB:CC:DD:EE:02", "TB1234567890");
        homni = new HomniDevice("AA:BB:CC:DD:EE:03", "HOMNI BLE", "V1.3 HOMNI");
        Air.add(reston);
        Air.add(dot);
        Air.add(homni);
    }

    public static void stop() {
        Air.clear();
        server.stop();
    }
}
