package stubs.host;

import stubs.server.SleepServer;

/**
 * What surrounds the phone in the start command: the sleep server replacement and the device
 * stand-ins in range.
 */
final class World {

    static SleepServer server;

    private World() {
    }

    static void start() throws Exception {
        server = SleepServer.start(Integer.getInteger("sleep.server.port", 0));
    }

    static void stop() {
        server.stop();
    }
}
