/*
 * Phases of a tornado's lifecycle, entered in declaration order as its age grows.
 */
package com.example.vozdukhan.effects;

public enum TornadoPhase {
    FORMING,
    GROWING,
    ACTIVE,
    FADING
}
