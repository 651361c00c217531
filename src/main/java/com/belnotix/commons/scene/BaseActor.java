package com.belnotix.commons.scene;

/**
 * An actor of this library's scene classes.
 */
public interface BaseActor {
    /** True if the actor draws at its own alpha whatever its parent's alpha is. */
    boolean ignoresParentAlpha();
}
