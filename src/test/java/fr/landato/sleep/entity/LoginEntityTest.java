/*
 * Parses login replies with Gson into LoginEntity and checks that the PascalCase keys fill its
 * fields, nested device entries included. It also checks that a failed reply without a Devices key
 * still yields an empty list.
 */
package fr.landato.sleep.entity;

import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginEntityTest {

    @Test
    public void theLoginReplyIsReadFromItsPascalCaseKeys() {
        LoginEntity entity = new Gson().fromJson("{\"Success\":true,\"Token\":\"t1\",\"Email\":\"ann@example.com\","
                + "\"Gender\":2,\"CountryId\":2,\"Weight\":60.5,\"CreatedTime\":\"2018-03-05 22:30:00\","
                + "\"Devices\":[{\"DeviceName\":\"Dot\",\"DeviceId\":\"7\",\"Mac\":\"AA:BB\",\"MonitorTime\":\"22:30\"}]}",
                LoginEntity.class);
        assertTrue(entity.isSuccess());
        assertEquals("t1", entity.getToken());
        assertEquals(2, entity.getGender());
        // Concatenating with "" compares the weight as text, so 60.5 must print exactly as "60.5".
        assertEquals("60.5", entity.getWeight() + "");
        assertEquals("AA:BB", entity.getDevices().get(0).getMac());
        assertEquals("22:30", entity.getDevices().get(0).getMonitorTime());

        // LoginActivity reads the device count before any null check.
        assertEquals(0, new Gson().fromJson("{\"Success\":false,\"Message\":\"bad\"}", LoginEntity.class).getDevices().size());
    }
}
