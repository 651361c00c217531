/*
 * Callback for observers of a screen transition, given both screens and the transition settings.
 */
package com.belnotix.commons.screens;

public interface TransitionListener {
    void onTransition(
            AbstractScreen from,
            AbstractScreen to,
            Transition transition,
            float duration,
            boolean reversed);
}
