package stubs.host;

/**
 * What surrounds the phone in the start command: the sleep server replacement and the device
 * stand-ins in range.
 */
final class World {

    private World() {
    }

    static void start() {
    }

    static void stop() {
    }
}
