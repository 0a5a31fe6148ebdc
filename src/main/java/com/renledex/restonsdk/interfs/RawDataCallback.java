/*
 * One listener handles both streamed samples and ResultCallback results, through two separate
 * methods.
 */
package com.renledex.restonsdk.interfs;

/**
 * Receives filtered raw samples, three values per sample, and the results of the on/off calls.
 */
public interface RawDataCallback extends ResultCallback {
    public void handleRawData(float[][] data);
}
