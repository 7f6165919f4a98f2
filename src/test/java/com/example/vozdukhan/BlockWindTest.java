/*
 * Checks how forced wind turns placed blocks into falling blocks. It covers the stage and preset
 * needed, the cone and its angle, wall shadowing, blocks that never move, world safety modes,
 * per-interval limits, the lifetime of blown blocks and the block-blow sounds. Each test starts a
 * fresh TestGame from a JSON config string and often raises the stage's blow chance to 1.0 through
 * getConfig() so a random roll cannot skip a block. It then builds a scene with fill or setblock,
 * advances ticks and reads back block listings, falling-block entities and the status text.
 */
package com.example.vozdukhan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.vozdukhan.config.VozdukhanConfig;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class BlockWindTest {
    /**
     * STORM and HURRICANE are left without a closing brace so a test can append more fields before
     * closing them. Voice level 0.6 reaches the STORM stage, as the first test asserts, and the
     * tests pair 0.8 with the hurricane settings.
     */
    private static final String STORM = "{\"debugForceWindPower\": true, \"debugForcedVoiceLevel\": 0.6, \"microphoneEnabled\": false";
    private static final String HURRICANE = "{\"debugForceWindPower\": true, \"debugForcedVoiceLevel\": 0.8, \"microphoneEnabled\": false";
    /**
     * Captures the block-blow sound id and its integer x y z from the status text, so the test can
     * query that exact block afterwards.
     */
    private static final Pattern SOUND = Pattern.compile("sound played: (vozdukhan:block_blow_\\w+) blocks .* at (-?\\d+) (-?\\d+) (-?\\d+)");

    /**
     * Counts literal occurrences of part by splitting on it. The -1 limit keeps trailing empty
     * pieces so a match at the very end still counts, e.g. "a,b," split on "," gives three pieces
     * and a count of 2.
     */
    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void stormBlowsBlocksInTheConeIntoFallingBlocksWithTheWind() throws Exception {
        TestGame game = TestGame.start(STORM + "}");
        game.mod().getConfig().blockBlowChanceStorm = 1.0f;
        // Nine leaves in one column at x=0, y 64 to 66, z 2 to 4, ahead of the player on the
        // positive-z (south) side.
        game.run("fill 0 64 2 0 66 4 oak_leaves");

        game.run("ticks 40");

        assertEquals("STORM", game.mod().getPowerManager().getCurrentStage().name());
        List<double[]> blown = game.entities("falling_block");
        // The query box reaches well past the column on every side, so any leaf still in place is
        // counted.
        int leavesLeft = count(game.run("blocks -3 63 0 3 70 8"), "oak_leaves");
        assertFalse(blown.isEmpty());
        // A blown block leaves its spot, so leaves left plus falling blocks must add up to the
        // nine placed, e.g. 4 blown and 5 left.
        assertEquals(9 - blown.size(), leavesLeft);
        for (double[] velocity : blown) {
            // Entries 3 and 5 are read as the x and z velocity; a southward flight needs the
            // positive z part to outweigh the sideways x part.
            assertTrue(velocity[5] > Math.abs(velocity[3]), "flies south: " + velocity[3] + " " + velocity[5]);
        }
        Matcher sound = SOUND.matcher(game.run("status"));
        assertTrue(sound.find());
        assertEquals("vozdukhan:block_blow_light", sound.group(1));
        // The sound is played at the blown block's position, so that single block must now read as
        // empty.
        String at = sound.group(2) + " " + sound.group(3) + " " + sound.group(4);
        assertEquals("", game.run("blocks " + at + " " + at));
    }

    @Test
    void stageNeededDependsOnThePreset() throws Exception {
        TestGame normal = TestGame.start("{\"debugForceWindPower\": true, \"debugForcedVoiceLevel\": 0.3, \"microphoneEnabled\": false}");
        // At voice level 0.3 with the default preset, neither leaves nor sand blow within 60
        // ticks.
        normal.run("fill -1 64 1 1 66 3 oak_leaves", "fill -1 64 4 1 66 4 sand", "ticks 60");
        assertTrue(normal.entities("falling_block").isEmpty());

        // Under CHAOS even 0.15 reaches only BREEZE, yet leaves blow, so this preset lowers the
        // stage block blowing needs.
        TestGame chaos = TestGame.start("{\"preset\": \"CHAOS\", \"debugForceWindPower\": true, \"debugForcedVoiceLevel\": 0.15, \"microphoneEnabled\": false}");
        chaos.run("fill -1 64 1 1 66 3 oak_leaves", "ticks 60");
        assertEquals("BREEZE", chaos.mod().getPowerManager().getCurrentStage().name());
        assertFalse(chaos.entities("falling_block").isEmpty());
    }

    @Test
    void coneWiderThanARightAngleReachesBlocksOffTheLine() throws Exception {
        TestGame game = TestGame.start("{\"preset\": \"MEGA_CHAOS\", \"debugForceWindPower\": true, \"debugForcedVoiceLevel\": 0.8, \"microphoneEnabled\": false}");
        // A 4x4x4 cube of 64 leaves at x and z 4 to 7 sits diagonally off the line of sight, so
        // only a wide cone reaches it.
        game.run("fill 4 64 4 7 67 7 oak_leaves", "ticks 40");

        // MEGA_CHAOS at level 0.8 records a 112-degree cone, wider than a right angle, and some of
        // the 64 leaves are then gone.
        assertEquals(112.0, game.mod().getBlockDestructionManager().getLastWindConeAngle());
        assertTrue(count(game.run("blocks 4 64 4 7 67 7"), "oak_leaves") < 64);
    }

    @Test
    void blockBesideTheFaceIsBlownThoughOffTheCone() throws Exception {
        TestGame game = TestGame.start(STORM + "}");
        game.mod().getConfig().blockBlowChanceStorm = 1.0f;
        // One leaf at 1 65 1, right beside the player's eye block and off the cone, must still
        // blow and leave exactly one falling block.
        game.run("setblock 1 65 1 oak_leaves", "ticks 40");

        assertEquals("", game.run("blocks 1 65 1 1 65 1"));
        assertEquals(1, game.entities("falling_block").size());
    }

    @Test
    void wallShadowsTheBlocksBehindIt() throws Exception {
        TestGame game = TestGame.start(STORM + "}");
        game.mod().getConfig().blockBlowChanceStorm = 1.0f;
        // Leaves at z=3 sit behind a stone wall at z=2 that spans x -2 to 2 and y 64 to 67, so the
        // wall covers them from the player.
        game.run("fill -1 64 3 1 66 3 oak_leaves", "fill -2 64 2 2 67 2 stone", "ticks 40");
        assertEquals(9, count(game.run("blocks -1 64 3 1 66 3"), "oak_leaves"));
        assertTrue(game.entities("falling_block").isEmpty());

        // With the wall replaced by air the same leaves are exposed and some of them blow.
        game.run("fill -2 64 2 2 67 2 air", "ticks 40");
        assertTrue(count(game.run("blocks -1 64 3 1 66 3"), "oak_leaves") < 9);
    }

    @Test
    void bedrockChestsAndObsidianNeverMove() throws Exception {
        TestGame game = TestGame.start("{\"debugForceWindPower\": true, \"debugForcedVoiceLevel\": 1.0, \"microphoneEnabled\": false}");
        VozdukhanConfig config = game.mod().getConfig();
        config.blockBlowChanceTornado = 1.0f;
        // With almost no wind resistance only the never-blow rule keeps these blocks in place.
        config.windResistanceGlobalMultiplier = 0.01f;
        game.run("setblock 0 65 1 chest", "setblock -1 65 1 obsidian", "setblock 1 65 1 bedrock", "setblock 0 66 1 oak_leaves");

        game.run("ticks 60");

        String blocks = game.run("blocks -1 65 1 1 66 1");
        // Only the three protected blocks remain in the queried box; the leaf at 0 66 1 is gone,
        // and the falling-block list confirms it blew.
        assertEquals("block -1 65 1 obsidian\nblock 0 65 1 chest\nblock 1 65 1 bedrock\n", blocks);
        assertFalse(game.entities("falling_block").isEmpty());
    }

    @Test
    void worldSafetyModeLimitsWhatTheWindMoves() throws Exception {
        // A 3x3 sand wall at z=2, with a leaf placed in front of it at 0 65 1 in both games.
        String scene = "fill -1 64 2 1 66 2 sand";
        TestGame visual = TestGame.start(HURRICANE + ", \"worldSafetyMode\": \"VISUAL_ONLY\"}");
        visual.mod().getConfig().blockBlowChanceHurricane = 1.0f;
        visual.run(scene, "setblock 0 65 1 oak_leaves", "ticks 40");
        // VISUAL_ONLY produces no falling blocks at all.
        assertTrue(visual.entities("falling_block").isEmpty());

        TestGame weak = TestGame.start(HURRICANE + ", \"worldSafetyMode\": \"SAFE_WEAK_BLOCKS\"}");
        weak.mod().getConfig().blockBlowChanceHurricane = 1.0f;
        weak.run(scene, "setblock 0 65 1 oak_leaves", "ticks 40");
        // SAFE_WEAK_BLOCKS blows the leaf but keeps all nine sand blocks.
        assertEquals("", weak.run("blocks 0 65 1 0 65 1"));
        assertEquals(9, count(weak.run("blocks -1 64 2 1 66 2"), "sand"));

        // Allowing sand and gravel at runtime lets the same game blow sand on the next ticks.
        weak.mod().getConfig().allowBlowSandAndGravel = true;
        weak.run("ticks 40");
        assertTrue(count(weak.run("blocks -1 64 2 1 66 2"), "sand") < 9);
    }

    @Test
    void blockLimitsPerIntervalAndPerSecondHold() throws Exception {
        TestGame game = TestGame.start(HURRICANE + "}");
        VozdukhanConfig config = game.mod().getConfig();
        config.blockBlowChanceHurricane = 1.0f;
        // A 9x5x8 field of 360 leaves offers far more candidates than any limit lets through.
        game.run("fill -4 64 1 4 68 8 oak_leaves");

        game.run("ticks 10");
        int first = game.entities("falling_block").size();
        // At 12 blocks per second the half-second interval allows 6, so the first 10 ticks add
        // between 1 and 6 falling blocks.
        assertTrue(first > 0 && first <= 6, "12 per second allow 6 per half-second interval: " + first);

        // After lowering the interval cap to 2, the next 10 ticks may add at most 2 more.
        config.maxBlocksBlownPerIntervalHurricane = 2;
        game.run("ticks 10");
        int second = game.entities("falling_block").size() - first;
        assertTrue(second > 0 && second <= 2, "2 per interval: " + second);
    }

    @Test
    void blownBlocksAreDiscardedAfterTheirLifetime() throws Exception {
        // The appended field sets a falling-block lifetime of 20 ticks.
        TestGame game = TestGame.start(STORM + ", \"windFallingBlockLifetimeTicks\": 20}");
        game.mod().getConfig().blockBlowChanceStorm = 1.0f;
        game.run("setblock 0 65 2 oak_leaves", "ticks 10");
        assertEquals(1, game.entities("falling_block").size());
        // 20 more ticks, 30 in all since the block was placed, and the block is still present.
        game.run("ticks 20");
        assertEquals(1, game.entities("falling_block").size());

        game.run("ticks 10");
        // By 40 ticks the first listing reports the entity as removed, and a second listing no
        // longer contains it.
        assertTrue(Pattern.compile("minecraft:falling_block .* removed").matcher(game.run("entities")).find());
        assertFalse(game.run("entities").contains("falling_block"));
    }

    @Test
    void heavyBlocksSoundHeavyAndBlockSoundsKeepTheirRateLimit() throws Exception {
        TestGame game = TestGame.start(HURRICANE + "}");
        VozdukhanConfig config = game.mod().getConfig();
        config.blockBlowChanceHurricane = 1.0f;
        // A plank blows with the heavy sound rather than the light one leaves get.
        game.run("setblock 0 65 2 oak_planks");
        assertTrue(game.run("ticks 10", "status").contains("sound played: vozdukhan:block_blow_heavy blocks"));

        game.run("fill -4 64 1 4 68 8 oak_leaves");
        String sounds = game.run("ticks 40", "status");
        // With the default sound limit, 40 ticks of blowing leaves give exactly four light sounds.
        assertEquals(4, count(sounds, "sound played: vozdukhan:block_blow_light blocks"), sounds);

        // One sound per second allows exactly two block-blow sounds over the next 40 ticks, which
        // is two seconds at 20 ticks a second.
        config.maxBlockBlowSoundsPerSecond = 1;
        sounds = game.run("ticks 40", "status");
        assertEquals(2, count(sounds, "sound played: vozdukhan:block_blow_"), sounds);
    }
}
