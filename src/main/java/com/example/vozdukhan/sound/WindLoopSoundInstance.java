/*
 * Keeps one looping sound positioned on client.field_1724 and eases its volume and pitch toward
 * targets set from outside. Each method_16896 call copies the coordinates, moves field_5442 and
 * field_5441 a fadeSpeed fraction of the way to their targets, and calls method_24876 once a
 * fade-out has gone quiet or when field_1724 or field_1687 is null. setTarget and fadeOut only
 * change targets and flags, while playIfNeeded submits the instance.
 */
package com.example.vozdukhan.sound;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_1144;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

/**
 * Looping sound that follows the player and smoothly moves its
 * volume/pitch toward the current targets.
 */
public class WindLoopSoundInstance extends class_1101 {

    private final class_310 client;
    private final class_1144 soundManager;

    private float targetVolume;
    private float targetPitch;
    private float fadeSpeed;

    private boolean fadingOut;

    public WindLoopSoundInstance(
            class_310 client,
            class_3414 soundEvent,
            class_3419 category,
            float fadeSpeed
    ) {
        super(
                soundEvent,
                category,
                class_5819.method_43047()
        );

        this.client = client;
        this.soundManager = client.method_1483();
        this.fadeSpeed = fadeSpeed;

        this.field_5446 = true;
        this.field_5451 = 0;
        this.field_5440 = class_1113.class_1114.field_5478;

        this.field_18936 = true;

        // The loop starts silent with a target of 0, so nothing is heard until setTarget raises
        // the target.
        this.field_5442 = 0.0f;
        this.field_5441 = 1.0f;

        this.targetVolume = 0.0f;
        this.targetPitch = 1.0f;
    }

    @Override
    public void method_16896() {
        if (client.field_1724 == null || client.field_1687 == null) {
            this.method_24876();
            return;
        }

        this.field_5439 = client.field_1724.method_23317();
        this.field_5450 = client.field_1724.method_23320();
        this.field_5449 = client.field_1724.method_23321();

        float desiredVolume = fadingOut ? 0.0f : targetVolume;

        // Exponential approach: with fadeSpeed 0.1, volume rising from 0 toward 0.5 covers 90% of
        // the gap in about 22 calls, and fading from 0.5 drops below 0.010 after 38 calls.
        this.field_5442 += (desiredVolume - this.field_5442) * fadeSpeed;
        this.field_5441 += (targetPitch - this.field_5441) * fadeSpeed;

        if (fadingOut && this.field_5442 < 0.010f) {
            this.method_24876();
        }
    }

    // The loop starts silent and fades in, so it must play at volume 0 too.
    @Override
    public boolean method_26273() {
        return true;
    }

    public void playIfNeeded() {
        // The instance is submitted via method_4873 only when method_4877 reports false for it.
        if (!soundManager.method_4877(this)) {
            soundManager.method_4873(this);
        }
    }

    /**
     * Clears fadingOut, so a retarget after fadeOut cancels the fade; fadeSpeed is clamped to
     * 0.01–0.5, so each step closes at most half of the remaining gap.
     */
    public void setTarget(float targetVolume, float targetPitch, float fadeSpeed) {
        this.targetVolume = clamp(targetVolume, 0.0f, 1.0f);
        this.targetPitch = clamp(targetPitch, 0.5f, 1.6f);
        this.fadeSpeed = clamp(fadeSpeed, 0.01f, 0.50f);
        this.fadingOut = false;
    }

    public void fadeOut() {
        this.fadingOut = true;
    }

    private float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
