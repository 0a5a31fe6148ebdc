package fr.landato.sleep.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The login and register reply: the token, the profile and the account's devices.
 */
public class LoginEntity {

    private boolean Success;
    private String Message;
    private String Token;
    private String Email;
    private String Name;
    private String FirstName;
    private String LastName;
    private int Gender;
    private String BirthDate;
    private int CountryId;
    private String Country;
    private String Weight;
    private String Height;
    private String Waist;
    private boolean Optin;
    private String CreatedTime;
    private List<Device> Devices;

    public boolean isSuccess() {
        return Success;
    }

    public String getMessage() {
        return Message;
    }

    public String getToken() {
        return Token;
    }

    public String getEmail() {
        return Email;
    }

    public String getName() {
        return Name;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public int getGender() {
        return Gender;
    }

    public String getBirthDate() {
        return BirthDate;
    }

    public int getCountryId() {
        return CountryId;
    }

    public String getCountry() {
        return Country;
    }

    public String getWeight() {
        return Weight;
    }

    public String getHeight() {
        return Height;
    }

    public String getWaist() {
        return Waist;
    }

    public boolean isOptin() {
        return Optin;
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
