/*
 * Checks the wind itself: stage selection from the forced voice level, power and pressure, bursts,
 * the particle stream, collisions with walls, pushes on entities, debris and camera shake. Each
 * test starts TestGame with a config built from the shared prefixes and changes the live config
 * between tick runs. Results are read from the power and shake managers or parsed from the status
 * and entity listings with the helpers below. A tick run is often done before a counted one, so
 * that counts begin after a change has taken effect.
 */
package com.example.vozdukhan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.vozdukhan.config.VozdukhanConfig;
import com.example.vozdukhan.effects.CameraShakeManager;
import com.example.vozdukhan.power.VozdukhanPowerManager;
import com.example.vozdukhan.power.WindStage;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class WindTest {
    /**
     * Forces wind power from the configured voice level with the microphone off; the string is
     * left open so each test can append its own fields.
     */
    private static final String WIND = "\"debugForceWindPower\": true, \"microphoneEnabled\": false, ";
    /**
     * Status text for a view with zero yaw and pitch offsets.
     */
    private static final String STILL_VIEW = "yaw=0.00 pitch=0.00";
    /**
     * Both particle multipliers at 1.0, so counts are not scaled down.
     */
    private static final String ALL_PARTICLES = "\"particleMultiplier\": 1.0, \"particleDensityMultiplier\": 1.0, ";

    /**
     * Returns the count the status gives for one client particle type, or 0 when the type is not
     * listed.
     */
    private static int particles(String status, String type) {
        Matcher matcher = Pattern.compile("client minecraft:" + type + "=(\\d+)").matcher(status);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }

    /**
     * The wind stream is counted as poof plus cloud particles.
     */
    private static int stream(String status) {
        return particles(status, "poof") + particles(status, "cloud");
    }

    /**
     * Looks up an entity by its exact type and position text and returns its velocity; a missing
     * entity fails the test with the full listing.
     */
    private static double[] velocity(String entities, String typeAndPos) {
        Matcher matcher = Pattern.compile(Pattern.quote(typeAndPos) + " velocity=\\(([-\\d.]+), ([-\\d.]+), ([-\\d.]+)\\)")
                .matcher(entities);
        assertTrue(matcher.find(), entities);
        return new double[] {Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2)),
                Double.parseDouble(matcher.group(3))};
    }

    @Test
    void voiceBuildsPowerAndPressureAndLongSpeechGivesABurstOfItsDuration() throws Exception {
        // Level 0.6 gives the STORM stage; a 10-tick burst keeps the duration check short.
        TestGame game = TestGame.start("{" + WIND + "\"debugForcedVoiceLevel\": 0.6, \"windBurstDurationTicks\": 10}");
        VozdukhanPowerManager power = game.mod().getPowerManager();

        game.run("ticks 1");
        assertEquals(WindStage.STORM, power.getCurrentStage());
        assertTrue(power.getInstantPower() > 0.0f);
        float pressure = power.getAccumulatedPressure();
        assertTrue(pressure > 0.0f);

        int tick = 1;
        // Keeps speaking at the same level until a burst starts, with a cap of 80 ticks.
        while (!power.isWindBurstActive() && tick < 80) {
            game.run("ticks 1");
            tick++;
        }
        // Sustained speech starts the burst at tick 60 or 61.
        assertTrue(tick >= 60 && tick <= 61, "burst started at tick " + tick);
        assertTrue(power.getInstantPower() > 0.55f);
        assertTrue(power.getAccumulatedPressure() > pressure);

        int burstTicks = 0;
        while (power.isWindBurstActive() && burstTicks < 40) {
            game.run("ticks 1");
            burstTicks++;
        }
        // The burst lasts exactly windBurstDurationTicks.
        assertEquals(10, burstTicks);
    }

    @Test
    void eachVoiceLevelGivesItsStage() throws Exception {
        // Level 0.05 is below BREEZE, so the stage is CALM with zero power and pressure.
        TestGame game = TestGame.start("{" + WIND + "\"debugForcedVoiceLevel\": 0.05}");
        VozdukhanConfig config = game.mod().getConfig();
        VozdukhanPowerManager power = game.mod().getPowerManager();

        game.run("ticks 5");
        assertEquals(WindStage.CALM, power.getCurrentStage());
        assertEquals(0.0f, power.getInstantPower());
        assertEquals(0.0f, power.getAccumulatedPressure());

        float[] levels = {0.1f, 0.3f, 0.8f, 0.95f};
        WindStage[] stages = {WindStage.BREEZE, WindStage.WIND, WindStage.HURRICANE, WindStage.TORNADO};
        // One tick at each level is enough for the stage to follow it: 0.1 BREEZE, 0.3 WIND, 0.8
        // HURRICANE, 0.95 TORNADO.
        for (int i = 0; i < levels.length; i++) {
            config.debugForcedVoiceLevel = levels[i];
            game.run("ticks 1");
            assertEquals(stages[i], power.getCurrentStage(), "voice " + levels[i]);
        }
    }

    @Test
    void windDiesDownWhenTheModIsOffAndWhileTheGameIsPaused() throws Exception {
        TestGame game = TestGame.start("{" + WIND + "\"debugForcedVoiceLevel\": 0.6}");
        VozdukhanConfig config = game.mod().getConfig();
        VozdukhanPowerManager power = game.mod().getPowerManager();

        game.run("ticks 40");
        assertTrue(power.getInstantPower() > 0.5f);
        // Thirty ticks with the mod off bring power, pressure and stage back to zero and CALM.
        config.modEnabled = false;
        game.run("ticks 30");
        assertEquals(0.0f, power.getInstantPower());
        assertEquals(0.0f, power.getAccumulatedPressure());
        assertEquals(WindStage.CALM, power.getCurrentStage());

        config.modEnabled = true;
        game.run("ticks 40");
        assertTrue(power.getInstantPower() > 0.5f);
        // With the settings screen open, power and pressure fall to zero, just as with the mod
        // off.
        assertTrue(game.run("key V", "ticks 1", "status").contains("screen: Vozdukhan Settings"));
        game.run("ticks 30");
        assertEquals(0.0f, power.getInstantPower());
        assertEquals(0.0f, power.getAccumulatedPressure());
        assertEquals(WindStage.CALM, power.getCurrentStage());
    }

    @Test
    void particleStreamGrowsWithTheStageWithWavesAndBurstParticles() throws Exception {
        // Waves and bursts are off, so only the stream is counted; a 200-tick burst stays active
        // through the later comparison.
        TestGame game = TestGame.start("{" + WIND + ALL_PARTICLES + "\"debugForcedVoiceLevel\": 0.05, "
                + "\"windWavesEnabled\": false, \"windBurstEnabled\": false, \"windBurstDurationTicks\": 200}");
        VozdukhanConfig config = game.mod().getConfig();

        assertTrue(game.run("ticks 20", "status").contains("particles: none"));
        int[] counts = new int[3];
        float[] levels = {0.1f, 0.3f, 0.6f};
        for (int i = 0; i < levels.length; i++) {
            config.debugForcedVoiceLevel = levels[i];
            // Ten ticks let the new level take hold before 20 ticks are counted.
            game.run("ticks 10", "status");
            counts[i] = stream(game.run("ticks 20", "status"));
        }
        // Each stage must more than double the stream; for example, counts of 10, 25, 60 pass.
        assertTrue(counts[0] > 0 && counts[1] > 2 * counts[0] && counts[2] > 2 * counts[1], Arrays.toString(counts));
        assertFalse(game.run("ticks 20", "status").contains("sweep_attack"));

        config.windWavesEnabled = true;
        config.debugForcedVoiceLevel = 0.8f;
        // Waves at 0.8 show up as sweep_attack particles.
        assertTrue(particles(game.run("ticks 40", "status"), "sweep_attack") > 0);

        config.windWavesEnabled = false;
        config.debugForcedVoiceLevel = 0.6f;
        game.run("ticks 10", "status");
        int before = stream(game.run("ticks 20", "status"));
        config.windBurstEnabled = true;
        int during = stream(game.run("ticks 20", "status"));
        assertTrue(game.mod().getPowerManager().isWindBurstActive());
        // Integer division sets the bar; with 20 before, more than 30 are needed during the burst.
        assertTrue(during > before * 3 / 2, before + " -> " + during);
    }

    @Test
    void solidWallStopsTheStreamWithImpactParticlesWhileLeavesLetItPass() throws Exception {
        // The per-tick cap and a one-tick impact cooldown make the impact particles of a wall add
        // a clear number to the count.
        TestGame game = TestGame.start("{" + WIND + ALL_PARTICLES + "\"debugForcedVoiceLevel\": 0.3, "
                + "\"maxParticlesPerTickWind\": 20, \"windImpactParticleCooldownTicks\": 1, "
                + "\"windWavesEnabled\": false, \"windBurstEnabled\": false, \"worldSafetyMode\": \"VISUAL_ONLY\"}");

        game.run("ticks 20", "status");
        int open = stream(game.run("ticks 20", "status"));
        // Builds a wall five blocks wide and four high across z 4, first of leaves, then of stone.
        game.run("fill -2 64 4 2 67 4 oak_leaves", "ticks 1", "status");
        int leaves = stream(game.run("ticks 20", "status"));
        game.run("fill -2 64 4 2 67 4 stone", "ticks 1", "status");
        int stone = stream(game.run("ticks 20", "status"));

        // A stone wall adds more than 30 particles through impacts, while leaves keep the count
        // within 15 of open air.
        assertTrue(stone > open + 30, open + " / " + stone);
        assertTrue(Math.abs(leaves - open) < 15, open + " / " + leaves);
    }

    @Test
    void droppedItemsAndArrowsAheadAreBlownAlongTheLook() throws Exception {
        TestGame game = TestGame.start("{" + WIND + "\"debugForcedVoiceLevel\": 0.3, \"windBurstEnabled\": false}");
        // Looking east (+x): one item and one arrow ahead, one item behind.
        game.run("look -90 0", "summon item 3.5 64 0.5", "summon arrow 3.5 64 1.5", "summon item -2.5 64 0.5");

        String entities = game.run("ticks 10", "entities");
        double[] item = velocity(entities, "minecraft:item pos=(3.50, 64.00, 0.50)");
        // The item ahead is pushed along +x and lifted, with no sideways push; the item behind is
        // left still.
        assertTrue(item[0] > 0.3 && item[1] > 0.0 && Math.abs(item[2]) < 1e-9, entities);
        assertEquals(0.0, velocity(entities, "minecraft:item pos=(-2.50, 64.00, 0.50)")[0], entities);
        // At level 0.3 the arrow is not moved; at 0.6 it is pushed forward.
        assertEquals(0.0, velocity(entities, "minecraft:arrow pos=(3.50, 64.00, 1.50)")[0], entities);

        game.mod().getConfig().debugForcedVoiceLevel = 0.6f;
        entities = game.run("ticks 10", "entities");
        assertTrue(velocity(entities, "minecraft:arrow pos=(3.50, 64.00, 1.50)")[0] > 0.1, entities);
        assertEquals(0.0, velocity(entities, "minecraft:item pos=(-2.50, 64.00, 0.50)")[0], entities);
    }

    @Test
    void stormRaisesDebrisFromWeakBlocksAheadAndShakesTheView() throws Exception {
        // Level 0.3 gives the WIND stage; shake strength 4 makes any shake show in the view
        // offsets.
        TestGame game = TestGame.start("{" + WIND + "\"debugForcedVoiceLevel\": 0.3, \"windBurstEnabled\": false, "
                + "\"worldSafetyMode\": \"VISUAL_ONLY\"}");
        game.mod().getConfig().cameraShakeStrength = 4.0f;

        // At the WIND stage, sand on z 7..9 raises no debris and the view stays still.
        String wind = game.run("fill -2 64 7 2 64 9 sand", "ticks 30", "status");
        assertEquals(0, particles(wind, "block"), wind);
        assertTrue(wind.contains(STILL_VIEW), wind);

        game.mod().getConfig().debugForcedVoiceLevel = 0.6f;
        String storm = game.run("ticks 30", "status");
        // At STORM the sand gives block particles.
        assertTrue(particles(storm, "block") > 0, storm);
        // One tick's random offset may round to zero, so two ticks in a row are looked at.
        String nextTick = game.run("ticks 1", "status");
        assertFalse(storm.contains(STILL_VIEW) && nextTick.contains(STILL_VIEW), storm + nextTick);

        // With the sand removed no debris appears, so the debris comes from those blocks.
        String stormWithoutSand = game.run("fill -2 64 7 2 64 9 air", "ticks 30", "status");
        assertEquals(0, particles(stormWithoutSand, "block"), stormWithoutSand);
    }

    @Test
    void cameraShakeGrowsWithTheStageAndTheBurstAndFadesAfterTheWind() throws Exception {
        // Level 0.4 with bursts off; a 40-tick burst is still active when checked after it is
        // switched on.
        TestGame game = TestGame.start("{" + WIND + "\"debugForcedVoiceLevel\": 0.4, \"windBurstEnabled\": false, "
                + "\"windBurstDurationTicks\": 40}");
        VozdukhanConfig config = game.mod().getConfig();
        CameraShakeManager shake = game.mod().getCameraShakeManager();

        game.run("ticks 30");
        float wind = shake.getCurrentShakeIntensity();
        assertTrue(wind > 0.0f);
        // Shake moves both yaw and pitch.
        assertTrue(shake.getYawOffset() != 0.0f && shake.getPitchOffset() != 0.0f);

        config.debugForcedVoiceLevel = 0.8f;
        game.run("ticks 30");
        float hurricane = shake.getCurrentShakeIntensity();
        // HURRICANE shake is more than three times the WIND shake.
        assertTrue(hurricane > wind * 3, wind + " -> " + hurricane);

        config.windBurstEnabled = true;
        game.run("ticks 20");
        assertTrue(game.mod().getPowerManager().isWindBurstActive());
        // An active burst raises the shake by more than 20%.
        assertTrue(shake.getCurrentShakeIntensity() > hurricane * 1.2f, hurricane + " -> " + shake.getCurrentShakeIntensity());

        config.debugForceWindPower = false;
        game.run("ticks 10");
        assertTrue(shake.getCurrentShakeIntensity() < hurricane);
        game.run("ticks 80");
        // Ninety ticks after the forced power stops, intensity and both offsets are back at zero.
        assertEquals(0.0f, shake.getCurrentShakeIntensity());
        assertEquals(0.0f, shake.getYawOffset());
        assertEquals(0.0f, shake.getPitchOffset());
    }

    @Test
    void cameraShakeOffKeepsTheCameraAndTheViewStill() throws Exception {
        TestGame game = TestGame.start("{" + WIND + "\"debugForcedVoiceLevel\": 0.8}");
        game.mod().getConfig().cameraShakeEnabled = false;
        CameraShakeManager shake = game.mod().getCameraShakeManager();

        // Seventy ticks at 0.8 pass the tick 60–61 at which sustained speech starts a burst, so
        // the still view is checked at the strongest wind.
        String status = game.run("ticks 70", "status");
        assertTrue(game.mod().getPowerManager().isWindBurstActive());
        assertTrue(status.contains(STILL_VIEW), status);
        assertEquals(0.0f, shake.getCurrentShakeIntensity());
        assertEquals(0.0f, shake.getYawOffset());
        assertEquals(0.0f, shake.getPitchOffset());
    }
}
