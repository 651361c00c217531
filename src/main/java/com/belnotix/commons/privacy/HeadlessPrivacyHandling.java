package com.belnotix.commons.privacy;

/**
 * Only prints a message.
 */
public class HeadlessPrivacyHandling implements PrivacyHandling {
    
    @Override
    public void enableDataProcessing(Runnable action) {
        // The action is never run here.
        System.out.println("Data processing enabled!");
    }
    
    @Override
    public void disableDataProcessing(Runnable action) {
        // The action is never run here either.
        System.out.println("Data processing disabled!");
    }
}
