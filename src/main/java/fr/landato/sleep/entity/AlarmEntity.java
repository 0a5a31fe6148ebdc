/*
 * Plain data holder for one alarm, with a no-argument constructor for JSON readers and a full
 * constructor. Each accessor reads or writes one field and nothing checks the values, so only
 * callers keep the time and repeat formats.
 */
package fr.landato.sleep.entity;

/**
 * One Homni alarm, kept as local JSON: its slot number, time "HH:mm", repeat mask of seven 0/1
 * characters and enable flag.
 */
public class AlarmEntity {

    private int number;
    private String time;
    private String repeat;
    private int enable;

    public AlarmEntity() {
    }

    /**
     * Copies the arguments as given; a null time or repeat is stored as null.
     */
    public AlarmEntity(int number, String time, String repeat, int enable) {
        this.number = number;
        this.time = time;
        this.repeat = repeat;
        this.enable = enable;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
