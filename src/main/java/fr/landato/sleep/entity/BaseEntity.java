/*
 * Holds a reply with no setters or constructor arguments, so only reflection fills it, and a
 * missing key leaves false or null.
 */
package fr.landato.sleep.entity;

/**
 * The plain server reply: Success, Message, and Exists for the e-mail check.
 */
public class BaseEntity {

    private boolean Success;
    private String Message;
    private boolean Exists;

    public boolean isSuccess() {
        return Success;
    }

    public String getMessage() {
        return Message;
    }

    public boolean isExists() {
        return Exists;
    }
}
