/*
 * Turns a wind stage and its inputs into a strength, a reach and a cone, then tests a target point
 * against that cone to build a WindFlowSample. getEffectiveWindStrength produces the strength that
 * getRange and getConeAngleDegrees scale by. sample multiplies that strength by alignment,
 * distance and obstruction factors and by an exposure multiplier the caller supplies, for example
 * from getBlockExposure. The obstruction and first-blocking-distance checks step sample points
 * along a line and classify each block with isWindTransparent and isWindBlocking, which follow the
 * fluid, leaves and plant settings of VozdukhanConfig. Every member is static, no state is kept
 * between calls, and every limit comes from the config object passed in.
 */
package com.example.vozdukhan.util;

import com.example.vozdukhan.config.VozdukhanConfig;
import com.example.vozdukhan.power.WindStage;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3481;

public final class WindFlowCalculator {
    private WindFlowCalculator() {
    }

    /**
     * Adds three parts: a stage base, a voice term (instantPower clamped to 0..1 times a stage
     * multiplier) and a pressure term worth up to 4.5. It then applies the burst multiplier, one
     * preset curve and the CHAOS world multiplier before the final cap. Example: STORM,
     * instantPower 0.5, pressure at half of maxPressure, no burst, no special preset gives 2.4 +
     * 0.9 + 2.25 = 5.55, which is under the cap of 16.
     */
    public static float getEffectiveWindStrength(VozdukhanConfig config,
                                                 WindStage stage,
                                                 float instantPower,
                                                 float accumulatedPressure,
                                                 boolean windBurstActive,
                                                 float chaosMultiplier) {
        // This switch expression has no default, so adding a WindStage constant stops compilation
        // until it gets a value here and below.
        float stageBase = switch (stage) {
            case CALM -> 0.0F;
            case BREEZE -> 0.25F;
            case WIND -> 1.0F;
            case STORM -> 2.4F;
            case HURRICANE -> 5.4F;
            case TORNADO -> 10.5F;
        };

        float clampedInstant = clamp(instantPower, 0.0F, 1.0F);
        float stageVoiceMultiplier = switch (stage) {
            case CALM, BREEZE -> 0.55F;
            case WIND -> 1.0F;
            case STORM -> 1.8F;
            case HURRICANE -> 2.8F;
            case TORNADO -> 4.0F;
        };
        float voiceBoost = clampedInstant * stageVoiceMultiplier;

        // Dividing by at least 1 guards against a zero or negative maxPressure. Pressure beyond
        // maxPressure never adds more than 4.5.
        float pressureBoost = clamp(accumulatedPressure / Math.max(1.0F, config.maxPressure), 0.0F, 1.0F) * 4.5F;
        float strength = stageBase + voiceBoost + pressureBoost;

        if (windBurstActive) {
            // A configured multiplier below 1 is raised to 1, so a burst never weakens the wind.
            strength *= Math.max(1.0F, config.windBurstBlockForceMultiplier);
        }

        // Only one preset curve applies, and death presets are checked first. Example: 5.55
        // becomes 5.55 × 1.25 + 0.45 ≈ 7.39 under CHAOS and 5.55 × 4 + 3.5 = 25.7 under a death
        // preset.
        if (VozdukhanConfig.isDeathPresetName(config.preset)) {
            strength = strength * 4.0F + 3.5F;
        } else if ("MEGA_CHAOS".equalsIgnoreCase(config.preset)) {
            strength = strength * 1.55F + 0.95F;
        } else if ("CHAOS".equalsIgnoreCase(config.preset)) {
            strength = strength * 1.25F + 0.45F;
        }

        if ("CHAOS".equalsIgnoreCase(config.worldSafetyMode)) {
            // Applied after the preset curve, so chaosMultiplier also scales the constant that the
            // curve added.
            strength *= chaosMultiplier;
        }

        // Death presets get wider caps (96 for TORNADO, 80 otherwise) than the 22 and 16 used
        // elsewhere. Negative results clamp to 0 in both cases.
        if (VozdukhanConfig.isDeathPresetName(config.preset)) {
            return clamp(strength, 0.0F, stage == WindStage.TORNADO ? 96.0F : 80.0F);
        }

        return clamp(strength, 0.0F, stage == WindStage.TORNADO ? 22.0F : 16.0F);
    }

    /**
     * Starts from the configured range of the stage; CALM has no entry and gets 0. When
     * windRadiusScalesWithPower is set, the range is scaled by strength over 10 (over 16 for
     * TORNADO), clamped to 0.55..1.35. Example: WIND with strength 12 gives a scale of 1.2, while
     * strength 3 gives 0.3, which is raised to 0.55.
     */
    public static double getRange(VozdukhanConfig config, WindStage stage, float windStrength) {
        double maxRange = switch (stage) {
            case BREEZE -> config.windRangeBreeze;
            case WIND -> config.windRangeWind;
            case STORM -> config.windRangeStorm;
            case HURRICANE -> config.windRangeHurricane;
            case TORNADO -> config.windRangeTornado;
            default -> 0.0D;
        };

        if (!config.windRadiusScalesWithPower) {
            return maxRange;
        }

        double scale = clamp(windStrength / (stage == WindStage.TORNADO ? 16.0F : 10.0F), 0.55F, 1.35F);
        // The scaled range never exceeds windRangeTornado, and this cap also applies to TORNADO
        // itself when its scale is above 1.
        return Math.min(config.windRangeTornado, maxRange * scale);
    }

    /**
     * Follows the same pattern as getRange, with the cone angles and a narrower 0.7..1.2 scale,
     * and caps the result at windConeAngleTornado. Example: a 40-degree STORM cone with strength 5
     * gets a scale of 0.7, which gives 28 degrees.
     */
    public static double getConeAngleDegrees(VozdukhanConfig config, WindStage stage, float windStrength) {
        double maxAngle = switch (stage) {
            case BREEZE -> config.windConeAngleBreeze;
            case WIND -> config.windConeAngleWind;
            case STORM -> config.windConeAngleStorm;
            case HURRICANE -> config.windConeAngleHurricane;
            case TORNADO -> config.windConeAngleTornado;
            default -> 0.0D;
        };

        if (!config.windConeScalesWithPower) {
            return maxAngle;
        }

        double scale = clamp(windStrength / (stage == WindStage.TORNADO ? 16.0F : 10.0F), 0.7F, 1.2F);
        return Math.min(config.windConeAngleTornado, maxAngle * scale);
    }

    /**
     * Delegates with checkObstructions set to true, so every sample from this overload tests the
     * line for blocks.
     */
    public static WindFlowSample sample(class_1937 world,
                                        VozdukhanConfig config,
                                        class_243 origin,
                                        class_243 direction,
                                        class_243 target,
                                        float effectiveStrength,
                                        double range,
                                        double coneAngleDegrees,
                                        boolean entityTarget,
                                        class_2338 targetBlockPos,
                                        float exposureMultiplier) {
        return sample(
                world,
                config,
                origin,
                direction,
                target,
                effectiveStrength,
                range,
                coneAngleDegrees,
                entityTarget,
                targetBlockPos,
                exposureMultiplier,
                true);
    }

    /**
     * Returns a miss when the target is at the origin, beyond range, or outside the cone.
     * Otherwise finalStrength is effectiveStrength × alignmentFactor × distanceFactor ×
     * obstructionFactor × exposureMultiplier, and each factor is also kept in the sample.
     */
    public static WindFlowSample sample(class_1937 world,
                                        VozdukhanConfig config,
                                        class_243 origin,
                                        class_243 direction,
                                        class_243 target,
                                        float effectiveStrength,
                                        double range,
                                        double coneAngleDegrees,
                                        boolean entityTarget,
                                        class_2338 targetBlockPos,
                                        float exposureMultiplier,
                                        boolean checkObstructions) {
        // A direction whose method_1027 is under 0.001 is replaced by the fixed (0, 0, 1) instead
        // of being passed to method_1029.
        class_243 flowDir = direction.method_1027() < 0.001D ? new class_243(0.0D, 0.0D, 1.0D) : direction.method_1029();
        class_243 toTarget = target.method_1020(origin);
        double distance = toTarget.method_1033();
        // The lower bound keeps a target that sits on the origin away from the method_1029 call on
        // toTarget below.
        if (distance <= 0.0001D || distance > range) {
            return WindFlowSample.miss(origin, flowDir, effectiveStrength, range, coneAngleDegrees, distance);
        }

        double alignment = toTarget.method_1029().method_1026(flowDir);
        // alignment is compared with the cosine of the cone angle. For a 30-degree cone, cosCone ≈
        // 0.866, and the target passes only when alignment is at least that. A wider cone lowers
        // cosCone and admits more targets.
        double cosCone = Math.cos(Math.toRadians(coneAngleDegrees));
        // Lets entity targets within closeWindDetectionRadius skip the cone test under the looser
        // closeWindMinAlignment. Block targets never use this path.
        boolean closeDetection = config.closeWindDetectionEnabled
                && entityTarget
                && distance <= config.closeWindDetectionRadius
                && alignment >= config.closeWindMinAlignment;

        if (!closeDetection && alignment < cosCone) {
            return WindFlowSample.miss(origin, flowDir, effectiveStrength, range, coneAngleDegrees, distance);
        }

        // Close detections get at least 0.65, because their alignment may lie below cosCone and
        // would otherwise drop to the edge minimum.
        float alignmentFactor = closeDetection
                ? Math.max(0.65F, getAlignmentFactor(config, alignment, cosCone))
                : getAlignmentFactor(config, alignment, cosCone);
        float distanceFactor = getDistanceFactor(config, distance, range, effectiveStrength);
        // With checkObstructions false, the line is not tested and the factor is 1.
        float obstructionFactor = checkObstructions
                ? getObstructionFactor(world, config, origin, target, targetBlockPos)
                : 1.0F;
        float finalStrength = effectiveStrength * alignmentFactor * distanceFactor * obstructionFactor * exposureMultiplier;

        // Built from flowDir with entityTarget false, whatever entityTarget was passed to sample.
        class_243 forceDirection = getForceDirection(config, flowDir, false);
        return new WindFlowSample(
                true,
                origin,
                flowDir,
                effectiveStrength,
                range,
                coneAngleDegrees,
                distance,
                (float) alignment,
                alignmentFactor,
                distanceFactor,
                obstructionFactor,
                exposureMultiplier,
                finalStrength,
                forceDirection);
    }

    /**
     * Maps alignment from the cone edge (cosCone gives 0) to the axis (1 gives 1). The result is
     * raised to windConeFalloffExponent, which is taken as at least 0.05, and then floored at
     * windEdgeMinimumFactor. Example: cosCone 0.8 and alignment 0.9 give 0.5; exponent 2 makes
     * that 0.25; an edge minimum of 0.3 then returns 0.3.
     */
    public static float getAlignmentFactor(VozdukhanConfig config, double alignment, double cosCone) {
        if (!config.windConeFalloffEnabled) {
            return 1.0F;
        }

        // The 0.001 floor keeps a zero-degree cone, where cosCone is 1, from dividing by zero.
        float factor = clamp((float) ((alignment - cosCone) / Math.max(0.001D, 1.0D - cosCone)), 0.0F, 1.0F);
        factor = (float) Math.pow(factor, Math.max(0.05F, config.windConeFalloffExponent));
        return Math.max(config.windEdgeMinimumFactor, factor);
    }

    /**
     * Falls from 1 at the origin to 0 at range, computed as (1 − distance/range) raised to
     * windDistanceFalloffExponent. Example: distance 6, range 12 and exponent 1.5 give 0.5^1.5 ≈
     * 0.354.
     */
    public static float getDistanceFactor(VozdukhanConfig config, double distance, double range, float effectiveStrength) {
        if (!config.windDistanceFalloffEnabled) {
            return 1.0F;
        }

        // range is taken as at least 0.1, so a zero range cannot divide by zero.
        float distance01 = clamp((float) (distance / Math.max(0.1D, range)), 0.0F, 1.0F);
        float factor = (float) Math.pow(1.0F - distance01, Math.max(0.05F, config.windDistanceFalloffExponent));

        // Only winds of strength 8 or more keep windMinimumDistanceFactor at long distance. Weaker
        // winds reach 0 at the edge of the range.
        if (effectiveStrength >= 8.0F) {
            factor = Math.max(factor, config.windMinimumDistanceFactor);
        }

        return clamp(factor, 0.0F, 1.0F);
    }

    /**
     * Steps from origin toward target and stops at the first block that stops wind. It returns 0
     * when windFullBlockStopsWind is set, and otherwise windObstructionStrengthMultiplier clamped
     * to 0..1. Returns 1 when the check is disabled, when the points are within 0.25 of each
     * other, or when nothing blocks.
     */
    public static float getObstructionFactor(class_1937 world,
                                             VozdukhanConfig config,
                                             class_243 origin,
                                             class_243 target,
                                             class_2338 targetBlockPos) {
        if (!config.windObstructionEnabled || !config.windBlockedBySolidBlocks) {
            return 1.0F;
        }

        class_243 delta = target.method_1020(origin);
        double distance = delta.method_1033();
        if (distance <= 0.25D) {
            return 1.0F;
        }

        class_243 step = delta.method_1029();
        // One sample per half block, clamped to 4..32. Example: distance 5 gives 10 samples at
        // 0.5, 1.0 … 4.5, and distance 20 gives 32 samples 0.625 apart. i starts at 1 and stops
        // before samples, so neither end point is tested.
        int samples = Math.min(32, Math.max(4, (int) Math.ceil(distance * 2.0D)));
        for (int i = 1; i < samples; i++) {
            class_243 point = origin.method_1019(step.method_1021(distance * i / samples));
            class_2338 pos = class_2338.method_49638(point);
            // The target's own block is skipped so that a block target does not shield itself.
            if (targetBlockPos != null && pos.equals(targetBlockPos)) {
                continue;
            }

            class_2680 state = world.method_8320(pos);
            if (isWindTransparent(world, pos, state, config)) {
                continue;
            }

            if (isWindBlocking(world, pos, state, config)) {
                return config.windFullBlockStopsWind
                        ? 0.0F
                        : clamp(config.windObstructionStrengthMultiplier, 0.0F, 1.0F);
            }
        }

        return 1.0F;
    }

    /**
     * Returns the distance along direction to the first sample point inside a blocking block. It
     * returns maxDistance when nothing blocks or when both particle settings are off. Unlike
     * getObstructionFactor, it samples three points per block (4..40 in total), includes the far
     * end, and does not skip a target block. Example: maxDistance 10 gives 30 samples, so any hit
     * is a multiple of 1/3.
     */
    public static double findFirstBlockingDistance(class_1937 world,
                                                   VozdukhanConfig config,
                                                   class_243 origin,
                                                   class_243 direction,
                                                   double maxDistance) {
        if (!config.windParticlesStopAtObstacles && !config.windImpactParticlesEnabled) {
            return maxDistance;
        }

        class_243 dir = direction.method_1027() < 0.001D ? new class_243(0.0D, 0.0D, 1.0D) : direction.method_1029();
        int samples = Math.min(40, Math.max(4, (int) Math.ceil(maxDistance * 3.0D)));
        for (int i = 1; i <= samples; i++) {
            double distance = maxDistance * i / samples;
            class_2338 pos = class_2338.method_49638(origin.method_1019(dir.method_1021(distance)));
            class_2680 state = world.method_8320(pos);
            if (!isWindTransparent(world, pos, state, config) && isWindBlocking(world, pos, state, config)) {
                return distance;
            }
        }

        return maxDistance;
    }

    /**
     * Scores how open pos is: 0.5 plus 0.1 per open neighbour over each class_2350 value.
     * windwardOpenSideBonus is added when the neighbour chosen by method_10142 from the negated
     * windDir is open. The total is clamped to minExposureMultiplier..maxExposureMultiplier.
     * Example: three open sides give 0.8, and 1.0 if the windward side is among them with a bonus
     * of 0.2.
     */
    public static float getBlockExposure(class_3218 world,
                                         class_2338 pos,
                                         class_2680 state,
                                         class_243 windDir,
                                         VozdukhanConfig config) {
        if (!config.blockExposureEnabled) {
            return 1.0F;
        }

        int openSides = 0;
        for (class_2350 direction : class_2350.values()) {
            if (isOpenSide(world, pos.method_10093(direction), config)) {
                openSides++;
            }
        }

        float exposure = 0.5F + openSides * 0.1F;

        // The windward neighbour is also counted in openSides, so when it is open it adds 0.1 as
        // well as the bonus.
        class_2350 windward = class_2350.method_10142(-windDir.field_1352, -windDir.field_1351, -windDir.field_1350);
        if (isOpenSide(world, pos.method_10093(windward), config)) {
            exposure += config.windwardOpenSideBonus;
        }

        // A fully enclosed block gets minExposureMultiplier instead of the 0.5 base.
        if (openSides == 0) {
            exposure = config.minExposureMultiplier;
        }

        return clamp(exposure, config.minExposureMultiplier, config.maxExposureMultiplier);
    }

    /**
     * Shapes lookDir into a push direction in one of four ways. It adds a fixed slight lift when
     * vertical look is off. It skims along the ground for entity targets or steep downward looks.
     * It boosts the lift for steep upward looks. Otherwise it returns the normalized look
     * unchanged.
     */
    public static class_243 getForceDirection(VozdukhanConfig config, class_243 lookDir, boolean entityTarget) {
        class_243 requested = lookDir.method_1027() < 0.001D ? new class_243(0.0D, 0.0D, 1.0D) : lookDir.method_1029();

        if (!config.windUsesVerticalLookDirection) {
            class_243 horizontal = horizontalOrFallback(requested);
            // The horizontal part is scaled by 0.96 and 0.12 is added to the middle component
            // before method_1029, which gives the same small tilt for every look angle.
            return horizontal.method_1021(0.96D).method_1031(0.0D, 0.12D, 0.0D).method_1029();
        }

        class_243 horizontal = horizontalOrFallback(requested);
        // A look below −0.35 skims only when groundSkimWhenLookingDown is set. Entity targets
        // always take this branch and get no middle component.
        if (entityTarget || (config.groundSkimWhenLookingDown && requested.field_1351 < -0.35D)) {
            // Example: a field_1351 of −0.6 with downwardLookPushMultiplier 0.5 and
            // maxDownwardEntityPush 0.2 gives max(−0.2, −0.3) = −0.2.
            double y = entityTarget
                    ? 0.0D
                    : Math.max(-config.maxDownwardEntityPush, requested.field_1351 * config.downwardLookPushMultiplier);
            return horizontal.method_1021(0.98D).method_1031(0.0D, y, 0.0D).method_1029();
        }

        // Above 0.35, only the middle component is scaled by upwardLookLiftMultiplier, and the
        // vector then goes through method_1029 again.
        if (requested.field_1351 > 0.35D) {
            return new class_243(requested.field_1352, requested.field_1351 * config.upwardLookLiftMultiplier,
                    requested.field_1350).method_1029();
        }

        return requested;
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Drops the field_1351 component. A look straight along that axis leaves almost nothing, so
     * (0, 0, 1) is used instead.
     */
    private static class_243 horizontalOrFallback(class_243 direction) {
        class_243 horizontal = new class_243(direction.field_1352, 0.0D, direction.field_1350);
        return horizontal.method_1027() < 0.001D ? new class_243(0.0D, 0.0D, 1.0D) : horizontal.method_1029();
    }

    /**
     * Unlike isWindTransparent, any fluid counts as open here, whatever windCanPassThroughFluids
     * says.
     */
    private static boolean isOpenSide(class_1937 world, class_2338 pos, VozdukhanConfig config) {
        class_2680 state = world.method_8320(pos);
        return state.method_26215()
                || !state.method_26227().method_15769()
                || state.method_26220(world, pos).method_1110()
                || isPassThroughPlant(state, config)
                || isPassThroughLeaves(state, config);
    }

    /**
     * Order matters: the fluid test comes before leaves and plants, so a state that holds fluid is
     * decided by windCanPassThroughFluids alone.
     */
    private static boolean isWindTransparent(class_1937 world, class_2338 pos, class_2680 state, VozdukhanConfig config) {
        if (state.method_26215()) {
            return true;
        }

        if (!state.method_26227().method_15769()) {
            return config.windCanPassThroughFluids;
        }

        if (isPassThroughLeaves(state, config)) {
            return true;
        }

        if (isPassThroughPlant(state, config)) {
            return true;
        }

        return state.method_26220(world, pos).method_1110();
    }

    /**
     * Any other block blocks when its method_26220 shape fails method_1110 or when method_26212 is
     * true. A block can therefore be both transparent and blocking, and the callers' earlier
     * transparency check then wins.
     */
    private static boolean isWindBlocking(class_1937 world, class_2338 pos, class_2680 state, VozdukhanConfig config) {
        if (state.method_26215()) {
            return false;
        }

        if (!state.method_26227().method_15769()) {
            return !config.windCanPassThroughFluids;
        }

        if (isPassThroughLeaves(state, config) || isPassThroughPlant(state, config)) {
            return false;
        }

        return !state.method_26220(world, pos).method_1110()
                || state.method_26212(world, pos);
    }

    private static boolean isPassThroughLeaves(class_2680 state, VozdukhanConfig config) {
        return config.windCanPassThroughLeaves && state.method_26164(class_3481.field_15503);
    }

    /**
     * Besides the class_3481.field_20339 tag, six blocks are listed one by one, and all of them
     * pass only while windCanPassThroughPlants is set.
     */
    private static boolean isPassThroughPlant(class_2680 state, VozdukhanConfig config) {
        return config.windCanPassThroughPlants
                && (state.method_26164(class_3481.field_20339)
                || state.method_27852(class_2246.field_10479)
                || state.method_27852(class_2246.field_10214)
                || state.method_27852(class_2246.field_10112)
                || state.method_27852(class_2246.field_10313)
                || state.method_27852(class_2246.field_10428)
                || state.method_27852(class_2246.field_10597));
    }

    /**
     * Result of sample. When inFlow is false, only origin, direction, effectiveStrength, range,
     * coneAngleDegrees and distance carry values.
     */
    public record WindFlowSample(boolean inFlow,
                                 class_243 origin,
                                 class_243 direction,
                                 float effectiveStrength,
                                 double range,
                                 double coneAngleDegrees,
                                 double distance,
                                 float alignment,
                                 float alignmentFactor,
                                 float distanceFactor,
                                 float obstructionFactor,
                                 float exposureFactor,
                                 float finalStrength,
                                 class_243 forceDirection) {
        /**
         * All factors and finalStrength are 0, and forceDirection is the flow direction itself, so
         * a caller that ignores inFlow applies no force.
         */
        private static WindFlowSample miss(class_243 origin,
                                           class_243 direction,
                                           float effectiveStrength,
                                           double range,
                                           double coneAngleDegrees,
                                           double distance) {
            return new WindFlowSample(
                    false,
                    origin,
                    direction,
                    effectiveStrength,
                    range,
                    coneAngleDegrees,
                    distance,
                    0.0F,
                    0.0F,
                    0.0F,
                    0.0F,
                    0.0F,
                    0.0F,
                    direction);
        }
    }
}
