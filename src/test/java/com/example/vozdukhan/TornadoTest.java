/*
 * Drives the tornado manager through TestGame: a natural tornado raised by pressure, its phases,
 * drift and cooldown, the test tornado that skips pressure and cooldown, its particles, and its
 * pull on blocks and entities. Each test writes a config, advances the game with launcher commands
 * and reads state back from TornadoEffectManager, the power manager or parsed status and entity
 * listings. Positions are checked with the distance helper, which asks the manager for the nearest
 * tornado to a given point.
 */
package com.example.vozdukhan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.vozdukhan.effects.TornadoEffectManager;
import com.example.vozdukhan.effects.TornadoPhase;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

class TornadoTest {
    /**
     * Wraps the coordinates in a class_243 and returns the manager's distance from that point to
     * the nearest tornado.
     */
    private static double distance(TornadoEffectManager tornadoes, double x, double y, double z) {
        return tornadoes.getNearestTornadoDistance(new class_243(x, y, z));
    }

    @Test
    void fullPressureAtTornadoStageRaisesATornadoAheadOnTheGroundAndCutsThePressure() throws Exception {
        // The microphone is off, so only the forced voice level of 1.0 drives the wind, with the
        // named preset applied on top.
        TestGame game = TestGame.start("{\"preset\": \"☠☠☠\", \"debugForceWindPower\": true, \"debugForcedVoiceLevel\": 1.0, "
                + "\"microphoneEnabled\": false}");
        TornadoEffectManager tornadoes = game.mod().getTornadoManager();
        // Lays a bedrock platform one layer up across x -8..8, z 4..20, then runs 200 ticks to
        // reach the TORNADO stage; no tornado exists yet at that point.
        game.run("fill -8 66 4 8 66 20 bedrock", "ticks 200");
        assertEquals("TORNADO", game.mod().getPowerManager().getCurrentStage().name());
        assertEquals(0, tornadoes.getActiveTornadoCount());

        int ticks = 0;
        // Post-increment caps the wait at 60 extra single ticks, stopping on the first tick that
        // shows a tornado.
        while (tornadoes.getActiveTornadoCount() == 0 && ticks++ < 60) {
            game.run("ticks 1");
        }

        assertEquals(1, tornadoes.getActiveTornadoCount());
        // Spawning takes pressure down below 0.35 × 450 = 157.5.
        assertTrue(game.mod().getPowerManager().getAccumulatedPressure() < 0.35f * 450.0f);
        // Read on the spawn tick itself, so the full cooldown of 2400 is still unspent.
        assertEquals(2400, tornadoes.getCooldown());
        // 67.05 is just above the platform's top face, level with the player's x and z, and the
        // tornado lies 8 to 14 blocks from that point.
        double ahead = distance(tornadoes, 0.5, 67.05, 0.5);
        assertTrue(ahead >= 7.9 && ahead <= 14.1, "ahead: " + ahead);
        // A point 20 blocks toward -z is at least 19 blocks farther off than the player's point,
        // which places the tornado on the +z side, over the platform.
        assertTrue(distance(tornadoes, 0.5, 67.05, -19.5) > ahead + 19, "south of the player");
        // Being nearer to y 67.05 than to y 64.05 shows it stands on the bedrock top, not on the
        // ground below.
        assertTrue(ahead < distance(tornadoes, 0.5, 64.05, 0.5), "on the platform, not the grass");
    }

    @Test
    void tornadoGrowsDriftsFadesEndsAndItsCooldownHoldsTheNextBack() throws Exception {
        // A gain multiplier of 20 brings the first tornado quickly, and the short phase lengths
        // keep its whole life within the 400-tick cap.
        TestGame game = TestGame.start("{\"debugForceWindPower\": true, \"debugForcedVoiceLevel\": 1.0, \"pressureGainMultiplier\": 20, "
                + "\"tornadoLifetimeTicks\": 30, \"tornadoFormingTicks\": 20, \"tornadoGrowingTicks\": 20, \"tornadoFadingTicks\": 20, "
                + "\"microphoneEnabled\": false}");
        // Set on the live config after start, so it applies from the next tornado on.
        game.mod().getConfig().tornadoCooldownTicks = 300;
        TornadoEffectManager tornadoes = game.mod().getTornadoManager();
        int ticks = 0;
        while (tornadoes.getActiveTornadoCount() == 0 && ticks++ < 200) {
            game.run("ticks 1");
        }
        double start = distance(tornadoes, 0.5, 64, 0.5);

        List<TornadoPhase> phases = new ArrayList<>();
        int lived = 0;
        double end = start;
        // Records each phase change and counts the ticks during which exactly one tornado exists.
        while (tornadoes.getActiveTornadoCount() == 1 && lived < 400) {
            if (phases.isEmpty() || phases.get(phases.size() - 1) != tornadoes.getPrimaryPhase()) {
                phases.add(tornadoes.getPrimaryPhase());
            }
            end = distance(tornadoes, 0.5, 64, 0.5);
            lived++;
            game.run("ticks 1");
        }

        assertEquals(List.of(TornadoPhase.FORMING, TornadoPhase.GROWING, TornadoPhase.ACTIVE, TornadoPhase.FADING), phases);
        assertEquals(250, lived);
        // The tornado must end more than 10 blocks farther from the origin than where it started.
        assertTrue(end > start + 10, "drifted from " + start + " to " + end);

        int cooldown = tornadoes.getCooldown();
        assertTrue(cooldown > 0);
        // Pressure is still over the threshold, so only the cooldown keeps the next tornado back.
        assertTrue(game.mod().getPowerManager().getAccumulatedPressure() >= game.mod().getConfig().tornadoThreshold);
        // With a cooldown of c, c − 1 ticks still leave no tornado and the c-th tick spawns one.
        game.run("ticks " + (cooldown - 1));
        assertEquals(0, tornadoes.getActiveTornadoCount());
        game.run("ticks 1");
        assertEquals(1, tornadoes.getActiveTornadoCount());
    }

    @Test
    void testTornadoNeedsNoPressureNorCooldownAndReplacesTheActiveOne() throws Exception {
        // Without forced wind power no pressure builds, so no natural tornado can take part in the
        // first check.
        TestGame game = TestGame.start("{\"pressureGainMultiplier\": 20, \"debugForcedVoiceLevel\": 1.0, \"microphoneEnabled\": false}");
        TornadoEffectManager tornadoes = game.mod().getTornadoManager();
        tornadoes.spawnTestTornado(class_310.method_1551());
        game.run("ticks 30");
        assertEquals(1, tornadoes.getActiveTornadoCount());
        // The age matches the 30 ticks run, and a test tornado starts no cooldown.
        assertEquals(30, tornadoes.getPrimaryAge());
        assertEquals(0, tornadoes.getCooldown());

        game.mod().getConfig().debugForceWindPower = true;
        game.run("ticks 200");
        assertTrue(game.mod().getPowerManager().getAccumulatedPressure() >= game.mod().getConfig().tornadoThreshold);
        assertEquals(1, tornadoes.getActiveTornadoCount(), "the test tornado holds the natural one back");
        // An age of 30 + 200 = 230 shows that the same test tornado is still the one present.
        assertEquals(230, tornadoes.getPrimaryAge());

        // With the flag off, the new test tornado replaces the old one, its age restarts at 1 and
        // it starts the 2400 cooldown, which is 2399 after one tick.
        game.mod().getConfig().testTornadoIgnoresCooldown = false;
        tornadoes.spawnTestTornado(class_310.method_1551());
        game.run("ticks 1");
        assertEquals(1, tornadoes.getActiveTornadoCount());
        assertEquals(1, tornadoes.getPrimaryAge());
        assertEquals(2399, tornadoes.getCooldown());
    }

    @Test
    void tornadoSpawnsFunnelAndDebrisParticles() throws Exception {
        TestGame game = TestGame.start("{\"tornadoFormingTicks\": 20, \"microphoneEnabled\": false}");
        assertTrue(game.run("ticks 20", "status").contains("particles: none"));

        game.mod().getTornadoManager().spawnTestTornado(class_310.method_1551());
        String particles = game.run("ticks 40", "status");
        // (?s) lets .* run across the line breaks of the status text.
        assertTrue(particles.matches("(?s).*client minecraft:poof=\\d+.*"), particles);
        assertTrue(particles.matches("(?s).*client minecraft:cloud=\\d+.*"), particles);
        assertTrue(particles.matches("(?s).*client minecraft:block=\\d+.*"), particles);
    }

    @Test
    void tornadoBlowsBlocksAroundItAndPullsEntitiesAndThePlayerIn() throws Exception {
        // The spawn distance range pins the tornado four blocks from the player, and with movement
        // off it stays there for the whole test.
        TestGame game = TestGame.start("{\"tornadoSpawnDistanceMin\": 3, \"tornadoSpawnDistanceMax\": 4, \"tornadoMovementEnabled\": false, "
                + "\"tornadoFormingTicks\": 20, \"tornadoGrowingTicks\": 20, \"microphoneEnabled\": false}");
        TornadoEffectManager tornadoes = game.mod().getTornadoManager();
        // The tornado stands at 0.5 64.05 4.5, four blocks south of the player.
        game.run("summon cow 2.5 64 4.5", "setblock 12 64 4 oak_leaves");
        tornadoes.spawnTestTornado(class_310.method_1551());
        assertEquals(0.0, distance(tornadoes, 0.5, 64.05, 4.5), 0.01);

        int blown = 0;
        for (int i = 0; i < 80; i++) {
            game.run("ticks 1");
            // Adds up each tick's blown-block count so it can be matched against the falling_block
            // entities present afterwards.
            blown += tornadoes.getLastTornadoBlownBlocks();
        }

        List<double[]> falling = game.entities("falling_block");
        assertTrue(blown > 0 && falling.size() == blown, blown + " blown, " + falling.size() + " falling");
        for (double[] block : falling) {
            double rx = block[0] - 0.5;
            double rz = block[2] - 4.5;
            assertTrue(Math.hypot(rx, rz) <= 6.6, "inside the radius");
            assertTrue(block[4] > 0, "lifted");
            if (Math.hypot(rx, rz) >= 0.5) {
                // The sign of rz·vx − rx·vz gives the direction of circling around the axis. For
                // example, a block at rx 0, rz 1 moving with vx −0.2 gives −0.2. Blocks within 0.5
                // of the axis are skipped, since their direction there is not meaningful.
                assertTrue(rz * block[3] - rx * block[5] < 0, "spins one way around the tornado");
            }
        }
        assertEquals("block 12 64 4 oak_leaves\n", game.run("blocks 12 64 4 12 64 4"));

        double[] cow = game.entities("cow").get(0);
        // The cow sits at larger x than the tornado, so a negative x velocity points toward it.
        assertTrue(cow[3] < 0 && cow[4] > 0, "the cow is pulled in and lifted");
        double[] player = game.entities("player").get(0);
        // The player sits toward -z of the tornado, so a positive z velocity points toward it.
        assertTrue(player[5] > 0 && player[4] > 0, "the player is pulled in and lifted");
    }
}
