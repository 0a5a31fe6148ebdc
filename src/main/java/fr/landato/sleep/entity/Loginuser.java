/*
 * Holds a signed-in user's email, name, photo and Gender, and normalises the email so that the
 * part before the first @ is lower case.
 */
package fr.landato.sleep.entity;

/**
 * Class that represents a logged in User.
 */
public class Loginuser {

    private String email; //Email

    private String name; //Name
    private String photo; //Photo
    private int Gender; //Gender

    public Loginuser(String email, String name, String photo,int Gender) {
        String[] emails = email.split("@");
        String myEmail = emails[0].toLowerCase() + "@" + emails[1];
        this.email = myEmail;
        this.name = name;
        this.photo = photo;
        this.Gender = Gender;
    }

    public int getGender() {
        return Gender;
    }

    public void setGender(int gender) {
        Gender = gender;
    }

    public String getEmail() {
        // The getter and setter repeat the same normalisation, so a read rebuilds the value again
        // each time.
        String[] emails = email.split("@");
        String myEmail = emails[0].toLowerCase() + "@" + emails[1];
        return myEmail;
    }

    public void setEmail(String email) {
        String[] emails = email.split("@");
        String myEmail = emails[0].toLowerCase() + "@" + emails[1];
        this.email = myEmail;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Gender is left out of the printed form.
     */
    @Override
    public String toString() {
        return "Loginuser{" +
                "email='" + email + '\'' +
                ", name='" + name + '\'' +
                ", photo='" + photo + '\'' +
                '}';
    }
}
