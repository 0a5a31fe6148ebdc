package fr.landato.sleep.bluetooth;

/**
 * The result is a plain Object, so receivers must cast it according to the method.
 */
public interface HomniResultCallback {

    /**
     * Query callback
     *
     * @param method the method that produced the result.
     * @param result result.
     */
    void onResult(HomniMethod method, Object result);

}
