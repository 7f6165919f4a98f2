package com.example.vozdukhan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.example.vozdukhan.power.WindStage;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MicrophoneTest {
    private static final String WAV_PROPERTY = "vozdukhan.microphone.wav";
    private static final double QUIET = 0.0;
    private static final double NOISE = 0.03;
    private static final double LOUD = 0.5;

    @AfterEach
    void stopMicrophone() {
        if (VozdukhanClient.getInstance() != null) {
            VozdukhanClient.getInstance().getMicrophoneManager().stop();
        }
        System.clearProperty(WAV_PROPERTY);
    }

    /** Writes a 440 Hz tone made of (seconds, peak amplitude) parts as 16-bit mono PCM. */
    private static Path wav(String name, float rate, double... secondsAndPeaks) throws Exception {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (int part = 0; part < secondsAndPeaks.length; part += 2) {
            int frames = (int) (secondsAndPeaks[part] * rate);
            for (int i = 0; i < frames; i++) {
                int sample = (int) Math.round(secondsAndPeaks[part + 1] * 32767 * Math.sin(2 * Math.PI * 440 * i / rate));
                pcm.write(sample & 0xFF);
                pcm.write((sample >> 8) & 0xFF);
            }
        }
        byte[] bytes = pcm.toByteArray();
        Path file = TestGame.GAME_DIR.resolve(name).toAbsolutePath();
        Files.createDirectories(file.getParent());
        AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes), format, bytes.length / 2),
                AudioFileFormat.Type.WAVE, file.toFile());
        return file;
    }

    private static void awaitLog(TestGame game, String text, int times) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (game.log().split(Pattern.quote(text), -1).length - 1 < times) {
            if (System.currentTimeMillis() > deadline) {
                fail("log never showed '" + text + "' " + times + " time(s):\n" + game.log());
            }
            Thread.sleep(10);
        }
    }

    private static WindStage tick(TestGame game) {
        game.run("ticks 1");
        return game.mod().getPowerManager().getCurrentStage();
    }

    private static float savedNoiseFloor() throws Exception {
        return JsonParser.parseString(Files.readString(TestGame.CONFIG)).getAsJsonObject()
                .get("calibratedNoiseFloor").getAsFloat();
    }

    @Test
    void voiceFromTheCaptureMixerDrivesTheWindStage() throws Exception {
        System.setProperty(WAV_PROPERTY, wav("voice.wav", 16000f, 1.5, QUIET, 1.0, LOUD, 2.5, QUIET).toString());
        TestGame game = TestGame.start("{\"microphoneEnabled\": true}", 50);
        awaitLog(game, "[Vozdukhan] Microphone started.", 1);
        assertTrue(game.log().contains("[Vozdukhan] Microphone started. mixer='Stand-in Microphone (voice.wav)', "
                + "format=PCM_SIGNED 16000.0 Hz, 16 bit, mono"), game.log());

        List<WindStage> stages = new ArrayList<>();
        for (int i = 0; i < 90; i++) {
            stages.add(tick(game));
        }

        assertTrue(stages.subList(0, 10).stream().allMatch(WindStage.CALM::equals), stages.toString());
        WindStage loudest = stages.stream().max(Enum::compareTo).orElseThrow();
        assertTrue(loudest.compareTo(WindStage.WIND) >= 0, stages.toString());
        assertTrue(stages.subList(80, 90).stream().allMatch(WindStage.CALM::equals), stages.toString());
    }

    @Test
    void withoutCaptureMixerTheGamePlaysOn() throws Exception {
        TestGame game = TestGame.start("{\"microphoneEnabled\": true}");
        awaitLog(game, "[Vozdukhan] No microphone TargetDataLine could be opened", 1);

        game.run("ticks 20");
        assertFalse(game.mod().getMicrophoneManager().isAvailable());
        assertEquals(WindStage.CALM, game.mod().getPowerManager().getCurrentStage());

        game.mod().getConfig().debugForceWindPower = true;
        game.mod().getConfig().debugForcedVoiceLevel = 0.6f;
        game.run("ticks 10");
        assertEquals(WindStage.STORM, game.mod().getPowerManager().getCurrentStage());
        assertTrue(game.run("key V", "ticks 1", "status").contains("screen: Vozdukhan Settings"));
    }

    @Test
    void calibrationMeasuresTheNoiseHoldsTheWindAndRestartsOnKeyB() throws Exception {
        // A loud part inside the first calibration spoils it; B recalibrates on the noise alone.
        System.setProperty(WAV_PROPERTY, wav("noisy.wav", 16000f,
                0.3, NOISE, 0.5, LOUD, 2.7, NOISE, 0.6, LOUD, 1.0, NOISE).toString());
        TestGame game = TestGame.start("{\"microphoneEnabled\": true, \"autoCalibrateNoise\": true, "
                + "\"calibrationDurationTicks\": 20}", 50);
        awaitLog(game, "[Vozdukhan] Microphone started.", 1);

        boolean sawCalibrating = false;
        for (int i = 0; !game.log().contains("[Vozdukhan] Microphone noise calibrated"); i++) {
            assertTrue(i < 60, "calibration did not end");
            sawCalibrating |= game.mod().getMicrophoneManager().isCalibrating();
            assertEquals(WindStage.CALM, tick(game));
        }
        assertTrue(sawCalibrating);
        float spoiled = savedNoiseFloor();
        assertTrue(spoiled > 0.05f, "floor " + spoiled);

        // Key B calibrates even with automatic calibration off.
        game.mod().getConfig().autoCalibrateNoise = false;
        game.run("key B", "ticks 1");
        assertTrue(game.mod().getMicrophoneManager().isCalibrating());
        awaitLog(game, "[Vozdukhan] Microphone noise calibrated", 2);
        float noiseOnly = savedNoiseFloor();
        assertTrue(noiseOnly > 0.01f && noiseOnly < 0.03f, "floor " + noiseOnly);

        List<WindStage> stages = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            stages.add(tick(game));
        }
        int firstWind = stages.indexOf(stages.stream().filter(s -> s != WindStage.CALM).findFirst().orElse(null));
        assertTrue(firstWind > 10, "the noise alone must not blow: " + stages);
    }

    @Test
    void selectedMixerIsUsedAndAnUnknownNameFallsBackToAutoDetect() throws Exception {
        Path first = wav("first.wav", 16000f, 0.5, QUIET);
        Path second = wav("second.wav", 48000f, 0.5, QUIET);
        System.setProperty(WAV_PROPERTY, first + "," + second);

        TestGame chosen = TestGame.start("{\"microphoneEnabled\": true, \"selectedMixerName\": \"SECOND.wav\"}");
        awaitLog(chosen, "[Vozdukhan] Microphone started.", 1);
        assertTrue(chosen.log().contains("mixer='Stand-in Microphone (second.wav)', format=PCM_SIGNED 48000.0 Hz"), chosen.log());
        chosen.mod().getMicrophoneManager().stop();

        TestGame fallback = TestGame.start("{\"microphoneEnabled\": true, \"selectedMixerName\": \"Headset\"}");
        awaitLog(fallback, "[Vozdukhan] Microphone started.", 1);
        assertTrue(fallback.log().contains("[Vozdukhan] Selected mixer 'Headset' could not be opened, falling back to auto-detect"),
                fallback.log());
        assertTrue(fallback.log().contains("mixer='Stand-in Microphone (first.wav)', format=PCM_SIGNED 16000.0 Hz"), fallback.log());
    }
}
