/*
 * Holds one row's fields publicly, with no methods or validation logic.
 */
package fr.landato.sleep.bluetooth;

public class OTAFlashRowModel {

    public int mArrayId;
    public String mRowNo;
    public boolean mRowEnd;
    public int mDataLength;
    public byte[] mData;
    public int mRowCheckSum;

}
