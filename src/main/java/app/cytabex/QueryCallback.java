package app.cytabex;

/**
 * Told each time the query page sends a query.
 */
public interface QueryCallback {
    /**
     * Carries no query data; implementers learn only that one was sent.
     */
    void onQuerySent();
}
