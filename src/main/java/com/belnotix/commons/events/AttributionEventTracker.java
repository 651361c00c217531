package com.belnotix.commons.events;

import org.robovm.pods.analytics.PlatformEventTracker;

/**
 * Empty here; platform code supplies the behaviour.
 */
public class AttributionEventTracker extends PlatformEventTracker {
    // Implemented by platform specific classes
}
