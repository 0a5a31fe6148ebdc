/*
 * Serves both as a parsed server reply and as the profile saved on the device. Gson fills it from
 * a reply through the package-private constructor, while NewLoginFragment builds one with the
 * public constructor and stores its JSON. There are no setters, so changing the profile means
 * building a new object and saving it again.
 */
package fr.landato.sleep.entity;

/**
 * The signed-in user's profile, kept as JSON under the "User" setting. Weight, height and waist
 * are metric numbers as text.
 */
public class UserInfoEntity {

    /**
     * Set only when the object is parsed from a reply. The public constructor leaves Success false
     * and Message null, so a locally built profile is written with Success false.
     */
    private boolean Success;
    private String Message;
    private String Email;
    private String Name;
    private int Gender;
    private String BirthDate;
    private int CountryId;
    private String Country;
    private String Weight;
    private String Height;
    private String Waist;
    private String FirstName;
    private String LastName;
    private boolean Optin;

    /** For the replies that extend the profile (LoginEntity), which Gson fills. */
    UserInfoEntity() {
    }

    /**
     * Copies every argument as is, with nothing checked or trimmed; weight, height and waist stay
     * text.
     */
    public UserInfoEntity(String email, String name, int gender, String birthDate, int countryId,
                          String country, String weight, String height, String waist,
                          String firstName, String lastName, boolean optin) {
        Email = email;
        Name = name;
        Gender = gender;
        BirthDate = birthDate;
        CountryId = countryId;
        Country = country;
        Weight = weight;
        Height = height;
        Waist = waist;
        FirstName = firstName;
        LastName = lastName;
        Optin = optin;
    }

    public boolean isSuccess() {
        return Success;
    }

    public String getMessage() {
        return Message;
    }

    public String getEmail() {
        return Email;
    }

    public String getName() {
        return Name;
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

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public boolean isOptin() {
        return Optin;
    }
}
