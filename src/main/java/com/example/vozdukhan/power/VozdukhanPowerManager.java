package com.example.vozdukhan.power;

import com.example.vozdukhan.config.VozdukhanConfig;

/**
 * Core physics and state manager for wind power calculation.
 * Handles instant power, accumulated pressure, stages, and wind burst behavior.
 */
public class VozdukhanPowerManager {
    
    private final VozdukhanConfig config;
    
    // Current state values.
    private float instantPower = 0;
    private float accumulatedPressure = 0;
    private WindStage currentStage = WindStage.CALM;
    
    // Continuous speaking timer for tornado requirement.
    private float continuousSpeechSeconds = 0;
    
    // Silence tick counter.
    private int silentTicks = 0;

    // Wind Burst runtime state.
    private int windBurstTicks = 0;
    private int windBurstCooldownTicks = 0;
    /**
     * True only for the update call that started a burst. It is cleared at the start of every
     * update.
     */
    private boolean windBurstStartedThisTick = false;
    
    // Decay rate for instant power (per tick).
    private static final float POWER_DECAY = 0.12f;
    
    // Ticks per second for time-based calculations.
    private static final float TICKS_PER_SECOND = 20.0f;
    
    public VozdukhanPowerManager(VozdukhanConfig config) {
        this.config = config;
    }
    
    /**
     * Main update method called every tick (or mic frame).
     * Calculates instant power, pressure, and updates stage.
     * 
     * @param voiceLevel Normalized voice level (0.0 to 1.0).
     * @param isSpeaking True when speech is detected.
     */
    public void update(float voiceLevel, boolean isSpeaking) {
        update(voiceLevel, isSpeaking, false);
    }

    /**
     * Main update method called every tick (or mic frame).
     * Calculates instant power, pressure, and updates stage.
     *
     * @param voiceLevel Normalized voice level (0.0 to 1.0).
     * @param isSpeaking True when speech is detected.
     * @param debugForced When true, tornado is reached at a voice level of 0.95 or above.
     */
    public void update(float voiceLevel, boolean isSpeaking, boolean debugForced) {
        // Clamp voice level.
        float clampedVoiceLevel = clamp(voiceLevel, 0.0f, 1.0f);
        
        // Only process if speaking above minimum threshold.
        boolean aboveSpeakingLevel = isSpeaking && clampedVoiceLevel > config.minSpeakingLevel;
        windBurstStartedThisTick = false;
        
        // Requires both isSpeaking and a level strictly above minSpeakingLevel.
        if (aboveSpeakingLevel) {
            // Smoothly move instant power toward the voice level.
            instantPower += (clampedVoiceLevel - instantPower) * 0.22f;
            
            // Each call adds level^1.5 times the multiplier, capped at maxPressure. Example: level
            // 0.64 adds 0.512 times the multiplier.
            accumulatedPressure = Math.min(
                config.maxPressure,
                accumulatedPressure + (float) Math.pow(clampedVoiceLevel, 1.5) * config.pressureGainMultiplier
            );
            
            // Track continuous speaking time.
            continuousSpeechSeconds += 1.0f / TICKS_PER_SECOND;
            
            // Any speaking call restarts the 40-call silence wait.
            silentTicks = 0;
        } else {
            // Falls linearly by 0.12 per silent call, so 1.0 reaches 0 after 9 calls.
            instantPower = Math.max(0, instantPower - POWER_DECAY);
            
            // Slow pressure decay during silence.
            accumulatedPressure = Math.max(0, accumulatedPressure - 0.8f * config.pressureDecayMultiplier);
            
            silentTicks++;
            
            // Decrease continuous speech timer after prolonged silence.
            if (silentTicks > 40) { // 2 seconds of silence.
                // Pauses up to 40 calls keep the timer. After that it drops 0.15 per call.
                continuousSpeechSeconds = Math.max(0, continuousSpeechSeconds - 0.15f);
            }
        }
        
        // Update current stage.
        currentStage = determineStage(clampedVoiceLevel, debugForced);

        // Runs after the stage update so the burst check sees this call's stage.
        updateWindBurst(clampedVoiceLevel);
    }
    
    /**
     * Determines current wind stage based on voice level and pressure.
     */
    private WindStage determineStage(float voiceLevel, boolean debugForced) {
        // Tornado normally needs both pressure and speech time. The debug path needs only the
        // voice level.
        if ((debugForced && voiceLevel >= 0.95f) || (accumulatedPressure >= config.tornadoThreshold && continuousSpeechSeconds >= config.tornadoRequiresContinuousSpeechSeconds)) {
            return WindStage.TORNADO;
        }
        
        // Stages are checked top-down, and either voice level or pressure alone is enough. The
        // pressure thresholds are fixed here, so pressure 950 keeps HURRICANE even in silence.
        if (voiceLevel >= 0.78f || accumulatedPressure >= 950) {
            return WindStage.HURRICANE;
        }
        
        if (voiceLevel >= 0.48f || accumulatedPressure >= 550) {
            return WindStage.STORM;
        }
        
        if (voiceLevel >= 0.22f || accumulatedPressure >= 250) {
            return WindStage.WIND;
        }
        
        if (voiceLevel >= config.minSpeakingLevel || accumulatedPressure >= 80) {
            return WindStage.BREEZE;
        }
        
        return WindStage.CALM;
    }

    /**
     * Updates wind burst timers.
     * Burst starts only at WIND stage or above, with sufficient continuous speaking time and voice level.
     */
    private void updateWindBurst(float voiceLevel) {
        // Timers count down on every call, even while bursts are disabled.
        if (windBurstCooldownTicks > 0) {
            windBurstCooldownTicks--;
        }
        if (windBurstTicks > 0) {
            windBurstTicks--;
        }

        if (!config.windBurstEnabled) {
            return;
        }

        // Cooldown counts from the burst's start, not its end. Example: duration 40 and cooldown
        // 100 leave 60 calls between bursts.
        if (windBurstTicks > 0 || windBurstCooldownTicks > 0) {
            return;
        }

        if (currentStage.ordinal() < WindStage.WIND.ordinal()) {
            return;
        }

        if (continuousSpeechSeconds < config.windBurstMinSpeechSeconds) {
            return;
        }

        if (voiceLevel < config.windBurstMinVoiceLevel) {
            return;
        }

        // At least 1, so isWindBurstActive is true right after a start.
        windBurstTicks = Math.max(1, config.windBurstDurationTicks);
        windBurstCooldownTicks = Math.max(1, config.windBurstCooldownTicks);
        windBurstStartedThisTick = true;
    }
    
    // Getters for current state.
    public float getInstantPower() {
        return instantPower;
    }
    
    public float getAccumulatedPressure() {
        return accumulatedPressure;
    }
    
    public WindStage getCurrentStage() {
        return currentStage;
    }

    public float getContinuousSpeechSeconds() {
        return continuousSpeechSeconds;
    }

    public boolean isWindBurstActive() {
        return windBurstTicks > 0;
    }

    public boolean didWindBurstStartThisTick() {
        return windBurstStartedThisTick;
    }
    
    /**
     * Gets tornado pressure progress (0.0 to 1.0).
     */
    public float getTornadoProgress() {
        // Example: pressure 600 with threshold 1200 gives 0.5. The result is capped at 1.0.
        return Math.min(1.0f, accumulatedPressure / config.tornadoThreshold);
    }
    
    /**
     * Checks if tornado conditions are met.
     */
    public boolean isTornadoReady() {
        // Same condition as the non-debug tornado branch in determineStage.
        return accumulatedPressure >= config.tornadoThreshold 
            && continuousSpeechSeconds >= config.tornadoRequiresContinuousSpeechSeconds;
    }
    
    /**
     * Reduces accumulated pressure after tornado use.
     */
    public void reducePressureAfterTornado() {
        // The stage is not recomputed here and only changes on the next update.
        accumulatedPressure *= 0.3f; // Reduce to 30%.
        continuousSpeechSeconds *= 0.3f;
    }
    
    /**
     * Resets all wind state.
     */
    public void resetWindState() {
        // Timers are cleared too, so a burst can start again on the next qualifying update.
        instantPower = 0;
        accumulatedPressure = 0;
        currentStage = WindStage.CALM;
        continuousSpeechSeconds = 0;
        silentTicks = 0;
        windBurstTicks = 0;
        windBurstCooldownTicks = 0;
        windBurstStartedThisTick = false;
    }
    
    /**
     * Clamps a value between min and max.
     */
    private float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
