/*
 * Holds one week's summary as parsed from the server: the begin and end dates as text, the average
 * sleep time, temperature and humidity, and the per-date scores. The JSON reader or the setters
 * set every field, and nothing here converts the date text, so callers parse it themselves.
 */
package fr.landato.sleep.entity;

import java.util.List;

/**
 * The weekly reply: the week's dates ("MM/dd/yyyy HH:mm:ss" from the server), its averages and
 * one score per detection date.
 */
public class WeekData {

    private boolean Success;
    private String Message;
    private String BeginDate;
    private String EndDate;
    private int AverageSleepTime;
    private double AverageTemperature;
    private double AverageHumidity;
    /**
     * Stays null when the reply has no List key. Unlike LoginEntity.getDevices, getList does not
     * replace a null, so callers must check for it.
     */
    private List<ListBean> List;

    public boolean isSuccess() {
        return Success;
    }

    public String getMessage() {
        return Message;
    }

    public String getBeginDate() {
        return BeginDate;
    }

    public void setBeginDate(String BeginDate) {
        this.BeginDate = BeginDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String EndDate) {
        this.EndDate = EndDate;
    }

    public int getAverageSleepTime() {
        return AverageSleepTime;
    }

    public void setAverageSleepTime(int AverageSleepTime) {
        this.AverageSleepTime = AverageSleepTime;
    }

    public double getAverageTemperature() {
        return AverageTemperature;
    }

    public double getAverageHumidity() {
        return AverageHumidity;
    }

    public void setAverageHumidity(double AverageHumidity) {
        this.AverageHumidity = AverageHumidity;
    }

    public List<ListBean> getList() {
        return List;
    }

    public void setList(List<ListBean> List) {
        this.List = List;
    }

    /**
     * One entry per detection date, with its date text in the same server format and a
     * whole-number score.
     */
    public static class ListBean {
        private String DetectionDate;
        private int Score;

        public String getDetectionDate() {
            return DetectionDate;
        }

        public void setDetectionDate(String DetectionDate) {
            this.DetectionDate = DetectionDate;
        }

        public int getScore() {
            return Score;
        }

        public void setScore(int Score) {
            this.Score = Score;
        }
    }
}
