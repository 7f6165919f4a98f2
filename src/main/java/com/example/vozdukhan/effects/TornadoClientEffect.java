/*
 * Simulates one tornado on the client. Each call to update advances it by one tick through the
 * FORMING, GROWING, ACTIVE and FADING phases, recomputes its radius and height from a phase
 * strength, moves it along a horizontal heading, and emits funnel, debris and extra particles
 * around its position. Phase, shape and position are shared fields. update sets them in that
 * order, so the shape and the particles read this tick's phase. Once the age reaches the lifetime,
 * update returns false and changes nothing, which tells the owner to drop the tornado.
 */
package com.example.vozdukhan.effects;

import com.example.vozdukhan.config.VozdukhanConfig;
import com.example.vozdukhan.util.MinecraftCompat;

import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_5819;
import net.minecraft.class_638;

public class TornadoClientEffect {
    private final VozdukhanConfig config;
    private final float intensity;
    private final int lifetimeTicks;
    private final int formingTicks;
    private final int growingTicks;
    private final int fadingTicks;
    private final class_5819 random;
    private final boolean testTornado;

    private class_243 position;
    private class_243 movementDirection;

    private int ageTicks = 0;
    private TornadoPhase phase = TornadoPhase.FORMING;

    /**
     * Radius and height are recomputed on every update from the phase, and stay 0 until the first
     * update.
     */
    private double currentRadius = 0.0D;
    private double currentHeight = 0.0D;

    public TornadoClientEffect(class_243 position, float intensity, int lifetimeTicks, int maxParticlesPerTick, VozdukhanConfig config, class_243 movementDirection, boolean testTornado) {
        this.position = position;
        // Intensity is clamped to 0.1–1.4. It scales the maximum radius and height, the particle
        // spin and the movement speed, but the speed lerp clamps it at 1.
        this.intensity = Math.max(0.1F, Math.min(1.4F, intensity));
        // Lifetimes under 120 ticks are raised to 120.
        this.lifetimeTicks = Math.max(120, lifetimeTicks);
        this.config = config;
        this.random = class_5819.method_43047();
        this.testTornado = testTornado;

        // Each phase length has a floor of 20 ticks, which keeps the divisors in progressInPhase
        // and getFadeFactor well above zero.
        this.formingTicks = Math.max(20, config.tornadoFormingTicks);
        this.growingTicks = Math.max(20, config.tornadoGrowingTicks);
        this.fadingTicks = Math.max(20, config.tornadoFadingTicks);

        // The heading loses its vertical part. If the remaining horizontal part is near zero, for
        // example a heading straight up, the constructor uses (1, 0, 0) instead of passing a zero
        // vector to method_1029.
        class_243 flat = new class_243(movementDirection.field_1352, 0.0D, movementDirection.field_1350);
        this.movementDirection = flat.method_1027() < 0.001D ? new class_243(1.0D, 0.0D, 0.0D) : flat.method_1029();
    }

    /**
     * The order matters: phase comes before shape, and shape before movement and particles. The
     * age is incremented last, so every step sees the same age within one tick.
     */
    public boolean update(class_638 world) {
        if (ageTicks >= lifetimeTicks) {
            return false;
        }

        updatePhase();
        updateShape();
        updateMovement(world);

        if (config.tornadoVisualsEnabled) {
            spawnParticles(world);
        }

        ageTicks++;
        return true;
    }

    private void updatePhase() {
        // ACTIVE ends where FADING begins, but never earlier than one tick after GROWING ends.
        // Example: forming 40, growing 60, fading 80, lifetime 150 gives max(101, 70) = 101.
        // ACTIVE is then only age 100, and FADING runs from 101.
        int activeEnd = Math.max(formingTicks + growingTicks + 1, lifetimeTicks - fadingTicks);

        if (ageTicks < formingTicks) {
            phase = TornadoPhase.FORMING;
        } else if (ageTicks < formingTicks + growingTicks) {
            phase = TornadoPhase.GROWING;
        } else if (ageTicks < activeEnd) {
            phase = TornadoPhase.ACTIVE;
        } else {
            phase = TornadoPhase.FADING;
        }
    }

    private void updateShape() {
        double strength = getPhaseStrength();

        // The shape goes from a small floor (35% of the minimum radius, 25% of the minimum height)
        // toward the intensity-scaled maximum, by strength. Example: radiusMin 4, radiusMax 10,
        // intensity 0.8, strength 0.5 gives 1.4 + (8 - 1.4) * 0.5 = 4.7.
        currentRadius = lerp(config.tornadoRadiusMin * 0.35D, config.tornadoRadiusMax * intensity, strength);
        currentHeight = lerp(config.tornadoHeightMin * 0.25D, config.tornadoHeightMax * intensity, strength);

        // In FADING the strength already equals the fade factor, so the radius is shrunk by it a
        // second time. The height keeps at least 35% of its lerped value.
        if (phase == TornadoPhase.FADING) {
            double fade = getFadeFactor();
            currentRadius *= fade;
            currentHeight *= Math.max(0.35D, fade);
        }
    }

    private void updateMovement(class_638 world) {
        // The tornado stays in place while FORMING or when movement is disabled. Ground snapping
        // lives in this method, so it waits too.
        if (!config.tornadoMovementEnabled || phase == TornadoPhase.FORMING) {
            return;
        }

        double drift = config.tornadoDirectionDrift;
        // Every 12 ticks the heading gets a random horizontal nudge of up to ±drift/2 per axis
        // before method_1029 is applied.
        if (drift > 0.0D && ageTicks % 12 == 0) {
            class_243 randomDrift = new class_243((random.method_43058() - 0.5D) * drift, 0.0D, (random.method_43058() - 0.5D) * drift);
            movementDirection = movementDirection.method_1019(randomDrift).method_1029();
        }

        // FORMING returned earlier, so the last branch means FADING, at 0.35 of full speed.
        double phaseSpeed = phase == TornadoPhase.ACTIVE ? 1.0D : phase == TornadoPhase.GROWING ? 0.55D : 0.35D;
        double finalSpeed = lerp(config.tornadoMoveSpeedMin, config.tornadoMoveSpeedMax, intensity) * phaseSpeed;

        position = position.method_1019(movementDirection.method_1021(finalSpeed));

        // Between snaps every 10 ticks the y stays unchanged, because the heading never has a
        // vertical part.
        if (config.tornadoFindGround && ageTicks % 10 == 0) {
            position = findGroundPosition(world, position);
        }
    }

    /**
     * The scan starts at the lower of heightmap top + 4 and desired y + 8. A tornado at y 70 over
     * a column topping out at 90 therefore scans from 78 and can land under an overhang. The
     * result keeps the fractional x and z and sits 1.05 above the block found. If no block matches
     * down to the world bottom, desired comes back unchanged.
     */
    private class_243 findGroundPosition(class_638 world, class_243 desired) {
        int x = (int) Math.floor(desired.field_1352);
        int z = (int) Math.floor(desired.field_1350);

        int top = world.method_8624(class_2902.class_2903.field_13203, x, z);
        int scanFrom = Math.min(top + 4, (int) Math.floor(desired.field_1351 + 8.0D));
        int bottom = world.method_31607();

        // Scan downward for the first solid, non-fluid block
        for (int y = scanFrom; y >= bottom; y--) {
            class_2338 pos = new class_2338(x, y, z);
            class_2680 state = world.method_8320(pos);

            if (!state.method_26215() && state.method_26227().method_15769()) {
                return new class_243(desired.field_1352, y + 1.05D, desired.field_1350);
            }
        }

        return desired;
    }

    private void spawnParticles(class_638 world) {
        double strength = getPhaseStrength();
        // The budget is the smaller of the two configured caps (the second one plus 20), and at
        // least 1. With MEGA_CHAOS in performance mode it is capped again, but not below 24 unless
        // it was already lower.
        int base = Math.max(1, Math.min(config.tornadoMaxParticlesPerTick, config.maxTornadoParticlesPerTick + 20));
        if (config.tornadoPerformanceModeEnabled && "MEGA_CHAOS".equalsIgnoreCase(config.preset)) {
            base = Math.min(base, Math.max(24, config.megaChaosTornadoVisualParticleCap));
        }
        // The count scales with density and with a strength factor from 15% to 100%, then is
        // clamped to [5 in FORMING or 10, base]. The minimum wins over base, so base 3 still gives
        // 10 outside FORMING. Example: base 200, density 1, strength 0.5 gives 200 * 0.575 = 115.
        int count = (int) (base * config.tornadoParticleDensity * (0.15D + strength * 0.85D));
        count = Math.max(phase == TornadoPhase.FORMING ? 5 : 10, Math.min(base, count));

        for (int i = 0; i < count; i++) {
            double heightPercent = random.method_43058();
            double y = position.field_1351 + heightPercent * currentHeight;

            // Funnel widens towards the top
            double funnel = 0.18D + heightPercent * 0.82D;
            double localRadius = currentRadius * funnel * (0.75D + random.method_43058() * 0.35D);
            // The angle combines a random start, a twist of tornadoSpiralTurns full turns from
            // bottom to top, and a steady rotation with age that is faster at higher intensity.
            double angle = random.method_43058() * Math.PI * 2.0D
                    + heightPercent * Math.PI * 2.0D * config.tornadoSpiralTurns
                    + ageTicks * (0.10D + intensity * 0.05D);

            double x = position.field_1352 + Math.cos(angle) * localRadius;
            double z = position.field_1350 + Math.sin(angle) * localRadius;

            // Each particle's velocity has three parts: a tangential orbit, an inward pull that is
            // strongest at the base, and a small push along the heading. The lift grows with
            // height and strength.
            double orbitSpeed = 0.10D + intensity * 0.22D + strength * 0.12D;
            double pull = 0.04D + (1.0D - heightPercent) * 0.08D;
            double vx = -Math.sin(angle) * orbitSpeed - Math.cos(angle) * pull + movementDirection.field_1352 * 0.04D;
            double vz = Math.cos(angle) * orbitSpeed - Math.sin(angle) * pull + movementDirection.field_1350 * 0.04D;
            double vy = 0.10D + heightPercent * 0.16D + strength * 0.18D;

            MinecraftCompat.addParticle(world, pickAirParticle(), x, y, z, vx, vy, vz);
        }

        // Debris gets about one particle per seven funnel particles, at least one, and none while
        // FORMING.
        if (config.tornadoDebrisParticlesEnabled && phase != TornadoPhase.FORMING) {
            spawnDebrisParticles(world, Math.max(1, count / 7));
        }

        // The chance per tick is 18% times strength, so at most 18% while ACTIVE.
        if ((phase == TornadoPhase.GROWING || phase == TornadoPhase.ACTIVE) && random.method_43057() < 0.18F * strength) {
            MinecraftCompat.addParticle(world,
                    class_2398.field_11227,
                    position.field_1352 + (random.method_43058() - 0.5D) * currentRadius * 1.6D,
                    position.field_1351 + 1.2D + random.method_43058() * Math.max(1.0D, currentHeight * 0.35D),
                    position.field_1350 + (random.method_43058() - 0.5D) * currentRadius * 1.6D,
                    movementDirection.field_1352 * 0.08D,
                    0.08D,
                    movementDirection.field_1350 * 0.08D);
        }
    }

    /**
     * Weighted pick among three particle types: 45%, 33% and 22%.
     */
    private class_2394 pickAirParticle() {
        float roll = random.method_43057();
        if (roll < 0.45F) {
            return class_2398.field_11203;
        }

        if (roll < 0.78F) {
            return class_2398.field_11204;
        }

        return class_2398.field_46763;
    }

    /**
     * Debris spawns in the lower 35% of the column (at least one block high) and within 25–100% of
     * the radius, with a tangential velocity. It samples the block one below each particle, but
     * never below one under the base. Over air it uses a fixed particle; otherwise it builds one
     * from that block's state.
     */
    private void spawnDebrisParticles(class_638 world, int count) {
        for (int i = 0; i < count; i++) {
            double angle = random.method_43058() * Math.PI * 2.0D + ageTicks * 0.12D;
            double localRadius = currentRadius * (0.25D + random.method_43058() * 0.75D);
            double x = position.field_1352 + Math.cos(angle) * localRadius;
            double z = position.field_1350 + Math.sin(angle) * localRadius;
            double y = position.field_1351 + random.method_43058() * Math.max(1.0D, currentHeight * 0.35D);

            class_2338 blockPos = class_2338.method_49637(x, Math.max(position.field_1351 - 1.0D, y - 1.0D), z);
            class_2680 state = world.method_8320(blockPos);
            class_2394 particle = state.method_26215()
                    ? class_2398.field_46763
                    : new class_2388(class_2398.field_11217, state);

            MinecraftCompat.addParticle(world,
                    particle,
                    x,
                    y,
                    z,
                    -Math.sin(angle) * 0.10D,
                    0.16D + random.method_43058() * 0.12D,
                    Math.cos(angle) * 0.10D);
        }
    }

    /**
     * Strength rises from 0.10 to 0.30 in FORMING and from 0.30 to 0.90 in GROWING. It jumps to
     * 1.0 when ACTIVE begins, then follows the fade factor down toward 0 in FADING.
     */
    public double getPhaseStrength() {
        return switch (phase) {
            case FORMING -> 0.10D + 0.2D * progressInPhase(formingTicks);
            case GROWING -> 0.30D + 0.6D * progressInPhase(growingTicks);
            case ACTIVE -> 1.0D;
            case FADING -> Math.max(0.0D, getFadeFactor());
        };
    }

    /**
     * getPhaseStrength calls this only for FORMING and GROWING. The result is clamped to [0, 1].
     */
    private double progressInPhase(int duration) {
        int phaseAge = switch (phase) {
            case FORMING -> ageTicks;
            case GROWING -> ageTicks - formingTicks;
            case ACTIVE -> ageTicks - formingTicks - growingTicks;
            case FADING -> lifetimeTicks - ageTicks;
        };

        return Math.max(0.0D, Math.min(1.0D, phaseAge / (double) Math.max(1, duration)));
    }

    /**
     * Remaining life divided by the fading length, clamped to [0, 1]. It stays 1 until the last
     * fadingTicks ticks; for example, 40 left of 80 gives 0.5.
     */
    private double getFadeFactor() {
        int remaining = Math.max(0, lifetimeTicks - ageTicks);
        return Math.max(0.0D, Math.min(1.0D, remaining / (double) Math.max(1, fadingTicks)));
    }

    private double lerp(double start, double end, double t) {
        // t is clamped to [0, 1], so the result never leaves the span between start and end.
        return start + (end - start) * Math.max(0.0D, Math.min(1.0D, t));
    }

    public class_243 getPosition() {
        return position;
    }

    public float getIntensity() {
        return intensity;
    }

    public int getAge() {
        return ageTicks;
    }

    public int getRemainingLife() {
        return lifetimeTicks - ageTicks;
    }

    public TornadoPhase getPhase() {
        return phase;
    }

    public double getRadius() {
        return currentRadius;
    }

    public double getHeight() {
        return currentHeight;
    }

    public boolean isTestTornado() {
        return testTornado;
    }
}
