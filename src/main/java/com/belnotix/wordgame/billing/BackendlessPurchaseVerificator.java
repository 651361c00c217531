package com.belnotix.wordgame.billing;

/**
 * Left from the Backendless purchase check: only the launcher's singleton reset names it.
 */
public class BackendlessPurchaseVerificator {
    /**
     * Never assigned in this class, so it stays null; only its name is needed.
     */
    private static BackendlessPurchaseVerificator instance;
}
