/*
 * Turns a .cyacd firmware file into a list of OTAFlashRowModel rows. readRows loads every
 * non-blank trimmed line, skips the header at index 0, checks each row's shape, decodes its hex
 * fields into a model and marks the last one. Progress goes to the optional FileReadStatusUpdater
 * after each row. A malformed row stops the read with an IOException that names its index among
 * the non-blank lines.
 */
package fr.landato.sleep.bluetooth;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the flash rows of a .cyacd firmware file. The first line is the header (silicon id,
 * silicon revision, checksum type) and is skipped; every other line is one row written as hex
 * after a colon: array id (1 byte), row number (2), data length (2), data, row checksum (1).
 */
class OTAFileReader {

    private final String mPath;
    private final FileReadStatusUpdater mUpdater;

    OTAFileReader(String path, FileReadStatusUpdater updater) {
        mPath = path;
        mUpdater = updater;
    }

    /**
     * Returns the rows in file order; the last one has mRowEnd set. Reports the share of lines
     * read, in percent, after each row.
     */
    List<OTAFlashRowModel> readRows() throws IOException {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new FileReader(mPath));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    lines.add(line.trim());
                }
            }
        } finally {
            reader.close();
        }
        List<OTAFlashRowModel> rows = new ArrayList<OTAFlashRowModel>();
        // Starting at 1 skips the header, so a file with only a header, or with no non-blank
        // lines, yields an empty list.
        for (int i = 1; i < lines.size(); i++) {
            String row = lines.get(i);
            if (!row.startsWith(":") || row.length() < 13) {
                throw new IOException("bad row " + i);
            }
            OTAFlashRowModel model = new OTAFlashRowModel();
            model.mArrayId = Integer.parseInt(row.substring(1, 3), 16);
            model.mRowNo = row.substring(3, 7);
            model.mDataLength = Integer.parseInt(row.substring(7, 11), 16);
            // A row is 13 characters (colon, 2 for array id, 4 for row number, 4 for length, 2 for
            // checksum) plus two per data byte, so a row declaring 4 bytes must be 21 characters
            // long.
            if (row.length() != 13 + model.mDataLength * 2) {
                throw new IOException("bad row length " + i);
            }
            model.mData = new byte[model.mDataLength];
            for (int j = 0; j < model.mDataLength; j++) {
                // The cast wraps values above 0x7F to negative bytes, e.g. "FF" gives -1.
                model.mData[j] = (byte) Integer.parseInt(row.substring(11 + j * 2, 13 + j * 2), 16);
            }
            model.mRowCheckSum = Integer.parseInt(row.substring(row.length() - 2), 16);
            model.mRowEnd = (i == lines.size() - 1);
            rows.add(model);
            if (mUpdater != null) {
                // With a header and four rows (5 lines) this reports 40, 60, 80 and 100; the last
                // row always reports 100.
                mUpdater.onFileReadProgressUpdate((i + 1) * 100 / lines.size());
            }
        }
        return rows;
    }
}
