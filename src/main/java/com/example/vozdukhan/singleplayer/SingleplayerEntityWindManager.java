/*
 * Pushes nearby entities with wind on the server side, in two modes: a breath cone aimed along the
 * player's view, and a tornado that pulls, swirls and lifts entities around a point. Both public
 * entry points resolve a server world and player through getServerContext and act only every
 * entityWindIntervalTicks calls, each with its own counter. Each mode gathers candidates through
 * canConsiderEntity, sorts them nearest first and applies velocity until a per-interval cap is
 * reached. Resistance and force scaling come from a category derived from entity type and hitbox
 * size. The last pass's figures are kept in fields for the getters at the end.
 */
package com.example.vozdukhan.singleplayer;

import com.example.vozdukhan.config.VozdukhanConfig;
import com.example.vozdukhan.power.WindStage;
import com.example.vozdukhan.sound.VozdukhanSounds;
import com.example.vozdukhan.util.MinecraftCompat;
import com.example.vozdukhan.util.WindFlowCalculator;

import java.util.Comparator;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1132;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1429;
import net.minecraft.class_1531;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds per-instance tick counters and diagnostic values, so one instance should serve one
 * player's update loop.
 */
public class SingleplayerEntityWindManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("vozdukhan");
    /**
     * Shared by sideways spread in pushEntity and pitch jitter in playEntityWindSound.
     */
    private static final Random RANDOM = new Random();
    /**
     * Floor for the close-range radius; closeWindDetectionRadius can widen it but not shrink it.
     */
    private static final double CLOSE_ENTITY_RADIUS = 1.8D;
    /**
     * Ceiling for the close-range alignment; closeWindMinAlignment can only lower it. A dot
     * product of -0.1 admits entities slightly behind the view plane.
     */
    private static final double CLOSE_ENTITY_MIN_DOT = -0.1D;

    private final VozdukhanConfig config;

    /**
     * Separate counters let breath and tornado passes keep their own interval phase.
     */
    private int tickCounter = 0;
    private int tornadoTickCounter = 0;
    /**
     * Counts down once per update call. updateTornado does not touch it.
     */
    private int entityWindSoundCooldownTicks = 0;

    /**
     * Diagnostic values from the last pass that actually ran. Passes skipped by the interval gate
     * leave them unchanged.
     */
    private float lastEffectiveWindStrength = 0.0F;
    private double lastEntityWindRange = 0.0D;
    private double lastEntityWindConeAngle = 0.0D;
    private int lastEntityCandidates = 0;
    private int lastEntitiesAffected = 0;
    private float lastEntityResistance = 0.0F;
    private float lastDistanceFactor = 0.0F;
    private float lastAlignmentFactor = 0.0F;
    private float lastObstructionFactor = 0.0F;
    private float lastFinalStrength = 0.0F;

    public SingleplayerEntityWindManager(VozdukhanConfig config) {
        this.config = config;
    }

    /**
     * Breath wind entry point, meant to be called once per tick. The sound cooldown drops on every
     * call, including disabled ones; the push itself runs only on interval ticks.
     */
    public void update(class_310 client, WindStage stage, float instantPower, float accumulatedPressure, boolean windBurstActive) {
        if (this.entityWindSoundCooldownTicks > 0) {
            this.entityWindSoundCooldownTicks--;
        }

        // Failing any gate zeroes the candidate and affected counts so diagnostics do not show
        // stale activity. A null or unknown entityWindMinStage falls back to WIND.
        if (!this.config.entityWindEnabled
                || !stageAtLeast(stage, this.config.entityWindMinStage, WindStage.WIND)
                || client.field_1724 == null
                || client.field_1687 == null) {
            this.lastEntityCandidates = 0;
            this.lastEntitiesAffected = 0;
            return;
        }

        // The counter advances only past the enabled checks, so disabled ticks do not move the
        // interval phase.
        this.tickCounter++;
        // Math.max guards against a zero or negative interval, which would otherwise divide by
        // zero or never fire.
        if (this.tickCounter % Math.max(1, this.config.entityWindIntervalTicks) != 0) {
            return;
        }

        ServerContext context = getServerContext(client);
        if (context == null) {
            return;
        }

        float windStrength = getEffectiveWindStrength(stage, instantPower, accumulatedPressure, windBurstActive);
        // The range from the stage and strength is capped by maxEntityWindRange.
        double range = Math.min(this.config.maxEntityWindRange, getRange(stage, windStrength));
        double coneAngle = getConeAngleDegrees(stage, windStrength);

        applyBreathWind(context.serverWorld(), context.serverPlayer(), stage, windStrength, range, coneAngle);
    }

    /**
     * Uses the full configured tornado radius at phase strength 1.
     */
    public int updateTornado(class_310 client, class_243 tornadoCenter) {
        return updateTornado(client, tornadoCenter, this.config.tornadoEntityRadius, 1.0F);
    }

    /**
     * Returns how many non-player entities were pushed this call. The result is 0 on gated ticks,
     * and lastEntitiesAffected is zeroed first so gated ticks also report 0.
     */
    public int updateTornado(class_310 client, class_243 tornadoCenter, double requestedRadius, float phaseStrength) {
        this.lastEntitiesAffected = 0;

        if (!this.config.entityWindEnabled || !this.config.tornadoAffectsEntities) {
            return 0;
        }

        if (client.field_1724 == null || client.field_1687 == null || tornadoCenter == null) {
            return 0;
        }

        this.tornadoTickCounter++;
        if (this.tornadoTickCounter % Math.max(1, this.config.entityWindIntervalTicks) != 0) {
            return 0;
        }

        ServerContext context = getServerContext(client);
        if (context == null) {
            return 0;
        }

        // phaseStrength is floored at 0.05 so a fading tornado still exerts a small force. The
        // player pull runs before the entity pass and does not count toward the returned number.
        applyTornadoPlayerPull(context.serverPlayer(), tornadoCenter, requestedRadius, Math.max(0.05F, phaseStrength));
        return applyTornadoWind(context.serverWorld(), context.serverPlayer(), tornadoCenter, requestedRadius, Math.max(0.05F, phaseStrength));
    }

    /**
     * Both callers have already checked field_1724 and field_1687 for null, which this method
     * relies on. It returns null when entityWindOnlySingleplayer is set and method_1542 is false,
     * or when any lookup fails.
     */
    private ServerContext getServerContext(class_310 client) {
        if (this.config.entityWindOnlySingleplayer && !client.method_1542()) {
            return null;
        }

        class_1132 server = client.method_1576();
        if (server == null) {
            return null;
        }

        // The world is looked up by the key from method_27983 of the client's field_1687, so
        // server and client agree on the dimension.
        class_3218 serverWorld = server.method_3847(client.field_1687.method_27983());
        if (serverWorld == null) {
            return null;
        }

        // The player is matched by the id from method_5667 of field_1724.
        class_3222 serverPlayer = server.method_3760().method_14602(client.field_1724.method_5667());
        if (serverPlayer == null) {
            return null;
        }

        return new ServerContext(serverWorld, serverPlayer);
    }

    /**
     * Cone push from the player's eye along the look vector. The search box is a cube of half-size
     * range; the true distance and cone test happen per entity.
     */
    private void applyBreathWind(class_3218 world, class_3222 player, WindStage stage, float windStrength, double range, double coneAngle) {
        class_243 eyePos = player.method_33571();
        class_243 lookDir = player.method_5828(1.0F).method_1029();

        class_238 searchBox = new class_238(
                eyePos.field_1352 - range,
                eyePos.field_1351 - range,
                eyePos.field_1350 - range,
                eyePos.field_1352 + range,
                eyePos.field_1351 + range,
                eyePos.field_1350 + range
        );

        // The world call excludes the player itself; canConsiderEntity applies the config filters.
        List<class_1297> entities = world.method_8333(player, searchBox, entity -> canConsiderEntity(entity, player));
        // Counts every filtered entity in the box, including those later rejected by distance,
        // flow or resistance.
        this.lastEntityCandidates = entities.size();
        // Sorting nearest first means the per-interval cap keeps the closest entities.
        entities.sort(Comparator.comparingDouble(entity -> MinecraftCompat.getEntityPosition(entity).method_1025(eyePos)));

        int affected = 0;
        // Floored at 1, so at least one entity can be pushed even when the stage factor is 0.
        int maxAffected = Math.max(1, getMaxAffectedForStage(stage, windStrength));

        for (class_1297 entity : entities) {
            if (affected >= maxAffected) {
                break;
            }

            class_243 center = getEntityCenter(entity);
            class_243 toEntity = center.method_1020(eyePos);
            double distance = toEntity.method_1033();

            // Entities at or within 0.05 of the eye are skipped because normalising such a short
            // vector gives no usable direction. Entities beyond range are skipped because the
            // cube's corners lie beyond the spherical range.
            if (distance <= 0.05D || distance > range) {
                continue;
            }

            double dot = toEntity.method_1029().method_1026(lookDir);
            // An entity counts as close when within max(1.8, closeWindDetectionRadius) and with
            // dot at least min(-0.1, closeWindMinAlignment). For example, with config radius 1.2
            // and alignment 0.3, the thresholds become 1.8 and -0.1.
            boolean close = distance <= Math.max(CLOSE_ENTITY_RADIUS, this.config.closeWindDetectionRadius)
                    && dot >= Math.min(CLOSE_ENTITY_MIN_DOT, this.config.closeWindMinAlignment);

            // WindFlowCalculator decides whether the entity is in the flow and supplies the
            // strength, direction and factors used below.
            WindFlowCalculator.WindFlowSample sample = WindFlowCalculator.sample(world, this.config, eyePos, lookDir, center, windStrength, range, coneAngle, close, null, 1.0F);
            if (!sample.inFlow()) {
                continue;
            }

            float resistance = getEntityWindResistance(entity);
            // Only strength above the entity's resistance pushes. With finalStrength 4 and
            // resistance 2.578, overPower is 1.422.
            float overPower = sample.finalStrength() - resistance;
            if (overPower <= 0.0F) {
                continue;
            }

            // Diagnostics update only for pushed entities. Because the list is sorted, they end up
            // describing the farthest entity pushed this pass.
            if (pushEntity(world, entity, sample.forceDirection(), overPower, sample.alignmentFactor(), sample.distanceFactor(), false)) {
                affected++;
                this.lastEntityResistance = resistance;
                rememberSample(sample);
            }
        }

        // Stored even when nothing was pushed, so the getters show the attempted strength, range
        // and cone.
        this.lastEffectiveWindStrength = windStrength;
        this.lastEntityWindRange = range;
        this.lastEntityWindConeAngle = coneAngle;
        this.lastEntitiesAffected = affected;

        // Logs only when tickCounter is a multiple of both the interval and 20, which throttles
        // output.
        if (this.config.debugLogging && affected > 0 && this.tickCounter % 20 == 0) {
            LOGGER.info("[Vozdukhan] entity wind: stage={} strength={} candidates={} affected={} range={} cone={}",
                    stage, windStrength, this.lastEntityCandidates, affected, range, coneAngle);
        }
    }

    /**
     * Tornado pass over entities around tornadoCenter. Each pushed entity gets three parts: a pull
     * toward the centre's vertical axis, a spin along the tangent, and optional lift.
     */
    private int applyTornadoWind(class_3218 world, class_3222 player, class_243 tornadoCenter, double requestedRadius, float phaseStrength) {
        // The requested radius is capped by tornadoEntityRadius and floored at 1.
        double radius = Math.max(1.0D, Math.min(this.config.tornadoEntityRadius, requestedRadius));
        // The box spans from 2 below the centre to radius+4 above it, so entities lifted above the
        // centre stay in range.
        class_238 searchBox = new class_238(
                tornadoCenter.field_1352 - radius,
                tornadoCenter.field_1351 - 2.0D,
                tornadoCenter.field_1350 - radius,
                tornadoCenter.field_1352 + radius,
                tornadoCenter.field_1351 + radius + 4.0D,
                tornadoCenter.field_1350 + radius
        );

        List<class_1297> entities = world.method_8333(player, searchBox, entity -> canConsiderEntity(entity, player));
        entities.sort(Comparator.comparingDouble(entity -> MinecraftCompat.getEntityPosition(entity).method_1025(tornadoCenter)));

        int affected = 0;
        int maxAffected = Math.max(1, this.config.maxTornadoAffectedEntitiesPerTick);

        for (class_1297 entity : entities) {
            if (affected >= maxAffected) {
                break;
            }

            class_243 center = getEntityCenter(entity);
            class_243 toCenter = tornadoCenter.method_1020(center);
            double horizontalDistance = Math.sqrt(toCenter.field_1352 * toCenter.field_1352 + toCenter.field_1350 * toCenter.field_1350);
            // Distance is measured in the field_1352/field_1350 plane only. Entities within 0.05
            // of the axis are skipped, since their pull direction would be undefined.
            if (horizontalDistance > radius || horizontalDistance < 0.05D) {
                continue;
            }

            float resistance = getEntityWindResistance(entity);
            // The base strength is fixed at 12 per unit phase. A MEDIUM entity with resistance
            // 2.578 at phase 1 has overPower 9.422.
            float strength = 12.0F * phaseStrength;
            float overPower = strength - resistance;
            if (overPower <= 0.0F) {
                continue;
            }

            EntityWindCategory category = getEntityWindCategory(entity);
            float categoryMultiplier = getCategoryForceMultiplier(category);
            // distanceFactor is 1 at the axis and 0 at the edge. At horizontalDistance 3 with
            // radius 6, it is 0.5.
            float distanceFactor = 1.0F - clamp((float) (horizontalDistance / radius), 0.0F, 1.0F);
            float specialMultiplier = getSpecialEntityMultiplier(entity);
            // Flattening toCenter before normalising keeps the pull horizontal; vertical motion
            // comes only from up.
            class_243 pullDir = new class_243(toCenter.field_1352, 0.0D, toCenter.field_1350).method_1029();
            // Horizontal perpendicular to the pull direction, gives the swirl
            class_243 tangent = new class_243(-pullDir.field_1350, 0.0D, pullDir.field_1352);

            // Pull fades toward the edge through distanceFactor, while spin does not. Outer
            // entities therefore circle more than they are drawn in.
            double pull = this.config.tornadoEntityPullForce * overPower * 0.08F * categoryMultiplier * specialMultiplier * distanceFactor;
            double spin = this.config.tornadoEntityTangentialForce * overPower * 0.08F * categoryMultiplier * specialMultiplier;
            // Lift ignores overPower and distance and is capped by tornadoEntityMaxUpwardVelocity.
            double up = this.config.entityWindCanLiftEntities
                    ? Math.min(this.config.tornadoEntityMaxUpwardVelocity, this.config.tornadoEntityVerticalForce * phaseStrength * categoryMultiplier * specialMultiplier)
                    : 0.0D;

            class_243 addVelocity = pullDir.method_1021(pull).method_1019(tangent.method_1021(spin)).method_1031(0.0D, up, 0.0D);
            // The tornado uses its own horizontal and vertical caps, separate from the breath
            // caps.
            addVelocity = clampTornadoVelocity(addVelocity);

            // Skips near-zero results so they trigger no sound and no count.
            if (addVelocity.method_1027() <= 0.0001D) {
                continue;
            }

            entity.method_5762(addVelocity.field_1352, addVelocity.field_1351, addVelocity.field_1350);
            entity.field_64356 = true;
            playEntityWindSound(world, entity, (float) addVelocity.method_1033());
            affected++;
            this.lastEntityResistance = resistance;
        }

        // Set after the loop: candidates counts every filtered entity, and the cone is reported as
        // 360 since the tornado acts in all directions.
        this.lastEntityCandidates = entities.size();
        this.lastEntitiesAffected = affected;
        this.lastEffectiveWindStrength = 12.0F * phaseStrength;
        this.lastEntityWindRange = radius;
        this.lastEntityWindConeAngle = 360.0D;
        return affected;
    }

    /**
     * Pulls the controlling player, who is never in the entity list because canConsiderEntity
     * excludes them. Only tornadoPullsPlayer gates it, not the entity filters.
     */
    private void applyTornadoPlayerPull(class_3222 player, class_243 tornadoCenter, double requestedRadius, float phaseStrength) {
        if (!this.config.tornadoPullsPlayer) {
            return;
        }

        double radius = Math.max(1.0D, Math.min(this.config.tornadoEntityRadius, requestedRadius));
        // Measures from half the player's height, matching getEntityCenter.
        class_243 playerCenter = MinecraftCompat.getEntityPosition(player).method_1031(0.0D, player.method_17682() * 0.5D, 0.0D);
        class_243 toCenter = tornadoCenter.method_1020(playerCenter);
        double horizontalDistance = Math.sqrt(toCenter.field_1352 * toCenter.field_1352 + toCenter.field_1350 * toCenter.field_1350);
        // The dead zone here is 0.25 rather than 0.05, so a player standing on the axis is left
        // alone.
        if (horizontalDistance > radius || horizontalDistance < 0.25D) {
            return;
        }

        float distanceFactor = 1.0F - clamp((float) (horizontalDistance / radius), 0.0F, 1.0F);
        class_243 pullDir = new class_243(toCenter.field_1352, 0.0D, toCenter.field_1350).method_1029();
        class_243 tangent = new class_243(-pullDir.field_1350, 0.0D, pullDir.field_1352);

        // Pull ranges from 0.35× the force at the edge to 1.35× at the axis. With force 0.1 and
        // phase 1 at half radius, pull is 0.1×0.85 = 0.085.
        double pull = this.config.tornadoPlayerPullForce * phaseStrength * (0.35D + distanceFactor);
        // Spin ranges from 0.25× at the edge to 1.0× at the axis.
        double spin = this.config.tornadoPlayerTangentialForce * phaseStrength * (0.25D + distanceFactor * 0.75D);
        // Lift on the player is capped at 0.08 whatever the config, and the cap does not check
        // entityWindCanLiftEntities.
        double lift = Math.min(0.08D, this.config.tornadoEntityVerticalForce * 0.18D * phaseStrength * distanceFactor);

        class_243 addVelocity = pullDir.method_1021(pull).method_1019(tangent.method_1021(spin)).method_1031(0.0D, lift, 0.0D);
        // Only the horizontal part is capped, scaling both axes equally to keep direction. The
        // floor of 0.02 stops a zero config from erasing all movement.
        double horizontal = Math.sqrt(addVelocity.field_1352 * addVelocity.field_1352 + addVelocity.field_1350 * addVelocity.field_1350);
        double max = Math.max(0.02D, this.config.tornadoPlayerMaxVelocity);
        if (horizontal > max) {
            double scale = max / horizontal;
            addVelocity = new class_243(addVelocity.field_1352 * scale, addVelocity.field_1351, addVelocity.field_1350 * scale);
        }

        player.method_5762(addVelocity.field_1352, addVelocity.field_1351, addVelocity.field_1350);
        player.field_64356 = true;
    }

    /**
     * Order matters: identity and liveness are checked first, then category, then per-kind config
     * flags.
     */
    private boolean canConsiderEntity(class_1297 entity, class_3222 player) {
        // The method_5667 comparison also rejects an entity sharing the player's id, not just the
        // same object.
        if (entity == null || entity == player || entity.method_5667().equals(player.method_5667()) || entity.method_31481() || !entity.method_5805()) {
            return false;
        }

        EntityWindCategory category = getEntityWindCategory(entity);
        if (category == EntityWindCategory.IMMUNE) {
            return false;
        }

        if (category == EntityWindCategory.BOSS && !this.config.entityWindAffectsBosses) {
            return false;
        }

        if (entity instanceof class_1657 && !this.config.entityWindAffectsPlayers) {
            return false;
        }

        if (entity instanceof class_1531 && !this.config.entityWindAffectsArmorStands) {
            return false;
        }

        if (entity instanceof class_1676 && !this.config.entityWindAffectsProjectiles) {
            return false;
        }

        if (entity instanceof class_1646 && !this.config.entityWindAffectsVillagers) {
            return false;
        }

        if (entity instanceof class_1429 && !this.config.entityWindAffectsAnimals) {
            return false;
        }

        // The class_1308 check runs after the class_1429 check, so an entity matching both is
        // rejected if either flag is off.
        if (entity instanceof class_1308 && !this.config.entityWindAffectsMobs) {
            return false;
        }

        // Anything past the flags must still be a class_1309, or a class_1676 when projectiles are
        // enabled; every other kind is ignored.
        return entity instanceof class_1309 || this.config.entityWindAffectsProjectiles && entity instanceof class_1676;
    }

    /**
     * Returns true only when a non-negligible velocity was applied, which the caller uses to count
     * affected entities. The lookDir parameter receives the sample's force direction, not the raw
     * look vector.
     */
    private boolean pushEntity(class_3218 world, class_1297 entity, class_243 lookDir, float overPower, float alignmentFactor, float distanceFactor, boolean tornado) {
        EntityWindCategory category = getEntityWindCategory(entity);
        float categoryMultiplier = getCategoryForceMultiplier(category);
        float specialMultiplier = getSpecialEntityMultiplier(entity);
        // With overPower 5 and global multiplier 1, baseForce is 0.4. At alignment 0.8 and
        // distance 0.5 with unit multipliers, the horizontal force is 0.16.
        float baseForce = overPower * 0.08F * this.config.entityWindGlobalMultiplier;
        float horizontalForce = baseForce * alignmentFactor * distanceFactor * categoryMultiplier * specialMultiplier;
        // Tiny forces are dropped before any lift or sound is computed.
        if (horizontalForce <= 0.001F) {
            return false;
        }

        // Lighter categories gain more lift per unit of horizontal force. IMMUNE never arrives
        // here because canConsiderEntity filters it out.
        float liftMultiplier = switch (category) {
            case VERY_LIGHT -> 1.15F;
            case LIGHT -> 0.95F;
            case MEDIUM -> 0.65F;
            case HEAVY -> 0.35F;
            case VERY_HEAVY, RESISTANT, BOSS -> 0.18F;
            case IMMUNE -> 0.0F;
        };

        float upward = getDirectionalEntityLift(lookDir, horizontalForce, liftMultiplier);
        // Spread adds a random sideways jitter of up to ±spread/2 on each horizontal axis, capped
        // at 0.08. For a force of 0.16, spread is 0.0256. Tornado calls get no jitter.
        double spread = tornado ? 0.0D : Math.min(0.08D, horizontalForce * 0.16D);
        class_243 addVelocity = lookDir.method_1021(horizontalForce)
                .method_1031((RANDOM.nextDouble() - 0.5D) * spread, upward, (RANDOM.nextDouble() - 0.5D) * spread);

        // The caps run after jitter and lift so that the final vector respects the configured
        // limits.
        addVelocity = clampVelocity(addVelocity);
        if (addVelocity.method_1027() <= 0.0001D) {
            return false;
        }

        entity.method_5762(addVelocity.field_1352, addVelocity.field_1351, addVelocity.field_1350);
        entity.field_64356 = true;
        playEntityWindSound(world, entity, horizontalForce);
        return true;
    }

    /**
     * Plays at most one sound per cooldown window across all entities. A sound is skipped, not
     * queued, while the cooldown runs.
     */
    private void playEntityWindSound(class_3218 world, class_1297 entity, float force) {
        if (!this.config.windSoundsEnabled || !this.config.entityWindSoundsEnabled) {
            return;
        }
        if (this.entityWindSoundCooldownTicks > 0) {
            return;
        }
        if (force < this.config.entityWindSoundMinForce) {
            return;
        }

        // Volume rises from 65% to 100% of entityWindSoundVolume as force goes from 0 to 1, and is
        // capped at 1. With volume 0.8 and force 0.5, the result is 0.8×0.825 = 0.66.
        float volume = Math.min(1.0F, this.config.entityWindSoundVolume * (0.65F + Math.min(1.0F, force) * 0.35F));
        float pitch = 0.90F + RANDOM.nextFloat() * 0.18F;
        world.method_8396(null, entity.method_24515(), VozdukhanSounds.ENTITY_WIND_PUSH, class_3419.field_15254, volume, pitch);
        // The cooldown is in ticks: at 4 sounds per second it is 20/4 = 5. Integer division makes
        // any rate above 20 give 1.
        this.entityWindSoundCooldownTicks = Math.max(1, 20 / Math.max(1, this.config.maxEntityWindSoundsPerSecond));
    }

    /**
     * Scales the horizontal part down to its cap while keeping direction: (0.6, y, 0.8) with cap
     * 0.5 becomes (0.3, y, 0.4).
     */
    private class_243 clampVelocity(class_243 velocity) {
        double horizontal = Math.sqrt(velocity.field_1352 * velocity.field_1352 + velocity.field_1350 * velocity.field_1350);
        double maxHorizontal = Math.max(0.05D, this.config.entityWindMaxHorizontalVelocity);
        if (horizontal > maxHorizontal) {
            double scale = maxHorizontal / horizontal;
            velocity = new class_243(velocity.field_1352 * scale, velocity.field_1351, velocity.field_1350 * scale);
        }

        // The upward cap is the smaller of the two upward settings, never negative. The downward
        // bound is at least as large as the upward cap.
        double maxUp = Math.max(0.0D, Math.min(this.config.entityWindMaxUpwardVelocity, this.config.maxUpwardEntityPush));
        double y = clamp((float) velocity.field_1351, (float) -Math.max(maxUp, this.config.maxDownwardEntityPush), (float) maxUp);
        return new class_243(velocity.field_1352, y, velocity.field_1350);
    }

    /**
     * The vertical velocity depends on the pitch of direction. Above 0.35 it gives boosted lift,
     * below -0.25 it gives a push downward, and in between it gives the plain category lift.
     */
    private float getDirectionalEntityLift(class_243 direction, float horizontalForce, float liftMultiplier) {
        if (!this.config.entityWindCanLiftEntities) {
            return 0.0F;
        }

        if (!this.config.windUsesVerticalLookDirection) {
            return Math.min(horizontalForce * this.config.entityWindVerticalMultiplier * liftMultiplier, this.config.entityWindMaxUpwardVelocity);
        }

        // Example: y 0.5, force 0.4, vertical multiplier 0.5, lift multiplier 0.65 and upward
        // multiplier 1.5 give 0.195+0.07 = 0.265 before the cap.
        if (direction.field_1351 > 0.35D) {
            float lift = horizontalForce * this.config.entityWindVerticalMultiplier * liftMultiplier * this.config.upwardLookLiftMultiplier;
            lift += (float) direction.field_1351 * horizontalForce * 0.35F;
            return Math.min(lift, Math.min(this.config.entityWindMaxUpwardVelocity, this.config.maxUpwardEntityPush));
        }

        if (direction.field_1351 < -0.25D) {
            // Negative y makes this negative; it is floored at -maxDownwardEntityPush.
            return Math.max(-this.config.maxDownwardEntityPush, (float) direction.field_1351 * horizontalForce * this.config.downwardLookPushMultiplier);
        }

        return Math.min(horizontalForce * this.config.entityWindVerticalMultiplier * liftMultiplier, this.config.entityWindMaxUpwardVelocity);
    }

    /**
     * Unlike clampVelocity, the vertical range here is symmetric about zero.
     */
    private class_243 clampTornadoVelocity(class_243 velocity) {
        double horizontal = Math.sqrt(velocity.field_1352 * velocity.field_1352 + velocity.field_1350 * velocity.field_1350);
        double maxHorizontal = Math.max(0.05D, this.config.tornadoEntityMaxHorizontalVelocity);
        if (horizontal > maxHorizontal) {
            double scale = maxHorizontal / horizontal;
            velocity = new class_243(velocity.field_1352 * scale, velocity.field_1351, velocity.field_1350 * scale);
        }

        double maxUp = Math.max(0.0D, this.config.tornadoEntityMaxUpwardVelocity);
        double y = clamp((float) velocity.field_1351, (float) -maxUp, (float) maxUp);
        return new class_243(velocity.field_1352, y, velocity.field_1350);
    }

    /**
     * Resistance is a category base plus 0.35 × width × height, scaled by the config and floored
     * at 0.1. A MEDIUM entity of 0.6×1.8 gets 2.2+0.378 = 2.578.
     */
    private float getEntityWindResistance(class_1297 entity) {
        EntityWindCategory category = getEntityWindCategory(entity);
        // Float.MAX_VALUE makes any overPower negative, so IMMUNE entities are never pushed.
        if (category == EntityWindCategory.IMMUNE) {
            return Float.MAX_VALUE;
        }

        float baseResistance = switch (category) {
            case VERY_LIGHT -> 0.45F;
            case LIGHT -> 1.1F;
            case MEDIUM -> 2.2F;
            case HEAVY -> 4.2F;
            case VERY_HEAVY -> 7.5F;
            case RESISTANT -> 6.5F;
            case BOSS -> 12.0F;
            case IMMUNE -> Float.MAX_VALUE;
        };

        float sizeResistance = Math.max(0.0F, entity.method_17681() * entity.method_17682() * 0.35F);
        return Math.max(0.1F, (baseResistance + sizeResistance) * this.config.entityWindResistanceMultiplier);
    }

    /**
     * The first matching rule wins: explicit immunity and config-disabled kinds come first, then
     * listed types, then a hitbox-area fallback.
     */
    private EntityWindCategory getEntityWindCategory(class_1297 entity) {
        class_1299<?> type = entity.method_5864();

        if (type == class_1299.field_6116) {
            return EntityWindCategory.IMMUNE;
        }

        if (type == class_1299.field_6119) {
            // Depends on entityWindAffectsBosses, so this type is either BOSS or fully exempt.
            return this.config.entityWindAffectsBosses ? EntityWindCategory.BOSS : EntityWindCategory.IMMUNE;
        }

        if (entity instanceof class_1657 && !this.config.entityWindAffectsPlayers) {
            return EntityWindCategory.IMMUNE;
        }

        if (entity instanceof class_1531 && !this.config.entityWindAffectsArmorStands) {
            return EntityWindCategory.IMMUNE;
        }

        if (entity instanceof class_1676 && !this.config.entityWindAffectsProjectiles) {
            return EntityWindCategory.IMMUNE;
        }

        // These two types are RESISTANT regardless of size. getSpecialEntityMultiplier also scales
        // them individually.
        if (type == class_1299.field_6091 || type == class_1299.field_38095) {
            return EntityWindCategory.RESISTANT;
        }

        if (type == class_1299.field_6147 || type == class_1299.field_6134) {
            return EntityWindCategory.VERY_HEAVY;
        }

        // Size-dependent types are classified by their hitbox width
        if (type == class_1299.field_6069 || type == class_1299.field_6102) {
            float width = entity.method_17681();
            if (width <= 0.75F) {
                return EntityWindCategory.VERY_LIGHT;
            }
            if (width >= 2.0F) {
                return EntityWindCategory.VERY_HEAVY;
            }
            return EntityWindCategory.MEDIUM;
        }

        if (type == class_1299.field_6125 || type == class_1299.field_6128 || type == class_1299.field_6132 || type == class_1299.field_6140 || type == class_1299.field_6108) {
            return EntityWindCategory.VERY_LIGHT;
        }

        if (type == class_1299.field_16281 || type == class_1299.field_17943 || type == class_1299.field_6055 || type == class_1299.field_6081 || type == class_1299.field_6104 || type == class_1299.field_20346 || type == class_1299.field_6084) {
            return EntityWindCategory.LIGHT;
        }

        if (type == class_1299.field_6085 || type == class_1299.field_6139 || type == class_1299.field_6067 || type == class_1299.field_6074 || type == class_1299.field_40116 || type == class_1299.field_6042) {
            return EntityWindCategory.HEAVY;
        }

        if (type == class_1299.field_6051 || type == class_1299.field_6137 || type == class_1299.field_6046 || type == class_1299.field_6079 || type == class_1299.field_6105 || type == class_1299.field_6077 || type == class_1299.field_6115 || type == class_1299.field_6093) {
            return EntityWindCategory.MEDIUM;
        }

        // Unlisted types are sorted by width × height: a 0.6×1.8 entity has area 1.08, which falls
        // at or below 1.1, so it is LIGHT.
        float area = entity.method_17681() * entity.method_17682();
        if (area <= 0.45F) {
            return EntityWindCategory.VERY_LIGHT;
        }
        if (area <= 1.1F) {
            return EntityWindCategory.LIGHT;
        }
        if (area <= 2.8F) {
            return EntityWindCategory.MEDIUM;
        }
        if (area <= 5.0F) {
            return EntityWindCategory.HEAVY;
        }
        return EntityWindCategory.VERY_HEAVY;
    }

    /**
     * RESISTANT shares the heavy multiplier, so it differs from VERY_HEAVY only in base resistance
     * and lift.
     */
    private float getCategoryForceMultiplier(EntityWindCategory category) {
        return switch (category) {
            case VERY_LIGHT, LIGHT -> this.config.lightEntityForceMultiplier;
            case MEDIUM -> this.config.mediumEntityForceMultiplier;
            case HEAVY, VERY_HEAVY, RESISTANT -> this.config.heavyEntityForceMultiplier;
            case BOSS -> this.config.bossEntityForceMultiplier;
            case IMMUNE -> 0.0F;
        };
    }

    /**
     * Per-type overrides applied on top of the category multiplier in both push paths.
     */
    private float getSpecialEntityMultiplier(class_1297 entity) {
        class_1299<?> type = entity.method_5864();
        if (type == class_1299.field_6125 || type == class_1299.field_6128) {
            return this.config.silverfishWindMultiplier;
        }
        if (type == class_1299.field_6091) {
            return this.config.endermanWindMultiplier;
        }
        if (type == class_1299.field_6147) {
            return this.config.ironGolemWindMultiplier;
        }
        if (type == class_1299.field_38095) {
            return this.config.wardenWindMultiplier;
        }
        return 1.0F;
    }

    /**
     * The cap is maxEntitiesAffectedPerInterval scaled by stage and strength. Stages not listed
     * give factor 0, which the outer Math.max raises to 1.
     */
    private int getMaxAffectedForStage(WindStage stage, float windStrength) {
        int base = Math.max(1, this.config.maxEntitiesAffectedPerInterval);

        if (VozdukhanConfig.isDeathPresetName(this.config.preset)) {
            float factor = switch (stage) {
                case BREEZE -> 0.45F;
                case WIND -> 0.75F;
                case STORM -> 1.0F;
                case HURRICANE -> 1.25F;
                case TORNADO -> 1.5F;
                default -> 0.0F;
            };
            // Death presets scale strength against 18 within [0.65, 1.65], and also let BREEZE
            // push.
            factor *= clamp(windStrength / 18.0F, 0.65F, 1.65F);
            return Math.max(1, Math.round(base * factor));
        }

        float factor = switch (stage) {
            case WIND -> 0.35F;
            case STORM -> 0.65F;
            case HURRICANE -> 1.0F;
            case TORNADO -> 1.25F;
            default -> 0.0F;
        };
        // Example: base 10, STORM, strength 4 → 4/8 = 0.5, factor 0.65×0.5 = 0.325, round(3.25) =
        // 3 entities.
        factor *= clamp(windStrength / 8.0F, 0.45F, 1.35F);
        return Math.max(1, Math.round(base * factor));
    }

    private float getEffectiveWindStrength(WindStage stage, float instantPower, float accumulatedPressure, boolean windBurstActive) {
        return WindFlowCalculator.getEffectiveWindStrength(this.config, stage, instantPower, accumulatedPressure, windBurstActive, 1.15F);
    }

    private double getRange(WindStage stage, float windStrength) {
        return WindFlowCalculator.getRange(this.config, stage, windStrength);
    }

    private double getConeAngleDegrees(WindStage stage, float windStrength) {
        return WindFlowCalculator.getConeAngleDegrees(this.config, stage, windStrength);
    }

    /**
     * Keeps the flow factors of the most recently pushed entity for the getters.
     */
    private void rememberSample(WindFlowCalculator.WindFlowSample sample) {
        this.lastDistanceFactor = sample.distanceFactor();
        this.lastAlignmentFactor = sample.alignmentFactor();
        this.lastObstructionFactor = sample.obstructionFactor();
        this.lastFinalStrength = sample.finalStrength();
    }

    /**
     * Parses the configured name after trimming and upper-casing, so " storm " matches STORM. Null
     * or unknown names use the fallback. The comparison relies on WindStage declaration order.
     */
    private boolean stageAtLeast(WindStage stage, String configured, WindStage fallback) {
        WindStage required;
        try {
            required = WindStage.valueOf(configured == null ? fallback.name() : configured.trim().toUpperCase());
        } catch (IllegalArgumentException ignored) {
            required = fallback;
        }
        return stage.ordinal() >= required.ordinal();
    }

    /**
     * Raises the position by half of method_17682 so distances are taken from mid-height.
     */
    private class_243 getEntityCenter(class_1297 entity) {
        return MinecraftCompat.getEntityPosition(entity).method_1031(0.0D, entity.method_17682() * 0.5D, 0.0D);
    }

    private float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private record ServerContext(class_3218 serverWorld, class_3222 serverPlayer) {
    }

    private enum EntityWindCategory {
        VERY_LIGHT,
        LIGHT,
        MEDIUM,
        HEAVY,
        VERY_HEAVY,
        RESISTANT,
        BOSS,
        IMMUNE
    }

    /**
     * These getters expose the last pass's diagnostics. They are not synchronised and are read as
     * last written.
     */
    public float getLastEffectiveWindStrength() {
        return this.lastEffectiveWindStrength;
    }

    public double getLastEntityWindRange() {
        return this.lastEntityWindRange;
    }

    public double getLastEntityWindConeAngle() {
        return this.lastEntityWindConeAngle;
    }

    public int getLastEntityCandidates() {
        return this.lastEntityCandidates;
    }

    public int getLastEntitiesAffected() {
        return this.lastEntitiesAffected;
    }

    public float getLastEntityResistance() {
        return this.lastEntityResistance;
    }

    public float getLastDistanceFactor() {
        return this.lastDistanceFactor;
    }

    public float getLastAlignmentFactor() {
        return this.lastAlignmentFactor;
    }

    public float getLastObstructionFactor() {
        return this.lastObstructionFactor;
    }

    public float getLastFinalStrength() {
        return this.lastFinalStrength;
    }
}
