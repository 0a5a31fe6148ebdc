package fr.landato.sleep.bluetooth;

/**
 * description file read status updater
 */
interface FileReadStatusUpdater {

    /**
     * Called when update the the file read progress
     *
     * @param progress Progress percent of Ble file read
     */
    void onFileReadProgressUpdate(int progress);

}
