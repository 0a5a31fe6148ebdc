package stubs.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's session, run by {@link Launch}: the sleep server replacement and the device
 * stand-ins come up, the app starts from its launcher intent, then the session obeys typed
 * commands (from the property session.commands, separated by ';', else from standard input, one a
 * line): click ID, type ID TEXT, pull ID, back, texts, shot FILE.png, wait MS, restart, quit.
 * IDs are the app's view id names (android:NAME for the framework's, e.g. android:button1).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Session {

    @Test
    public void run() throws Exception {
        World.start();
        Host host = new Host();
        host.launch();
        String commands = System.getProperty("session.commands");
        BufferedReader in = new BufferedReader(commands != null
                ? new StringReader(commands.replace(';', '\n')) : new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split(" ", 3);
            try {
                switch (words[0]) {
                    case "click": host.click(words[1]); break;
                    case "type": host.type(words[1], words.length > 2 ? words[2] : ""); break;
                    case "pull": host.pull(words[1]); break;
                    case "back": host.back(); break;
                    case "texts": System.out.print(host.texts()); break;
                    case "shot": host.shot(words[1]); break;
                    case "wait": host.waitFor(Long.parseLong(words[1])); break;
                    case "restart": host.restart(); break;
                    default: System.out.println("! unknown command");
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
                e.printStackTrace();
            }
        }
        World.stop();
    }
}
