package cs.network;

/**
 * Receives the outcome of a request made through CSNetworkMgr, on the main thread.
 */
public interface CSResponseHandler {
    /**
     * The whole body, decoded as UTF-8.
     */
    void handleSuccess(String response);

    /**
     * The text of the exception that ended the request.
     */
    void handleError(String error);
}
