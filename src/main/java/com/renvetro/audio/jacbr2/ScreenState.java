package com.renvetro.audio.jacbr2;

/**
 * Enumeration for the state of the opening sequence.
 */
enum ScreenState {
    /**
     * Declared in sequence order. AnimationEndListener moves the state from MOVIE_END to
     * POLICY_READY.
     */
    MOVIE_READY,
    MOVIE_START,
    MOVIE_END,
    POLICY_READY,
    POLICY_START,
    OPENING_END
}
