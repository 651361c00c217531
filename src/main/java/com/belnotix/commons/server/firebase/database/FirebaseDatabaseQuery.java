package com.belnotix.commons.server.firebase.database;

import java.util.HashMap;
import java.util.Map;

/**
 * A query on a database node, as the REST API's query parameters (orderBy, startAt, endAt,
 * limitToFirst, ...). An empty query reads the whole node.
 */
public class FirebaseDatabaseQuery {

    /**
     * Live map: callers fill it through getQueryParams, and names and values pass as they are.
     */
    private final Map<String, String> queryParams = new HashMap<>();

    public Map<String, String> getQueryParams() {
        return queryParams;
    }
}
