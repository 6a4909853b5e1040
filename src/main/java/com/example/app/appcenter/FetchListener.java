package com.example.app.appcenter;

/** Result of a fetch: the parsed response, or the error. */
public interface FetchListener<T> {
    /**
     * AppCenterFetcher calls these on its IO thread, not the main thread.
     */
    void onSuccess(T fResponse);

    void logError(String error);
}
