/*
 * Records one consent choice: its status, a version string and the creation time in milliseconds
 * since the epoch.
 */
package com.belnotix.commons.privacy;

public class ConsentData {
    
    public long timestamp;
    public String version;
    public ConsentStatus status = ConsentStatus.NONE;
    
    /**
     * Leaves timestamp 0, version null and status NONE, and can only be called from inside this
     * class or through reflection.
     */
    private ConsentData() {}
    
    public ConsentData(String version, ConsentStatus status) {
        this.timestamp = System.currentTimeMillis();
        this.version = version;
        this.status = status;
    }
}
