/*
 * Checks the config file at TestGame.CONFIG through its whole life: written on first start, read
 * on later starts, kept across restarts, migrated from an older version and left alone when
 * broken. Each test starts a game with a given file text, or null, and reads the written JSON back
 * through TestGame.savedConfig().
 */
package com.example.vozdukhan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.vozdukhan.config.VozdukhanConfig;
import com.google.gson.JsonObject;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ConfigFileTest {
    @Test
    void firstStartWritesTheDefaults() throws Exception {
        // With a null text the game writes the defaults, stamped with configVersion 2.
        TestGame.start(null);

        JsonObject saved = TestGame.savedConfig();
        assertEquals("NORMAL", saved.get("preset").getAsString());
        assertEquals(2, saved.get("configVersion").getAsInt());
        assertEquals(new VozdukhanConfig().tornadoThreshold, saved.get("tornadoThreshold").getAsFloat());
    }

    @Test
    void laterStartReadsThePresetAndTheWorldSafetyMode() throws Exception {
        // The CHAOS preset fills in its own values, such as a tornado threshold of 750 and entity
        // wind starting at BREEZE.
        VozdukhanConfig chaos = TestGame.start("{\"preset\": \"CHAOS\"}").mod().getConfig();
        assertEquals(750.0f, chaos.tornadoThreshold);
        assertEquals("BREEZE", chaos.entityWindMinStage);

        // VISUAL_ONLY overrides the preset's block settings, and the mode is written back to the
        // file.
        VozdukhanConfig visualOnly = TestGame.start("{\"preset\": \"CHAOS\", \"worldSafetyMode\": \"VISUAL_ONLY\"}").mod().getConfig();
        assertEquals("VISUAL_ONLY", visualOnly.worldSafetyMode);
        assertFalse(visualOnly.realBlockDestructionInSingleplayer);
        assertFalse(visualOnly.blownBlocksEnabled);
        assertEquals("VISUAL_ONLY", TestGame.savedConfig().get("worldSafetyMode").getAsString());
    }

    @Test
    void valuesSavedInTheFileSurviveARestart() throws Exception {
        TestGame.start(null);
        JsonObject saved = TestGame.savedConfig();
        // Values edited into the saved file must reach the live config and stay in the file when
        // it is saved again.
        saved.addProperty("cameraShakeStrength", 0.2f);
        saved.addProperty("windLoopSoftVolume", 0.1f);

        VozdukhanConfig config = TestGame.start(saved.toString()).mod().getConfig();

        assertEquals(0.2f, config.cameraShakeStrength);
        assertEquals(0.1f, config.windLoopSoftVolume);
        assertEquals(0.2f, TestGame.savedConfig().get("cameraShakeStrength").getAsFloat());
    }

    @Test
    void oldFileIsMigratedAndSaved() throws Exception {
        // A version-1 file is saved as version 2 with automatic calibration turned off and the
        // noise floor replaced by 0.003.
        TestGame.start("{\"configVersion\": 1, \"autoCalibrateNoise\": true, \"calibratedNoiseFloor\": 0.05}");

        JsonObject saved = TestGame.savedConfig();
        assertEquals(2, saved.get("configVersion").getAsInt());
        assertFalse(saved.get("autoCalibrateNoise").getAsBoolean());
        assertEquals(0.003f, saved.get("calibratedNoiseFloor").getAsFloat());
    }

    @Test
    void invalidFileIsReportedAndTheDefaultsStay() throws Exception {
        // The broken text stays on disk unchanged, the game logs the expected error text and keeps
        // the NORMAL defaults.
        TestGame game = TestGame.start("{ this is not json");

        assertTrue(game.log().contains("Не удалось загрузить конфиг"), game.log());
        assertEquals("NORMAL", game.mod().getConfig().preset);
        assertEquals("{ this is not json", Files.readString(TestGame.CONFIG));
    }
}
