/*
 * Contract for switching data processing on or off; both shown implementations run the given
 * action afterwards.
 */
package com.belnotix.commons.privacy;

public interface PrivacyHandling {
    public void enableDataProcessing(Runnable action);
    public void disableDataProcessing(Runnable action);
}
