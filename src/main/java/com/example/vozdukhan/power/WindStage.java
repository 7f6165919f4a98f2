package com.example.vozdukhan.power;

/**
 * Wind strength stages based on voice power and accumulated pressure.
 * Each stage has increasing particle density and speed.
 */
public enum WindStage {
    /**
     * Other code compares and scales by ordinal(), so constant order matters. Ranges are half-open
     * [min, max) and contiguous.
     */
    CALM(0.0f, 0.08f),
    BREEZE(0.08f, 0.20f),
    WIND(0.20f, 0.45f),
    STORM(0.45f, 0.70f),
    HURRICANE(0.70f, 0.90f),
    TORNADO(0.90f, 1.0f);
    
    private final float minVoiceLevel;
    private final float maxVoiceLevel;
    
    WindStage(float minVoiceLevel, float maxVoiceLevel) {
        this.minVoiceLevel = minVoiceLevel;
        this.maxVoiceLevel = maxVoiceLevel;
    }
    
    /**
     * Determines wind stage from instant voice power.
     */
    public static WindStage fromVoiceLevel(float level) {
        for (WindStage stage : values()) {
            if (level >= stage.minVoiceLevel && level < stage.maxVoiceLevel) {
                return stage;
            }
        }
        // Reached for levels of 1.0 or more, which gives TORNADO, and for negative or NaN levels,
        // which give CALM.
        return level >= TORNADO.minVoiceLevel ? TORNADO : CALM;
    }
    
    /**
     * Determines wind stage from combined power and pressure.
     */
    public static WindStage fromCombinedPower(float instantPower, float accumulatedPressure) {
        // Pressure saturates at 1000. Example: power 0.5 and pressure 500 give 0.3 + 0.2 = 0.5,
        // which is STORM.
        float pressureFactor = Math.min(1.0f, accumulatedPressure / 1000.0f);
        float combined = instantPower * 0.6f + pressureFactor * 0.4f;
        return fromVoiceLevel(combined);
    }
    
    // Particle count multiplier (base particle count).
    public int getParticleMultiplier() {
        // A switch expression over the enum must be exhaustive, so a new constant needs a case
        // here and in the two switches below.
        return switch (this) {
            case CALM -> 0;
            case BREEZE -> 1;
            case WIND -> 3;
            case STORM -> 6;
            case HURRICANE -> 10;
            case TORNADO -> 20;
        };
    }
    
    // Particle speed base value.
    public float getParticleSpeed() {
        return switch (this) {
            case CALM -> 0.0f;
            case BREEZE -> 0.3f;
            case WIND -> 0.6f;
            case STORM -> 1.0f;
            case HURRICANE -> 1.5f;
            case TORNADO -> 2.5f;
        };
    }
    
    // Cone width multiplier.
    public float getConeWidth() {
        return switch (this) {
            case CALM -> 0.1f;
            case BREEZE -> 0.2f;
            case WIND -> 0.4f;
            case STORM -> 0.6f;
            case HURRICANE -> 0.8f;
            case TORNADO -> 1.2f;
        };
    }
    
    /**
     * Whether this stage has sound (every stage except CALM).
     */
    public boolean hasSound() {
        return this != CALM;
    }
}
