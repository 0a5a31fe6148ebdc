package stubs.host;

import stubs.device.Air;
import stubs.device.DotDevice;
import stubs.device.HomniDevice;
import stubs.device.RestOnDevice;
import stubs.server.SleepServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;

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
        // -Dsleep.firmware=RestOn=1.10=/path/file[,Dot=...]: a newer firmware the server offers
        for (String f : System.getProperty("sleep.firmware", "").split(",")) {
            String[] p = f.split("=");
            if (p.length == 3) {
                offer(p[0], p[1], Files.readAllBytes(Paths.get(p[2])));
            }
        }
        // the last three nights on each device, 23:00 to 06:00, a record a minute (Homni from 22:55)
        for (int d = 3; d >= 1; d--) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -d);
            c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 23, 0, 0);
            int n = 420, start = (int) (c.getTimeInMillis() / 1000);
            int[][] records = new int[n][];
            int[] f1 = new int[n], f2 = new int[n], inBed = new int[n];
            String[] env = new String[n + 5];
            for (int i = 0; i < n + 5; i++) {
                env[i] = (210 - i / 30 + d) / 10.0 + "," + (45 + i / 60) + "," + (30 + i % 7) + "," + (i < 20 ? 15 : 0);
            }
            for (int i = 0; i < n; i++) {
                boolean move = i < 15 + 5 * d || i % 60 == 30 || i >= n - 10;
                records[i] = new int[] {14 + i % 3, 50 + (i / 25 + d) % 9, move ? 7 : 0, move ? 3 : 0};
                f1[i] = move ? 8 : (i / 25 + d) % 4;
                f2[i] = i % 30;
                inBed[i] = 1;
            }
            reston.addNight(start, records);
            dot.addNight(start, 60, f1, f2, inBed);
            String day = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
            homni.addRecords(day, day, "22:55:00", env);
        }
        Air.add(reston);
        Air.add(dot);
        Air.add(homni);
    }

    /**
     * The server offers a newer firmware for the device. A Homni image (.cyacd) carries no version
     * of its own: the lamp reports the offered one once it has installed it.
     */
    public static void offer(String device, String version, byte[] file) {
        server.putFirmware(device, version, file);
        if ("Homni".equals(device)) {
            homni.imageVersion = "V" + version + " HOMNI";
        }
    }

    public static void stop() {
        Air.clear();
        server.stop();
    }
}
