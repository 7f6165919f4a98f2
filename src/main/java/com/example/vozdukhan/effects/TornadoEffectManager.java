/*
 * Keeps the list of live tornado effects and drives them from update on each client tick. Each
 * tick it counts down a spawn cooldown, spawns a natural tornado once the wind stage is TORNADO
 * and pressure reaches the threshold, advances every tornado, removes finished ones, and passes
 * live ones to the block and entity wind managers. Natural and test tornadoes share one spawn path
 * and differ in distance, intensity, lifetime, cooldown and pressure handling. Counts of blown
 * blocks and affected entities are reset and summed during each update. Getters expose the first
 * tornado, the nearest one, and camera shake.
 */
package com.example.vozdukhan.effects;

import com.example.vozdukhan.VozdukhanClient;
import com.example.vozdukhan.config.VozdukhanConfig;
import com.example.vozdukhan.power.WindStage;
import com.example.vozdukhan.singleplayer.SingleplayerBlockDestructionManager;
import com.example.vozdukhan.singleplayer.SingleplayerEntityWindManager;
import com.example.vozdukhan.util.MinecraftCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TornadoEffectManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("vozdukhan");

    private final VozdukhanConfig config;
    /**
     * The list keeps insertion order, so index 0 is the oldest surviving tornado; the getPrimary
     * methods report that one.
     */
    private final List<TornadoClientEffect> activeTornadoes = new ArrayList<>();

    /**
     * Ticks until a natural spawn is allowed again. It is set on spawn and decremented once per
     * update.
     */
    private int tornadoCooldown = 0;
    /**
     * These totals cover only the latest update. They are reset before each pass over the
     * tornadoes and by clearTornadoes.
     */
    private int lastTornadoBlownBlocks = 0;
    private int lastTornadoAffectedEntities = 0;

    public TornadoEffectManager(VozdukhanConfig config) {
        this.config = config;
    }

    public void update(class_310 client, float accumulatedPressure, WindStage stage, SingleplayerBlockDestructionManager destructionManager, SingleplayerEntityWindManager entityWindManager) {
        // Without a player and a world nothing runs, not even the cooldown countdown.
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        if (tornadoCooldown > 0) {
            tornadoCooldown--;
        }

        // The spawn check comes before the loop, so a new tornado gets its first update and world
        // effects in the same tick.
        if (shouldSpawnNaturalTornado(accumulatedPressure, stage)) {
            spawnTornado(client, accumulatedPressure, false);
        }

        lastTornadoBlownBlocks = 0;
        lastTornadoAffectedEntities = 0;

        Iterator<TornadoClientEffect> iterator = activeTornadoes.iterator();
        while (iterator.hasNext()) {
            TornadoClientEffect tornado = iterator.next();
            // update returns false once the tornado's age has reached its lifetime. Only tornadoes
            // that advanced this tick apply world effects.
            boolean alive = tornado.update(client.field_1687);

            if (alive) {
                applyTornadoWorldEffects(client, tornado, destructionManager, entityWindManager);
            }

            if (!alive) {
                // Removal goes through the iterator because the list is being traversed.
                iterator.remove();
                if (config.debugLogging) {
                    LOGGER.debug("[Vozdukhan] Tornado faded, active={}", activeTornadoes.size());
                }
            }
        }
    }

    private boolean shouldSpawnNaturalTornado(float accumulatedPressure, WindStage stage) {
        // The active cap is at least 1, even if the configured value is lower.
        return config.tornadoEnabled
                && stage == WindStage.TORNADO
                && tornadoCooldown <= 0
                && accumulatedPressure >= config.tornadoThreshold
                && activeTornadoes.size() < Math.max(1, config.maxActiveTornadoes);
    }

    private void applyTornadoWorldEffects(class_310 client, TornadoClientEffect tornado, SingleplayerBlockDestructionManager destructionManager, SingleplayerEntityWindManager entityWindManager) {
        double phaseStrength = tornado.getPhaseStrength();
        TornadoPhase phase = tornado.getPhase();

        // Strength is damped for world effects: 20% in FORMING and FADING, 55% in GROWING, full in
        // ACTIVE. For example, a GROWING strength of 0.6 becomes 0.33.
        if (phase == TornadoPhase.FORMING || phase == TornadoPhase.FADING) {
            phaseStrength *= 0.20D;
        } else if (phase == TornadoPhase.GROWING) {
            phaseStrength *= 0.55D;
        }

        // In performance mode blocks are processed every tick, with the count capped by
        // getTornadoBlockLimitPerUpdate. Otherwise they are processed every blockInterval ticks of
        // tornado age. Blocks are only affected in GROWING and ACTIVE.
        int blockInterval = config.tornadoPerformanceModeEnabled ? 1 : Math.max(1, config.tornadoBlockIntervalTicks);
        if (config.tornadoAffectsBlocks && destructionManager != null && phase != TornadoPhase.FORMING && phase != TornadoPhase.FADING && (tornado.getAge() % blockInterval == 0)) {
            // The block radius is the tornado radius plus 1.5, capped at tornadoBlockRadius. It is
            // never below 1, even if the configured radius is lower.
            int blown = destructionManager.updateTornado(client, tornado.getPosition(), WindStage.TORNADO, (float) phaseStrength * config.tornadoBlockStrengthMultiplier, Math.max(1.0D, Math.min(config.tornadoBlockRadius, tornado.getRadius() + 1.5D)), getTornadoBlockLimitPerUpdate());
            lastTornadoBlownBlocks += blown;
        }

        // Entities use the opposite scheme: every tick normally, every entityInterval ticks in
        // performance mode. Unlike blocks, entities are also pushed while FADING.
        int entityInterval = config.tornadoPerformanceModeEnabled ? Math.max(1, config.tornadoEntityUpdateIntervalTicks) : 1;
        if (config.tornadoAffectsEntities && entityWindManager != null && phase != TornadoPhase.FORMING && (tornado.getAge() % entityInterval == 0)) {
            // Entity strength is the damped strength times intensity. Block strength uses the
            // block multiplier instead.
            int affected = entityWindManager.updateTornado(client, tornado.getPosition(), Math.max(1.0D, Math.min(config.tornadoEntityRadius, tornado.getRadius() + 2.5D)), (float) phaseStrength * tornado.getIntensity());
            lastTornadoAffectedEntities += affected;
        }
    }

    /**
     * Outside performance mode the per-interval limit applies unchanged. In performance mode it is
     * capped again by the preset's per-tick limit, and death presets and MEGA_CHAOS share the mega
     * chaos value.
     */
    private int getTornadoBlockLimitPerUpdate() {
        int limit = Math.max(1, config.tornadoMaxBlocksPerInterval);
        if (!config.tornadoPerformanceModeEnabled) {
            return limit;
        }

        if (VozdukhanConfig.isDeathPresetName(config.preset)) {
            return Math.min(limit, Math.max(1, config.megaChaosTornadoMaxBlocksBlownPerTick));
        }

        if ("MEGA_CHAOS".equalsIgnoreCase(config.preset)) {
            return Math.min(limit, Math.max(1, config.megaChaosTornadoMaxBlocksBlownPerTick));
        }

        return Math.min(limit, Math.max(1, config.tornadoMaxBlocksBlownPerTick));
    }

    private void spawnTornado(class_310 client, float accumulatedPressure, boolean testTornado) {
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        // At the cap, natural spawns are dropped, and so are test spawns when multiple test
        // tornadoes are allowed. Otherwise a test spawn first clears every tornado, then proceeds.
        if (activeTornadoes.size() >= Math.max(1, config.maxActiveTornadoes)) {
            if (!testTornado || config.allowMultipleTestTornadoes) {
                return;
            }
            clearTornadoes();
        }

        // The tornado spawns ahead of the player along the horizontal part of method_5828. If that
        // part is near zero, a fallback heading comes from method_1030.
        class_243 direction = client.field_1724.method_5828(1.0F).method_1029();
        class_243 flatDirection = new class_243(direction.field_1352, 0.0D, direction.field_1350);
        if (flatDirection.method_1027() < 0.001D) {
            flatDirection = class_243.method_1030(0.0F, client.field_1724.method_36454()).method_1029();
        } else {
            flatDirection = flatDirection.method_1029();
        }

        // Test tornadoes use a fixed distance: the configured maximum capped at 12, but never
        // below the minimum, so min 8 / max 40 gives 12 and min 16 gives 16. Natural tornadoes
        // pick uniformly between min and max, or use min if max is below it.
        double distance = testTornado
                ? Math.max(config.tornadoSpawnDistanceMin, Math.min(12.0D, config.tornadoSpawnDistanceMax))
                : config.tornadoSpawnDistanceMin + Math.random() * Math.max(0.0D, config.tornadoSpawnDistanceMax - config.tornadoSpawnDistanceMin);

        class_243 rawSpawn = MinecraftCompat.getEntityPosition(client.field_1724).method_1019(flatDirection.method_1021(distance));
        class_243 spawnPos = config.tornadoFindGround ? findGroundPosition(client.field_1687, rawSpawn) : rawSpawn;

        // Natural intensity is pressure over threshold, capped at 1, with the threshold floored at
        // 1; for example, 150 / 200 gives 0.75. Test intensity comes from config and may exceed 1,
        // up to the effect's own clamp of 1.4.
        float intensity = testTornado ? Math.max(0.1F, config.testTornadoStrength) : Math.min(1.0F, accumulatedPressure / Math.max(1.0F, config.tornadoThreshold));
        // Natural lifetime adds up to 220 ticks scaled by intensity, with a floor of 180. For
        // example, 400 + 0.75 * 220 = 565.
        int lifetime = testTornado ? Math.max(120, config.testTornadoLifetimeTicks) : Math.max(180, config.tornadoLifetimeTicks + (int) (intensity * 220.0F));

        // The heading gets a random horizontal jitter of up to ±0.125 per axis, so tornadoes do
        // not all move exactly along the look direction.
        TornadoClientEffect tornado = new TornadoClientEffect(spawnPos, intensity, lifetime, config.tornadoMaxParticlesPerTick, config, flatDirection.method_1031((Math.random() - 0.5D) * 0.25D, 0.0D, (Math.random() - 0.5D) * 0.25D), testTornado);
        activeTornadoes.add(tornado);

        // Test spawns set the cooldown only when testTornadoIgnoresCooldown is off.
        if (!testTornado || !config.testTornadoIgnoresCooldown) {
            tornadoCooldown = config.tornadoCooldownTicks;
        }

        if (!testTornado) {
            // Only natural spawns reduce the accumulated pressure in the power manager.
            VozdukhanClient.getInstance().getPowerManager().reducePressureAfterTornado();
        }

        if (config.debugLogging) {
            LOGGER.info("[Vozdukhan] Tornado spawned. test={} intensity={} pos={} active={}", testTornado, intensity, spawnPos, activeTornadoes.size());
        }
    }

    /**
     * The same downward scan as the effect's ground search, but starting up to 12 above the spawn
     * point instead of 8.
     */
    private class_243 findGroundPosition(class_638 world, class_243 rawSpawn) {
        int x = (int) Math.floor(rawSpawn.field_1352);
        int z = (int) Math.floor(rawSpawn.field_1350);
        int top = world.method_8624(class_2902.class_2903.field_13203, x, z);
        int scanFrom = Math.min(top + 4, (int) Math.floor(rawSpawn.field_1351 + 12.0D));
        int bottom = world.method_31607();

        for (int y = scanFrom; y >= bottom; y--) {
            class_2338 pos = new class_2338(x, y, z);
            class_2680 state = world.method_8320(pos);
            if (!state.method_26215() && state.method_26227().method_15769()) {
                return new class_243(rawSpawn.field_1352, y + 1.05D, rawSpawn.field_1350);
            }
        }

        return rawSpawn;
    }

    public void spawnTestTornado(class_310 client) {
        if (!config.debugTestTornadoEnabled) {
            return;
        }
        // This path bypasses the stage, cooldown and pressure checks. The pressure passed in is
        // unused, because test intensity comes from testTornadoStrength.
        spawnTornado(client, Math.max(config.tornadoThreshold, config.maxPressure), true);
    }

    public void clearTornadoes() {
        activeTornadoes.clear();
        lastTornadoBlownBlocks = 0;
        lastTornadoAffectedEntities = 0;
    }

    public int getActiveTornadoCount() {
        return activeTornadoes.size();
    }

    public boolean hasActiveTornado() {
        return !activeTornadoes.isEmpty();
    }

    public int getCooldown() {
        return tornadoCooldown;
    }

    public TornadoPhase getPrimaryPhase() {
        // Primary means the oldest live tornado at index 0; this returns null when there are none.
        return activeTornadoes.isEmpty() ? null : activeTornadoes.get(0).getPhase();
    }

    public float getPrimaryIntensity() {
        return activeTornadoes.isEmpty() ? 0.0F : activeTornadoes.get(0).getIntensity();
    }

    /**
     * Returns -1 when there is no position or no tornado. Otherwise it returns the smallest
     * method_1022 value over all tornadoes.
     */
    public double getNearestTornadoDistance(class_243 position) {
        if (position == null || activeTornadoes.isEmpty()) {
            return -1.0D;
        }

        double nearest = Double.MAX_VALUE;
        for (TornadoClientEffect tornado : activeTornadoes) {
            nearest = Math.min(nearest, tornado.getPosition().method_1022(position));
        }

        return nearest == Double.MAX_VALUE ? -1.0D : nearest;
    }

    public float getNearestTornadoIntensity(class_243 position) {
        if (position == null || activeTornadoes.isEmpty()) {
            return 0.0F;
        }

        TornadoClientEffect nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (TornadoClientEffect tornado : activeTornadoes) {
            double distance = tornado.getPosition().method_1022(position);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = tornado;
            }
        }

        // Intensity times current phase strength, without the damping used for world effects.
        return nearest == null ? 0.0F : (float) (nearest.getIntensity() * nearest.getPhaseStrength());
    }

    public int getPrimaryAge() {
        return activeTornadoes.isEmpty() ? 0 : activeTornadoes.get(0).getAge();
    }

    public double getPrimaryRadius() {
        return activeTornadoes.isEmpty() ? 0.0D : activeTornadoes.get(0).getRadius();
    }

    public double getPrimaryHeight() {
        return activeTornadoes.isEmpty() ? 0.0D : activeTornadoes.get(0).getHeight();
    }

    public int getLastTornadoBlownBlocks() {
        return lastTornadoBlownBlocks;
    }

    public int getLastTornadoAffectedEntities() {
        return lastTornadoAffectedEntities;
    }

    /**
     * The strongest shake from any tornado within the radius wins; shakes are not summed. Example:
     * half the radius away gives a factor of 0.25, so an ACTIVE tornado of intensity 0.8 with
     * multiplier 1 shakes 0.22 * 0.8 * 0.25 = 0.044.
     */
    public float getCameraShakeAt(class_243 position) {
        if (position == null || activeTornadoes.isEmpty()) {
            return 0.0F;
        }

        float strongest = 0.0F;
        double radius = Math.max(1.0D, config.tornadoCameraShakeRadius);

        for (TornadoClientEffect tornado : activeTornadoes) {
            double distance = tornado.getPosition().method_1022(position);
            if (distance > radius) {
                continue;
            }

            // Quadratic falloff towards the edge of the shake radius
            double distanceFactor = 1.0D - (distance / radius);
            distanceFactor *= distanceFactor;
            float phaseFactor = (float) tornado.getPhaseStrength();
            float shake = (float) (0.22F * phaseFactor * tornado.getIntensity() * distanceFactor * config.tornadoCameraShakeMultiplier);
            strongest = Math.max(strongest, shake);
        }

        return strongest;
    }
}
