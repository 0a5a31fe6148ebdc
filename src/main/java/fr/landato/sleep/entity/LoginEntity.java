/*
 * Extends the profile reply with the session token, the account creation time and the device list,
 * which Gson fills from the login reply in NewLoginFragment.
 */
package fr.landato.sleep.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The login and register reply: the profile, with the token and the account's devices.
 */
public class LoginEntity extends UserInfoEntity {

    private String Token;
    private String CreatedTime;
    private List<Device> Devices;

    public String getToken() {
        return Token;
    }

    public String getCreatedTime() {
        return CreatedTime;
    }

    /**
     * Never null: a reply without Devices gives an empty list.
     */
    public List<Device> getDevices() {
        if (Devices == null) {
            Devices = new ArrayList<Device>();
        }
        return Devices;
    }

    /**
     * One linked device as the server lists it. NewLoginFragment picks the kind from DeviceName,
     * keys it by DeviceId or Mac, and keeps MonitorTime only when it is short.
     */
    public static class Device {
        private String DeviceName;
        private String DeviceId;
        private String Mac;
        private String MonitorTime;

        public String getDeviceName() {
            return DeviceName;
        }

        public String getDeviceId() {
            return DeviceId;
        }

        public String getMac() {
            return Mac;
        }

        public String getMonitorTime() {
            return MonitorTime;
        }
    }
}
