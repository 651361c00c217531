package com.belnotix.commons.server.backendless;

/**
 * Left from the Backendless backend: the launcher still resets its singleton, nothing else uses it.
 */
public class BackendlessCounters {

    private static BackendlessCounters instance;
}
