/*
 * Turns the wind stage, voice power, accumulated pressure, burst state and tornado proximity into
 * a smoothed shake intensity and two sine-wave camera offsets. update is meant to be called
 * repeatedly. Each call computes a target, moves the current intensity part of the way toward it,
 * and advances the wave phase. The yaw and pitch getters return the offsets as of the last update.
 */
package com.example.vozdukhan.effects;

import com.example.vozdukhan.config.VozdukhanConfig;
import com.example.vozdukhan.power.WindStage;
import com.example.vozdukhan.util.MinecraftCompat;

import net.minecraft.class_310;

public class CameraShakeManager {
    private final VozdukhanConfig config;

    private float currentShakeIntensity = 0.0f;
    private float targetShakeIntensity = 0.0f;
    private float tornadoShakeIntensity = 0.0f;

    private float yawOffset = 0.0f;
    private float pitchOffset = 0.0f;
    /**
     * It grows by the frequency on every update, even while shake is off or decaying, so the wave
     * phase never pauses.
     */
    private float shakeTime = 0.0f;

    public CameraShakeManager(VozdukhanConfig config) {
        this.config = config;
    }

    public void update(class_310 client,
                       WindStage stage,
                       float instantPower,
                       float accumulatedPressure,
                       boolean windBurstActive,
                       TornadoEffectManager tornadoManager) {
        if (!config.cameraShakeEnabled || client.field_1724 == null || client.field_1687 == null) {
            targetShakeIntensity = 0.0f;
            tornadoShakeIntensity = 0.0f;
            // When shake is disabled or there is no player or world, the intensity eases down
            // instead of dropping to zero at once.
            currentShakeIntensity = approach(currentShakeIntensity, 0.0f, getSmoothing());
            updateOffsets();
            return;
        }

        float windShake = getStageShake(stage);
        if (windShake > 0.0f) {
            float voiceFactor = clamp(instantPower, 0.0f, 1.0f);
            // The pressure factor runs from 0.65 to 1.0, and Math.max(1, maxPressure) prevents
            // division by zero or a negative value. At STORM with power 0.5 and half of max
            // pressure, the factor is 0.825 and the shake is 0.10 * 0.5 * 0.825 = 0.04125.
            float pressureFactor = 0.65f + 0.35f * clamp(accumulatedPressure / Math.max(1.0f, config.maxPressure), 0.0f, 1.0f);
            windShake *= voiceFactor * pressureFactor;
        }

        if (windBurstActive) {
            // A multiplier below 1 is raised to 1, so a burst can only increase the shake.
            windShake *= Math.max(1.0f, config.cameraShakeBurstMultiplier);
        }

        tornadoShakeIntensity = 0.0f;
        if (config.tornadoCameraShakeEnabled && tornadoManager != null) {
            tornadoShakeIntensity = tornadoManager.getCameraShakeAt(MinecraftCompat.getEntityPosition(client.field_1724));
        }

        float combinedIntensity = (windShake + tornadoShakeIntensity) * Math.max(0.0f, config.cameraShakeStrength);
        // A negative strength or maximum becomes 0, which holds the target at zero.
        targetShakeIntensity = clamp(combinedIntensity, 0.0f, Math.max(0.0f, config.cameraShakeMaxIntensity));
        currentShakeIntensity = approach(currentShakeIntensity, targetShakeIntensity, getSmoothing());
        updateOffsets();
    }

    private void updateOffsets() {
        float frequency = Math.max(0.1f, config.cameraShakeFrequency);
        shakeTime += frequency;

        // Below 0.0005 the intensity snaps to zero, because the proportional approach would
        // otherwise creep toward zero without reaching it.
        if (currentShakeIntensity < 0.0005f) {
            yawOffset = 0.0f;
            pitchOffset = 0.0f;
            currentShakeIntensity = 0.0f;
            return;
        }

        double t = shakeTime * 0.18d;
        // Two sines at unrelated rates give an irregular wobble, peaking near 1.45 for yaw and
        // 1.30 for pitch before scaling.
        double yawWave = Math.sin(t * 1.7d) + 0.45d * Math.sin(t * 3.1d + 1.2d);
        double pitchWave = Math.sin(t * 2.2d + 2.0d) + 0.30d * Math.sin(t * 3.7d);

        yawOffset = (float) (yawWave * currentShakeIntensity * 1.35f);
        pitchOffset = (float) (pitchWave * currentShakeIntensity * 0.85f);
    }

    private float getStageShake(WindStage stage) {
        return switch (stage) {
            case CALM, BREEZE -> 0.0f;
            case WIND -> 0.03f;
            case STORM -> 0.10f;
            case HURRICANE -> 0.22f;
            case TORNADO -> 0.35f;
        };
    }

    private float getSmoothing() {
        // A smoothing of 1 jumps straight to the target, while 0.01 covers 1% of the gap per
        // update.
        return clamp(config.cameraShakeSmoothing, 0.01f, 1.0f);
    }

    private float approach(float current, float target, float smoothing) {
        // For example, current 0, target 0.2 and smoothing 0.25 give 0.05, then 0.0875 on the next
        // call.
        return current + (target - current) * smoothing;
    }

    private float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public float getYawOffset() {
        return yawOffset;
    }

    public float getPitchOffset() {
        return pitchOffset;
    }

    public float getCurrentShakeIntensity() {
        return currentShakeIntensity;
    }

    public float getTargetShakeIntensity() {
        return targetShakeIntensity;
    }

    public float getTornadoShakeIntensity() {
        return tornadoShakeIntensity;
    }
}
