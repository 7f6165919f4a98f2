/*
 * Spawns client-side wind particles along the look direction each time render is called, scaled by
 * the wind stage, the instant power and whether a burst is active. render places an origin ahead
 * of the eye, derives a stream length and a per-call particle budget from config, and shortens the
 * stream at the first blocking block. It then fills the budget in a fixed order: main stream,
 * waves, optional burst, then impact puffs at the obstacle. particlesThisTick is reset at the
 * start of each call and every spawner checks it against the same budget, so earlier steps can
 * starve later ones; only the impact cooldown carries over between calls.
 */
package com.example.vozdukhan.effects;

import com.example.vozdukhan.config.VozdukhanConfig;
import com.example.vozdukhan.power.WindStage;
import com.example.vozdukhan.util.MinecraftCompat;
import com.example.vozdukhan.util.WindFlowCalculator;

import java.util.Random;

import net.minecraft.class_2398;
import net.minecraft.class_2400;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;

public class WindBreathEffectRenderer {
    /**
     * Static, so every renderer instance shares it; all random distances, cone angles and
     * particle-type rolls draw from this one generator.
     */
    private static final Random RANDOM = new Random();

    private static final class_2400 LIGHT_WIND_DUST = class_2398.field_11204;
    private static final class_2400 THIN_WIND_DUST = class_2398.field_11203;

    private final VozdukhanConfig config;

    private int particlesThisTick = 0;
    private int tickCounter = 0;
    /**
     * Counts down once per render call that gets past the early-return guard, not per game tick;
     * spawnImpactParticles only runs while it is zero and then reloads it.
     */
    private int impactParticleCooldown = 0;

    public WindBreathEffectRenderer(VozdukhanConfig config) {
        this.config = config;
    }

    public void render(class_310 client, float instantPower, float accumulatedPressure, WindStage stage, boolean windBurstActive) {
        // CALM or power at or below 0.01 spawns nothing, and returning here leaves the counters
        // and the impact cooldown untouched for this call.
        if (stage == WindStage.CALM || instantPower <= 0.01f || client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        this.tickCounter++;
        // Reset so the budget checks in all spawners below count only this call's particles.
        this.particlesThisTick = 0;

        if (impactParticleCooldown > 0) {
            impactParticleCooldown--;
        }

        class_746 player = client.field_1724;
        class_638 world = client.field_1687;

        class_243 eyePos = player.method_33571();
        class_243 lookDir = player.method_5828(1.0f).method_1029();

        // The forward offset is never smaller than windParticleMinDistanceFromCamera, so the
        // origin sits at least that far ahead of the eye before the vertical offset is added.
        class_243 origin = eyePos
                .method_1019(lookDir.method_1021(Math.max(config.windParticleOriginForwardOffset, config.windParticleMinDistanceFromCamera)))
                .method_1031(0.0, config.windParticleOriginVerticalOffset, 0.0);

        float power = clamp(instantPower, 0.0f, 1.0f);
        double baseLength = getStreamLength(stage);
        // Power scales the configured stream length from 0.65x to 1.10x; for example, power 0.5
        // gives 0.875x.
        double length = baseLength * (0.65 + power * 0.45);

        // The search range includes the camera gap because particles are later placed from
        // windParticleMinDistanceFromCamera up to that plus length.
        double obstacleDistance = WindFlowCalculator.findFirstBlockingDistance(world, config, origin, lookDir, length + config.windParticleMinDistanceFromCamera);
        // The 0.15 margin treats a block found at the very end of the range as no obstacle.
        boolean hasObstacle = obstacleDistance < (length + config.windParticleMinDistanceFromCamera - 0.15);

        if (config.windParticlesStopAtObstacles && hasObstacle) {
            // Keeps particle distances short of the block: with a camera gap of 1.0 and an
            // obstacle at 3.0, length becomes 2.0, so distances fall between 1.0 and 3.0. The 0.35
            // floor keeps a short stream when the block is very close.
            length = Math.max(0.35, obstacleDistance - config.windParticleMinDistanceFromCamera);
        }

        float burstBudgetMultiplier = windBurstActive ? Math.max(1.0f, config.windBurstVisualMultiplier) : 1.0f;
        int stageBudget = getStageBudget(stage);
        // Example: a stage budget of 20, particleMultiplier 1.0, density 1.5 and a burst
        // multiplier of 2 gives 60, then maxParticlesPerTick caps it.
        int budget = Math.min(
                config.maxParticlesPerTick,
                Math.max(0, Math.round(stageBudget
                        * clamp(config.particleMultiplier, 0.1f, 1.0f)
                        * clamp(config.particleDensityMultiplier, 0.1f, 1.5f)
                        * burstBudgetMultiplier))
        );

        // Power sets the fraction of the budget used: budget 20 at power 0.5 gives round(14.5) =
        // 15, and any power above about 0.87 reaches the full budget.
        int count = Math.max(0, Math.min(budget, Math.round(budget * (0.35f + power * 0.75f))));

        // Spread is 0.22 of the stage cone width, widened by a quarter during a burst.
        float coneWidth = stage.getConeWidth() * 0.22f * config.windParticleSpreadMultiplier * (windBurstActive ? 1.25f : 1.0f);
        float burstSpeedMultiplier = windBurstActive ? Math.max(1.0f, config.windBurstParticleSpeedMultiplier) : 1.0f;
        float speed = stage.getParticleSpeed() * 1.45f * config.windParticleSpeedMultiplier * burstSpeedMultiplier;

        // count never exceeds budget, so if the stream uses the whole budget, the waves, burst and
        // impact steps below spawn nothing.
        for (int i = 0; i < count && particlesThisTick < budget; i++) {
            // Distances are spread evenly over the stream, starting at the camera gap.
            double distance = config.windParticleMinDistanceFromCamera + RANDOM.nextFloat() * length;
            class_243 spreadDir = addConeSpread(lookDir, coneWidth);

            // The sideways part of spreadDir is scaled by 0.28 of the distance, so the stream fans
            // out the farther a particle lands.
            class_243 lateralOffset = spreadDir.method_1020(lookDir)
                    .method_1021(distance * 0.28);

            class_243 particlePos = origin
                    .method_1019(lookDir.method_1021(distance))
                    .method_1019(lateralOffset);

            // Each particle's speed varies from 0.75x to 1.30x of the stage speed.
            class_243 velocity = spreadDir.method_1021(speed * (0.75 + RANDOM.nextFloat() * 0.55));

            spawnWindParticle(world, particlePos, velocity, stage);
            particlesThisTick++;
        }

        spawnWindWaves(world, origin, lookDir, stage, windBurstActive, power, budget);

        if (windBurstActive) {
            spawnWindBurst(world, origin, lookDir, stage, power, budget);
        }

        // Impact puffs depend only on the obstacle test, whether or not
        // windParticlesStopAtObstacles trimmed the stream.
        if (hasObstacle) {
            // The impact point is pulled 0.08 back from the block, but never nearer than 0.25 to
            // the origin.
            class_243 impactPos = origin.method_1019(lookDir.method_1021(Math.max(0.25, obstacleDistance - 0.08)));
            spawnImpactParticles(world, impactPos, lookDir, stage, power, budget);
        }
    }

    /**
     * Per-stage cap before the density and burst multipliers in render are applied.
     */
    private int getStageBudget(WindStage stage) {
        return switch (stage) {
            case CALM -> 0;
            case BREEZE -> config.maxParticlesPerTickBreeze;
            case WIND -> config.maxParticlesPerTickWind;
            case STORM -> config.maxParticlesPerTickStorm;
            case HURRICANE -> config.maxParticlesPerTickHurricane;
            case TORNADO -> config.maxParticlesPerTickTornadoBreath;
        };
    }

    private double getStreamLength(WindStage stage) {
        return switch (stage) {
            case CALM -> 0.0;
            case BREEZE -> config.windStreamLengthBreeze;
            case WIND -> config.windStreamLengthWind;
            case STORM -> config.windStreamLengthStorm;
            case HURRICANE -> config.windStreamLengthHurricane;
            case TORNADO -> config.windStreamLengthTornado;
        };
    }

    private void spawnWindParticle(class_638 world, class_243 pos, class_243 velocity, WindStage stage) {
        float roll = RANDOM.nextFloat();

        // Higher stage ordinals scatter positions more; ordinal 3 gives jitter 0.043, so each
        // coordinate shifts by at most about ±0.0215.
        double jitter = 0.025 + stage.ordinal() * 0.006;
        double px = pos.field_1352 + (RANDOM.nextFloat() - 0.5) * jitter;
        double py = pos.field_1351 + (RANDOM.nextFloat() - 0.5) * jitter;
        double pz = pos.field_1350 + (RANDOM.nextFloat() - 0.5) * jitter;

        // Roll bands: 62% thin dust, 22% light dust, 10% thin dust, 4.5% light dust at 0.85 speed,
        // and the last 1.5% spawns a third type at 1.15 speed only from HURRICANE upward. Below
        // that stage the last band spawns nothing, though the caller still counts it against the
        // budget.
        if (roll < 0.62f) {
            MinecraftCompat.addParticle(world, THIN_WIND_DUST, px, py, pz, velocity.field_1352, velocity.field_1351, velocity.field_1350);
        } else if (roll < 0.84f) {
            MinecraftCompat.addParticle(world, LIGHT_WIND_DUST, px, py, pz, velocity.field_1352, velocity.field_1351, velocity.field_1350);
        } else if (roll < 0.94f) {
            MinecraftCompat.addParticle(world, THIN_WIND_DUST, px, py, pz, velocity.field_1352, velocity.field_1351, velocity.field_1350);
        } else if (roll < 0.985f) {
            MinecraftCompat.addParticle(world, LIGHT_WIND_DUST, px, py, pz,
                    velocity.field_1352 * 0.85,
                    velocity.field_1351 * 0.85,
                    velocity.field_1350 * 0.85
            );
        } else if (stage.ordinal() >= WindStage.HURRICANE.ordinal()) {
            MinecraftCompat.addParticle(world, class_2398.field_11207, px, py, pz,
                    velocity.field_1352 * 1.15,
                    velocity.field_1351 * 1.15,
                    velocity.field_1350 * 1.15
            );
        }
    }

    private void spawnWindWaves(class_638 world, class_243 origin, class_243 direction, WindStage stage, boolean windBurstActive, float power, int budget) {
        // Checked first because a call from spawnWindBurst can arrive with the budget already used
        // up.
        if (!config.windWavesEnabled || particlesThisTick >= budget) {
            return;
        }

        // Power scales the stage chance from 0.45x to 1.30x, so full power can push a high chance
        // past 1.
        float chance = getWaveChance(stage) * (0.45f + power * 0.85f);

        if (windBurstActive) {
            chance *= Math.max(1.0f, config.windWaveBurstMultiplier) * Math.max(1.0f, config.windBurstWaveMultiplier);
        }

        // A chance of 1 or more always passes, since nextFloat stays below 1.
        if (RANDOM.nextFloat() > chance) {
            return;
        }

        // A burst asks for two waves, but each one still needs budget left.
        int waveCount = windBurstActive ? 2 : 1;

        for (int i = 0; i < waveCount && particlesThisTick < budget; i++) {
            // The floors keep waves at least 0.9 ahead and give the range a width of at least 0.2
            // even when the config is smaller or inverted.
            double min = Math.max(0.9, config.windWaveMinDistance);
            double max = Math.max(min + 0.2, config.windWaveMaxDistance);

            double distance = min + RANDOM.nextFloat() * (max - min);
            class_243 spreadDir = addConeSpread(direction, stage.getConeWidth() * 0.22f);
            class_243 spawnPos = origin
                    .method_1019(direction.method_1021(distance))
                    .method_1019(spreadDir.method_1020(direction).method_1021(distance * 0.22));

            // Waves drift slowly along the direction at a fixed 0.18, whatever the stage speed.
            MinecraftCompat.addParticle(world, class_2398.field_11227,
                    spawnPos.field_1352,
                    spawnPos.field_1351,
                    spawnPos.field_1350,
                    direction.field_1352 * 0.18,
                    direction.field_1351 * 0.18,
                    direction.field_1350 * 0.18
            );

            particlesThisTick++;
        }
    }

    private float getWaveChance(WindStage stage) {
        return switch (stage) {
            case CALM -> 0.0f;
            case BREEZE -> config.windWaveChanceBreeze;
            case WIND -> config.windWaveChanceWind;
            case STORM -> config.windWaveChanceStorm;
            case HURRICANE -> config.windWaveChanceHurricane;
            case TORNADO -> config.windWaveChanceTornado;
        };
    }

    private void spawnWindBurst(class_638 world, class_243 origin, class_243 direction, WindStage stage, float power, int budget) {
        int remaining = budget - particlesThisTick;

        if (remaining <= 0) {
            return;
        }

        // STORM and later stages get five burst particles and earlier stages three, never more
        // than the budget left.
        int burstParticles = Math.min(remaining, stage.ordinal() >= WindStage.STORM.ordinal() ? 5 : 3);

        float coneWidth = stage.getConeWidth() * 0.30f * config.windParticleSpreadMultiplier;
        float speedMultiplier = Math.max(1.0f, config.windBurstParticleSpeedMultiplier);
        // The 0.55 floor keeps burst particles moving quickly even when the stage speed or
        // multiplier is small.
        float speed = Math.max(0.55f, stage.getParticleSpeed() * 1.7f * config.windParticleSpeedMultiplier * speedMultiplier);

        double baseLength = getStreamLength(stage) * 0.85;

        for (int i = 0; i < burstParticles; i++) {
            class_243 spreadDir = addConeSpread(direction, coneWidth);
            // Burst particles start 1.2 past the camera gap and spread over at least 1.0 of
            // length, so a zero stream length still places them.
            double distance = config.windParticleMinDistanceFromCamera + 1.2 + RANDOM.nextFloat() * Math.max(1.0, baseLength);

            class_243 particlePos = origin
                    .method_1019(direction.method_1021(distance))
                    .method_1019(spreadDir.method_1020(direction).method_1021(distance * 0.30));

            class_243 velocity = spreadDir.method_1021(speed * (0.9 + RANDOM.nextFloat() * 0.45));

            if (RANDOM.nextFloat() < 0.55f) {
                MinecraftCompat.addParticle(world, LIGHT_WIND_DUST, particlePos.field_1352, particlePos.field_1351, particlePos.field_1350,
                        velocity.field_1352, velocity.field_1351, velocity.field_1350);
            } else {
                MinecraftCompat.addParticle(world, THIN_WIND_DUST, particlePos.field_1352, particlePos.field_1351, particlePos.field_1350,
                        velocity.field_1352, velocity.field_1351, velocity.field_1350);
            }

            particlesThisTick++;
        }

        // Power is raised to at least 0.75, so a weak breath still gets strong wave odds during a
        // burst.
        spawnWindWaves(world, origin, direction, stage, true, Math.max(power, 0.75f), budget);
    }

    private void spawnImpactParticles(class_638 world, class_243 impactPos, class_243 direction, WindStage stage, float power, int budget) {
        // Either flag alone enables impact particles.
        if (!config.windImpactParticlesEnabled && !config.windImpactParticlesOnObstacle) {
            return;
        }

        if (impactParticleCooldown > 0 || particlesThisTick >= budget) {
            return;
        }

        // At least one impact particle is allowed, even if both limits are zero or negative.
        int maxImpact = Math.max(1, Math.min(config.maxWindImpactParticlesPerTick, config.windImpactParticleCount));
        // Example: stage ordinal 3 at power 1 gives round(5 × 1.45) = 7, then maxImpact caps it;
        // the floor of 2 only holds when maxImpact allows it.
        int count = Math.min(maxImpact, Math.max(2, Math.round((2 + stage.ordinal()) * (0.45f + power))));

        class_243 bounce = direction.method_1021(-0.08);

        for (int i = 0; i < count && particlesThisTick < budget; i++) {
            // The spread is taken around the reversed direction so the puffs kick back toward the
            // player.
            class_243 spreadDir = addConeSpread(direction.method_1021(-1.0), 0.35f);

            class_243 pos = impactPos.method_1031(
                    (RANDOM.nextDouble() - 0.5) * 0.35,
                    (RANDOM.nextDouble() - 0.5) * 0.35,
                    (RANDOM.nextDouble() - 0.5) * 0.35
            );

            class_243 velocity = bounce.method_1019(spreadDir.method_1021(0.05 + RANDOM.nextDouble() * 0.06));

            if (RANDOM.nextFloat() < 0.65f) {
                MinecraftCompat.addParticle(world, THIN_WIND_DUST, pos.field_1352, pos.field_1351, pos.field_1350,
                        velocity.field_1352, velocity.field_1351, velocity.field_1350);
            } else {
                MinecraftCompat.addParticle(world, LIGHT_WIND_DUST, pos.field_1352, pos.field_1351, pos.field_1350,
                        velocity.field_1352, velocity.field_1351, velocity.field_1350);
            }

            particlesThisTick++;
        }

        // Because render decrements before this check, a cooldown of 3 lets impacts spawn on every
        // third call, and the floor of 1 still allows every call.
        impactParticleCooldown = Math.max(1, config.windImpactParticleCooldownTicks);
    }

    private class_243 addConeSpread(class_243 direction, float width) {
        double theta = RANDOM.nextFloat() * 2.0f * Math.PI;
        // The 0.005 floor gives a small spread even when width is zero.
        double radius = RANDOM.nextFloat() * Math.max(0.005f, width);

        // Pick a helper axis that is not parallel to the direction to build a perpendicular basis
        class_243 helper = Math.abs(direction.field_1351) < 0.9
                ? new class_243(0.0, 1.0, 0.0)
                : new class_243(1.0, 0.0, 0.0);

        // right and up are both built from the direction, so the offsets below tilt it by up to
        // width at a random angle theta around it before it is normalized.
        class_243 right = direction.method_1036(helper).method_1029();
        class_243 up = direction.method_1036(right).method_1029();

        return direction.method_1019(right.method_1021(Math.cos(theta) * radius))
                .method_1019(up.method_1021(Math.sin(theta) * radius)).method_1029();
    }

    private float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

}
