/*
 * Turns the wind state passed to each update into three sounds: a wind loop picked by stage, a
 * tornado loop scaled by distance and intensity, and a one-shot gust burst. Each update counts
 * down the burst cooldown first. It then either fades out both loops when wind sounds are
 * disabled, or retargets them and may fire a burst. The loops are WindLoopSoundInstance objects
 * held across calls, and the manager only sets their targets or marks them to fade. Dropping a
 * reference after fadeOut lets the old instance keep fading on its own while a new one starts.
 */
package com.example.vozdukhan.sound;

import com.example.vozdukhan.config.VozdukhanConfig;
import com.example.vozdukhan.effects.TornadoEffectManager;
import com.example.vozdukhan.power.WindStage;
import com.example.vozdukhan.util.MinecraftCompat;

import net.minecraft.class_1109;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

/**
 * Runtime controller for Vozdukhan wind loop, tornado loop and gust burst sounds.
 *
 * Sounds are played at the local player position.
 */
public class VozdukhanSoundManager {

    /**
     * Its fields are read on every call, so changes to them apply on the next update.
     */
    private final VozdukhanConfig config;

    private WindLoopSoundInstance windLoop;
    private WindLoopSoundInstance tornadoLoop;

    /**
     * Type of the sound held by windLoop, compared with the stage-derived type to decide when to
     * swap instances.
     */
    private LoopType currentWindLoopType = LoopType.NONE;

    /**
     * Updates left before another gust burst may play; it counts down even while wind sounds are
     * disabled.
     */
    private int burstCooldownTicks = 0;
    /**
     * Consecutive updates whose stage mapped to no wind loop; reset as soon as a loop type is
     * wanted again.
     */
    private int windSilenceTicks = 0;

    private enum LoopType {
        NONE,
        SOFT,
        MEDIUM,
        STRONG,
        HURRICANE
    }

    public VozdukhanSoundManager(VozdukhanConfig config) {
        this.config = config;
    }

    public void update(
            class_310 client,
            WindStage stage,
            float instantPower,
            boolean windBurstStarted,
            boolean windBurstActive,
            TornadoEffectManager tornadoManager
    ) {
        // Nothing runs while field_1724 or field_1687 is null, so the burst cooldown pauses rather
        // than expires.
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        if (burstCooldownTicks > 0) {
            burstCooldownTicks--;
        }

        if (!config.windSoundsEnabled) {
            fadeOutLoops();
            return;
        }

        updateWindLoop(client, stage, instantPower, windBurstActive);
        updateTornadoLoop(client, tornadoManager, instantPower);

        // A cooldown of 20 means the next burst can play no sooner than 20 updates later; Math.max
        // stores at least 1, so a zero or negative setting acts as a cooldown that expires on the
        // next call.
        if (config.gustBurstSoundEnabled && windBurstStarted && burstCooldownTicks <= 0) {
            playBurstSound(client, stage, instantPower);
            burstCooldownTicks = Math.max(1, config.gustBurstSoundCooldownTicks);
        }
    }

    private void updateWindLoop(
            class_310 client,
            WindStage stage,
            float instantPower,
            boolean windBurstActive
    ) {
        LoopType targetType = getLoopType(stage);

        if (targetType == LoopType.NONE) {
            // While no loop is wanted, the old loop fades toward silence at its previous pitch but
            // is kept until windSoundStopDelayTicks quiet updates pass, so a short lull resumes
            // the same instance instead of restarting the sound.
            windSilenceTicks++;

            if (windLoop != null) {
                windLoop.setTarget(
                        0.0f,
                        getLoopPitch(currentWindLoopType),
                        config.windSoundFadeSpeed
                );

                // With a delay of 1 the loop is released on the first quiet update; with 40 it is
                // released on the 40th.
                if (windSilenceTicks >= Math.max(1, config.windSoundStopDelayTicks)) {
                    windLoop.fadeOut();
                    currentWindLoopType = LoopType.NONE;
                    windLoop = null;
                }
            }

            return;
        }

        windSilenceTicks = 0;

        // A new instance is made only on a type change or when none exists; the replaced one fades
        // out by itself while the new one rises from volume 0, so the two crossfade.
        if (windLoop == null || currentWindLoopType != targetType) {
            if (windLoop != null) {
                windLoop.fadeOut();
            }

            windLoop = new WindLoopSoundInstance(
                    client,
                    getLoopSound(targetType),
                    class_3419.field_15248,
                    config.windSoundFadeSpeed
            );
            currentWindLoopType = targetType;
            windLoop.playIfNeeded();
        }

        float power = clamp(instantPower, 0.0f, 1.0f);
        // Example: MEDIUM at base volume 0.6, master 1.0 and power 0.5 gives 0.6 × 1.0 × (0.35 +
        // 0.425) = 0.465, or about 0.549 during a burst; the power factor spans 0.35 to 1.2, hence
        // the cap at 1 below.
        float volume = getLoopVolume(targetType)
                * getMasterVolume()
                * (0.35f + power * 0.85f);

        if (windBurstActive) {
            volume *= 1.18f;
        }

        // Power is centred on 0.5: with a variation of 0.2, MEDIUM runs from 0.90 at power 0 to
        // 1.10 at power 1, plus 0.035 during a burst, and setTarget then clamps pitch to 0.5–1.6.
        float pitch = getLoopPitch(targetType)
                + (power - 0.5f) * config.windSoundPitchVariation;

        if (windBurstActive) {
            pitch += 0.035f;
        }

        windLoop.setTarget(
                Math.min(1.0f, volume),
                pitch,
                config.windSoundFadeSpeed
        );
    }

    private void updateTornadoLoop(
            class_310 client,
            TornadoEffectManager tornadoManager,
            float instantPower
    ) {
        boolean tornadoActive = config.tornadoSoundEnabled
                && tornadoManager != null
                && tornadoManager.hasActiveTornado();

        // Losing the tornado fades the loop and drops the reference, so a later tornado starts a
        // fresh instance.
        if (!tornadoActive) {
            if (tornadoLoop != null) {
                tornadoLoop.fadeOut();
                tornadoLoop = null;
            }
            return;
        }

        if (tornadoLoop == null) {
            // The fade speed given here is replaced by tornadoSoundFadeSpeed in the setTarget call
            // below.
            tornadoLoop = new WindLoopSoundInstance(
                    client,
                    VozdukhanSounds.TORNADO_LOOP,
                    class_3419.field_15252,
                    config.windSoundFadeSpeed
            );
            tornadoLoop.playIfNeeded();
        }

        float power = clamp(instantPower, 0.0f, 1.0f);

        double distance = tornadoManager.getNearestTornadoDistance(MinecraftCompat.getEntityPosition(client.field_1724));
        float intensity = tornadoManager.getNearestTornadoIntensity(MinecraftCompat.getEntityPosition(client.field_1724));

        float distanceFactor;

        // A negative distance silences the loop through a zero factor.
        if (distance < 0.0D) {
            distanceFactor = 0.0f;
        } else {
            // Linear falloff to zero at tornadoSoundRadius (at least 1), then squared: distance 10
            // with radius 40 gives 0.75, squared to 0.5625.
            distanceFactor = clamp(
                    1.0f - (float) (distance / Math.max(1.0D, config.tornadoSoundRadius)),
                    0.0f,
                    1.0f
            );
        }

        distanceFactor = distanceFactor * distanceFactor;

        // The mix factor spans 0.25 (power and intensity 0) to 1.0 (both 1), with intensity
        // weighted twice as much as power.
        float volume = config.tornadoSoundVolume
                * getMasterVolume()
                * (0.25f + power * 0.25f + intensity * 0.50f)
                * distanceFactor;

        // Pitch rises from 0.78 by up to 0.08 with intensity and takes only a quarter of the usual
        // power variation.
        float pitch = 0.78f
                + intensity * 0.08f
                + (power - 0.5f) * config.windSoundPitchVariation * 0.25f;

        tornadoLoop.setTarget(
                Math.min(1.0f, volume),
                pitch,
                config.tornadoSoundFadeSpeed
        );
    }

    private void playBurstSound(
            class_310 client,
            WindStage stage,
            float instantPower
    ) {
        float power = clamp(instantPower, 0.0f, 1.0f);

        // Example: gust volume 0.8 at power 1 in STORM gives 0.8 × 1.0 × 1.12 = 0.896, before
        // master volume and the cap of 1 apply.
        float volume = config.gustBurstSoundVolume
                * (0.55f + power * 0.45f);

        // Compares declaration order, so STORM and every stage declared after it get the 12%
        // boost.
        if (stage.ordinal() >= WindStage.STORM.ordinal()) {
            volume *= 1.12f;
        }

        float pitch = 0.92f + (power - 0.5f) * config.windSoundPitchVariation;

        playAtPlayer(
                client,
                VozdukhanSounds.GUST_BURST,
                Math.min(1.0f, volume * getMasterVolume()),
                pitch
        );
    }

    private void playAtPlayer(class_310 client, class_3414 soundEvent, float volume, float pitch) {
        class_243 playerPos = MinecraftCompat.getEntityPosition(client.field_1724);

        // The burst uses the same category constant as the wind loop, with pitch kept within
        // 0.65–1.35.
        client.method_1483().method_4873(
                new class_1109(
                        soundEvent,
                        class_3419.field_15248,
                        volume,
                        clamp(pitch, 0.65f, 1.35f),
                        client.field_1687.field_9229,
                        playerPos.field_1352,
                        playerPos.field_1351,
                        playerPos.field_1350
                )
        );
    }

    private void fadeOutLoops() {
        if (windLoop != null) {
            windLoop.fadeOut();
            windLoop = null;
        }

        if (tornadoLoop != null) {
            tornadoLoop.fadeOut();
            tornadoLoop = null;
        }

        // Clearing the type makes the next enabled update create a new wind instance instead of
        // comparing against a released one.
        currentWindLoopType = LoopType.NONE;
    }

    /**
     * WIND and STORM share MEDIUM, HURRICANE and TORNADO share HURRICANE, and CALM or any unlisted
     * stage yields NONE, which updateWindLoop treats as silence.
     */
    private LoopType getLoopType(WindStage stage) {
        switch (stage) {
            case CALM:
                return LoopType.NONE;

            case BREEZE:
                return LoopType.SOFT;

            case WIND:
                return LoopType.MEDIUM;

            case STORM:
                return LoopType.MEDIUM;

            case HURRICANE:
            case TORNADO:
                return LoopType.HURRICANE;

            default:
                return LoopType.NONE;
        }
    }

    /**
     * NONE falls back to the soft sound, though updateWindLoop returns before asking for NONE.
     */
    private class_3414 getLoopSound(LoopType type) {
        switch (type) {
            case SOFT:
                return VozdukhanSounds.WIND_LOOP_SOFT;

            case MEDIUM:
                return VozdukhanSounds.WIND_LOOP_MEDIUM;

            case STRONG:
                return VozdukhanSounds.WIND_LOOP_STRONG;

            case HURRICANE:
                return VozdukhanSounds.WIND_LOOP_HURRICANE;

            case NONE:
            default:
                return VozdukhanSounds.WIND_LOOP_SOFT;
        }
    }

    private float getLoopVolume(LoopType type) {
        switch (type) {
            case SOFT:
                return config.windLoopSoftVolume;

            case MEDIUM:
                return config.windLoopMediumVolume;

            case STRONG:
                return config.windLoopStrongVolume;

            case HURRICANE:
                return config.windLoopHurricaneVolume;

            case NONE:
            default:
                return 0.0f;
        }
    }

    private float getLoopPitch(LoopType type) {
        switch (type) {
            case SOFT:
                return 1.06f;

            case MEDIUM:
                return 1.00f;

            case STRONG:
                return 0.92f;

            case HURRICANE:
                return 0.86f;

            case NONE:
            default:
                return 1.00f;
        }
    }

    private float getMasterVolume() {
        // A zero or negative windSoundMasterVolume falls back to windSoundVolume, so master 0 with
        // windSoundVolume 0.7 plays at 0.7, not silent.
        return config.windSoundMasterVolume > 0.0f
                ? config.windSoundMasterVolume
                : config.windSoundVolume;
    }

    private float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
