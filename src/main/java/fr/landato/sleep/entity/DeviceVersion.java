/*
 * Holds one device version record as a plain mutable bean of nine private fields, each read and
 * written only through its own getter and setter, with no validation, conversion or link between
 * fields.
 */
package fr.landato.sleep.entity;

public class DeviceVersion {

    private int Id;
    /**
     * Path, FileName and DeviceName are typed Object, so their setters accept any value and
     * callers must check or cast what the getters return before using it as text.
     */
    private Object Path;
    private String Version;
    private String VerifyCode;
    private String Description;
    private Object FileName;
    private Object DeviceName;
    /**
     * Reads false until setSuccess is called; likewise Id reads 0 and the String and Object fields
     * read null.
     */
    private boolean Success;
    private String Message;

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public Object getPath() {
        return Path;
    }

    public void setPath(Object Path) {
        this.Path = Path;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String Version) {
        this.Version = Version;
    }

    public String getVerifyCode() {
        return VerifyCode;
    }

    public void setVerifyCode(String VerifyCode) {
        this.VerifyCode = VerifyCode;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public Object getFileName() {
        return FileName;
    }

    public void setFileName(Object FileName) {
        this.FileName = FileName;
    }

    public Object getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(Object DeviceName) {
        this.DeviceName = DeviceName;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean Success) {
        this.Success = Success;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }
}
