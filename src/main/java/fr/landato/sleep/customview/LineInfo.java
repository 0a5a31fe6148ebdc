/*
 * Holds one chart line: the points array and colour id are stored and returned exactly as given,
 * with no copy and no check.
 */
package fr.landato.sleep.customview;

/**
 * One line of a chart: its y values (a negative value is a gap) and its colour resource id.
 */
public class LineInfo {
    private float[] points;
    private int lineColor;

    public float[] getPoints() {
        return points;
    }

    public void setPoints(float[] points) {
        this.points = points;
    }

    /**
     * A colour resource id (R.color.*), resolved by the chart.
     */
    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }
}
