/*
 * Turns wind and tornado state into real block movement on the integrated server: each accepted
 * pass finds blocks the wind may move, ranks them, and turns up to a limit of them into class_1540
 * entities created with class_1540.method_40005 and given a velocity. update handles the
 * look-direction wind once per configured interval, merging a forward cone scan with a small box
 * scan around the eye; updateTornado samples a disc around a given center instead. Both paths
 * share the tracked-entity list and its cap, the permission and resistance rules in
 * canWindBlowBlock, the preset-dependent tables, and the last* diagnostic fields exposed by the
 * getters. tickCounter advances only inside update, so entity ages and the sound cooldown count
 * update calls.
 */
package com.example.vozdukhan.singleplayer;

import com.example.vozdukhan.config.VozdukhanConfig;
import com.example.vozdukhan.power.WindStage;
import com.example.vozdukhan.sound.VozdukhanSounds;
import com.example.vozdukhan.util.WindFlowCalculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1540;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleplayerBlockDestructionManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("vozdukhan");
    /**
     * One generator is shared by candidate shuffling, score jitter, blow-chance rolls, tornado
     * sampling and velocity spread, so every random step in both paths draws from the same
     * sequence.
     */
    private static final Random RANDOM = new Random();
    /**
     * Distance ahead of the eye where the close box is centred and where the cone scan's first
     * slice starts.
     */
    private static final double CLOSE_SCAN_FORWARD_OFFSET = 0.75;
    /**
     * Edge length of the close box; half of it (1.75) is the smallest radius the close scan ever
     * walks, even when closeBlockDetectionRadius is smaller.
     */
    private static final double CLOSE_SCAN_BOX_SIZE = 3.5;
    /**
     * Lowest cosine between look and eye-to-block direction that the close scan accepts when
     * closeBlockBypassConeCheck is on, so blocks well off to the side still qualify.
     */
    private static final double CLOSE_BLOCK_MIN_DOT = -0.45;
    /**
     * Lowest projection of the eye-to-block vector on the look direction; blocks slightly behind
     * the eye plane still pass, farther ones are skipped.
     */
    private static final double CLOSE_BLOCK_MIN_FORWARD = -0.65;

    private final VozdukhanConfig config;
    /**
     * Counts update calls that passed every gate; used both for the interval modulo and as the
     * clock stored in TrackedFallingBlock.createdTick.
     */
    private int tickCounter = 0;
    /**
     * Remaining update calls before another blow sound may play; set by playBlockBlowSound,
     * decremented once per accepted update call.
     */
    private int blockBlowSoundCooldownTicks = 0;
    /**
     * Entities this manager launched and has not yet seen die or expire; its size is the cap
     * checked before scanning and again before each spawn.
     */
    private final List<TrackedFallingBlock> trackedFallingBlocks = new ArrayList<>();

    /**
     * Diagnostic snapshot of the most recent pass; overwritten by breakWindConeBlocks or
     * breakTornadoBlocks and kept until the next one.
     */
    private float lastEffectiveWindStrength = 0.0f;
    private double lastWindRange = 0.0;
    private double lastWindConeAngle = 0.0;
    private int lastNormalCandidates = 0;
    private int lastCloseCandidates = 0;
    private int lastSelectedCandidates = 0;
    private int lastBlownBlocks = 0;
    /**
     * Resistance of the last block actually blown, including chain links.
     */
    private float lastBlockResistance = 0.0f;
    /**
     * Factors of the last in-flow sample seen by rememberSample; that sample may belong to a
     * candidate that was never blown.
     */
    private float lastDistanceFactor = 0.0f;
    private float lastAlignmentFactor = 0.0f;
    private float lastObstructionFactor = 0.0f;
    private float lastExposureFactor = 0.0f;
    private float lastFinalStrength = 0.0f;
    /**
     * Per-pass budgets: reset at the start of each cone pass and counted up by sampleBlockFlow and
     * getExposureForCandidate.
     */
    private int obstructionChecksThisInterval = 0;
    private int exposureChecksThisInterval = 0;

    public SingleplayerBlockDestructionManager(VozdukhanConfig config) {
        this.config = config;
    }

    /**
     * Entry point for the player's own wind. Cheap config and stage gates come first, then the
     * interval gate, then server lookup, cleanup and the entity cap, and only then the expensive
     * scan. Any gate failing returns without changing state, which is why tickCounter and the
     * sound cooldown pause while destruction is disabled.
     */
    public void update(class_310 client, WindStage stage, float instantPower, float accumulatedPressure, boolean windBurstActive) {
        if (isVisualOnlyMode()) {
            return;
        }
        if (!config.realBlockDestructionInSingleplayer) {
            return;
        }
        if (!config.blownBlocksEnabled) {
            return;
        }
        if (!canAttemptRealDestruction(stage)) {
            return;
        }
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        // Counter moves before the interval test; with blockDestructionIntervalTicks 5 the scan
        // runs on counts 5, 10, 15, and a zero or negative setting becomes 1 through Math.max so
        // the modulo never divides by zero.
        tickCounter++;
        if (blockBlowSoundCooldownTicks > 0) {
            blockBlowSoundCooldownTicks--;
        }
        if (tickCounter % Math.max(1, config.blockDestructionIntervalTicks) != 0) {
            return;
        }

        ServerContext context = getServerContext(client);
        if (context == null) {
            return;
        }
        // Cleanup has to precede the cap test so entities that died or expired since the last pass
        // free their slots now.
        cleanupTrackedFallingBlocks(context.serverWorld());

        if (trackedFallingBlocks.size() >= Math.max(1, config.maxActiveWindFallingBlocks)) {
            return;
        }

        float effectiveWindStrength = getEffectiveWindStrength(stage, instantPower, accumulatedPressure, windBurstActive);
        // The stage/strength limit is reduced again by the per-second budget; a result of zero
        // means this stage yields no blocks under the current preset.
        int limit = clampToPerSecondLimit(getLimit(stage, effectiveWindStrength));
        if (limit <= 0) {
            return;
        }

        breakWindConeBlocks(context.serverWorld(), context.serverPlayer(), stage, limit, windBurstActive, effectiveWindStrength);
    }

    /**
     * Convenience overload using full strength and the configured tornado radius and per-interval
     * limit.
     */
    public int updateTornado(class_310 client, class_243 center, WindStage stage) {
        return updateTornado(client, center, stage, 1.0f, config.tornadoBlockRadius, config.tornadoMaxBlocksPerInterval);
    }

    /**
     * Tornado entry point; returns how many blocks were launched, 0 whenever a gate fails. Unlike
     * update it has no interval gate and does not advance tickCounter, so the caller decides how
     * often it runs.
     */
    public int updateTornado(class_310 client, class_243 center, WindStage stage, float strengthMultiplier, double requestedRadius, int requestedLimit) {
        if (isVisualOnlyMode()) {
            return 0;
        }
        if (!config.realBlockDestructionInSingleplayer) {
            return 0;
        }
        if (!config.blownBlocksEnabled) {
            return 0;
        }
        if (!config.tornadoAffectsBlocks) {
            return 0;
        }
        if (stage != WindStage.TORNADO) {
            return 0;
        }
        if (client.field_1724 == null || client.field_1687 == null) {
            return 0;
        }

        ServerContext context = getServerContext(client);
        if (context == null) {
            return 0;
        }
        cleanupTrackedFallingBlocks(context.serverWorld());

        if (trackedFallingBlocks.size() >= Math.max(1, config.maxActiveWindFallingBlocks)) {
            return 0;
        }

        // The requested limit can lower but never raise the configured tornado maximum, and the
        // per-second clamp still applies; strength is floored at 0.05 and radius at 1.0 before
        // scanning.
        int limit = clampToPerSecondLimit(Math.min(requestedLimit, config.tornadoMaxBlocksPerInterval));
        return breakTornadoBlocks(context.serverWorld(), context.serverPlayer(), center, limit, Math.max(0.05f, strengthMultiplier), Math.max(1.0, requestedRadius));
    }

    /**
     * Resolves the server-side world and player matching the client's, returning null when
     * realBlockDestructionOnlySingleplayer is set and client.method_1542() is false, when there is
     * no integrated server, or when either lookup fails. Callers treat null as "skip this pass".
     */
    private ServerContext getServerContext(class_310 client) {
        if (config.realBlockDestructionOnlySingleplayer && !client.method_1542()) {
            return null;
        }

        MinecraftServer server = client.method_1576();
        if (server == null) {
            return null;
        }

        // The world is looked up by the client world's key, so blocks are read and changed on the
        // server copy of the same dimension.
        class_3218 serverWorld = server.method_3847(client.field_1687.method_27983());
        if (serverWorld == null) {
            return null;
        }

        // The server player is found by the client player's UUID.
        class_3222 serverPlayer = server.method_3760().method_14602(client.field_1724.method_5667());
        if (serverPlayer == null) {
            return null;
        }

        return new ServerContext(serverWorld, serverPlayer);
    }

    /**
     * Case-insensitive match, so "visual_only" in config also disables every real block change.
     */
    private boolean isVisualOnlyMode() {
        return "VISUAL_ONLY".equalsIgnoreCase(config.worldSafetyMode);
    }

    /**
     * Lowest stage that may move blocks: BREEZE for any chaos-like preset, WIND in CHAOS safety
     * mode, STORM otherwise. Comparisons use enum ordinals, so they depend on WindStage declaring
     * stages from weakest to strongest.
     */
    private boolean canAttemptRealDestruction(WindStage stage) {
        if (isChaosLikePreset()) {
            return stage.ordinal() >= WindStage.BREEZE.ordinal();
        }
        if ("CHAOS".equalsIgnoreCase(config.worldSafetyMode)) {
            return stage.ordinal() >= WindStage.WIND.ordinal();
        }
        return stage.ordinal() >= WindStage.STORM.ordinal();
    }

    /**
     * Chaos-like presets (mega and death included) cap a single interval at the whole per-second
     * value. Other presets spread the per-second budget over the interval in 20-tick seconds with
     * integer division: 30 per second and a 10-tick interval give 300/20 = 15; 1 per second and a
     * 5-tick interval give 5/20 = 0, raised to 1.
     */
    private int clampToPerSecondLimit(int limit) {
        if (isMegaChaosPreset()) {
            return Math.min(limit, Math.max(1, config.maxRealBlocksDestroyedPerSecond));
        }
        if (isChaosLikePreset()) {
            return Math.min(limit, Math.max(1, config.maxRealBlocksDestroyedPerSecond));
        }
        int perSecond = Math.max(1, config.maxRealBlocksDestroyedPerSecond);
        int intervalLimit = Math.max(1, (perSecond * Math.max(1, config.blockDestructionIntervalTicks)) / 20);
        return Math.min(limit, intervalLimit);
    }

    /**
     * Drops entries whose entity can no longer be found in the world or for which method_5805() is
     * false. Entries older than windFallingBlockLifetimeTicks (counted in tickCounter steps) also
     * get method_31472() invoked on their entity before removal. An entry is kept only when its
     * entity is found, passes method_5805(), and is young enough.
     */
    private void cleanupTrackedFallingBlocks(class_3218 world) {
        trackedFallingBlocks.removeIf(tracked -> {
            class_1297 entity = world.method_66347(tracked.uuid());
            if (entity == null || !entity.method_5805()) {
                return true;
            }
            if (tickCounter - tracked.createdTick() > Math.max(1, config.windFallingBlockLifetimeTicks)) {
                entity.method_31472();
                return true;
            }
            return false;
        });
    }

    /**
     * Runs one look-direction pass: builds the scan origin, range and cone, collects candidates
     * from the cone scan and then the close scan, ranks them, blows up to limit, and records
     * diagnostics. The two scans share one seen set, so the close scan cannot add a position the
     * cone scan already collected.
     */
    private void breakWindConeBlocks(class_3218 world, class_3222 player, WindStage stage, int limit, boolean windBurstActive, float effectiveWindStrength) {
        class_243 eyePos = player.method_33571();
        class_243 lookDir = player.method_5828(1.0f).method_1029();
        // The cone scan starts blockScanOriginForwardOffset ahead of the eye, while the close scan
        // works from the eye itself.
        class_243 blockScanOrigin = eyePos.method_1019(lookDir.method_1021(config.blockScanOriginForwardOffset));
        double range = getBlockSearchRange(stage, effectiveWindStrength);
        double coneAngleDegrees = getBlockSearchConeAngle(stage, effectiveWindStrength);
        // Cone half-angle handed on as its cosine; collectConeCandidates turns it back into an
        // angle with acos.
        double cosAngle = Math.cos(Math.toRadians(coneAngleDegrees));
        List<Candidate> candidates = new ArrayList<>();
        Set<class_2338> seen = new HashSet<>();

        // Budgets reset here, before any sampling, so each pass gets its full quota of obstruction
        // and exposure checks.
        obstructionChecksThisInterval = 0;
        exposureChecksThisInterval = 0;
        int normalCandidates = collectConeCandidates(world, blockScanOrigin, lookDir, stage, range, cosAngle, effectiveWindStrength, seen, candidates);
        int closeCandidates = collectCloseCandidates(world, eyePos, lookDir, stage, cosAngle, effectiveWindStrength, seen, candidates);

        // Shuffling first matters because List.sort is stable: candidates with equal scores end up
        // in random order instead of scan order, so ties do not always favour the first slice or
        // the near corner of the box.
        Collections.shuffle(candidates, RANDOM);
        candidates.sort(Comparator.comparingDouble(Candidate::score).reversed());

        // Counts every ranked candidate, not just the ones blown; blown is recorded separately.
        int selected = candidates.size();
        int blown = blowCandidates(world, player, candidates, limit, stage, windBurstActive, effectiveWindStrength);
        lastEffectiveWindStrength = effectiveWindStrength;
        lastWindRange = range;
        lastWindConeAngle = coneAngleDegrees;
        lastNormalCandidates = normalCandidates;
        lastCloseCandidates = closeCandidates;
        lastSelectedCandidates = selected;
        lastBlownBlocks = blown;

        if (config.debugLogging) {
            String reason = selected == 0 ? " reason=no_candidates" : "";
            LOGGER.info(
                "[Vozdukhan] block wind: stage={} strength={} burst={} windRange={} coneAngle={} normalCandidates={} closeCandidates={} selected={} blown={}{}",
                stage,
                effectiveWindStrength,
                windBurstActive,
                range,
                coneAngleDegrees,
                normalCandidates,
                closeCandidates,
                selected,
                blown,
                reason
            );
        }
    }

    /**
     * Walks slices along the look direction from 0.75 out to range, each slice a disc sampled on a
     * grid of lateral and vertical offsets. Every newly seen position costs one check against
     * maxChecks, and the scan stops early once candidates reach softCandidateTarget (at least 32,
     * or eight times the stage limit) and more than 35% of the budget is spent. Returns how many
     * candidates this scan added.
     */
    private int collectConeCandidates(
        class_3218 world,
        class_243 origin,
        class_243 lookDir,
        WindStage stage,
        double range,
        double cosAngle,
        float windStrength,
        Set<class_2338> seen,
        List<Candidate> candidates
    ) {
        int found = 0;
        int checks = 0;
        int maxChecks = getMaxCandidateScanChecks(stage, windStrength, range);
        int softCandidateTarget = Math.max(32, getLimit(stage, windStrength) * 8);
        double coneAngle = Math.acos(cosAngle);

        // Slices widen as an 80-degree cone at most: past 90 degrees the tangent turns negative. Each block is
        // still checked against the full cone.
        double tanCone = Math.tan(Math.min(coneAngle, Math.toRadians(80.0)));
        // Forward step never drops below 0.75, so even a tiny blockScanGridStep cannot make the
        // slice loop unbounded.
        double step = Math.max(0.75, config.blockScanGridStep);
        // Right and up axes for the slice grid come from lookDir and a reference axis; the
        // reference switches from (0,1,0) to (1,0,0) once the look's vertical part reaches 0.92 in
        // magnitude, so the reference never nearly matches the look.
        class_243 right = lookDir.method_1036(Math.abs(lookDir.field_1351) < 0.92 ? new class_243(0.0, 1.0, 0.0) : new class_243(1.0, 0.0, 0.0)).method_1029();
        class_243 up = right.method_1036(lookDir).method_1029();

        for (double forward = CLOSE_SCAN_FORWARD_OFFSET; forward <= range && checks < maxChecks; forward += step) {
            // Slice radius follows the cone (forward × tan), at least 0.55. Sample spacing grows
            // with the radius: at forward 10 with tanCone 0.577 and step 1.0 the radius is 5.77
            // and the spacing max(0.9, 1.0 + 0.577) = 1.577.
            double sliceRadius = Math.max(0.55, forward * tanCone);
            double sliceStep = Math.max(0.9, step + sliceRadius * 0.1);
            class_2338 centerPos = class_2338.method_49638(origin.method_1019(lookDir.method_1021(forward)));
            // The slice's own centre is tested first, because a grid whose spacing exceeds the
            // slice radius might otherwise miss it.
            if (seen.add(centerPos)) {
                checks++;
                if (tryAddCandidate(world, origin, lookDir, stage, range, coneAngle, windStrength, seen, candidates, centerPos, false)) {
                    found++;
                    if (candidates.size() >= softCandidateTarget && checks > maxChecks * 0.35) {
                        return found;
                    }
                }
            }

            for (double lateral = -sliceRadius; lateral <= sliceRadius && checks < maxChecks; lateral += sliceStep) {
                for (double vertical = -sliceRadius; vertical <= sliceRadius && checks < maxChecks; vertical += sliceStep) {
                    // Grid points outside the circle are skipped without costing a check, so
                    // checks count only real block tests.
                    if (lateral * lateral + vertical * vertical > sliceRadius * sliceRadius) {
                        continue;
                    }

                    class_243 samplePos = origin.method_1019(lookDir.method_1021(forward))
                        .method_1019(right.method_1021(lateral))
                        .method_1019(up.method_1021(vertical));
                    class_2338 pos = class_2338.method_49638(samplePos);
                    // Neighbouring slices often round to the same block; seen makes each block
                    // cost at most one check in this pass.
                    if (!seen.add(pos)) {
                        continue;
                    }

                    checks++;
                    if (tryAddCandidate(world, origin, lookDir, stage, range, coneAngle, windStrength, seen, candidates, pos, false)) {
                        found++;
                        if (candidates.size() >= softCandidateTarget && checks > maxChecks * 0.35) {
                            return found;
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Tests one block for the cone scan and adds it as a Candidate on success. A cheap permission
     * test with the raw wind strength runs before the exposure and flow samples that spend budget,
     * and the same test repeats with the sample's final strength. Rejects blocks at distance 0.1
     * or less and beyond range.
     */
    private boolean tryAddCandidate(
        class_3218 world,
        class_243 origin,
        class_243 lookDir,
        WindStage stage,
        double range,
        double coneAngle,
        float windStrength,
        Set<class_2338> seen,
        List<Candidate> candidates,
        class_2338 pos,
        boolean close
    ) {
        class_243 center = class_243.method_24953(pos);
        class_243 toBlock = center.method_1020(origin);
        double distance = toBlock.method_1033();
        if (distance <= 0.1 || distance > range) {
            return false;
        }

        class_2680 state = world.method_8320(pos);
        float resistance = getWindResistance(world, pos, state);
        if (!canWindBlowBlock(world, pos, state, stage, windStrength, resistance)) {
            return false;
        }
        float exposure = getExposureForCandidate(world, pos, state, lookDir);
        WindFlowCalculator.WindFlowSample sample = sampleBlockFlow(world, origin, lookDir, center, windStrength, range, Math.toDegrees(coneAngle), close, pos, exposure);
        // The block must be inside the flow, overpower its own resistance, and still be allowed at
        // the weaker final strength; the first canWindBlowBlock call only saw the unreduced wind.
        if (!sample.inFlow() || sample.finalStrength() < resistance || !canWindBlowBlock(world, pos, state, stage, sample.finalStrength(), resistance)) {
            return false;
        }

        candidates.add(new Candidate(
            pos,
            sample.distance(),
            sample.forceDirection(),
            resistance,
            sample.finalStrength(),
            candidateScore(sample, resistance)
        ));
        return true;
    }

    /**
     * Scans a cube around a point 0.75 ahead of the eye for blocks within closeRadius of the eye
     * that lie roughly ahead. With closeBlockBypassConeCheck the angle test loosens to cosine
     * -0.45; otherwise the main cone's cosine applies. Passing blocks are sampled with a shorter
     * radius and a wind direction bent toward the block. Returns how many candidates it added.
     */
    private int collectCloseCandidates(class_3218 world, class_243 eyePos, class_243 lookDir, WindStage stage, double cosAngle, float windStrength, Set<class_2338> seen, List<Candidate> candidates) {
        double closeRadius = Math.max(0.1, config.closeBlockDetectionRadius);
        double halfBox = CLOSE_SCAN_BOX_SIZE / 2.0;
        // Loop half-width covers both the configured radius and half the box: radius 1.0 still
        // walks ceil(1.75) = 2 blocks each way, a 5×5×5 cube.
        int scanRadius = (int) Math.ceil(Math.max(closeRadius, halfBox));
        class_243 closeCenter = eyePos.method_1019(lookDir.method_1021(CLOSE_SCAN_FORWARD_OFFSET));
        class_2338 blockOrigin = class_2338.method_49638(closeCenter);
        double minDot = config.closeBlockBypassConeCheck ? CLOSE_BLOCK_MIN_DOT : cosAngle;
        int found = 0;

        for (int x = -scanRadius; x <= scanRadius; x++) {
            for (int y = -scanRadius; y <= scanRadius; y++) {
                for (int z = -scanRadius; z <= scanRadius; z++) {
                    class_2338 pos = blockOrigin.method_10069(x, y, z);
                    class_243 center = class_243.method_24953(pos);
                    if (center.method_1022(closeCenter) > closeRadius && center.method_1022(eyePos) > closeRadius) {
                        continue;
                    }

                    class_243 toBlockFromEye = center.method_1020(eyePos);
                    double distance = toBlockFromEye.method_1033();
                    // Distance from the eye decides membership; blocks at 0.05 or closer (the
                    // eye's own block centre) and beyond closeRadius are skipped.
                    if (distance <= 0.05 || distance > closeRadius) {
                        continue;
                    }

                    double forward = toBlockFromEye.method_1026(lookDir);
                    if (forward < CLOSE_BLOCK_MIN_FORWARD) {
                        continue;
                    }

                    double dot = toBlockFromEye.method_1029().method_1026(lookDir);
                    if (dot < minDot) {
                        continue;
                    }

                    class_2680 state = world.method_8320(pos);
                    float resistance = getWindResistance(world, pos, state);
                    if (!canWindBlowBlock(world, pos, state, stage, windStrength, resistance)) {
                        continue;
                    }

                    float exposure = getExposureForCandidate(world, pos, state, lookDir);
                    // The flow is sampled from the eye along closeWindDirection, with range at
                    // least closeWindDetectionRadius, and with the close flag set for the
                    // calculator.
                    WindFlowCalculator.WindFlowSample sample = sampleBlockFlow(
                        world,
                        eyePos,
                        closeWindDirection(lookDir, toBlockFromEye),
                        center,
                        windStrength,
                        Math.max(closeRadius, config.closeWindDetectionRadius),
                        Math.toDegrees(Math.acos(cosAngle)),
                        true,
                        pos,
                        exposure
                    );
                    // seen.add is last, so a block already collected by the cone scan is dropped
                    // here and no position enters candidates twice.
                    if (!sample.inFlow() || sample.finalStrength() < resistance || !canWindBlowBlock(world, pos, state, stage, sample.finalStrength(), resistance) || !seen.add(pos)) {
                        continue;
                    }

                    candidates.add(new Candidate(
                        pos,
                        sample.distance(),
                        sample.forceDirection(),
                        resistance,
                        sample.finalStrength(),
                        candidateScore(sample, resistance)
                    ));
                    found++;
                }
            }
        }
        return found;
    }

    /**
     * Wraps WindFlowCalculator.sample with the obstruction budget: while fewer than
     * maxWindObstructionChecksPerInterval (at least 1) checks were made this pass, the sample
     * includes an obstruction test and the counter rises; after that, samples run without it.
     * Every sample also passes through rememberSample for diagnostics.
     */
    private WindFlowCalculator.WindFlowSample sampleBlockFlow(
        class_3218 world,
        class_243 origin,
        class_243 lookDir,
        class_243 center,
        float windStrength,
        double range,
        double coneAngle,
        boolean close,
        class_2338 pos,
        float exposure
    ) {
        boolean checkObstruction = obstructionChecksThisInterval < Math.max(1, config.maxWindObstructionChecksPerInterval);
        if (checkObstruction) {
            obstructionChecksThisInterval++;
        }
        WindFlowCalculator.WindFlowSample sample = WindFlowCalculator.sample(world, config, origin, lookDir, center, windStrength, range, coneAngle, close, pos, exposure, checkObstruction);
        rememberSample(sample);
        return sample;
    }

    /**
     * Once maxBlockExposureChecksPerInterval exposures were computed this pass, later candidates
     * are treated as fully exposed (1.0) instead of being measured.
     */
    private float getExposureForCandidate(class_3218 world, class_2338 pos, class_2680 state, class_243 lookDir) {
        if (exposureChecksThisInterval >= Math.max(1, config.maxBlockExposureChecksPerInterval)) {
            return 1.0f;
        }
        exposureChecksThisInterval++;
        return WindFlowCalculator.getBlockExposure(world, pos, state, lookDir, config);
    }

    /**
     * Ranks cone and close candidates: alignment weighs most, then exposure, then distance factor;
     * overpower adds a little, resistance subtracts a little, and up to 0.15 of jitter breaks
     * near-ties. Alignment 1, distance factor 0.5, exposure 1, final strength 3, resistance 1
     * gives 2 + 0.6 + 1.5 + 0.4 - 0.05 = 4.45 before jitter.
     */
    private double candidateScore(WindFlowCalculator.WindFlowSample sample, float resistance) {
        double overPower = Math.max(0.0, sample.finalStrength() - resistance);
        return sample.alignmentFactor() * 2.0
            + sample.distanceFactor() * 1.2
            + sample.exposureFactor() * 1.5
            + overPower * 0.2
            - resistance * 0.05
            + RANDOM.nextDouble() * 0.15;
    }

    /**
     * Tornado ranking replaces the flow factors with alignment (nearness to the center) and a
     * distance penalty: alignment 0.75, strength 6, resistance 2, distance 2 gives 1.5 + 1.4 -
     * 0.08 - 0.1 = 2.72 before jitter.
     */
    private double candidateScoreTornado(double alignment, float windStrength, float resistance, double distance) {
        double overPower = Math.max(0.0, windStrength - resistance);
        return alignment * 2.0
            + overPower * 0.35
            - distance * 0.04
            - resistance * 0.05
            + RANDOM.nextDouble() * 0.15;
    }

    /**
     * Blends 85% of the look direction with 15% of the eye-to-block direction, so close blocks off
     * to the side are pushed slightly outward. A block vector below 0.001 in the method_1027
     * measure falls back to the plain look direction.
     */
    private class_243 closeWindDirection(class_243 lookDir, class_243 toBlockFromEye) {
        if (toBlockFromEye.method_1027() < 0.001) {
            return lookDir;
        }
        return lookDir.method_1021(0.85).method_1019(toBlockFromEye.method_1029().method_1021(0.15)).method_1029();
    }

    /**
     * Samples random positions in a disc around center, builds tornado candidates with a mostly
     * tangential wind direction, ranks them like the cone path and blows up to limit. Strength is
     * computed as if at full power and maximum pressure, then scaled by strengthMultiplier.
     */
    private int breakTornadoBlocks(class_3218 world, class_3222 player, class_243 center, int limit, float strengthMultiplier, double requestedRadius) {
        if (limit <= 0) {
            return 0;
        }

        float windStrength = getEffectiveWindStrength(WindStage.TORNADO, 1.0f, config.maxPressure, false) * strengthMultiplier;
        // Outside the death preset the radius also grows with strength: strength 10 gives 4 +
        // min(8, 4.5) = 8.5, then capped by the requested radius and windRangeTornado; the death
        // preset uses only those two caps.
        double radius = isDeathPreset()
            ? Math.min(config.windRangeTornado, requestedRadius)
            : Math.min(config.windRangeTornado, Math.min(requestedRadius, 4.0 + Math.min(8.0, windStrength * 0.45)));
        class_2338 origin = class_2338.method_49638(center);
        int scanRadius = (int) Math.ceil(radius);
        List<Candidate> candidates = new ArrayList<>();
        int checks = 0;
        int maxChecks = isDeathPreset()
            ? Math.max(4096, config.maxMegaChaosTornadoBlockScanChecksPerInterval)
            : isMegaChaosPreset()
                ? Math.max(512, config.maxMegaChaosTornadoBlockScanChecksPerInterval)
                : Math.max(256, config.maxTornadoBlockScanChecksPerInterval);
        // Performance mode caps the scan at the per-tick budget, which can only shrink maxChecks.
        if (config.tornadoPerformanceModeEnabled) {
            int perTickChecks = (!isDeathPreset() && !isMegaChaosPreset())
                ? Math.max(128, config.tornadoBlockScanChecksPerTick)
                : Math.max(128, config.megaChaosTornadoBlockScanChecksPerTick);
            maxChecks = Math.min(maxChecks, perTickChecks);
        }

        Set<class_2338> seen = new HashSet<>();
        int attempts = 0;
        // Attempts bound the loop when many draws repeat a seen position: 256 checks allow
        // max(768, 320) = 768 attempts.
        int maxAttempts = Math.max(maxChecks * 3, maxChecks + 64);
        while (checks < maxChecks && attempts < maxAttempts) {
            attempts++;
            double angle = RANDOM.nextDouble() * Math.PI * 2.0;
            // Taking the square root of the uniform draw spreads samples evenly over the disc's
            // area instead of bunching them at the center.
            double radialDistance = Math.sqrt(RANDOM.nextDouble()) * radius;
            int x = (int) Math.round(Math.cos(angle) * radialDistance);
            int z = (int) Math.round(Math.sin(angle) * radialDistance);
            // Height offset is drawn from -1 to 5 inclusive, so the scan reaches one layer below
            // the center and five above.
            int y = RANDOM.nextInt(7) - 1;
            class_2338 pos = origin.method_10069(x, y, z);
            if (!seen.add(pos)) {
                continue;
            }
            checks++;

            double distance = class_243.method_24953(pos).method_1022(center);
            // Rounding to whole blocks can put a block center outside the radius; such draws still
            // used up a check.
            if (distance > radius) {
                continue;
            }

            class_2680 state = world.method_8320(pos);
            float resistance = getWindResistance(world, pos, state);
            if (!canWindBlowBlock(world, pos, state, WindStage.TORNADO, windStrength, resistance)) {
                continue;
            }

            class_243 radial = class_243.method_24953(pos).method_1020(center);
            class_243 horizontalRadial = new class_243(radial.field_1352, 0.0, radial.field_1350);
            // A block directly above or below the center has no horizontal direction, so a random
            // one is used.
            if (horizontalRadial.method_1027() < 0.001) {
                horizontalRadial = new class_243(RANDOM.nextDouble() - 0.5, 0.0, RANDOM.nextDouble() - 0.5);
            }
            horizontalRadial = horizontalRadial.method_1029();
            class_243 tangent = new class_243(-horizontalRadial.field_1350, 0.0, horizontalRadial.field_1352);
            // Candidate wind runs 70% along the tangent and 30% outward along the radial
            // direction.
            class_243 windDir = tangent.method_1021(0.7).method_1019(horizontalRadial.method_1021(0.3)).method_1029();
            double alignment = 1.0 - Math.min(1.0, distance / Math.max(1.0, radius));
            // Strength falls from full at the center (alignment 1) to 55% at the edge (alignment
            // 0).
            float finalStrength = windStrength * (0.55f + (float) alignment * 0.45f);
            candidates.add(new Candidate(
                pos,
                distance,
                windDir,
                resistance,
                finalStrength,
                candidateScoreTornado(alignment, finalStrength, resistance, distance)
            ));
        }

        Collections.shuffle(candidates, RANDOM);
        candidates.sort(Comparator.comparingDouble(Candidate::score).reversed());
        int blown = blowTornadoCandidates(world, player, center, candidates, limit, windStrength, radius);
        lastEffectiveWindStrength = windStrength;
        lastWindRange = radius;
        // Cone angle is reported from config for the diagnostics; the tornado scan itself uses no
        // cone. All candidates count as normal and selected, and close is zeroed.
        lastWindConeAngle = config.windConeAngleTornado;
        lastNormalCandidates = candidates.size();
        lastCloseCandidates = 0;
        lastSelectedCandidates = candidates.size();
        lastBlownBlocks = blown;
        return blown;
    }

    /**
     * Walks ranked tornado candidates until limit is reached, rolling the tornado blow chance for
     * each, skipping the block under the player, rechecking the live block state and launching it.
     * Only the first blown block's sound plays, at that block's position.
     */
    private int blowTornadoCandidates(class_3218 world, class_3222 player, class_243 tornadoCenter, List<Candidate> candidates, int limit, float windStrength, double radius) {
        int blown = 0;
        float chance = Math.min(1.0f, getBlowChance(WindStage.TORNADO));
        class_2338 soundPos = null;
        class_3414 soundEvent = null;

        for (Candidate candidate : candidates) {
            if (blown >= limit) {
                break;
            }
            if (RANDOM.nextFloat() > chance) {
                continue;
            }
            if (isPlayerStandingOnBlock(player, candidate.pos())) {
                continue;
            }

            class_2680 state = world.method_8320(candidate.pos());
            // The world may have changed since scanning, so the state is read again and rechecked
            // with the full tornado strength.
            if (!canWindBlowBlock(world, candidate.pos(), state, WindStage.TORNADO, windStrength, candidate.resistance())) {
                continue;
            }
            if (!blowTornadoBlock(world, candidate.pos(), state, tornadoCenter, windStrength, candidate.resistance(), radius)) {
                continue;
            }

            blown++;
            lastBlockResistance = candidate.resistance();
            if (soundEvent == null) {
                soundEvent = getBlockBlowSound(state);
                soundPos = candidate.pos();
            }
        }

        if (soundEvent != null && soundPos != null) {
            playBlockBlowSound(world, soundPos, soundEvent, WindStage.TORNADO);
        }
        return blown;
    }

    /**
     * Walks ranked candidates and blows up to limit, each passing a chance roll (raised 35% during
     * a burst and capped at 1: 0.6 becomes 0.81), skipping the player's support block, and
     * rechecking the live state at the candidate's final strength. In chaos-like presets a strong
     * enough blow may start a chain whose links also count toward limit.
     */
    private int blowCandidates(class_3218 world, class_3222 player, List<Candidate> candidates, int limit, WindStage stage, boolean windBurstActive, float windStrength) {
        int blown = 0;
        float chance = getBlowChance(stage) * (windBurstActive ? 1.35f : 1.0f);
        chance = Math.min(1.0f, chance);
        class_2338 soundPos = null;
        class_3414 soundEvent = null;

        for (Candidate candidate : candidates) {
            if (blown >= limit) {
                break;
            }
            if (RANDOM.nextFloat() > chance) {
                continue;
            }
            if (isPlayerStandingOnBlock(player, candidate.pos())) {
                continue;
            }

            class_2680 state = world.method_8320(candidate.pos());
            if (!canWindBlowBlock(world, candidate.pos(), state, stage, candidate.finalStrength(), candidate.resistance())) {
                continue;
            }
            if (!blowBlock(world, player, candidate.pos(), state, candidate.windDirection(), stage, windBurstActive, candidate.finalStrength(), candidate.resistance())) {
                continue;
            }

            blown++;
            lastBlockResistance = candidate.resistance();
            if (soundEvent == null) {
                soundEvent = getBlockBlowSound(state);
                soundPos = candidate.pos();
            }

            if (config.windChainBlowEnabled && isChaosLikePreset() && candidate.finalStrength() >= config.chainBlowMinStrength) {
                // Remaining budget is passed so the chain can never push blown past limit.
                blown += blowLinkedBlocks(world, player, candidate, limit - blown, stage, windBurstActive);
            }
        }

        if (soundEvent != null && soundPos != null) {
            playBlockBlowSound(world, soundPos, soundEvent, stage);
        }

        if (config.debugLogging && blown > 0) {
            LOGGER.info("[Vozdukhan] Singleplayer wind blew {} block(s)", blown);
        }
        return blown;
    }

    /**
     * Pushes up to maxChain blocks lined up behind source along one horizontal direction. The
     * chain stops at the first link that is the player's support block, is rejected by
     * state.method_26215(), cannot be moved at the current chain strength, or fails to launch.
     * Strength decays after each link: final strength 10 with decay 0.8 gives 8 for the first link
     * and 6.4 for the second.
     */
    private int blowLinkedBlocks(class_3218 world, class_3222 player, Candidate source, int remainingLimit, WindStage stage, boolean windBurstActive) {
        if (remainingLimit <= 0) {
            return 0;
        }

        int maxChain = isMegaChaosPreset() ? config.megaChaosChainBlocks : config.chaosChainBlocks;
        if (maxChain <= 0) {
            return 0;
        }

        class_2350 direction = getChainDirection(source.windDirection());
        int blown = 0;
        // Mega chaos keeps the decay between 0.94 and 0.99 and starts links 8% above the source's
        // strength; other presets start and decay by the same configured factor, floored at 0.1.
        float chainDecay = isMegaChaosPreset()
            ? Math.max(0.94f, Math.min(0.99f, config.windChainStrengthDecay))
            : Math.max(0.1f, config.windChainStrengthDecay);
        float chainStrength = source.finalStrength() * (isMegaChaosPreset() ? 1.08f : Math.max(0.1f, config.windChainStrengthDecay));
        for (int i = 1; i <= maxChain && blown < remainingLimit; i++) {
            class_2338 pos = source.pos().method_10079(direction, i);
            if (isPlayerStandingOnBlock(player, pos)) {
                break;
            }
            class_2680 state = world.method_8320(pos);
            if (state.method_26215()) {
                break;
            }

            float resistance = getWindResistance(world, pos, state);
            if (!canWindBlowBlock(world, pos, state, stage, chainStrength, resistance)) {
                break;
            }

            class_243 linkedDirection = getLinkedBlockDirection(source.windDirection(), i);
            if (!blowBlock(world, player, pos, state, linkedDirection, stage, windBurstActive, chainStrength, resistance, i)) {
                break;
            }
            blown++;
            lastBlockResistance = resistance;
            chainStrength *= chainDecay;
        }
        return blown;
    }

    /**
     * Collapses the wind to its horizontal part and maps it to a class_2350 value through
     * class_2350.method_10142; a purely vertical wind falls back to class_2350.field_11043.
     */
    private class_2350 getChainDirection(class_243 windDirection) {
        class_243 horizontal = new class_243(windDirection.field_1352, 0.0, windDirection.field_1350);
        if (horizontal.method_1027() < 0.001) {
            return class_2350.field_11043;
        }
        return class_2350.method_10142(horizontal.field_1352, 0.0, horizontal.field_1350);
    }

    /**
     * Outside mega chaos each link gets the source wind plus a small random horizontal wobble of
     * at most ±0.06. In mega chaos links fan out in a repeating five-lane pattern, with side
     * offset (index mod 5 − 2) × 0.045 (index 1 gives −0.045, 3 gives +0.045), plus a lift that
     * grows 0.015 per link up to link 8.
     */
    private class_243 getLinkedBlockDirection(class_243 windDirection, int chainIndex) {
        class_243 base = windDirection.method_1027() < 0.001 ? new class_243(0.0, 0.0, 1.0) : windDirection.method_1029();
        if (!isMegaChaosPreset()) {
            return base.method_1019(new class_243(
                (RANDOM.nextDouble() - 0.5) * 0.12,
                0.0,
                (RANDOM.nextDouble() - 0.5) * 0.12
            )).method_1029();
        }

        class_243 horizontal = new class_243(base.field_1352, 0.0, base.field_1350);
        if (horizontal.method_1027() < 0.001) {
            horizontal = new class_243(0.0, 0.0, 1.0);
        } else {
            horizontal = horizontal.method_1029();
        }
        class_243 side = new class_243(-horizontal.field_1350, 0.0, horizontal.field_1352);
        double lane = ((chainIndex % 5) - 2) * 0.045;
        double lift = 0.015 * Math.min(chainIndex, 8);
        return base.method_1019(side.method_1021(lane))
            .method_1031(0.0, lift, 0.0)
            .method_1029();
    }

    /**
     * Plays at most one sound per call, and only when both sound toggles are on and the cooldown
     * has run out. Volume gets a 12% boost from HURRICANE upward, capped at 1; pitch varies
     * between 0.92 and 1.08. The cooldown is max(1, 20 / maxBlockBlowSoundsPerSecond): 4 per
     * second gives 5, counted down by update calls only.
     */
    private void playBlockBlowSound(class_3218 world, class_2338 pos, class_3414 soundEvent, WindStage stage) {
        if (!config.windSoundsEnabled || !config.blockBlowSoundsEnabled || blockBlowSoundCooldownTicks > 0) {
            return;
        }

        float stageBoost = stage.ordinal() >= WindStage.HURRICANE.ordinal() ? 1.12f : 1.0f;
        float volume = Math.min(1.0f, config.blockBlowSoundVolume * stageBoost);
        float pitch = 0.92f + (RANDOM.nextFloat() * 0.16f);
        world.method_8396(null, pos, soundEvent, class_3419.field_15245, volume, pitch);
        blockBlowSoundCooldownTicks = Math.max(1, 20 / Math.max(1, config.maxBlockBlowSoundsPerSecond));
    }

    /**
     * States matching any of the listed tags or blocks use the heavy sound; all others use the
     * light one.
     */
    private class_3414 getBlockBlowSound(class_2680 state) {
        if (state.method_26164(class_3481.field_15465)
            || state.method_26164(class_3481.field_15471)
            || state.method_26164(class_3481.field_15475)
            || state.method_27852(class_2246.field_10340)
            || state.method_27852(class_2246.field_10445)
            || state.method_27852(class_2246.field_28888)
            || state.method_27852(class_2246.field_10085)) {
            return VozdukhanSounds.BLOCK_BLOW_HEAVY;
        }

        return VozdukhanSounds.BLOCK_BLOW_LIGHT;
    }

    private boolean blowBlock(class_3218 world, class_3222 player, class_2338 pos, class_2680 state, class_243 windDirection, WindStage stage, boolean windBurstActive, float windStrength, float resistance) {
        return blowBlock(world, player, pos, state, windDirection, stage, windBurstActive, windStrength, resistance, 0);
    }

    /**
     * Launches one block as a moving entity and tracks it. Returns false without touching the
     * world when the tracked-entity cap is full or the player stands on the block. Velocity is the
     * safe direction scaled by a horizontal force, plus upward force and random spread, then
     * raised to a minimum lift and clamped per stage and preset; chain links in mega chaos also
     * get lane separation.
     */
    private boolean blowBlock(class_3218 world, class_3222 player, class_2338 pos, class_2680 state, class_243 windDirection, WindStage stage, boolean windBurstActive, float windStrength, float resistance, int chainIndex) {
        if (trackedFallingBlocks.size() >= Math.max(1, config.maxActiveWindFallingBlocks)) {
            return false;
        }
        if (isPlayerStandingOnBlock(player, pos)) {
            return false;
        }

        BlownBlockType blockType = getBlownBlockType(state);
        class_1540 entity = class_1540.method_40005(world, pos, state);
        // Drops are enabled only when both blownBlockDropItems and dropDestroyedBlocks are set.
        entity.field_7193 = config.blownBlockDropItems && config.dropDestroyedBlocks;

        // Lifetime is the configured lifetime capped by the block type's maximum, raised in mega
        // chaos to its own minimum; field_7192 receives 600 minus that, never negative, so
        // lifetime 100 stores 500.
        int lifetime = Math.max(1, Math.min(config.windFallingBlockLifetimeTicks, blockType.maxLifetimeTicks));
        if (isMegaChaosPreset()) {
            lifetime = Math.max(lifetime, config.megaChaosBlownBlockLifetimeTicks);
        }
        entity.field_7192 = Math.max(0, 600 - lifetime);

        boolean floorBlock = isFloorBlock(player, pos);
        class_243 direction = getSafeBlownBlockDirection(player, windDirection, floorBlock);
        class_243 lookDir = player.method_5828(1.0f).method_1029();
        // Force scales with how far the wind exceeds the resistance: strength 6 against resistance
        // 2 gives overpower 4 and ratio 4/2 = 2 (the top of the 0.1–2 range); a falloff of 0.25
        // then multiplies by 1/(1 + 2×0.25) ≈ 0.667.
        float overPower = Math.max(0.01f, windStrength - resistance);
        float powerRatio = clamp(overPower / Math.max(resistance, 1.0f), 0.1f, 2.0f);
        float resistanceFalloff = 1.0f / (1.0f + Math.max(0.0f, resistance) * Math.max(0.0f, config.resistanceVelocityFalloff));
        float forceMultiplier = getBlockForceMultiplier(blockType)
            * getResistanceVelocityMultiplier(resistance)
            * powerRatio
            * resistanceFalloff
            * (windBurstActive ? Math.max(1.0f, config.windBurstBlockForceMultiplier) : 1.0f);
        if (isMegaChaosPreset()) {
            forceMultiplier *= config.megaChaosHorizontalForceMultiplier;
        }
        // Horizontal force never falls below minimumBlownBlockVelocity, however heavy the block.
        float horizontalForce = Math.max(config.minimumBlownBlockVelocity, getHorizontalForce(stage) * forceMultiplier);
        float upwardForce = getDirectionalBlockUpwardForce(stage, resistance, forceMultiplier, blockType, floorBlock, lookDir);
        if (isMegaChaosPreset()) {
            upwardForce *= config.megaChaosUpwardForceMultiplier;
        }
        // Floor blocks get 45% of the spread, and their random extra lift is cut further to 35%.
        float randomSpread = config.blownBlockRandomSpread * blockType.spreadMultiplier * (floorBlock ? 0.45f : 1.0f);
        class_243 velocity = direction.method_1021(horizontalForce)
            .method_1031(
                (RANDOM.nextFloat() - 0.5f) * randomSpread,
                upwardForce + RANDOM.nextFloat() * randomSpread * (floorBlock ? 0.35f : 1.0f),
                (RANDOM.nextFloat() - 0.5f) * randomSpread
            );
        if (isMegaChaosPreset() && chainIndex > 0) {
            velocity = addMegaChaosChainSeparation(velocity, direction, chainIndex, floorBlock);
        }
        // Applied after random spread and chain separation, so those can raise the vertical speed
        // but cannot take it below this minimum.
        float minimumLift = getMinimumDirectionalLift(stage, resistance, floorBlock, lookDir);
        if (velocity.field_1351 < minimumLift) {
            velocity = new class_243(velocity.field_1352, minimumLift, velocity.field_1350);
        }
        velocity = clampBlownBlockVelocity(velocity, stage, false);
        entity.method_18799(velocity);
        entity.field_64356 = true;
        // Tracking uses the current tickCounter, so the entity's age counts future update calls.
        trackedFallingBlocks.add(new TrackedFallingBlock(entity.method_5667(), tickCounter));
        spawnBlownBlockDebris(world, pos, state, blockType, direction, stage, windBurstActive);
        return true;
    }

    /**
     * Adds mega-chaos chain offsets so links do not stack on one path: a side push of (index mod 5
     * − 2) × 0.035, a forward boost of 0.012 per link up to 0.18, and a lift of 0.014 per link up
     * to 0.18 for floor blocks or 0.01 per link up to 0.12 otherwise. A purely vertical direction
     * leaves the velocity unchanged.
     */
    private class_243 addMegaChaosChainSeparation(class_243 velocity, class_243 direction, int chainIndex, boolean floorBlock) {
        class_243 horizontal = new class_243(direction.field_1352, 0.0, direction.field_1350);
        if (horizontal.method_1027() < 0.001) {
            return velocity;
        }

        horizontal = horizontal.method_1029();
        class_243 side = new class_243(-horizontal.field_1350, 0.0, horizontal.field_1352);
        double sideVelocity = ((chainIndex % 5) - 2) * 0.035;
        double forwardBoost = Math.min(0.18, chainIndex * 0.012);
        double liftBoost = floorBlock ? Math.min(0.18, chainIndex * 0.014) : Math.min(0.12, chainIndex * 0.01);
        return velocity.method_1019(horizontal.method_1021(forwardBoost))
            .method_1019(side.method_1021(sideVelocity))
            .method_1031(0.0, liftBoost, 0.0);
    }

    /**
     * Launches one block around a tornado: spin along the tangent, an inward pull, an outward push
     * and a clamped lift, all scaled by block type and resistance. The player-support check is
     * done by the caller rather than here. Radius 8 and horizontal distance 2 give distanceFactor
     * 0.75, a spin factor of 0.65 + 0.5625 ≈ 1.21, a pull factor of 1.3 and an outward factor of
     * max(0.15, 0.25) = 0.25.
     */
    private boolean blowTornadoBlock(class_3218 world, class_2338 pos, class_2680 state, class_243 tornadoCenter, float windStrength, float resistance, double radius) {
        if (trackedFallingBlocks.size() >= Math.max(1, config.maxActiveWindFallingBlocks)) {
            return false;
        }

        BlownBlockType blockType = getBlownBlockType(state);
        class_1540 entity = class_1540.method_40005(world, pos, state);
        entity.field_7193 = config.blownBlockDropItems && config.dropDestroyedBlocks;

        int lifetime = Math.max(1, Math.min(config.windFallingBlockLifetimeTicks, blockType.maxLifetimeTicks));
        if (isMegaChaosPreset()) {
            lifetime = Math.max(lifetime, config.megaChaosBlownBlockLifetimeTicks);
        }
        entity.field_7192 = Math.max(0, 600 - lifetime);

        class_243 blockCenter = class_243.method_24953(pos);
        class_243 radial = blockCenter.method_1020(tornadoCenter);
        class_243 horizontalRadial = new class_243(radial.field_1352, 0.0, radial.field_1350);
        if (horizontalRadial.method_1027() < 0.001) {
            horizontalRadial = new class_243(RANDOM.nextDouble() - 0.5, 0.0, RANDOM.nextDouble() - 0.5);
        }
        horizontalRadial = horizontalRadial.method_1029();
        class_243 tangent = new class_243(-horizontalRadial.field_1350, 0.0, horizontalRadial.field_1352);
        // Distance is measured horizontally and capped at radius, so distanceFactor stays within 0
        // to 1.
        double distance = Math.min(radius, Math.sqrt(radial.field_1352 * radial.field_1352 + radial.field_1350 * radial.field_1350));
        float distanceFactor = 1.0f - clamp((float) (distance / Math.max(1.0, radius)), 0.0f, 1.0f);
        float overPower = Math.max(0.1f, windStrength - resistance);
        float powerRatio = clamp(overPower / Math.max(resistance, 1.0f), 0.25f, 2.25f);
        float weightMultiplier = getBlockForceMultiplier(blockType)
            * getResistanceVelocityMultiplier(resistance);
        if (isMegaChaosPreset()) {
            weightMultiplier *= config.megaChaosHorizontalForceMultiplier;
        }

        float spin = config.tornadoBlockSpinForce
            * weightMultiplier
            * powerRatio
            * (0.65f + distanceFactor * 0.75f);
        float pull = config.tornadoBlockPullForce * weightMultiplier * (0.55f + distanceFactor);
        float outward = config.tornadoBlockOutwardForce * weightMultiplier * Math.max(0.15f, 1.0f - distanceFactor);
        float lift = config.tornadoBlockLiftForce
            * blockType.upwardMultiplier
            * weightMultiplier
            * clamp(powerRatio, 0.35f, 1.55f);
        if (isMegaChaosPreset()) {
            lift *= config.megaChaosUpwardForceMultiplier;
        }
        // Lift is kept between 0.42 and 1.55 whatever the multipliers, and receives up to 0.28 of
        // random extra below.
        lift = Math.max(0.42f, Math.min(1.55f, lift));

        class_243 velocity = tangent.method_1021(spin)
            .method_1020(horizontalRadial.method_1021(pull))
            .method_1019(horizontalRadial.method_1021(outward))
            .method_1031(
                (RANDOM.nextFloat() - 0.5f) * config.blownBlockRandomSpread,
                lift + RANDOM.nextFloat() * 0.28,
                (RANDOM.nextFloat() - 0.5f) * config.blownBlockRandomSpread
            );
        velocity = clampBlownBlockVelocity(velocity, WindStage.TORNADO, true);

        entity.method_18799(velocity);
        entity.field_64356 = true;
        trackedFallingBlocks.add(new TrackedFallingBlock(entity.method_5667(), tickCounter));
        spawnBlownBlockDebris(world, pos, state, blockType, tangent, WindStage.TORNADO, true);
        return true;
    }

    /**
     * Scales x and z together so the direction is kept while horizontal speed fits the cap: (3, 4)
     * with a cap of 1.3 becomes (0.78, 1.04). Vertical speed is clamped between −0.25 (tornado) or
     * −0.45 and the upward cap; a stage without a listed cap gets 0.0 for that limit.
     */
    private class_243 clampBlownBlockVelocity(class_243 velocity, WindStage stage, boolean tornado) {
        double horizontal = Math.sqrt(velocity.field_1352 * velocity.field_1352 + velocity.field_1350 * velocity.field_1350);
        double maxHorizontal = getMaxBlownBlockHorizontalVelocity(stage, tornado);
        if (horizontal > maxHorizontal && horizontal > 0.0001) {
            double scale = maxHorizontal / horizontal;
            velocity = new class_243(velocity.field_1352 * scale, velocity.field_1351, velocity.field_1350 * scale);
        }

        double maxUpward = getMaxBlownBlockUpwardVelocity(stage, tornado);
        double minDownward = tornado ? -0.25 : -0.45;
        double y = Math.max(minDownward, Math.min(maxUpward, velocity.field_1351));
        return new class_243(velocity.field_1352, y, velocity.field_1350);
    }

    /**
     * Horizontal caps grow with stage and preset, with the death preset highest, then mega chaos,
     * then other chaos-like presets, then the normal table that lists only STORM and above.
     * Tornado launches use a single cap per preset.
     */
    private double getMaxBlownBlockHorizontalVelocity(WindStage stage, boolean tornado) {
        if (isDeathPreset()) {
            if (tornado) {
                return 6.0;
            }
            return switch (stage) {
                case BREEZE -> 1.1;
                case WIND -> 1.8;
                case STORM -> 3.2;
                case HURRICANE -> 4.6;
                case TORNADO -> 5.5;
                default -> 0.0;
            };
        }

        if (isMegaChaosPreset()) {
            if (tornado) {
                return 3.8;
            }
            return switch (stage) {
                case BREEZE -> 0.55;
                case WIND -> 0.95;
                case STORM -> 1.75;
                case HURRICANE -> 2.55;
                case TORNADO -> 3.25;
                default -> 0.0;
            };
        }

        if (isChaosLikePreset()) {
            if (tornado) {
                return 2.8;
            }
            return switch (stage) {
                case BREEZE -> 0.35;
                case WIND -> 0.65;
                case STORM -> 1.25;
                case HURRICANE -> 1.85;
                case TORNADO -> 2.45;
                default -> 0.0;
            };
        }

        if (tornado) {
            return 2.0;
        }
        return switch (stage) {
            case STORM -> 0.85;
            case HURRICANE -> 1.3;
            case TORNADO -> 1.8;
            default -> 0.0;
        };
    }

    /**
     * Upward caps follow the same preset order and stage pattern as the horizontal ones, with one
     * tornado value per preset.
     */
    private double getMaxBlownBlockUpwardVelocity(WindStage stage, boolean tornado) {
        if (isDeathPreset()) {
            if (tornado) {
                return 2.25;
            }
            return switch (stage) {
                case BREEZE -> 0.22;
                case WIND -> 0.38;
                case STORM -> 0.8;
                case HURRICANE -> 1.35;
                case TORNADO -> 1.95;
                default -> 0.0;
            };
        }

        if (isMegaChaosPreset()) {
            if (tornado) {
                return 1.45;
            }
            return switch (stage) {
                case BREEZE -> 0.12;
                case WIND -> 0.22;
                case STORM -> 0.45;
                case HURRICANE -> 0.75;
                case TORNADO -> 1.05;
                default -> 0.0;
            };
        }

        if (isChaosLikePreset()) {
            if (tornado) {
                return 1.15;
            }
            return switch (stage) {
                case BREEZE -> 0.08;
                case WIND -> 0.16;
                case STORM -> 0.32;
                case HURRICANE -> 0.56;
                case TORNADO -> 0.82;
                default -> 0.0;
            };
        }

        if (tornado) {
            return 0.9;
        }
        return switch (stage) {
            case STORM -> 0.22;
            case HURRICANE -> 0.42;
            case TORNADO -> 0.65;
            default -> 0.0;
        };
    }

    /**
     * A block at or below the height computed from the player's position counts as floor; floor
     * blocks get flatter directions, smaller lift and less spread.
     */
    private boolean isFloorBlock(class_3222 player, class_2338 pos) {
        return pos.method_10264() <= player.method_24515().method_10074().method_10264();
    }

    /**
     * True only for a block in the layer just under the player's box (supportY, taken 0.08 below
     * field_1322) whose x and z fall within the box's footprint. The 0.001 insets keep a bound
     * lying exactly on a block boundary from reaching into the neighbouring block.
     */
    private boolean isPlayerStandingOnBlock(class_3222 player, class_2338 pos) {
        class_238 box = player.method_5829().method_1009(0.05, 0.0, 0.05);
        int supportY = (int) Math.floor(box.field_1322 - 0.08);
        if (pos.method_10264() != supportY) {
            return false;
        }

        int minX = (int) Math.floor(box.field_1323 + 0.001);
        int maxX = (int) Math.floor(box.field_1320 - 0.001);
        int minZ = (int) Math.floor(box.field_1321 + 0.001);
        int maxZ = (int) Math.floor(box.field_1324 - 0.001);
        return pos.method_10263() >= minX && pos.method_10263() <= maxX && pos.method_10260() >= minZ && pos.method_10260() <= maxZ;
    }

    /**
     * With windUsesVerticalLookDirection the calculator decides the direction. Otherwise the wind
     * is flattened (falling back to the player's yaw when it is nearly vertical): floor blocks go
     * straight sideways, others get an upward part of requested.y × 0.2 + 0.12 kept within
     * 0.08–0.35, so level wind gives 0.12 and straight-up wind 0.32.
     */
    private class_243 getSafeBlownBlockDirection(class_3222 player, class_243 windDirection, boolean floorBlock) {
        class_243 requested = windDirection.method_1027() < 0.001
            ? player.method_5828(1.0f)
            : windDirection.method_1029();

        if (config.windUsesVerticalLookDirection) {
            return WindFlowCalculator.getForceDirection(config, requested, floorBlock);
        }

        class_243 horizontal = new class_243(requested.field_1352, 0.0, requested.field_1350);
        if (horizontal.method_1027() < 0.01) {
            double yawRad = Math.toRadians(player.method_36454());
            horizontal = new class_243(-Math.sin(yawRad), 0.0, Math.cos(yawRad));
        }
        horizontal = horizontal.method_1029();

        if (floorBlock) {
            return horizontal;
        }

        double y = Math.max(0.08, Math.min(0.35, requested.field_1351 * 0.2 + 0.12));
        return horizontal.method_1021(0.92).method_1031(0.0, y, 0.0).method_1029();
    }

    /**
     * Upward force is the stage's value times the block's multipliers, capped at 1.15× before
     * looking at the view. Looking up (look y above 0.35) amplifies lift up to maxUpwardBlockPush,
     * looking down cuts it to 10% (or 45% of floor lift for floor blocks), and level views use
     * floor lift or at least the minimum kick.
     */
    private float getDirectionalBlockUpwardForce(WindStage stage, float resistance, float forceMultiplier, BlownBlockType blockType, boolean floorBlock, class_243 lookDir) {
        float upwardForce = getUpwardForce(stage) * Math.min(forceMultiplier * blockType.upwardMultiplier, 1.15f);
        if (!config.windUsesVerticalLookDirection) {
            return floorBlock ? getFloorBlockLift(stage, resistance) : Math.max(upwardForce, getMinimumUpwardKick(stage, resistance));
        }

        if (lookDir.field_1351 > 0.35) {
            upwardForce *= config.upwardLookLiftMultiplier;
            upwardForce += (float) lookDir.field_1351 * 0.35f;
            return Math.min(config.maxUpwardBlockPush, upwardForce);
        }

        if (lookDir.field_1351 < -0.35) {
            return floorBlock ? getFloorBlockLift(stage, resistance) * 0.45f : Math.max(0.0f, upwardForce * 0.1f);
        }

        return floorBlock ? getFloorBlockLift(stage, resistance) : Math.max(upwardForce, getMinimumUpwardKick(stage, resistance));
    }

    /**
     * Lower bound blowBlock applies after adding randomness. Looking down lets non-floor blocks
     * keep a downward speed up to −0.20; looking up raises the minimum kick by look y × 0.20,
     * capped at maxUpwardBlockPush.
     */
    private float getMinimumDirectionalLift(WindStage stage, float resistance, boolean floorBlock, class_243 lookDir) {
        if (!config.windUsesVerticalLookDirection) {
            return floorBlock ? getFloorBlockLift(stage, resistance) : getMinimumUpwardKick(stage, resistance);
        }
        if (lookDir.field_1351 < -0.35) {
            return floorBlock ? getFloorBlockLift(stage, resistance) * 0.35f : -0.20f;
        }
        if (lookDir.field_1351 > 0.35) {
            return Math.min(config.maxUpwardBlockPush, getMinimumUpwardKick(stage, resistance) + (float) lookDir.field_1351 * 0.20f);
        }
        return floorBlock ? getFloorBlockLift(stage, resistance) : getMinimumUpwardKick(stage, resistance);
    }

    /**
     * Small base lift per stage minus a penalty for resistance above 2, never below 0.006: STORM
     * with resistance 4 gives 0.018 − min(0.014, 0.008) = 0.010.
     */
    private float getFloorBlockLift(WindStage stage, float resistance) {
        float base = switch (stage) {
            case STORM -> 0.018f;
            case HURRICANE -> 0.024f;
            case TORNADO -> 0.030f;
            default -> 0.014f;
        };
        float heavyPenalty = Math.min(0.014f, Math.max(0.0f, resistance - 2.0f) * 0.004f);
        return Math.max(0.006f, base - heavyPenalty);
    }

    /**
     * Stage kick minus a penalty for resistance above 4, never below 0.07: TORNADO with resistance
     * 10 gives 0.18 − min(0.08, 0.06) = 0.12.
     */
    private float getMinimumUpwardKick(WindStage stage, float resistance) {
        float stageKick = switch (stage) {
            case STORM -> 0.10f;
            case HURRICANE -> 0.14f;
            case TORNADO -> 0.18f;
            default -> 0.08f;
        };
        float heavyPenalty = Math.min(0.08f, Math.max(0.0f, resistance - 4.0f) * 0.01f);
        return Math.max(0.07f, stageKick - heavyPenalty);
    }

    /**
     * Particle count is the type's base plus one per stage beyond STORM (never negative), plus 2
     * during a burst, capped at 8; speed grows 0.025 per stage ordinal. The listed block types add
     * one extra particle kind with a smaller count.
     */
    private void spawnBlownBlockDebris(class_3218 world, class_2338 pos, class_2680 state, BlownBlockType blockType, class_243 windDirection, WindStage stage, boolean windBurstActive) {
        if (!config.visualBlockDebrisEnabled) {
            return;
        }

        int count = blockType.baseDebrisCount + Math.max(0, stage.ordinal() - WindStage.STORM.ordinal());
        if (windBurstActive) {
            count += 2;
        }
        count = Math.min(count, 8);

        class_243 center = class_243.method_24953(pos);
        class_2394 blockParticle = new class_2388(class_2398.field_11217, state);
        double speed = 0.1 + stage.ordinal() * 0.025;
        world.method_65096(blockParticle, center.field_1352, center.field_1351, center.field_1350, count, 0.28, 0.22, 0.28, speed);

        if (blockType == BlownBlockType.SAND_MEDIUM || blockType == BlownBlockType.GRAVEL_MEDIUM) {
            world.method_65096(class_2398.field_46763, center.field_1352, center.field_1351 + 0.15, center.field_1350, Math.min(4, count), 0.22, 0.12, 0.22, 0.04);
        } else if (blockType == BlownBlockType.SNOW_LIGHT) {
            world.method_65096(class_2398.field_11203, center.field_1352, center.field_1351 + 0.15, center.field_1350, Math.min(5, count), 0.26, 0.18, 0.26, 0.03);
        } else if (blockType == BlownBlockType.LEAF_LIGHT || blockType == BlownBlockType.PLANT_LIGHT) {
            world.method_65096(class_2398.field_11203, center.field_1352, center.field_1351 + 0.15, center.field_1350, Math.min(3, count), 0.18, 0.12, 0.18, 0.025);
        }
    }

    /**
     * First match wins, in the order leaf, plant, sand, gravel, snow, torch; anything else is
     * DEFAULT_LIGHT.
     */
    private BlownBlockType getBlownBlockType(class_2680 state) {
        if (state.method_26164(class_3481.field_15503) || state.method_27852(class_2246.field_10597)
            || state.method_27852(class_2246.field_22123) || state.method_27852(class_2246.field_22124)
            || state.method_27852(class_2246.field_23078) || state.method_27852(class_2246.field_23079)) {
            return BlownBlockType.LEAF_LIGHT;
        }
        if (state.method_26164(class_3481.field_20339) || state.method_27852(class_2246.field_10479)
            || state.method_27852(class_2246.field_10214) || state.method_27852(class_2246.field_10112)
            || state.method_27852(class_2246.field_10313) || state.method_27852(class_2246.field_10428)
            || state.method_27852(class_2246.field_10251) || state.method_27852(class_2246.field_10559)) {
            return BlownBlockType.PLANT_LIGHT;
        }
        if (state.method_27852(class_2246.field_10102) || state.method_27852(class_2246.field_10534)) {
            return BlownBlockType.SAND_MEDIUM;
        }
        if (state.method_27852(class_2246.field_10255)) {
            return BlownBlockType.GRAVEL_MEDIUM;
        }
        if (state.method_27852(class_2246.field_10477) || state.method_27852(class_2246.field_10491)) {
            return BlownBlockType.SNOW_LIGHT;
        }
        if (state.method_27852(class_2246.field_10336) || state.method_27852(class_2246.field_10099) || state.method_27852(class_2246.field_10523) || state.method_27852(class_2246.field_10301)) {
            return BlownBlockType.TORCH_LIGHT;
        }
        return BlownBlockType.DEFAULT_LIGHT;
    }

    private float getBlockForceMultiplier(BlownBlockType blockType) {
        return switch (blockType) {
            case LEAF_LIGHT -> config.leafBlockForceMultiplier;
            case PLANT_LIGHT -> config.plantBlockForceMultiplier;
            case SAND_MEDIUM -> config.sandBlockForceMultiplier;
            case GRAVEL_MEDIUM -> config.gravelBlockForceMultiplier;
            case SNOW_LIGHT -> config.snowBlockForceMultiplier;
            case TORCH_LIGHT -> config.torchBlockForceMultiplier;
            case DEFAULT_LIGHT -> 1.0f;
        };
    }

    /**
     * Central permission test used by both scans, every blow loop and chains. Order matters: the
     * never-blowable list applies in every mode; SAFE_WEAK_BLOCKS mode then allows only weak
     * blocks and, when permitted, sand and gravel, with no strength test; with the resistance
     * system off the older isWindBreakable rules decide. Otherwise the block must pass the
     * toggles, the stage rules and the stage's resistance cap, and the wind must at least equal
     * the resistance.
     */
    private boolean canWindBlowBlock(class_3218 world, class_2338 pos, class_2680 state, WindStage stage, float windStrength, float resistance) {
        if (isNeverBlowableBlock(world, pos, state)) {
            return false;
        }

        if ("SAFE_WEAK_BLOCKS".equalsIgnoreCase(config.worldSafetyMode)) {
            return isSafeWeakBlock(state)
                || ((config.allowBlowSandAndGravel || config.allowDestroySandAndGravel)
                && (state.method_27852(class_2246.field_10102) || state.method_27852(class_2246.field_10534) || state.method_27852(class_2246.field_10255)));
        }

        if (!config.blockResistanceSystemEnabled) {
            return isWindBreakable(world, pos, state, stage);
        }

        if (!config.allowBlowMostBlocks && !isSafeWeakBlock(state)) {
            return false;
        }

        if (!passesTypeToggles(state)) {
            return false;
        }

        if (!passesStageRestriction(state, stage, windStrength)) {
            return false;
        }

        if (resistance > getMaxBlowableResistance(stage)) {
            return false;
        }

        return windStrength >= resistance;
    }

    /**
     * Blocks no mode may move, plus those excluded by allowBlow* toggles that are off. A negative
     * hardness (as read in getWindResistance) always excludes the block, as do the listed blocks
     * and tags.
     */
    private boolean isNeverBlowableBlock(class_3218 world, class_2338 pos, class_2680 state) {
        if (state.method_26215()) {
            return true;
        }
        if (!config.allowBlowLiquids && !state.method_26227().method_15769()) {
            return true;
        }
        if (!config.allowBlowBlockEntities && (state.method_31709() || world.method_8321(pos) != null)) {
            return true;
        }
        if (state.method_26214(world, pos) < 0.0f) {
            return true;
        }
        if (state.method_27852(class_2246.field_9987)) {
            return true;
        }
        if (!config.allowBlowObsidian && (state.method_27852(class_2246.field_10540) || state.method_27852(class_2246.field_22423))) {
            return true;
        }
        if (!config.allowBlowCommandBlocks && (state.method_27852(class_2246.field_10525) || state.method_27852(class_2246.field_10395) || state.method_27852(class_2246.field_10263))) {
            return true;
        }
        if (!config.allowBlowSpawners && state.method_27852(class_2246.field_10260)) {
            return true;
        }
        if (state.method_27852(class_2246.field_10465) || state.method_27852(class_2246.field_16540) || state.method_27852(class_2246.field_10499)) {
            return true;
        }
        if (state.method_27852(class_2246.field_10398) || state.method_27852(class_2246.field_10027) || state.method_27852(class_2246.field_10316)) {
            return true;
        }
        if (state.method_27852(class_2246.field_10008) || state.method_27852(class_2246.field_38420)) {
            return true;
        }
        if (!config.allowBlowContainers && isContainerLike(state)) {
            return true;
        }
        if (!config.allowBlowOres && isOre(state)) {
            return true;
        }
        return state.method_26164(class_3481.field_16443) || state.method_26164(class_3481.field_41282);
    }

    /**
     * Each category is rejected only when its allowBlow toggle is off; blocks in no listed
     * category pass.
     */
    private boolean passesTypeToggles(class_2680 state) {
        if (!config.allowBlowLeavesAndPlants && (isSafeWeakBlock(state) || state.method_26164(class_3481.field_15503) || state.method_26164(class_3481.field_20339))) {
            return false;
        }
        if (!config.allowBlowWood && (state.method_26164(class_3481.field_15475) || state.method_26164(class_3481.field_15471))) {
            return false;
        }
        if (!config.allowBlowStone && isStoneLike(state)) {
            return false;
        }
        if (!config.allowBlowDirt && state.method_26164(class_3481.field_29822)) {
            return false;
        }
        if (!config.allowBlowSandAndGravel && (state.method_27852(class_2246.field_10102) || state.method_27852(class_2246.field_10534) || state.method_27852(class_2246.field_10255))) {
            return false;
        }
        if (!config.allowBlowGlass && (state.method_27852(class_2246.field_10033) || state.method_27852(class_2246.field_10285))) {
            return false;
        }
        return true;
    }

    /**
     * Minimum stage per block category. The death preset allows everything from BREEZE. Mega chaos
     * sets its own thresholds for weak, dirt and sand, wood and stone-like blocks; others fall
     * through to the checks below. Chaos-like presets allow weak blocks from BREEZE. Otherwise
     * each category uses a configured stage with a fallback, and stone-like blocks, when
     * hardBlockRequiresBurstOrHighPressure is set, further need TORNADO or strength of at least 6.
     */
    private boolean passesStageRestriction(class_2680 state, WindStage stage, float windStrength) {
        if (isDeathPreset()) {
            return stage.ordinal() >= WindStage.BREEZE.ordinal();
        }

        if (isMegaChaosPreset()) {
            if (isSafeWeakBlock(state) || state.method_26164(class_3481.field_15503) || state.method_26164(class_3481.field_20339)) {
                return stage.ordinal() >= WindStage.BREEZE.ordinal();
            }
            if (state.method_26164(class_3481.field_29822) || state.method_27852(class_2246.field_10102) || state.method_27852(class_2246.field_10534) || state.method_27852(class_2246.field_10255)) {
                return stage.ordinal() >= WindStage.BREEZE.ordinal();
            }
            if (state.method_26164(class_3481.field_15475) || state.method_26164(class_3481.field_15471)) {
                return stage.ordinal() >= WindStage.WIND.ordinal();
            }
            if (isStoneLike(state)) {
                return stage.ordinal() >= WindStage.STORM.ordinal();
            }
        }

        if (isChaosLikePreset() && (isSafeWeakBlock(state) || state.method_26164(class_3481.field_15503) || state.method_26164(class_3481.field_20339))) {
            return stage.ordinal() >= WindStage.BREEZE.ordinal();
        }

        if (isStoneLike(state)) {
            if (!stageAtLeast(stage, config.stoneMinStage, WindStage.HURRICANE)) {
                return false;
            }
            return !config.hardBlockRequiresBurstOrHighPressure || stage == WindStage.TORNADO || windStrength >= 6.0f;
        }
        if (state.method_26164(class_3481.field_15475) || state.method_26164(class_3481.field_15471)) {
            return stageAtLeast(stage, config.woodMinStage, WindStage.STORM);
        }
        if (state.method_26164(class_3481.field_29822)) {
            return stageAtLeast(stage, config.dirtMinStage, WindStage.STORM);
        }
        if (isSafeWeakBlock(state) || state.method_26164(class_3481.field_15503) || state.method_26164(class_3481.field_20339)) {
            return stageAtLeast(stage, config.plantsMinStage, WindStage.STORM);
        }
        return true;
    }

    /**
     * Resistance is hardness × windHardnessWeight plus blast resistance ×
     * windBlastResistanceWeight, clamped into a band per category (leaves 0.2–0.5, weak blocks
     * 0.05–0.25, sand, gravel and dirt 0.5–1.5, wood and glass 2–4, stone-like 4–12, the last tag
     * group at least 12), then scaled globally and floored at 0.05. Never-blowable blocks get
     * Float.MAX_VALUE so no strength can overcome them.
     */
    private float getWindResistance(class_3218 world, class_2338 pos, class_2680 state) {
        if (isNeverBlowableBlock(world, pos, state)) {
            return Float.MAX_VALUE;
        }

        float hardness = Math.max(0.0f, state.method_26214(world, pos));
        float blastResistance = Math.max(0.0f, state.method_26204().method_9520());
        float resistance = hardness * config.windHardnessWeight + blastResistance * config.windBlastResistanceWeight;
        if (state.method_26164(class_3481.field_15503)) {
            resistance = clamp(resistance, 0.2f, 0.5f);
        } else if (isSafeWeakBlock(state) || state.method_26164(class_3481.field_20339)) {
            resistance = clamp(resistance, 0.05f, 0.25f);
        } else if (state.method_27852(class_2246.field_10102) || state.method_27852(class_2246.field_10534) || state.method_27852(class_2246.field_10255) || state.method_26164(class_3481.field_29822)) {
            resistance = clamp(resistance, 0.5f, 1.5f);
        } else if (state.method_26164(class_3481.field_15475) || state.method_26164(class_3481.field_15471) || state.method_26164(class_3481.field_15481)
            || state.method_27852(class_2246.field_10033) || state.method_27852(class_2246.field_10285)) {
            resistance = clamp(resistance * 1.05f, 2.0f, 4.0f);
        } else if (isStoneLike(state)) {
            resistance = clamp(resistance * 1.35f, 4.0f, 12.0f);
        } else if (state.method_26164(class_3481.field_33718) || state.method_26164(class_3481.field_33717)) {
            resistance = Math.max(resistance * 1.65f, 12.0f);
        }
        return Math.max(0.05f, resistance * config.windResistanceGlobalMultiplier);
    }

    /**
     * TORNADO stage uses its own cap in every safety mode; otherwise CHAOS mode and the normal
     * mode have separate caps.
     */
    private float getMaxBlowableResistance(WindStage stage) {
        if (stage == WindStage.TORNADO) {
            return config.maxBlowableResistanceTornado;
        }
        if ("CHAOS".equalsIgnoreCase(config.worldSafetyMode)) {
            return config.maxBlowableResistanceChaos;
        }
        return config.maxBlowableResistanceNormal;
    }

    /**
     * Three weight classes by resistance: up to 1.5 light, up to 4.5 medium, above that heavy.
     */
    private float getResistanceVelocityMultiplier(float resistance) {
        if (resistance <= 1.5f) {
            return config.lightBlockVelocityMultiplier;
        }
        if (resistance <= 4.5f) {
            return config.mediumBlockVelocityMultiplier;
        }
        return config.heavyBlockVelocityMultiplier;
    }

    /**
     * Rule set used when the resistance system is off: a fixed exclusion list plus neverDestroy
     * toggles, then, outside SAFE_WEAK_BLOCKS mode, an allow list of weak blocks and of categories
     * whose allowDestroy toggle is on. Anything not on the allow list is refused; glass panes pass
     * when either glass toggle is on.
     */
    private boolean isWindBreakable(class_3218 world, class_2338 pos, class_2680 state, WindStage stage) {
        if (isVisualOnlyMode()) {
            return false;
        }
        if (state.method_26215()) {
            return false;
        }
        if (!state.method_26227().method_15769()) {
            return false;
        }
        if (config.neverDestroyBlockEntities && (state.method_31709() || world.method_8321(pos) != null)) {
            return false;
        }
        if (state.method_26214(world, pos) < 0.0f) {
            return false;
        }
        if (state.method_26164(class_3481.field_16443) || state.method_26164(class_3481.field_15495)) {
            return false;
        }
        if (state.method_26164(class_3481.field_15487) || state.method_26164(class_3481.field_16584)) {
            return false;
        }
        if (state.method_26164(class_3481.field_41282)) {
            return false;
        }
        if (config.neverDestroyContainers && isContainerLike(state)) {
            return false;
        }
        if (config.neverDestroyOres && isOre(state)) {
            return false;
        }
        if (config.neverDestroyLogsAndPlanks && (state.method_26164(class_3481.field_15475) || state.method_26164(class_3481.field_15471))) {
            return false;
        }
        if (config.neverDestroyStoneLikeBlocks && isStoneLike(state)) {
            return false;
        }

        if ("SAFE_WEAK_BLOCKS".equalsIgnoreCase(config.worldSafetyMode)) {
            return isSafeWeakBlock(state);
        }

        if (state.method_26164(class_3481.field_15503) || state.method_26164(class_3481.field_20339)) {
            return true;
        }
        if (state.method_27852(class_2246.field_10479) || state.method_27852(class_2246.field_10214)) {
            return true;
        }
        if (state.method_27852(class_2246.field_10112) || state.method_27852(class_2246.field_10313)) {
            return true;
        }
        if (state.method_27852(class_2246.field_10428)) {
            return true;
        }
        if (state.method_27852(class_2246.field_10251) || state.method_27852(class_2246.field_10559)) {
            return true;
        }
        if (state.method_27852(class_2246.field_10477) || state.method_27852(class_2246.field_10491) || state.method_27852(class_2246.field_10597)) {
            return true;
        }
        if (state.method_27852(class_2246.field_22123) || state.method_27852(class_2246.field_22124)) {
            return true;
        }
        if (state.method_27852(class_2246.field_23078) || state.method_27852(class_2246.field_23079)) {
            return true;
        }
        if (state.method_27852(class_2246.field_10336) || state.method_27852(class_2246.field_10099)) {
            return true;
        }
        if (state.method_27852(class_2246.field_10523) || state.method_27852(class_2246.field_10301)) {
            return true;
        }
        if (config.allowDestroyRails && state.method_26164(class_3481.field_15463)) {
            return true;
        }
        if (config.allowDestroyCarpets && (state.method_26164(class_3481.field_15479) || state.method_27852(class_2246.field_28680))) {
            return true;
        }
        if (config.allowDestroySandAndGravel && (state.method_27852(class_2246.field_10102) || state.method_27852(class_2246.field_10534) || state.method_27852(class_2246.field_10255))) {
            return true;
        }
        if (config.allowDestroyDirt && state.method_26164(class_3481.field_29822)) {
            return true;
        }
        if (config.allowDestroyGlass && state.method_27852(class_2246.field_10033)) {
            return true;
        }
        return (config.allowDestroyGlass || config.allowDestroyGlassPanes) && state.method_27852(class_2246.field_10285);
    }

    /**
     * Fixed list of weak blocks used for SAFE_WEAK_BLOCKS mode, category toggles, stage rules and
     * resistance bands.
     */
    private boolean isSafeWeakBlock(class_2680 state) {
        if (state.method_26164(class_3481.field_15503) || state.method_26164(class_3481.field_20339)) {
            return true;
        }
        if (state.method_27852(class_2246.field_10479) || state.method_27852(class_2246.field_10214)) {
            return true;
        }
        if (state.method_27852(class_2246.field_10112) || state.method_27852(class_2246.field_10313)) {
            return true;
        }
        if (state.method_27852(class_2246.field_10428)) {
            return true;
        }
        if (state.method_27852(class_2246.field_10477) || state.method_27852(class_2246.field_10597)) {
            return true;
        }
        if (state.method_27852(class_2246.field_22123) || state.method_27852(class_2246.field_22124)) {
            return true;
        }
        return state.method_27852(class_2246.field_23078) || state.method_27852(class_2246.field_23079);
    }

    private boolean isContainerLike(class_2680 state) {
        return state.method_26164(class_3481.field_21490)
            || state.method_27852(class_2246.field_10034)
            || state.method_27852(class_2246.field_10380)
            || state.method_27852(class_2246.field_16328)
            || state.method_27852(class_2246.field_10181)
            || state.method_27852(class_2246.field_16333)
            || state.method_27852(class_2246.field_16334)
            || state.method_27852(class_2246.field_10312)
            || state.method_27852(class_2246.field_10200)
            || state.method_27852(class_2246.field_10228);
    }

    private boolean isOre(class_2680 state) {
        return state.method_26164(class_3481.field_29193)
            || state.method_26164(class_3481.field_29195)
            || state.method_26164(class_3481.field_28988)
            || state.method_26164(class_3481.field_23062)
            || state.method_26164(class_3481.field_28990)
            || state.method_26164(class_3481.field_28991)
            || state.method_26164(class_3481.field_28989)
            || state.method_26164(class_3481.field_29194);
    }

    private boolean isStoneLike(class_2680 state) {
        return state.method_26164(class_3481.field_25806)
            || state.method_26164(class_3481.field_25807)
            || state.method_26164(class_3481.field_28992)
            || state.method_26164(class_3481.field_28993)
            || state.method_26164(class_3481.field_15465)
            || state.method_27852(class_2246.field_10340)
            || state.method_27852(class_2246.field_10445)
            || state.method_27852(class_2246.field_28888)
            || state.method_27852(class_2246.field_23869)
            || state.method_27852(class_2246.field_9987)
            || state.method_27852(class_2246.field_10540)
            || state.method_27852(class_2246.field_22423)
            || state.method_27852(class_2246.field_10525)
            || state.method_27852(class_2246.field_10395)
            || state.method_27852(class_2246.field_10263)
            || state.method_27852(class_2246.field_10260);
    }

    /**
     * Blocks allowed per interval before the per-second clamp. The death preset scales a large
     * per-stage base by its intensity factor with a floor (0.18 up to WIND, 0.30 above): STORM at
     * factor 0.5 gives 450, never below 270. Other presets scale by strength/10 or /8 within fixed
     * bounds; the normal preset allows up to 1.65×, and ×1.25 in CHAOS mode, so base 10 at
     * strength 4 gives round(10 × 0.625) = 6.
     */
    private int getLimit(WindStage stage, float windStrength) {
        if (isDeathPreset()) {
            int base = switch (stage) {
                case BREEZE -> 90;
                case WIND -> 260;
                case STORM -> 900;
                case HURRICANE -> 1600;
                case TORNADO -> 2400;
                default -> 0;
            };
            float factor = getDeathPresetIntensityFactor(stage, windStrength);
            float floor = stage.ordinal() <= WindStage.WIND.ordinal() ? 0.18f : 0.30f;
            return Math.max(0, Math.round(base * clamp(factor, floor, 1.0f)));
        }

        if (isMegaChaosPreset()) {
            int base = switch (stage) {
                case BREEZE -> 12;
                case WIND -> 35;
                case STORM, HURRICANE -> config.maxBlocksBlownPerIntervalStorm;
                case TORNADO -> config.maxBlocksBlownPerIntervalTornado;
                default -> 0;
            };
            float factor = clamp(windStrength / 10.0f, 0.45f, 1.0f);
            return Math.max(0, Math.round(base * factor));
        }

        if (isChaosLikePreset()) {
            int base = switch (stage) {
                case BREEZE -> 2;
                case WIND -> 6;
                case STORM, HURRICANE -> config.maxBlocksBlownPerIntervalStorm;
                case TORNADO -> config.maxBlocksBlownPerIntervalTornado;
                default -> 0;
            };
            float factor = clamp(windStrength / 8.0f, 0.35f, 1.0f);
            return Math.max(0, Math.round(base * factor));
        }

        int base = switch (stage) {
            case STORM -> config.maxBlocksBlownPerIntervalStorm;
            case HURRICANE -> config.maxBlocksBlownPerIntervalHurricane;
            case TORNADO -> config.maxBlocksBlownPerIntervalTornado;
            default -> 0;
        };
        float factor = clamp(windStrength / 8.0f, 0.35f, 1.65f);
        if ("CHAOS".equalsIgnoreCase(config.worldSafetyMode)) {
            factor *= 1.25f;
        }
        return Math.max(0, Math.round(base * factor));
    }

    /**
     * Scan budget for the cone pass. The death preset moves from a per-stage low toward a
     * configured high (kept within 4096–28000) as intensity rises, limited by a range budget of
     * 900 + range² × 2.2 and floored at 512: range 20 allows at most 1780 checks. Other presets
     * take their configured budget with a floor of 512 or 256.
     */
    private int getMaxCandidateScanChecks(WindStage stage, float windStrength, double range) {
        if (isDeathPreset()) {
            int high = Math.min(Math.max(4096, config.maxMegaChaosBlockCandidateScanChecksPerInterval), 28000);
            int low = switch (stage) {
                case BREEZE -> 1200;
                case WIND -> 2200;
                case STORM -> 4200;
                case HURRICANE -> 7000;
                case TORNADO -> 10000;
                default -> 512;
            };
            float factor = getDeathPresetIntensityFactor(stage, windStrength);
            int dynamic = Math.round(low + (high - low) * factor);
            int rangeBudget = (int) Math.round(900.0 + range * range * 2.2);
            return Math.max(512, Math.min(dynamic, rangeBudget));
        }

        if (isMegaChaosPreset()) {
            return Math.max(512, config.maxMegaChaosBlockCandidateScanChecksPerInterval);
        }

        if (isChaosLikePreset()) {
            return Math.max(512, config.maxChaosBlockCandidateScanChecksPerInterval);
        }

        return Math.max(256, config.maxBlockCandidateScanChecksPerInterval);
    }

    /**
     * Chance each ranked candidate is actually blown. Chaos-like presets set floors under the
     * configured chances and add BREEZE and WIND values; the death preset always succeeds; the
     * normal preset uses the configured chances from STORM up.
     */
    private float getBlowChance(WindStage stage) {
        if (isDeathPreset()) {
            return stage.ordinal() >= WindStage.BREEZE.ordinal() ? 1.0f : 0.0f;
        }

        if (isMegaChaosPreset()) {
            return switch (stage) {
                case BREEZE -> 0.70f;
                case WIND -> 0.86f;
                case STORM -> Math.max(0.94f, config.blockBlowChanceStorm);
                case HURRICANE -> Math.max(0.98f, config.blockBlowChanceHurricane);
                case TORNADO -> 1.0f;
                default -> 0.0f;
            };
        }

        if (isChaosLikePreset()) {
            return switch (stage) {
                case BREEZE -> 0.55f;
                case WIND -> 0.70f;
                case STORM -> Math.max(0.70f, config.blockBlowChanceStorm);
                case HURRICANE -> Math.max(0.85f, config.blockBlowChanceHurricane);
                case TORNADO -> Math.max(0.95f, config.blockBlowChanceTornado);
                default -> 0.0f;
            };
        }

        return switch (stage) {
            case STORM -> config.blockBlowChanceStorm;
            case HURRICANE -> config.blockBlowChanceHurricane;
            case TORNADO -> config.blockBlowChanceTornado;
            default -> 0.0f;
        };
    }

    /**
     * Base horizontal launch speed per stage; chaos-like presets add fixed values for low stages
     * and floors under the configured ones.
     */
    private float getHorizontalForce(WindStage stage) {
        if (isDeathPreset()) {
            return switch (stage) {
                case BREEZE -> 0.65f;
                case WIND -> 1.15f;
                case STORM -> Math.max(1.65f, config.blownBlockHorizontalForceStorm);
                case HURRICANE -> Math.max(2.70f, config.blownBlockHorizontalForceHurricane);
                case TORNADO -> Math.max(3.85f, config.blownBlockHorizontalForceTornado);
                default -> 0.0f;
            };
        }

        if (isMegaChaosPreset()) {
            return switch (stage) {
                case BREEZE -> 0.28f;
                case WIND -> 0.48f;
                case STORM -> Math.max(0.95f, config.blownBlockHorizontalForceStorm);
                case HURRICANE -> Math.max(1.65f, config.blownBlockHorizontalForceHurricane);
                case TORNADO -> Math.max(2.60f, config.blownBlockHorizontalForceTornado);
                default -> 0.0f;
            };
        }

        if (isChaosLikePreset()) {
            return switch (stage) {
                case BREEZE -> 0.18f;
                case WIND -> 0.32f;
                case STORM -> Math.max(0.70f, config.blownBlockHorizontalForceStorm);
                case HURRICANE -> Math.max(1.30f, config.blownBlockHorizontalForceHurricane);
                case TORNADO -> Math.max(2.00f, config.blownBlockHorizontalForceTornado);
                default -> 0.0f;
            };
        }

        return switch (stage) {
            case STORM -> config.blownBlockHorizontalForceStorm;
            case HURRICANE -> config.blownBlockHorizontalForceHurricane;
            case TORNADO -> config.blownBlockHorizontalForceTornado;
            default -> 0.0f;
        };
    }

    /**
     * Base upward launch speed per stage, following the same preset pattern as the horizontal
     * forces.
     */
    private float getUpwardForce(WindStage stage) {
        if (isDeathPreset()) {
            return switch (stage) {
                case BREEZE -> 0.10f;
                case WIND -> 0.18f;
                case STORM -> Math.max(0.30f, config.blownBlockUpwardForceStorm);
                case HURRICANE -> Math.max(0.68f, config.blownBlockUpwardForceHurricane);
                case TORNADO -> Math.max(1.15f, config.blownBlockUpwardForceTornado);
                default -> 0.0f;
            };
        }

        if (isMegaChaosPreset()) {
            return switch (stage) {
                case BREEZE -> 0.05f;
                case WIND -> 0.10f;
                case STORM -> Math.max(0.25f, config.blownBlockUpwardForceStorm);
                case HURRICANE -> Math.max(0.55f, config.blownBlockUpwardForceHurricane);
                case TORNADO -> Math.max(1.00f, config.blownBlockUpwardForceTornado);
                default -> 0.0f;
            };
        }

        if (isChaosLikePreset()) {
            return switch (stage) {
                case BREEZE -> 0.035f;
                case WIND -> 0.07f;
                case STORM -> Math.max(0.18f, config.blownBlockUpwardForceStorm);
                case HURRICANE -> Math.max(0.42f, config.blownBlockUpwardForceHurricane);
                case TORNADO -> Math.max(0.78f, config.blownBlockUpwardForceTornado);
                default -> 0.0f;
            };
        }

        return switch (stage) {
            case STORM -> config.blownBlockUpwardForceStorm;
            case HURRICANE -> config.blownBlockUpwardForceHurricane;
            case TORNADO -> config.blownBlockUpwardForceTornado;
            default -> 0.0f;
        };
    }

    /**
     * MEGA_CHAOS and death presets also count as chaos-like, so every chaos-like branch tested
     * after the mega and death branches only changes behaviour for the plain CHAOS preset.
     */
    private boolean isChaosLikePreset() {
        return "CHAOS".equalsIgnoreCase(config.preset) || isMegaChaosPreset() || isDeathPreset();
    }

    private boolean isMegaChaosPreset() {
        return "MEGA_CHAOS".equalsIgnoreCase(config.preset);
    }

    private boolean isDeathPreset() {
        return VozdukhanConfig.isDeathPresetName(config.preset);
    }

    private float getEffectiveWindStrength(WindStage stage, float instantPower, float accumulatedPressure, boolean windBurstActive) {
        return WindFlowCalculator.getEffectiveWindStrength(config, stage, instantPower, accumulatedPressure, windBurstActive, 1.2f);
    }

    private double getRange(WindStage stage, float windStrength) {
        return WindFlowCalculator.getRange(config, stage, windStrength);
    }

    private double getConeAngleDegrees(WindStage stage, float windStrength) {
        return WindFlowCalculator.getConeAngleDegrees(config, stage, windStrength);
    }

    /**
     * Starts from the calculator's range; chaos-like presets raise it to a per-stage minimum, the
     * death preset growing it with intensity up to 100. When strongWindExpandsBlockRadius applies
     * (chaos and mega at any stage, death and normal from STORM), strong wind stretches it: range
     * 10, multiplier 2 and factor 0.5 give 15, then the preset's cap.
     */
    private double getBlockSearchRange(WindStage stage, float windStrength) {
        double range = getRange(stage, windStrength);
        if (isDeathPreset()) {
            float factor = getDeathPresetIntensityFactor(stage, windStrength);
            double baseRange = switch (stage) {
                case BREEZE -> 10.0;
                case WIND -> 10.0;
                case STORM -> 16.0;
                case HURRICANE, TORNADO -> 24.0;
                default -> range;
            };
            double maxRange = switch (stage) {
                case BREEZE -> 16.0;
                case WIND -> 45.0;
                case STORM -> 80.0;
                case HURRICANE, TORNADO -> 100.0;
                default -> range;
            };
            range = Math.max(range, baseRange + (maxRange - baseRange) * factor);
        } else if (isMegaChaosPreset()) {
            range = Math.max(range, switch (stage) {
                case BREEZE -> 5.5;
                case WIND -> 9.0;
                case STORM -> 16.0;
                case HURRICANE -> 24.0;
                case TORNADO -> 36.0;
                default -> range;
            });
        } else if (isChaosLikePreset()) {
            range = Math.max(range, switch (stage) {
                case BREEZE -> 3.5;
                case WIND -> 6.5;
                case STORM -> 10.0;
                case HURRICANE -> 16.0;
                case TORNADO -> 24.0;
                default -> range;
            });
        }

        if (config.strongWindExpandsBlockRadius
            && (!isDeathPreset() || stage.ordinal() >= WindStage.STORM.ordinal())
            && (isChaosLikePreset() || stage.ordinal() >= WindStage.STORM.ordinal())) {
            float factor = getStrongWindScreenFactor(windStrength);
            if (factor <= 0.0f) {
                return range;
            }

            double multiplier = config.strongWindBlockRadiusMultiplier;
            if (isDeathPreset()) {
                multiplier = 1.35 + 3.65 * getDeathPresetIntensityFactor(stage, windStrength);
            } else if (isMegaChaosPreset()) {
                multiplier = config.megaChaosStrongWindBlockRadiusMultiplier;
            } else if (isChaosLikePreset()) {
                multiplier = config.chaosStrongWindBlockRadiusMultiplier;
            }
            double expanded = range * (1.0 + (multiplier - 1.0) * factor);
            double cap = isDeathPreset()
                ? 110.0
                : isMegaChaosPreset()
                    ? config.windRangeTornado * 3.0
                    : isChaosLikePreset()
                        ? config.windRangeTornado * 1.75
                        : config.windRangeTornado * 1.35;
            return Math.min(cap, expanded);
        }
        return range;
    }

    /**
     * Same shape as the range: preset minimums, the death preset growing from 80 or 95 degrees
     * toward 120, then a blend toward the strong-wind target by the screen factor (40 toward 90 at
     * factor 0.5 gives 65), never above 120.
     */
    private double getBlockSearchConeAngle(WindStage stage, float windStrength) {
        double cone = getConeAngleDegrees(stage, windStrength);
        if (isDeathPreset()) {
            float factor = getDeathPresetIntensityFactor(stage, windStrength);
            double baseAngle = stage.ordinal() <= WindStage.WIND.ordinal() ? 80.0 : 95.0;
            cone = Math.max(cone, baseAngle + (120.0 - baseAngle) * factor);
        } else if (isMegaChaosPreset()) {
            cone = Math.max(cone, switch (stage) {
                case BREEZE -> 58.0;
                case WIND -> 76.0;
                case STORM -> 96.0;
                case HURRICANE, TORNADO -> 112.0;
                default -> cone;
            });
        } else if (isChaosLikePreset()) {
            cone = Math.max(cone, switch (stage) {
                case BREEZE -> 34.0;
                case WIND -> 52.0;
                case STORM -> 78.0;
                case HURRICANE, TORNADO -> 92.0;
                default -> cone;
            });
        }

        if (config.strongWindExpandsBlockRadius
            && (!isDeathPreset() || stage.ordinal() >= WindStage.STORM.ordinal())
            && (isChaosLikePreset() || stage.ordinal() >= WindStage.STORM.ordinal())) {
            float factor = getStrongWindScreenFactor(windStrength);
            if (factor <= 0.0f) {
                return cone;
            }
            double target = config.strongWindScreenConeAngle;
            if (isDeathPreset()) {
                target = 90.0 + 30.0 * getDeathPresetIntensityFactor(stage, windStrength);
            } else if (isMegaChaosPreset()) {
                target = config.megaChaosStrongWindScreenConeAngle;
            } else if (isChaosLikePreset()) {
                target = config.chaosStrongWindScreenConeAngle;
            }
            return Math.min(120.0, cone + (target - cone) * factor);
        }
        return cone;
    }

    /**
     * Fraction of the way from the threshold to 16 strength: threshold 4 at strength 10 gives (10
     * − 4)/12 = 0.5. Chaos-like presets lower the threshold (mega to at most 1, plain chaos to at
     * most 2.5); the death preset fixes it at 8.
     */
    private float getStrongWindScreenFactor(float windStrength) {
        float threshold = Math.max(0.1f, config.strongWindBlockRadiusStrengthThreshold);
        if (isDeathPreset()) {
            threshold = 8.0f;
        } else if (isMegaChaosPreset()) {
            threshold = Math.min(threshold, 1.0f);
        } else if (isChaosLikePreset()) {
            threshold = Math.min(threshold, 2.5f);
        }
        return clamp((windStrength - threshold) / Math.max(1.0f, 16.0f - threshold), 0.0f, 1.0f);
    }

    /**
     * Maps strength onto 0–1 between a per-stage start and end: STORM at strength 35 gives (35 −
     * 18)/34 = 0.5. Stages outside the table start at 999, so they yield 0 for any realistic
     * strength.
     */
    private float getDeathPresetIntensityFactor(WindStage stage, float windStrength) {
        float start = switch (stage) {
            case BREEZE -> 8.0f;
            case WIND -> 11.0f;
            case STORM -> 18.0f;
            case HURRICANE -> 26.0f;
            case TORNADO -> 34.0f;
            default -> 999.0f;
        };
        float end = switch (stage) {
            case BREEZE -> 20.0f;
            case WIND -> 34.0f;
            case STORM -> 52.0f;
            case HURRICANE -> 68.0f;
            case TORNADO -> 80.0f;
            default -> 1000.0f;
        };
        return clamp((windStrength - start) / Math.max(1.0f, end - start), 0.0f, 1.0f);
    }

    /**
     * Only in-flow samples update the factor diagnostics, so out-of-flow probes do not overwrite
     * the last useful values.
     */
    private void rememberSample(WindFlowCalculator.WindFlowSample sample) {
        if (!sample.inFlow()) {
            return;
        }
        lastDistanceFactor = sample.distanceFactor();
        lastAlignmentFactor = sample.alignmentFactor();
        lastObstructionFactor = sample.obstructionFactor();
        lastExposureFactor = sample.exposureFactor();
        lastFinalStrength = sample.finalStrength();
    }

    /**
     * Reads a configured stage name, ignoring surrounding spaces and case: " storm " means STORM.
     * Null and unknown names both fall back to the given stage.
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

    private float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Getters expose the diagnostics of the most recent pass; they keep their values until the
     * next pass overwrites them.
     */
    public float getLastEffectiveWindStrength() {
        return lastEffectiveWindStrength;
    }

    public double getLastWindRange() {
        return lastWindRange;
    }

    public double getLastWindConeAngle() {
        return lastWindConeAngle;
    }

    public int getLastNormalCandidates() {
        return lastNormalCandidates;
    }

    public int getLastCloseCandidates() {
        return lastCloseCandidates;
    }

    public int getLastSelectedCandidates() {
        return lastSelectedCandidates;
    }

    public int getLastBlownBlocks() {
        return lastBlownBlocks;
    }

    public float getLastBlockResistance() {
        return lastBlockResistance;
    }

    public float getLastDistanceFactor() {
        return lastDistanceFactor;
    }

    public float getLastAlignmentFactor() {
        return lastAlignmentFactor;
    }

    public float getLastObstructionFactor() {
        return lastObstructionFactor;
    }

    public float getLastExposureFactor() {
        return lastExposureFactor;
    }

    public float getLastFinalStrength() {
        return lastFinalStrength;
    }

    /**
     * Live count after the last cleanup; entities that died since then are still counted until the
     * next pass cleans up.
     */
    public int getActiveWindFallingBlocks() {
        return trackedFallingBlocks.size();
    }

    /**
     * Server-side world and player resolved for one pass.
     */
    private record ServerContext(class_3218 serverWorld, class_3222 serverPlayer) {
    }

    /**
     * One ranked block: the direction and final strength the blow loops launch it with, and the
     * resistance they recheck against.
     */
    private record Candidate(class_2338 pos, double distance, class_243 windDirection, float resistance, float finalStrength, double score) {
    }

    /**
     * createdTick holds tickCounter at spawn time, so ages are measured in update calls.
     */
    private record TrackedFallingBlock(UUID uuid, int createdTick) {
    }

    /**
     * Per-type tuning: lift multiplier, spread multiplier, maximum lifetime (a cap on the
     * configured lifetime) and base debris count.
     */
    private enum BlownBlockType {
        LEAF_LIGHT(1.10f, 1.35f, 120, 5),
        PLANT_LIGHT(0.75f, 0.85f, 70, 3),
        SAND_MEDIUM(0.62f, 0.70f, 120, 5),
        GRAVEL_MEDIUM(0.50f, 0.60f, 110, 4),
        SNOW_LIGHT(1.20f, 1.20f, 80, 6),
        TORCH_LIGHT(1.00f, 1.10f, 90, 3),
        DEFAULT_LIGHT(1.00f, 1.00f, 100, 4);

        private final float upwardMultiplier;
        private final float spreadMultiplier;
        private final int maxLifetimeTicks;
        private final int baseDebrisCount;

        BlownBlockType(float upwardMultiplier, float spreadMultiplier, int maxLifetimeTicks, int baseDebrisCount) {
            this.upwardMultiplier = upwardMultiplier;
            this.spreadMultiplier = spreadMultiplier;
            this.maxLifetimeTicks = maxLifetimeTicks;
            this.baseDebrisCount = baseDebrisCount;
        }
    }
}
