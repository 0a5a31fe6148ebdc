package stubs.host;

import java.net.ServerSocket;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: stands in for the Android host that launches the app. It picks a free port on
 * 127.0.0.1 for the sleep server replacement, points the app at it, and runs {@link Session} (the
 * app under Robolectric) inside a JUnit runner, since Robolectric runs only there.
 * Run with: mvn -q test-compile exec:java [-Dsession.commands="texts;shot /tmp/start.png;quit"]
 */
public class Launch {

    public static void main(String[] args) throws Exception {
        if (System.getProperty("sleep.server.url") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("sleep.server.port", String.valueOf(socket.getLocalPort()));
            }
            System.setProperty("sleep.server.url", "http://127.0.0.1:" + System.getProperty("sleep.server.port"));
        }
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric's main thread is not a daemon.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
