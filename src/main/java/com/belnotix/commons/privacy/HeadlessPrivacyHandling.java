package com.belnotix.commons.privacy;

/**
 * Only prints a message, then runs the action: there is nothing to switch.
 */
public class HeadlessPrivacyHandling implements PrivacyHandling {
    
    @Override
    public void enableDataProcessing(Runnable action) {
        // The action runs at once.
        System.out.println("Data processing enabled!");
        action.run();
    }
    
    @Override
    public void disableDataProcessing(Runnable action) {
        // The action runs at once here too.
        System.out.println("Data processing disabled!");
        action.run();
    }
}
