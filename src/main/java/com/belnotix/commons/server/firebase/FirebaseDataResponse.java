package com.belnotix.commons.server.firebase;

/**
 * The answer of an asynchronous Firebase call: (data, null) on success, (null, error) on failure and
 * (null, null) when there is no data.
 */
public interface FirebaseDataResponse<T> {

    /**
     * Called once per call; an error never comes with data.
     */
    void onResponse(T data, Throwable error);
}
