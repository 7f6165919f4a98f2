/*
 * Checks the mod's sounds through the status text, which lists looping sounds as "sound playing:
 * id category volume=… pitch=…" and one-shot sounds as "sound played". The tests set the stage by
 * changing debugForcedVoiceLevel or other flags on the live config between tick runs. They then
 * check which loop plays and how its volume and pitch change, how it fades once the wind or the
 * sounds are switched off, how gusts are spaced, and how the tornado loop depends on distance.
 */
package com.example.vozdukhan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.vozdukhan.config.VozdukhanConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

class WindSoundTest {
    /**
     * Shared config prefix: forced wind power with the microphone off and VISUAL_ONLY world safety
     * mode, left open so each test can append its own fields.
     */
    private static final String WIND = "\"debugForceWindPower\": true, \"microphoneEnabled\": false, "
            + "\"worldSafetyMode\": \"VISUAL_ONLY\", ";

    /**
     * Returns the volume and pitch of the first matching loop, or null. The id carries the
     * category after a space, as in "wind_loop_soft players", and is put into the pattern
     * unquoted.
     */
    private static double[] playing(String status, String id) {
        Matcher matcher = Pattern.compile("sound playing: vozdukhan:" + id + " volume=([\\d.]+) pitch=([\\d.]+)").matcher(status);
        return matcher.find() ? new double[] {Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2))} : null;
    }

    private static int gusts(String status) {
        // Splitting with limit −1 keeps trailing empty parts, so the part count minus one is the
        // number of matches; "x G y G" splits into 3 parts and gives 2.
        return status.split("sound played: vozdukhan:gust_burst", -1).length - 1;
    }

    @Test
    void windLoopFollowsTheStageAndFadesOutAfterTheWind() throws Exception {
        TestGame game = TestGame.start("{" + WIND + "\"debugForcedVoiceLevel\": 0.1}");
        VozdukhanConfig config = game.mod().getConfig();

        double[] early = playing(game.run("ticks 5", "status"), "wind_loop_soft players");
        String breeze = game.run("ticks 20", "status");
        double[] later = playing(breeze, "wind_loop_soft players");
        assertTrue(early != null && later != null, breeze);
        // After 5 ticks the volume is under half of what it is after 25 and the pitch is lower, so
        // the loop ramps up.
        assertTrue(early[0] < later[0] / 2 && early[1] < later[1], breeze);

        config.debugForcedVoiceLevel = 0.3f;
        assertTrue(playing(game.run("ticks 20", "status"), "wind_loop_medium players") != null);
        config.debugForcedVoiceLevel = 0.6f;
        String storm = game.run("ticks 20", "status");
        assertTrue(playing(storm, "wind_loop_medium players") != null, storm);
        // A level of 0.6 still plays the medium loop.
        assertFalse(storm.contains("wind_loop_strong") || storm.contains("wind_loop_hurricane"), storm);

        config.debugForcedVoiceLevel = 0.8f;
        game.run("ticks 20");
        config.debugForcedVoiceLevel = 0.95f;
        String tornado = game.run("ticks 20", "status");
        double[] hurricane = playing(tornado, "wind_loop_hurricane players");
        // At 0.95 the hurricane loop plays with its pitch below 1.0.
        assertTrue(hurricane != null && hurricane[1] < 1.0, tornado);

        config.debugForceWindPower = false;
        // After forced power is switched off, the same loop keeps playing at lower volume for 20
        // ticks, then is gone within another 100.
        double[] fading = playing(game.run("ticks 20", "status"), "wind_loop_hurricane players");
        assertTrue(fading != null && fading[0] < hurricane[0]);
        assertFalse(game.run("ticks 100", "status").contains("sound playing"));
    }

    @Test
    void windSoundsOffFadesEveryLoopOut() throws Exception {
        TestGame game = TestGame.start("{" + WIND + "\"debugForcedVoiceLevel\": 0.8}");
        // The test tornado adds its own loop, so the fade check below covers two loops at once.
        game.mod().getTornadoManager().spawnTestTornado(class_310.method_1551());
        String both = game.run("ticks 40", "status");
        assertTrue(both.contains("vozdukhan:wind_loop_hurricane") && both.contains("vozdukhan:tornado_loop"), both);

        game.mod().getConfig().windSoundsEnabled = false;
        String fading = game.run("ticks 5", "status");
        // Five ticks after sounds are switched off, the wind loop is already quieter.
        assertTrue(playing(fading, "wind_loop_hurricane players")[0] < playing(both, "wind_loop_hurricane players")[0], fading);
        assertFalse(game.run("ticks 100", "status").contains("sound playing"));
    }

    @Test
    void gustBurstPlaysWhenABurstStartsThenWaitsForItsCooldown() throws Exception {
        TestGame game = TestGame.start("{" + WIND + "\"debugForcedVoiceLevel\": 0.6, \"windBurstDurationTicks\": 60}");
        VozdukhanConfig config = game.mod().getConfig();
        // A burst cooldown of 1 lets bursts follow each other almost at once.
        config.windBurstCooldownTicks = 1;

        // No burst has started within the first 55 ticks.
        assertEquals(0, gusts(game.run("ticks 55", "status")));
        // One burst from tick 61 to 120: one gust, at its start.
        String first = game.run("ticks 45", "status");
        assertEquals(1, gusts(first), first);
        assertTrue(first.contains("sound played: vozdukhan:gust_burst players"), first);
        // From tick 121 a new burst on every tick: only the sound's cooldown (20 ticks) spaces the gusts.
        config.windBurstDurationTicks = 1;
        assertEquals(2, gusts(game.run("ticks 60", "status")));
    }

    @Test
    void tornadoLoopIsLouderNearTheTornadoAndFadesWhenItEnds() throws Exception {
        TestGame game = TestGame.start("{\"microphoneEnabled\": false, \"worldSafetyMode\": \"VISUAL_ONLY\", "
                + "\"testTornadoLifetimeTicks\": 120}");
        game.mod().getTornadoManager().spawnTestTornado(class_310.method_1551());

        // Forty blocks toward -z the loop is nearly silent, under 0.005.
        String far = game.run("tp 0.5 64 -40", "ticks 40", "status");
        double[] farLoop = playing(far, "tornado_loop weather");
        assertTrue(farLoop != null && farLoop[0] < 0.005, far);

        String near = game.run("tp 0.5 64 10", "ticks 40", "status");
        double[] nearLoop = playing(near, "tornado_loop weather");
        assertTrue(nearLoop != null && nearLoop[0] > 0.05, near);

        // 40 + 40 + 41 = 121 ticks, past the 120-tick lifetime, so the tornado is gone.
        game.run("ticks 41");
        assertFalse(game.mod().getTornadoManager().hasActiveTornado());
        // The loop is still listed one tick after the end and is quieter ten ticks later, so it
        // fades out rather than stopping.
        double[] ended = playing(game.run("ticks 1", "status"), "tornado_loop weather");
        double[] fading = playing(game.run("ticks 10", "status"), "tornado_loop weather");
        assertTrue(ended != null && fading != null && fading[0] < ended[0]);
        assertFalse(game.run("ticks 100", "status").contains("tornado_loop"));
    }
}
