package com.belnotix.commons.account.backendless;

/**
 * Left from the Backendless account service; only its singleton field is still reset by the
 * launcher.
 */
public class BackendlessAccountService {

    /**
     * Private with no setter, so the launcher can reset it only through reflection.
     */
    private static BackendlessAccountService instance;
}
