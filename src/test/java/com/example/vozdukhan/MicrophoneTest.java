/*
 * Feeds generated WAV files to the microphone code through the vozdukhan.microphone.wav system
 * property and checks several things. Voice level must drive the wind stage, a missing capture
 * line must leave the game playable, noise calibration must work, and the configured mixer must be
 * chosen or fall back. The property and the running microphone are global, so the cleanup after
 * each test stops the microphone and clears the property.
 */
package com.example.vozdukhan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.vozdukhan.power.WindStage;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MicrophoneTest {
    private static final String WAV_PROPERTY = "vozdukhan.microphone.wav";
    /**
     * Levels paired with durations in seconds when TestGame.wav builds a file: silence, low noise
     * and a loud voice.
     */
    private static final double QUIET = 0.0;
    private static final double NOISE = 0.03;
    private static final double LOUD = 0.5;

    /**
     * Stops the running client's microphone, if there is a client, before clearing the property
     * the next test may set differently.
     */
    @AfterEach
    void stopMicrophone() {
        if (VozdukhanClient.getInstance() != null) {
            VozdukhanClient.getInstance().getMicrophoneManager().stop();
        }
        System.clearProperty(WAV_PROPERTY);
    }

    /**
     * Advances exactly one tick and returns the stage reached after it.
     */
    private static WindStage tick(TestGame game) {
        game.run("ticks 1");
        return game.mod().getPowerManager().getCurrentStage();
    }

    private static float savedNoiseFloor() throws Exception {
        return TestGame.savedConfig().get("calibratedNoiseFloor").getAsFloat();
    }

    @Test
    void voiceFromTheCaptureMixerDrivesTheWindStage() throws Exception {
        // 1.5 seconds of silence, 1 second loud, then 2.5 seconds of silence, at 16 kHz.
        System.setProperty(WAV_PROPERTY, TestGame.wav("voice.wav", 16000f, 1.5, QUIET, 1.0, LOUD, 2.5, QUIET).toString());
        TestGame game = TestGame.start("{\"microphoneEnabled\": true}", 50);
        game.awaitLog("[Vozdukhan] Microphone started.", 1);
        assertTrue(game.log().contains("[Vozdukhan] Microphone started. mixer='Stand-in Microphone (voice.wav)', "
                + "format=PCM_SIGNED 16000.0 Hz, 16 bit, mono"), game.log());

        List<WindStage> stages = new ArrayList<>();
        for (int i = 0; i < 90; i++) {
            stages.add(tick(game));
        }

        // The first 10 ticks must stay CALM, the loud part must lift the stage to WIND or above,
        // and the last 10 of the 90 ticks must be CALM again.
        assertTrue(stages.subList(0, 10).stream().allMatch(WindStage.CALM::equals), stages.toString());
        WindStage loudest = stages.stream().max(Enum::compareTo).orElseThrow();
        assertTrue(loudest.compareTo(WindStage.WIND) >= 0, stages.toString());
        assertTrue(stages.subList(80, 90).stream().allMatch(WindStage.CALM::equals), stages.toString());
    }

    @Test
    void withoutCaptureMixerTheGamePlaysOn() throws Exception {
        TestGame game = TestGame.start("{\"microphoneEnabled\": true}");
        // Waiting for the failure line before ticking ensures the attempt to open a line has
        // already finished.
        game.awaitLog("[Vozdukhan] No microphone TargetDataLine could be opened", 1);

        game.run("ticks 20");
        assertFalse(game.mod().getMicrophoneManager().isAvailable());
        assertEquals(WindStage.CALM, game.mod().getPowerManager().getCurrentStage());

        // Forced power still works without a microphone: 0.6 reaches STORM, and key V still opens
        // the settings screen.
        game.mod().getConfig().debugForceWindPower = true;
        game.mod().getConfig().debugForcedVoiceLevel = 0.6f;
        game.run("ticks 10");
        assertEquals(WindStage.STORM, game.mod().getPowerManager().getCurrentStage());
        assertTrue(game.run("key V", "ticks 1", "status").contains("screen: Vozdukhan Settings"));
    }

    @Test
    void calibrationMeasuresTheNoiseHoldsTheWindAndRestartsOnKeyB() throws Exception {
        // A loud part inside the first calibration spoils it; B recalibrates on the noise alone.
        System.setProperty(WAV_PROPERTY, TestGame.wav("noisy.wav", 16000f,
                0.3, NOISE, 0.5, LOUD, 2.7, NOISE, 0.6, LOUD, 1.0, NOISE).toString());
        TestGame game = TestGame.start("{\"microphoneEnabled\": true, \"autoCalibrateNoise\": true, "
                + "\"calibrationDurationTicks\": 20}", 50);
        game.awaitLog("[Vozdukhan] Microphone started.", 1);

        boolean sawCalibrating = false;
        // Ticks one at a time until the calibration line is logged, failing after 60 ticks. Every
        // tick during calibration must stay CALM, so calibration holds the wind back.
        for (int i = 0; !game.log().contains("[Vozdukhan] Microphone noise calibrated"); i++) {
            assertTrue(i < 60, "calibration did not end");
            sawCalibrating |= game.mod().getMicrophoneManager().isCalibrating();
            assertEquals(WindStage.CALM, tick(game));
        }
        assertTrue(sawCalibrating);
        float spoiled = savedNoiseFloor();
        // The loud part inside the first calibration lifted the measured floor above 0.05.
        assertTrue(spoiled > 0.05f, "floor " + spoiled);

        // Key B calibrates even with automatic calibration off.
        game.mod().getConfig().autoCalibrateNoise = false;
        game.run("key B", "ticks 1");
        assertTrue(game.mod().getMicrophoneManager().isCalibrating());
        game.awaitLog("[Vozdukhan] Microphone noise calibrated", 2);
        float noiseOnly = savedNoiseFloor();
        // The second calibration sees only noise at level 0.03, so the floor lands between 0.01
        // and 0.03.
        assertTrue(noiseOnly > 0.01f && noiseOnly < 0.03f, "floor " + noiseOnly);

        List<WindStage> stages = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            stages.add(tick(game));
        }
        // Index of the first non-calm stage. The second loud part must raise the stage, but not
        // within the first 10 ticks; if it never does, indexOf(null) gives -1 and the check fails.
        int firstWind = stages.indexOf(stages.stream().filter(s -> s != WindStage.CALM).findFirst().orElse(null));
        assertTrue(firstWind > 10, "the noise alone must not blow: " + stages);
    }

    @Test
    void selectedMixerIsUsedAndAnUnknownNameFallsBackToAutoDetect() throws Exception {
        Path first = TestGame.wav("first.wav", 16000f, 0.5, QUIET);
        Path second = TestGame.wav("second.wav", 48000f, 0.5, QUIET);
        // Two devices are offered in the listed order, separated by a comma.
        System.setProperty(WAV_PROPERTY, first + "," + second);

        // SECOND.wav differs in case from second.wav and is only part of the mixer name, yet it
        // picks the 48 kHz device.
        TestGame chosen = TestGame.start("{\"microphoneEnabled\": true, \"selectedMixerName\": \"SECOND.wav\"}");
        chosen.awaitLog("[Vozdukhan] Microphone started.", 1);
        assertTrue(chosen.log().contains("mixer='Stand-in Microphone (second.wav)', format=PCM_SIGNED 48000.0 Hz"), chosen.log());
        chosen.mod().getMicrophoneManager().stop();

        // An unknown name logs the fallback, and the first listed device at 16 kHz is used
        // instead.
        TestGame fallback = TestGame.start("{\"microphoneEnabled\": true, \"selectedMixerName\": \"Headset\"}");
        fallback.awaitLog("[Vozdukhan] Microphone started.", 1);
        assertTrue(fallback.log().contains("[Vozdukhan] Selected mixer 'Headset' could not be opened, falling back to auto-detect"),
                fallback.log());
        assertTrue(fallback.log().contains("mixer='Stand-in Microphone (first.wav)', format=PCM_SIGNED 16000.0 Hz"), fallback.log());
    }
}
