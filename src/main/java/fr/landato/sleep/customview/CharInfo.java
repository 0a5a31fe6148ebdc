package fr.landato.sleep.customview;

/**
 * Extra chart information slot of LineChart and MultiColorLineChart; the charts only store it.
 */
public class CharInfo {
}
