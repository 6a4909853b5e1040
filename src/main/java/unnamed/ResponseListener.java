package unnamed;

/** The outcome of a ForceUpdateTask request. */
public interface ResponseListener {
    /**
     * Called with the server's reply. A failed request goes to onFailure instead.
     */
    void onSuccess(String response);

    void onFailure(String message);
}
