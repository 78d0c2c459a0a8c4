package utils;

/**
 * Receives the result of an asynchronous server call.
 */
public interface ApiCallback<T> {
    void onSuccess(T response);

    /**
     * Receives a text in place of a response when the call fails.
     */
    void onFailure(String message);
}
