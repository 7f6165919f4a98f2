/*
 * Applies wind effects on the client once per tick through apply, using the current stage, power
 * and burst flag. It pushes dropped items and arrows that sit in a cone ahead of the player's
 * view, jitters the player's yaw and pitch, and spawns particles from a short list of block types
 * about eight blocks ahead. A shared tick counter spaces out the entity and debris passes. The yaw
 * and pitch added on one tick are stored so the next tick can take them back before adding new
 * ones.
 */
package com.example.vozdukhan.physics;

import com.example.vozdukhan.config.VozdukhanConfig;
import com.example.vozdukhan.power.WindStage;
import com.example.vozdukhan.util.MinecraftCompat;

import java.util.List;
import java.util.Random;

import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1667;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Client-side wind physics and visual effects.
 * Handles block debris, entity movement, and camera shake visualization.
 */
public class ClientWindPhysics {
    
    /**
     * One static Random, shared by all instances, drives the push jitter, the shake values, debris
     * sampling and particle spread.
     */
    private static final Random RANDOM = new Random();
    
    private final VozdukhanConfig config;
    /**
     * Counts only ticks where a player and world exist; the entity and debris passes run when it
     * is a multiple of their interval.
     */
    private int tickCounter = 0;
    /**
     * Smoothed shake intensity that persists across ticks and eases toward each tick's target.
     */
    private float currentCameraShake = 0.0f;
    /**
     * Holds the offset added last tick so the next applyCameraShake can subtract it first.
     */
    private float appliedShakeYaw = 0.0f;
    private float appliedShakePitch = 0.0f;
    
    public ClientWindPhysics(VozdukhanConfig config) {
        this.config = config;
    }
    
    /**
     * Main tick method - applies wind physics effects.
     */
    public void apply(
        class_310 client,
        float instantPower,
        float accumulatedPressure,
        WindStage stage,
        boolean windBurstActive
    ) {
        // Returning here leaves tickCounter unchanged, so pauses without a player or world do not
        // shift the interval phase.
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        
        tickCounter++;
        
        class_746 player = client.field_1724;
        class_638 world = client.field_1687;
        class_243 playerPos = MinecraftCompat.getEntityPosition(player);
        // The look vector is normalized so it can be scaled by block distances and dotted against
        // other unit vectors in the cone test.
        class_243 lookDir = player.method_5828(1.0f).method_1029();
        
        // Apply entity wind effects.
        if (config.windAffectsEntities && stage.ordinal() >= WindStage.BREEZE.ordinal()) {
            // Math.max keeps the modulus at least 1, so a zero or negative interval in the config
            // runs the pass every tick.
            if (tickCounter % Math.max(1, config.entityWindIntervalTicks) == 0) {
                applyEntityEffects(world, playerPos, lookDir, stage, instantPower, windBurstActive);
            }
        }
        
        // Apply camera shake.
        if (config.cameraShakeEnabled) {
            applyCameraShake(client, stage, instantPower, windBurstActive);
        }
        
        // Apply block debris (visual only).
        if (config.visualBlockDebrisEnabled && stage.ordinal() >= WindStage.STORM.ordinal()) {
            // A burst spawns debris every 2nd tick instead of every 3rd.
            int interval = windBurstActive ? 2 : 3;
            if (tickCounter % interval == 0) {
                spawnBlockDebris(world, playerPos, lookDir, stage, instantPower, windBurstActive);
            }
        }
    }
    
    /**
     * Pushes nearby entities (items, arrows) in wind direction.
     */
    private void applyEntityEffects(
        class_638 world,
        class_243 playerPos,
        class_243 lookDir,
        WindStage stage,
        float power,
        boolean windBurstActive
    ) {
        // Reach grows by 2 blocks per stage; at STORM (ordinal 3) it is 5 + 6 = 11 blocks.
        double reach = 5.0 + stage.ordinal() * 2.0;
        
        // Get entities in range.
        class_238 searchBox = new class_238(
            playerPos.field_1352 - reach,
            playerPos.field_1351 - 2,
            playerPos.field_1350 - reach,
            playerPos.field_1352 + reach,
            playerPos.field_1351 + 4,
            playerPos.field_1350 + reach
        );
        
        // The box is square horizontally but only spans 2 below to 4 above the player; the
        // predicate keeps only class_1542 and class_1667 entities.
        List<class_1297> entities = world.method_8390(
            class_1297.class,
            searchBox,
            entity -> entity instanceof class_1542 || entity instanceof class_1667
        );
        
        int processed = 0;
        // At least one entity is handled even when the configured maximum is zero or negative.
        int maxEntities = Math.max(1, config.maxEntitiesAffectedPerTick);
        class_243 windOrigin = playerPos.method_1019(lookDir.method_1021(0.5));
        float stageScale = stage == WindStage.BREEZE ? 0.35f : 1.0f;
        // At STORM with multiplier 1 and a burst this is 1.0 * 0.3 * 1.0 * 1 * 1.45 = 0.435; at
        // BREEZE without a burst it is 0.3 * 0.3 * 0.35 = 0.0315.
        float pushStrength = stage.getParticleSpeed()
            * 0.3f
            * stageScale
            * config.droppedItemForceMultiplier
            * (windBurstActive ? 1.45f : 1.0f);
        
        for (class_1297 entity : entities) {
            if (processed >= maxEntities) {
                break;
            }
            
            class_243 entityPos = MinecraftCompat.getEntityPosition(entity);
            class_243 toEntity = entityPos.method_1020(windOrigin).method_1029();
            
            // Check if entity is in wind cone.
            double dot = Math.max(-1.0, Math.min(1.0, lookDir.method_1026(toEntity)));
            // The dot is clamped first because rounding can push it slightly past ±1, where acos
            // returns NaN.
            double angle = Math.acos(dot);
            
            // The half-angle widens by 0.15 rad per stage; at STORM it is about 0.785 + 0.45 =
            // 1.235 rad.
            double coneAngle = Math.PI / 4 + stage.ordinal() * 0.15;
            
            // Comparing squared distance to reach squared avoids a square root and trims the
            // corners of the search box.
            if (angle < coneAngle && entityPos.method_1025(windOrigin) < reach * reach) {
                class_243 push = lookDir.method_1021(pushStrength * (1.0 + RANDOM.nextFloat() * 0.5));
                // Every push gets a small lift of 20% of the strength on top of the horizontal
                // gaze direction scaled by 1.0 to 1.5 times the strength.
                push = push.method_1031(0, pushStrength * 0.2, 0);

                if (entity instanceof class_1542 item) {
                    item.method_5762(push.field_1352, push.field_1351, push.field_1350);
                } else if (entity instanceof class_1667 arrow) {
                    // Arrows move only from WIND upward with power above 0.5, and then get half
                    // the horizontal push and a fifth of the vertical.
                    if (stage.ordinal() >= WindStage.WIND.ordinal() && power > 0.5f) {
                        arrow.method_5762(push.field_1352 * 0.5, push.field_1351 * 0.2, push.field_1350 * 0.5);
                    }
                }
                // Any entity inside the cone counts toward the cap, including an arrow that was
                // not pushed.
                processed++;
            }
        }
    }
    
    /**
     * Applies camera shake based on wind intensity.
     */
    private void applyCameraShake(class_310 client, WindStage stage, float power, boolean windBurstActive) {
        // Take back last tick's offset, so the shake moves the view without adding up in the player's aim.
        client.field_1724.method_36456(client.field_1724.method_36454() - appliedShakeYaw);
        client.field_1724.method_36457(client.field_1724.method_36455() - appliedShakePitch);
        appliedShakeYaw = 0.0f;
        appliedShakePitch = 0.0f;
        // Below STORM, and with no burst, the intensity is reset at once rather than eased down;
        // the previous offset has already been undone.
        if (stage.ordinal() < WindStage.STORM.ordinal() && !windBurstActive) {
            currentCameraShake = 0;
            return;
        }
        
        // Only stages above STORM add to the base, 0.1 per stage.
        float stageShake = Math.max(0, stage.ordinal() - WindStage.STORM.ordinal()) * 0.1f;
        float targetShake = stageShake + power * 0.2f + (windBurstActive ? 0.18f : 0f);
        targetShake *= config.cameraShakeStrength;
        // For HURRICANE with power 0.8 and a burst the target is 0.1 + 0.16 + 0.18 = 0.44 at
        // strength 1, under the 0.5 cap.
        targetShake = Math.min(0.5f, targetShake);
        
        // Smooth shake intensity.
        currentCameraShake += (targetShake - currentCameraShake) * 0.1f;
        
        // Below 0.01 nothing new is applied, so the view stays where the subtraction above left
        // it.
        if (currentCameraShake > 0.01f) {
            // Yaw swings up to ±0.25 times the intensity and pitch up to ±0.15; at 0.44 yaw moves
            // up to about ±0.11.
            double shakeX = (RANDOM.nextFloat() - 0.5) * currentCameraShake * 0.5;
            double shakeY = (RANDOM.nextFloat() - 0.5) * currentCameraShake * 0.3;
            appliedShakeYaw = (float) shakeX;
            appliedShakePitch = (float) shakeY;
            
            client.field_1724.method_36456(client.field_1724.method_36454() + (float) shakeX);
            client.field_1724.method_36457(client.field_1724.method_36455() + (float) shakeY);
        }
    }
    
    /**
     * Spawns visual block debris particles (non-destructive).
     */
    private void spawnBlockDebris(
        class_638 world,
        class_243 playerPos,
        class_243 lookDir,
        WindStage stage,
        float power,
        boolean windBurstActive
    ) {
        // The debris centre is 8 blocks along the gaze from the player's position.
        double checkDistance = 8.0;
        class_243 checkPos = playerPos.method_1019(lookDir.method_1021(checkDistance));
        
        class_2338 blockPos = class_2338.method_49638(checkPos);
        int radius = 2 + stage.ordinal();
        int spawned = 0;
        // At STORM the cap is 5 + 6 = 11, or 16 during a burst.
        int maxDebris = 5 + stage.ordinal() * 2 + (windBurstActive ? 5 : 0);

        // Each loop also checks the cap, so the scan stops as soon as it is reached.
        for (int x = -radius; x <= radius && spawned < maxDebris; x++) {
            for (int y = -1; y <= 2 && spawned < maxDebris; y++) {
                for (int z = -radius; z <= radius && spawned < maxDebris; z++) {
                    // Each candidate position has only about a 30% chance of being looked up.
                    if (RANDOM.nextFloat() > 0.3f) {
                        continue;
                    }
                    
                    class_2338 checkBlockPos = blockPos.method_10069(x, y, z);
                    class_2680 state = world.method_8320(checkBlockPos);

                    if (isWeakBlock(state)) {
                        spawnBlockParticle(world, checkBlockPos, state, lookDir, stage);
                        spawned++;
                    }
                }
            }
        }
    }
    
    /**
     * Checks if block is "weak" and suitable for debris effect.
     */
    private boolean isWeakBlock(class_2680 state) {
        // Only blocks equal to one of these ten entries produce debris.
        return state.method_27852(class_2246.field_10479)
            || state.method_27852(class_2246.field_10214)
            || state.method_27852(class_2246.field_10112)
            || state.method_27852(class_2246.field_10313)
            || state.method_27852(class_2246.field_10428)
            || state.method_27852(class_2246.field_10477)
            || state.method_27852(class_2246.field_10102)
            || state.method_27852(class_2246.field_10255)
            || state.method_27852(class_2246.field_10336)
            || state.method_27852(class_2246.field_10099);
    }
    
    /**
     * Spawns flying debris particle.
     */
    private void spawnBlockParticle(
        class_638 world,
        class_2338 pos,
        class_2680 state,
        class_243 windDir,
        WindStage stage
    ) {
        // The particle starts at a random point inside the block's unit cube.
        double x = pos.method_10263() + RANDOM.nextFloat();
        double y = pos.method_10264() + RANDOM.nextFloat();
        double z = pos.method_10260() + RANDOM.nextFloat();
        
        // Particle velocity follows wind.
        class_243 velocity = windDir.method_1021(0.3 + stage.ordinal() * 0.2);
        // Gaze-direction speed rises by 0.2 per stage (0.9 at STORM), plus a small random sideways
        // spread and an upward component of 0 to 0.3.
        velocity = velocity.method_1031(
            (RANDOM.nextFloat() - 0.5) * 0.2,
            RANDOM.nextFloat() * 0.3,
            (RANDOM.nextFloat() - 0.5) * 0.2
        );
        
        // Block particle.
        MinecraftCompat.addParticle(
            world,
            new class_2388(class_2398.field_11217, state),
            x, y, z,
            velocity.field_1352, velocity.field_1351, velocity.field_1350
        );
        
        // Extra particle at half speed, half of the time.
        if (RANDOM.nextFloat() < 0.5f) {
            // The second particle starts half a block higher.
            MinecraftCompat.addParticle(
                world,
                class_2398.field_46763,
                x, y + 0.5, z,
                velocity.field_1352 * 0.5, velocity.field_1351 * 0.5, velocity.field_1350 * 0.5
            );
        }
    }
}
