/*
 * Drives the settings screens with key presses, clicks, scrolls and screenshots, and checks the
 * saved config file after each change. Coordinates are in GUI pixels: category buttons sit at x=74
 * every 23 pixels from y=44, and list rows sit at x=386 every 24 pixels from y=44. Screenshots are
 * read at twice that scale. Pages, tooltips, microphone marks and the debug HUD are checked by
 * comparing or hashing pixel regions of the rendered frame.
 */
package com.example.vozdukhan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SettingsScreenTest {
    private static final String WAV_PROPERTY = "vozdukhan.microphone.wav";
    private static final String NO_MICROPHONE = "{\"microphoneEnabled\": false}";
    /**
     * The x of a slider's middle, so clicking a slider row there sets it to its middle value.
     */
    private static final int SLIDER_MIDDLE_X = 386;

    @AfterEach
    void stopMicrophone() {
        if (VozdukhanClient.getInstance() != null) {
            VozdukhanClient.getInstance().getMicrophoneManager().stop();
        }
        System.clearProperty(WAV_PROPERTY);
    }

    private static String screen(TestGame game) {
        // Returns the status line naming the open screen, such as "screen: none", and fails if the
        // status has no such line.
        return game.run("status").lines().filter(line -> line.startsWith("screen: ")).findFirst().orElseThrow();
    }

    private static void clickCategory(TestGame game, int index) {
        // Category buttons are 23 pixels apart from y=44; e.g. index 7 is clicked at 74 205.
        game.run("click 74 " + (44 + index * 23));
    }

    private static void clickRow(TestGame game, int index) {
        // Rows are 24 pixels apart from y=44; e.g. index 5 is clicked at 386 164.
        game.run("click " + SLIDER_MIDDLE_X + " " + (44 + index * 24));
    }

    private static BufferedImage frame(TestGame game) throws Exception {
        // One tick runs first so the frame shows the latest state; the screenshot is written into
        // the game directory and read back.
        game.run("ticks 1", "screenshot frame.png");
        return ImageIO.read(TestGame.GAME_DIR.resolve("frame.png").toFile());
    }

    /** The pixels of a GUI rectangle of the frame (drawn at scale 2). */
    private static int[] pixels(BufferedImage frame, int left, int top, int right, int bottom) {
        // Scales the GUI rectangle by 2 and reads it as a row-major ARGB array, using the width as
        // scan size. For example, 150 to 622 by 34 to 326 gives 944 by 584 pixels.
        return frame.getRGB(left * 2, top * 2, (right - left) * 2, (bottom - top) * 2, null, 0, (right - left) * 2);
    }

    private static int guiPixel(BufferedImage frame, int x, int y) {
        // Drops the alpha byte so the value can be compared with plain 0xRRGGBB constants.
        return frame.getRGB(x * 2, y * 2) & 0xFFFFFF;
    }

    @Test
    void eachCategoryShowsItsEntriesAndTheirChangesAreSaved() throws Exception {
        TestGame game = TestGame.start(NO_MICROPHONE);
        game.run("key V", "ticks 1");
        assertEquals("screen: Vozdukhan Settings", screen(game));

        // category, row, saved key, expected value (sliders are clicked in their middle)
        List<Object[]> edits = List.of(
                new Object[] {0, 2, "pauseMicrophoneInMenus", true},
                new Object[] {1, 5, "sensitivity", 1.55},
                new Object[] {2, 8, "windBurstCooldownTicks", 110.0},
                new Object[] {3, 1, "cameraShakeEnabled", false},
                new Object[] {4, 0, "windSoundsEnabled", false},
                new Object[] {5, 0, "blownBlocksEnabled", false},
                new Object[] {6, 2, "neverDestroyBlockEntities", false},
                new Object[] {7, 1, "tornadoEnabled", false},
                new Object[] {8, 0, "entityWindEnabled", false});
        // Each category's page pixels are hashed; nine distinct hashes show each category draws a
        // different page.
        Set<Integer> pages = new HashSet<>();
        for (Object[] edit : edits) {
            clickCategory(game, (int) edit[0]);
            pages.add(Arrays.hashCode(pixels(frame(game), 150, 34, 622, 326)));

            // The config file is read right after the click, so each change must be saved at once.
            clickRow(game, (int) edit[1]);
            String key = (String) edit[2];
            if (edit[3] instanceof Boolean expected) {
                assertEquals(expected, TestGame.savedConfig().get(key).getAsBoolean(), key);
            } else {
                // Numbers come back as doubles, and the 1e-4 tolerance absorbs float rounding,
                // e.g. 1.55 stored from a float.
                assertEquals((double) edit[3], TestGame.savedConfig().get(key).getAsDouble(), 1e-4, key);
            }
        }
        assertEquals(9, pages.size());
        // The screen stays open through all nine categories and edits.
        assertEquals("screen: Vozdukhan Settings", screen(game));
    }

    @Test
    void presetCyclesResetRestoresTheDefaultsAndDoneOrEscapeCloseAndSave() throws Exception {
        TestGame game = TestGame.start(NO_MICROPHONE);
        game.run("key V", "ticks 1");

        // Row 0 of the first category cycles the preset, and each preset brings its own tornado
        // block radius; after the fourth the cycle wraps back to NORMAL and then CHAOS.
        String[] presets = {"CHAOS", "MEGA_CHAOS", "\u2620\u2620\u2620", "NORMAL", "CHAOS"};
        double[] tornadoBlockRadii = {10.0, 42.0, 168.0, 6.0, 10.0};
        for (int i = 0; i < presets.length; i++) {
            clickRow(game, 0);
            JsonObject file = TestGame.savedConfig();
            assertEquals(presets[i], file.get("preset").getAsString());
            assertEquals(tornadoBlockRadii[i], file.get("tornadoBlockRadius").getAsDouble(), presets[i]);
        }
        clickRow(game, 1);
        assertFalse(TestGame.savedConfig().get("modEnabled").getAsBoolean());

        // The button at 74 318 restores every default, modEnabled included, and keeps the screen
        // open.
        game.run("click 74 318");
        JsonObject reset = TestGame.savedConfig();
        assertEquals("NORMAL", reset.get("preset").getAsString());
        assertEquals(6.0, reset.get("tornadoBlockRadius").getAsDouble());
        assertTrue(reset.get("modEnabled").getAsBoolean());
        assertEquals("screen: Vozdukhan Settings", screen(game));

        game.mod().getConfig().sensitivity = 2.5f;
        // The button at 74 342 closes the screen and saves a value that was set directly on the
        // live config.
        game.run("click 74 342", "ticks 1");
        assertEquals("screen: none", screen(game));
        assertEquals(2.5f, TestGame.savedConfig().get("sensitivity").getAsFloat());

        game.run("key V", "ticks 1");
        game.mod().getConfig().sensitivity = 0.5f;
        // Escape closes the screen and saves as well.
        game.run("key ESCAPE", "ticks 1");
        assertEquals("screen: none", screen(game));
        assertEquals(0.5f, TestGame.savedConfig().get("sensitivity").getAsFloat());
    }

    @Test
    void longListScrollsAndTheRowUnderTheMouseShowsItsTooltip() throws Exception {
        TestGame game = TestGame.start(NO_MICROPHONE);
        game.run("key V", "ticks 1");

        clickCategory(game, 2);
        // Scrolling down in category 2 brings the last row to y=312, and clicking it turns
        // closeWindDetectionEnabled off.
        game.run("scroll 386 200 -10");
        game.run("click 386 312");
        assertFalse(game.mod().getConfig().closeWindDetectionEnabled, "the last Wind row shows at the bottom");
        // After scrolling back up, row 5 toggles windBurstEnabled off while
        // windUsesVerticalLookDirection stays on.
        game.run("scroll 386 200 10");
        clickRow(game, 5);
        assertFalse(game.mod().getConfig().windBurstEnabled, "the first rows are back");
        assertTrue(game.mod().getConfig().windUsesVerticalLookDirection);

        clickCategory(game, 1);
        // A zero scroll only moves the mouse, so it hovers below the rows, then over row 2 (a
        // toggle at y=92), then over row 5 (a slider at y=164).
        game.run("scroll 386 300 0");
        // The tooltip strip read here spans x 146 to 630 and y 333 to 353 at the bottom of the
        // screen.
        int[] noTooltip = pixels(frame(game), 146, 333, 630, 353);
        game.run("scroll 386 92 0");
        int[] buttonTooltip = pixels(frame(game), 146, 333, 630, 353);
        game.run("scroll 386 164 0");
        int[] sliderTooltip = pixels(frame(game), 146, 333, 630, 353);

        // With no tooltip the strip is one colour, while a drawn tooltip adds more than ten
        // colours.
        assertEquals(1, Arrays.stream(noTooltip).distinct().count(), "nothing is drawn at the bottom");
        assertTrue(Arrays.stream(buttonTooltip).distinct().count() > 10, "a toggle's tooltip is drawn");
        assertTrue(Arrays.stream(sliderTooltip).distinct().count() > 10, "a slider's tooltip is drawn");
        assertFalse(Arrays.equals(buttonTooltip, sliderTooltip), "each row has its own tooltip");
    }

    @Test
    void microphoneListSelectsAMixerAndRestartsTheMicrophone() throws Exception {
        // Two short silent devices; with no name set, capture starts on the first one, a.wav.
        System.setProperty(WAV_PROPERTY, TestGame.wav("a.wav", 16000f, 0.1, 0.0) + "," + TestGame.wav("b.wav", 16000f, 0.1, 0.0));
        TestGame game = TestGame.start("{\"microphoneEnabled\": true}");
        game.awaitLog("Microphone started. mixer='Stand-in Microphone (a.wav)'", 1);

        // The button at 74 294 opens the microphone list.
        game.run("key V", "ticks 1", "click 74 294");
        assertEquals("screen: Select Microphone", screen(game));
        BufferedImage list = frame(game);
        // Selectable rows have the 0x6F6F6F background; the third entry, 24 pixels lower, is
        // darker because it is greyed out.
        assertEquals(0x6F6F6F, guiPixel(list, 168, 61), "a.wav can be chosen");
        assertEquals(0x6F6F6F, guiPixel(list, 168, 85), "b.wav can be chosen");
        assertEquals(0x2F2F2F, guiPixel(list, 168, 109), "the speaker is greyed");
        // Row images captured before b.wav is chosen, to compare against once it is marked.
        int[] rowA = pixels(list, 165, 58, 475, 78);
        int[] rowB = pixels(list, 165, 82, 475, 102);

        // Clicking the greyed entry neither closes the list nor saves a name.
        game.run("click 320 116");
        assertEquals("screen: Select Microphone", screen(game));
        assertEquals("", TestGame.savedConfig().get("selectedMixerName").getAsString());

        // Choosing b.wav returns to the settings screen, saves its full mixer name and restarts
        // capture on it.
        game.run("click 320 92");
        assertEquals("screen: Vozdukhan Settings", screen(game));
        assertEquals("Stand-in Microphone (b.wav)", TestGame.savedConfig().get("selectedMixerName").getAsString());
        game.awaitLog("Microphone started. mixer='Stand-in Microphone (b.wav)'", 1);

        clickCategory(game, 1);
        // Row 1 of category 1 opens the same list.
        clickRow(game, 1);
        assertEquals("screen: Select Microphone", screen(game));
        // Moves the mouse off the rows so hover highlighting cannot change the compared pixels.
        game.run("scroll 74 294 0");
        BufferedImage marked = frame(game);
        // a.wav's row is drawn as before while b.wav's row differs, marking the saved choice.
        assertArrayEquals(rowA, pixels(marked, 165, 58, 475, 78));
        assertFalse(Arrays.equals(rowB, pixels(marked, 165, 82, 475, 102)), "the selected mixer is marked");

        // The entry at y=44, above the device rows, saves an empty name, and capture restarts on
        // the first device, a.wav.
        game.run("click 320 44");
        assertEquals("", TestGame.savedConfig().get("selectedMixerName").getAsString());
        game.awaitLog("Microphone started. mixer='Stand-in Microphone (a.wav)'", 2);

        clickRow(game, 1);
        // The button at 320 342 leaves the list and returns to the settings screen.
        game.run("click 320 342");
        assertEquals("screen: Vozdukhan Settings", screen(game));
    }

    @Test
    void debugHudDrawsItsLinesOverTheWorld() throws Exception {
        TestGame game = TestGame.start(NO_MICROPHONE);
        int[] plain = pixels(frame(game), 0, 0, 320, 200);

        game.mod().getConfig().showDebugOverlay = true;
        BufferedImage hud = frame(game);
        int[] withHud = pixels(hud, 0, 0, 320, 200);

        assertEquals(2, Arrays.stream(plain).distinct().count(), "sky and ground only");
        // The HUD box changes the sky colour at pixel 4,4.
        assertNotEquals(guiPixel(hud, 4, 4), plain[0] & 0xFFFFFF, "the HUD box darkens the sky");
        int textLines = 0;
        // Scans 21 text rows 9 pixels apart from y=6. A row counts when any pixel has every
        // channel at 0xF0 or above, which means near-white text.
        for (int line = 0; line < 21; line++) {
            int top = 6 + line * 9;
            if (Arrays.stream(pixels(hud, 6, top, 300, top + 8)).anyMatch(rgb -> (rgb & 0xF0F0F0) == 0xF0F0F0)) {
                textLines++;
            }
        }
        assertTrue(textLines >= 20, textLines + " lines of text");
        assertFalse(Arrays.equals(plain, withHud));
    }

    @Test
    void worldSafetyCycleDisableDestructionAndTestTornadoEntries() throws Exception {
        TestGame game = TestGame.start(NO_MICROPHONE);
        game.run("key V", "ticks 1");

        clickCategory(game, 7);
        // Row 0 of category 7 leaves exactly one active tornado.
        clickRow(game, 0);
        assertEquals(1, game.mod().getTornadoManager().getActiveTornadoCount());

        clickCategory(game, 6);
        // Row 0 of category 6 cycles worldSafetyMode through CHAOS, VISUAL_ONLY and
        // SAFE_WEAK_BLOCKS back to NORMAL. Each mode rewrites related flags, e.g. CHAOS allows
        // stone and SAFE_WEAK_BLOCKS turns it off again.
        clickRow(game, 0);
        assertEquals("CHAOS", TestGame.savedConfig().get("worldSafetyMode").getAsString());
        assertTrue(TestGame.savedConfig().get("allowBlowStone").getAsBoolean());
        clickRow(game, 0);
        assertEquals("VISUAL_ONLY", TestGame.savedConfig().get("worldSafetyMode").getAsString());
        assertFalse(TestGame.savedConfig().get("realBlockDestructionInSingleplayer").getAsBoolean());
        clickRow(game, 0);
        assertEquals("SAFE_WEAK_BLOCKS", TestGame.savedConfig().get("worldSafetyMode").getAsString());
        assertTrue(TestGame.savedConfig().get("realBlockDestructionInSingleplayer").getAsBoolean());
        assertFalse(TestGame.savedConfig().get("allowBlowStone").getAsBoolean());
        clickRow(game, 0);
        assertEquals("NORMAL", TestGame.savedConfig().get("worldSafetyMode").getAsString());

        // Row 1 switches to VISUAL_ONLY and turns off both real destruction and blown blocks.
        clickRow(game, 1);
        JsonObject disabled = TestGame.savedConfig();
        assertEquals("VISUAL_ONLY", disabled.get("worldSafetyMode").getAsString());
        assertFalse(disabled.get("realBlockDestructionInSingleplayer").getAsBoolean());
        assertFalse(disabled.get("blownBlocksEnabled").getAsBoolean());
    }
}
