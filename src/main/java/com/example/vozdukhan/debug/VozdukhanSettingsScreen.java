/*
 * Builds a scrollable, category-based settings screen that edits a shared VozdukhanConfig in place
 * and hands some changes on to VozdukhanClient. Each rebuild throws away and recreates every
 * widget. It first lays out a fixed left column of category and footer buttons, then asks
 * createEntries for the selected category's rows and places only the rows inside the visible
 * window shifted by scrollOffset. Each row is an Entry holding a lambda that reads the config when
 * it is placed, so labels always show current values, and handlers that change a value usually
 * save the config and rebuild. Hover text comes from two paths: HoverTip rectangles recorded for
 * buttons, and ConfigSlider instances that write hoveredTooltip while they draw. The render pass
 * shows the text along the bottom of the content area.
 */
package com.example.vozdukhan.debug;

import com.example.vozdukhan.VozdukhanClient;
import com.example.vozdukhan.config.VozdukhanConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Vozdukhan debug/settings screen.
 * It exposes the most useful options from VozdukhanConfig with categories,
 * sliders, microphone selection and scrolling.
 */
public class VozdukhanSettingsScreen extends class_437 {
    /**
     * The left column gets one button per constant, in declaration order, and createEntries
     * switches on the selected constant to choose the rows. Adding a constant gives it a button
     * automatically, but it shows no rows until createEntries has a case for it.
     */
    private enum Category {
        GENERAL("General"),
        MICROPHONE("Microphone"),
        WIND("Wind"),
        VISUAL("Visual"),
        SOUNDS("Sounds"),
        DESTRUCTION("Blocks"),
        WORLD_SAFETY("World Safety"),
        TORNADO("Tornado"),
        ENTITIES("Entities");

        /**
         * Text used both on the category button and as the heading drawn above the rows in
         * method_25394.
         */
        private final String title;

        Category(String title) {
            this.title = title;
        }
    }

    /**
     * Width of the left column's buttons. It also sets the x position of the content rows, the
     * heading and the tooltip strip.
     */
    private static final int CATEGORY_WIDTH = 128;
    /**
     * Vertical step per content row. It is also the scroll unit: one wheel notch of 1.0 moves
     * scrollOffset by 24, and category buttons are spaced ROW_HEIGHT - 1 = 23 apart.
     */
    private static final int ROW_HEIGHT = 24;
    /**
     * Order of values for the preset cycle button. A click moves to the next element and the last
     * one wraps to the first.
     */
    private static final String[] PRESETS = {"NORMAL", "CHAOS", "MEGA_CHAOS", VozdukhanConfig.DEATH_PRESET};
    /**
     * Order of values for the world safety cycle button. It follows the same wrap-around rule as
     * PRESETS.
     */
    private static final String[] WORLD_SAFETY_MODES = {"VISUAL_ONLY", "SAFE_WEAK_BLOCKS", "NORMAL", "CHAOS"};

    /**
     * Screen passed back to method_1507 when this screen is closed through method_25419.
     */
    private final class_437 parent;
    private final VozdukhanClient mod;
    private final VozdukhanConfig config;

    /**
     * Selected category. It survives rebuilds, so a toggle or slider click keeps the user on the
     * same page.
     */
    private Category category = Category.GENERAL;
    /**
     * Pixels the row list is shifted upward. It is reset to 0 on a category change or Reset, and
     * clamped into 0..maxScroll on every rebuild.
     */
    private int scrollOffset = 0;
    /**
     * Largest allowed scrollOffset for the current category and screen height, recomputed by every
     * rebuild. Zero means all rows fit, and the wheel handler then falls back to the superclass.
     */
    private int maxScroll = 0;
    /**
     * Text shown in the bottom tooltip strip. It is cleared at the start of each render and filled
     * either by a HoverTip hit or by a hovered ConfigSlider.
     */
    private String hoveredTooltip = "";
    /**
     * Screen rectangles of the buttons placed by the last rebuild, with their tooltips. Sliders
     * are not recorded here.
     */
    private final List<HoverTip> hoverTips = new ArrayList<>();

    /**
     * Only stores its arguments. No widgets exist until method_25426 runs rebuildWidgets.
     */
    public VozdukhanSettingsScreen(class_437 parent, VozdukhanClient mod, VozdukhanConfig config) {
        super(class_2561.method_43470("Vozdukhan Settings"));
        this.parent = parent;
        this.mod = mod;
        this.config = config;
    }

    /**
     * Entry point for widget creation. All layout lives in rebuildWidgets so that scrolling,
     * category changes and value clicks can redo it.
     */
    @Override
    protected void method_25426() {
        rebuildWidgets();
    }

    /**
     * Recreates every widget from the current state. The footer buttons are anchored to
     * field_22790, so the layout follows the screen height. Rows are clamped to the scroll window
     * before they are placed. Handlers call this after changing config, so the label text, which
     * is read once when a row is placed, shows the new value.
     */
    private void rebuildWidgets() {
        // Runs before hoverTips is cleared and new widgets are added, so the rectangles recorded
        // later match only this rebuild's buttons.
        method_37067();
        hoverTips.clear();
        hoveredTooltip = "";

        // x and y start the left column. y advances per category button, while the footer buttons
        // use offsets from the bottom instead.
        int x = 10;
        int y = 34;
        // Nine categories at y = 34 + i * 23 put the last button at y = 218, so the column ends at
        // 238.
        for (Category value : Category.values()) {
            // The selected category's button gets a "> " prefix. Its handler resets scrollOffset
            // before rebuilding, because an offset kept from a longer page would be clamped anyway
            // but would start the new page partway down.
            class_4185 button = class_4185.method_46430(class_2561.method_43470(value == category ? "> " + value.title : value.title), b -> {
                category = value;
                scrollOffset = 0;
                rebuildWidgets();
            }).method_46434(x, y, CATEGORY_WIDTH, 20).method_46431();
            method_37063(button);
            // Steps by 23, not 24, so 20-pixel buttons sit 3 pixels apart.
            y += ROW_HEIGHT - 1;
        }

        // Same target as the "Choose microphone" row, but always reachable from any category. The
        // new screen receives this screen as its parent.
        method_37063(class_4185.method_46430(class_2561.method_43470("Microphone"), b -> {
            this.field_22787.method_1507(new MicrophoneSelectionScreen(this, mod, config));
        }).method_46434(x, field_22790 - 76, CATEGORY_WIDTH, 20).method_46431());

        // Reset keeps the current category but returns to the top of it.
        method_37063(class_4185.method_46430(class_2561.method_43470("Reset"), b -> {
            // Read before resetToDefaults, because the restart below depends on whether the
            // microphone changed from off to on.
            boolean microphoneWasEnabled = config.microphoneEnabled;
            config.resetToDefaults();
            // The microphone is restarted only when the reset turned it on. If it was already on,
            // or stays off, no restart is requested here.
            if (!microphoneWasEnabled && config.microphoneEnabled) {
                mod.restartMicrophone();
            }
            // Clears the power manager's wind state after the reset, so values built up under the
            // old settings are dropped.
            mod.getPowerManager().resetWindState();
            scrollOffset = 0;
            rebuildWidgets();
        }).method_46434(x, field_22790 - 52, CATEGORY_WIDTH, 20).method_46431());

        // method_25419 saves the config before leaving, so Done and any other close path that
        // reaches it persist the edits.
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> method_25419())
            .method_46434(x, field_22790 - 28, CATEGORY_WIDTH, 20).method_46431());

        // Every row of the category is built as an Entry, even rows that are later skipped for
        // being off screen. Only the loop below decides what gets added.
        List<Entry> entries = createEntries();
        int contentTop = 34;
        // The content area leaves 34 pixels at the bottom for the tooltip strip drawn in
        // method_25394.
        int contentBottom = field_22790 - 34;
        int contentHeight = contentBottom - contentTop;
        // Example: with field_22790 = 240 the content height is 240 - 34 - 34 = 172. The WIND
        // page's 16 rows need 384 pixels, so maxScroll = 384 - 172 = 212. A page that fits gives a
        // negative value, which is raised to 0.
        maxScroll = Math.max(0, entries.size() * ROW_HEIGHT - contentHeight);
        // Needed because a resize or a shorter page can leave an offset above the new maxScroll.
        scrollOffset = clamp(scrollOffset, 0, maxScroll);

        // Rows start 12 pixels right of the category column: 10 + 128 + 12 = 150.
        int rowX = x + CATEGORY_WIDTH + 12;
        // Example: with field_22789 = 320 the computed width 320 - 150 - 18 = 152 is raised to the
        // 220 minimum.
        int rowWidth = Math.max(220, field_22789 - rowX - 18);
        for (int i = 0; i < entries.size(); i++) {
            // Row i moves up by scrollOffset. Example: with offset 48, row 2 lands at 34 + 48 - 48
            // = 34, the top of the content area.
            int rowY = contentTop + i * ROW_HEIGHT - scrollOffset;
            // A row is kept while its top lies between contentTop - 24 and contentBottom, so one
            // row partly above the top edge is still placed.
            if (rowY < contentTop - ROW_HEIGHT || rowY > contentBottom) {
                continue;
            }
            // Runs the Entry's lambda, which reads the current config value and adds the widget at
            // these coordinates.
            entries.get(i).add(this, rowX, rowY, rowWidth);
        }
    }

    /**
     * Maps the selected category to its ordered list of rows. Each row pairs a label, a getter and
     * setter on config fields, and a tooltip. Only the factory methods below turn these into
     * widgets, and most of them save after a change.
     */
    private List<Entry> createEntries() {
        List<Entry> entries = new ArrayList<>();
        // The switch covers every Category constant. The empty default only matters if a constant
        // is added without a case, and it leaves that page blank.
        switch (category) {
            case GENERAL -> {
                // Unlike toggles and sliders, the setter here goes through applyPresetSelection,
                // and the cycle handler itself does not call config.save. Saving then depends on
                // that method or on closing the screen.
                entries.add(cycle("Preset", () -> config.preset, PRESETS, value -> config.applyPresetSelection(value),
                    "Choose the overall balance. Chaos presets are destructive and heavier on FPS."));
                entries.add(toggle("Enable Vozdukhan", () -> config.modEnabled, value -> config.modEnabled = value,
                    "Turns the whole voice wind system on or off."));
                entries.add(toggle("Pause in menus", () -> config.pauseMicrophoneInMenus, value -> config.pauseMicrophoneInMenus = value,
                    "Stops voice input while menus are open. The mod also stops completely on the pause screen."));
                entries.add(toggle("Reset pressure on open", () -> config.resetPressureWhenOpeningSettings, value -> config.resetPressureWhenOpeningSettings = value,
                    "Clears stored wind pressure when this settings screen opens."));
            }
            case MICROPHONE -> {
                entries.add(info("Current microphone", currentMixerName(), "The input device currently used by the mod."));
                entries.add(action("Choose microphone", () -> this.field_22787.method_1507(new MicrophoneSelectionScreen(this, mod, config)),
                    "Open the microphone list and restart input after selecting a device."));
                entries.add(toggleRestart("Microphone enabled", () -> config.microphoneEnabled, value -> config.microphoneEnabled = value,
                    "If this is off, the mod does not listen to your microphone."));
                entries.add(toggleRestart("Auto noise calibration", () -> config.autoCalibrateNoise, value -> config.autoCalibrateNoise = value,
                    "Automatically measures room noise. Turn it off for manual control."));
                // For sliders, the getter widens the float field to double, and the setter narrows
                // the slider's double back with floatValue. The formatter only controls the label
                // text, here three decimals.
                entries.add(slider("Noise gate", 0.0, 0.25, () -> (double) config.noiseGate, value -> config.noiseGate = value.floatValue(), value -> fmt(value, 3),
                    "Extra cutoff after background noise is removed. Increase it if tiny sounds trigger wind."));
                entries.add(slider("Sensitivity", 0.1, 3.0, () -> (double) config.sensitivity, value -> config.sensitivity = value.floatValue(), value -> fmt(value, 2),
                    "How strongly your voice turns into wind power."));
                entries.add(slider("Input gain", 0.1, 5.0, () -> (double) config.inputGain, value -> config.inputGain = value.floatValue(), value -> fmt(value, 2),
                    "Extra microphone amplification before wind power is calculated."));
                entries.add(slider("Voice curve", 1.0, 3.0, () -> (double) config.voiceCurveExponent, value -> config.voiceCurveExponent = value.floatValue(), value -> fmt(value, 2),
                    "Higher values make quiet speech weaker and loud speech more important."));
                entries.add(slider("Speaking threshold", 0.01, 0.40, () -> (double) config.minSpeakingLevel, value -> config.minSpeakingLevel = value.floatValue(), value -> fmt(value, 2),
                    "Voice level required before the mod treats you as speaking."));
            }
            case WIND -> {
                // Moving this slider also switches auto calibration off. Otherwise a later
                // automatic measurement could replace the manual floor.
                entries.add(slider("Background noise level", 0.0, 0.05, () -> (double) config.calibratedNoiseFloor, value -> {
                    config.autoCalibrateNoise = false;
                    config.calibratedNoiseFloor = value.floatValue();
                    // Called after both fields change, so the microphone side sees the manual
                    // floor with auto calibration off.
                    mod.refreshMicrophoneNoiseSettings();
                }, value -> fmt(value, 4), "Manual room-noise value. Raise it if keyboard or fan noise starts wind. Lower it if your voice is not detected. Default: 0.0030."));
                entries.add(slider("Max pressure", 100.0, 3000.0, () -> (double) config.maxPressure, value -> config.maxPressure = value.floatValue(), value -> String.valueOf(value.intValue()),
                    "Maximum stored wind pressure."));
                entries.add(slider("Pressure gain", 0.05, 2.0, () -> (double) config.pressureGainMultiplier, value -> config.pressureGainMultiplier = value.floatValue(), value -> fmt(value, 2),
                    "How quickly pressure builds while you speak."));
                entries.add(slider("Pressure decay", 0.10, 3.0, () -> (double) config.pressureDecayMultiplier, value -> config.pressureDecayMultiplier = value.floatValue(), value -> fmt(value, 2),
                    "How quickly pressure drops after you stop speaking."));
                entries.add(slider("Tornado speech time", 10.0, 240.0, () -> (double) config.tornadoRequiresContinuousSpeechSeconds, value -> config.tornadoRequiresContinuousSpeechSeconds = value.floatValue(), value -> value.intValue() + " sec",
                    "Continuous speaking time required before a natural tornado can spawn."));
                entries.add(toggle("Wind burst", () -> config.windBurstEnabled, value -> config.windBurstEnabled = value,
                    "A short stronger breath inside the constant wind stream."));
                entries.add(slider("Burst speech time", 1.0, 10.0, () -> (double) config.windBurstMinSpeechSeconds, value -> config.windBurstMinSpeechSeconds = value.floatValue(), value -> fmt(value, 1) + " sec",
                    "How long you must keep speaking before a burst can happen."));
                entries.add(slider("Burst min voice", 0.05, 1.0, () -> (double) config.windBurstMinVoiceLevel, value -> config.windBurstMinVoiceLevel = value.floatValue(), value -> fmt(value, 2),
                    "Minimum voice level required for a burst."));
                // Integer fields store value.intValue(), which truncates. A slider position giving
                // 47.9 stores 47 ticks, and the label formats the same truncated number.
                entries.add(slider("Burst cooldown", 20.0, 200.0, () -> (double) config.windBurstCooldownTicks, value -> config.windBurstCooldownTicks = value.intValue(), value -> value.intValue() + " ticks",
                    "Minimum delay between bursts."));
                entries.add(toggle("Vertical aiming", () -> config.windUsesVerticalLookDirection, value -> config.windUsesVerticalLookDirection = value,
                    "Looking up pushes things upward. Looking down pushes them down or along the ground."));
                entries.add(toggle("Distance falloff", () -> config.windDistanceFalloffEnabled, value -> config.windDistanceFalloffEnabled = value,
                    "Wind becomes weaker with distance."));
                entries.add(slider("Distance falloff", 0.3, 3.0, () -> (double) config.windDistanceFalloffExponent, value -> config.windDistanceFalloffExponent = value.floatValue(), value -> fmt(value, 2),
                    "Higher values make distant targets much harder to move."));
                entries.add(toggle("Cone falloff", () -> config.windConeFalloffEnabled, value -> config.windConeFalloffEnabled = value,
                    "Wind is strongest near your crosshair and weaker near the cone edge."));
                entries.add(toggle("Blocked by walls", () -> config.windObstructionEnabled, value -> config.windObstructionEnabled = value,
                    "Solid blocks can stop the wind from reaching targets behind them."));
                entries.add(toggle("Open blocks break easier", () -> config.blockExposureEnabled, value -> config.blockExposureEnabled = value,
                    "Blocks on exposed edges are easier to blow away than blocks buried inside a wall."));
                entries.add(toggle("Close target detection", () -> config.closeWindDetectionEnabled, value -> config.closeWindDetectionEnabled = value,
                    "Keeps blocks and mobs directly near your face affected by wind."));
            }
            case VISUAL -> {
                entries.add(slider("Particle density", 0.1, 2.0, () -> (double) config.particleDensityMultiplier, value -> config.particleDensityMultiplier = value.floatValue(), value -> fmt(value, 2),
                    "Lower this if FPS drops."));
                entries.add(toggle("Camera shake", () -> config.cameraShakeEnabled, value -> config.cameraShakeEnabled = value,
                    "Visual camera shake from strong wind. It does not permanently change where you look."));
                entries.add(slider("Shake strength", 0.0, 1.0, () -> (double) config.cameraShakeStrength, value -> config.cameraShakeStrength = value.floatValue(), value -> fmt(value, 2),
                    "Overall strength of camera shake."));
                entries.add(slider("Shake smoothing", 0.02, 0.40, () -> (double) config.cameraShakeSmoothing, value -> config.cameraShakeSmoothing = value.floatValue(), value -> fmt(value, 2),
                    "How smoothly camera shake fades in and out."));
                entries.add(slider("Max shake", 0.05, 0.80, () -> (double) config.cameraShakeMaxIntensity, value -> config.cameraShakeMaxIntensity = value.floatValue(), value -> fmt(value, 2),
                    "Hard cap so shake does not become too uncomfortable."));
                entries.add(toggle("Wind waves", () -> config.windWavesEnabled, value -> config.windWavesEnabled = value,
                    "Air arcs in front of the player."));
                entries.add(slider("Max particles Breeze", 0.0, 12.0, () -> (double) config.maxParticlesPerTickBreeze, value -> config.maxParticlesPerTickBreeze = value.intValue(), value -> String.valueOf(value.intValue()),
                    "Particle limit for BREEZE."));
                entries.add(slider("Max particles Wind", 0.0, 20.0, () -> (double) config.maxParticlesPerTickWind, value -> config.maxParticlesPerTickWind = value.intValue(), value -> String.valueOf(value.intValue()),
                    "Particle limit for WIND."));
                entries.add(slider("Max particles Storm", 0.0, 35.0, () -> (double) config.maxParticlesPerTickStorm, value -> config.maxParticlesPerTickStorm = value.intValue(), value -> String.valueOf(value.intValue()),
                    "Particle limit for STORM."));
                entries.add(slider("Max particles Hurricane", 0.0, 50.0, () -> (double) config.maxParticlesPerTickHurricane, value -> config.maxParticlesPerTickHurricane = value.intValue(), value -> String.valueOf(value.intValue()),
                    "Particle limit for HURRICANE."));
                // This field is read and written as a double directly, with no float conversion.
                entries.add(slider("Particle start distance", 0.9, 1.8, () -> config.windParticleOriginForwardOffset, value -> config.windParticleOriginForwardOffset = value, value -> fmt(value, 2),
                    "How far from your face wind particles start. Does not affect block detection."));
                entries.add(toggle("Particles stop at walls", () -> config.windParticlesStopAtObstacles, value -> config.windParticlesStopAtObstacles = value,
                    "Wind particles stop at solid blocks instead of appearing behind them."));
                entries.add(toggle("Impact particles", () -> config.windImpactParticlesEnabled, value -> config.windImpactParticlesEnabled = value,
                    "Small particles appear where wind hits a wall."));
                entries.add(toggle("Block debris", () -> config.visualBlockDebrisEnabled, value -> config.visualBlockDebrisEnabled = value,
                    "Small debris particles when blocks are blown away."));
            }
            case SOUNDS -> {
                entries.add(toggle("Wind sounds", () -> config.windSoundsEnabled, value -> config.windSoundsEnabled = value,
                    "Turns wind audio on or off."));
                // The master volume also writes windSoundVolume, so both fields always get the
                // same value from this slider.
                entries.add(slider("Wind master volume", 0.0, 1.0, () -> (double) config.windSoundMasterVolume, value -> { config.windSoundMasterVolume = value.floatValue(); config.windSoundVolume = config.windSoundMasterVolume; }, value -> fmt(value, 2),
                    "Overall volume for continuous wind."));
                entries.add(slider("Soft loop volume", 0.0, 1.0, () -> (double) config.windLoopSoftVolume, value -> config.windLoopSoftVolume = value.floatValue(), value -> fmt(value, 2),
                    "Quiet air loop for weak speech."));
                entries.add(slider("Medium loop volume", 0.0, 1.0, () -> (double) config.windLoopMediumVolume, value -> config.windLoopMediumVolume = value.floatValue(), value -> fmt(value, 2),
                    "Steady air loop for WIND/STORM."));
                entries.add(slider("Strong loop volume", 0.0, 1.0, () -> (double) config.windLoopStrongVolume, value -> config.windLoopStrongVolume = value.floatValue(), value -> fmt(value, 2),
                    "Dense wind loop for strong stages."));
                entries.add(slider("Hurricane loop volume", 0.0, 1.0, () -> (double) config.windLoopHurricaneVolume, value -> config.windLoopHurricaneVolume = value.floatValue(), value -> fmt(value, 2),
                    "Heavy air loop for HURRICANE/TORNADO."));
                entries.add(toggle("Gust burst sound", () -> config.gustBurstSoundEnabled, value -> config.gustBurstSoundEnabled = value,
                    "Short whoosh when a wind burst starts."));
                entries.add(slider("Gust volume", 0.0, 1.0, () -> (double) config.gustBurstSoundVolume, value -> config.gustBurstSoundVolume = value.floatValue(), value -> fmt(value, 2),
                    "Volume for the burst whoosh."));
                entries.add(toggle("Tornado sound", () -> config.tornadoSoundEnabled, value -> config.tornadoSoundEnabled = value,
                    "Separate low tornado loop."));
                entries.add(slider("Tornado volume", 0.0, 1.0, () -> (double) config.tornadoSoundVolume, value -> config.tornadoSoundVolume = value.floatValue(), value -> fmt(value, 2),
                    "Volume for tornado rumble."));
                entries.add(toggle("Block sounds", () -> config.blockBlowSoundsEnabled, value -> config.blockBlowSoundsEnabled = value,
                    "Rare block tear-off sounds with rate limits."));
                entries.add(slider("Block sound volume", 0.0, 1.0, () -> (double) config.blockBlowSoundVolume, value -> config.blockBlowSoundVolume = value.floatValue(), value -> fmt(value, 2),
                    "Volume for blown block sounds."));
                entries.add(toggle("Mob push sounds", () -> config.entityWindSoundsEnabled, value -> config.entityWindSoundsEnabled = value,
                    "Rare whoosh sounds when mobs are pushed hard."));
                entries.add(slider("Mob sound volume", 0.0, 1.0, () -> (double) config.entityWindSoundVolume, value -> config.entityWindSoundVolume = value.floatValue(), value -> fmt(value, 2),
                    "Volume for mob push sounds."));
                entries.add(slider("Fade speed", 0.01, 0.25, () -> (double) config.windSoundFadeSpeed, value -> config.windSoundFadeSpeed = value.floatValue(), value -> fmt(value, 2),
                    "How quickly wind audio fades in and out."));
            }
            case DESTRUCTION -> {
                entries.add(toggle("Blow blocks", () -> config.blownBlocksEnabled, value -> config.blownBlocksEnabled = value,
                    "Allows blocks to be blown away by wind."));
                entries.add(toggle("Real singleplayer changes", () -> config.realBlockDestructionInSingleplayer, value -> config.realBlockDestructionInSingleplayer = value,
                    "Actually changes blocks in singleplayer worlds."));
                entries.add(toggle("Block resistance", () -> config.blockResistanceSystemEnabled, value -> config.blockResistanceSystemEnabled = value,
                    "Uses block hardness and blast resistance to decide what can move."));
                entries.add(toggle("Blow most blocks", () -> config.allowBlowMostBlocks, value -> config.allowBlowMostBlocks = value,
                    "Lets normal blocks move when wind is strong enough."));
                entries.add(slider("Resistance multiplier", 0.25, 3.0, () -> (double) config.windResistanceGlobalMultiplier, value -> config.windResistanceGlobalMultiplier = value.floatValue(), value -> fmt(value, 2),
                    "Higher values make blocks harder to move."));
                // One toggle drives two fields. Only dropDestroyedBlocks is read back for the
                // label, so the pair can show a mismatch only if they were changed elsewhere.
                entries.add(toggle("Drop items", () -> config.dropDestroyedBlocks, value -> { config.dropDestroyedBlocks = value; config.blownBlockDropItems = value; },
                    "If off, wind-created falling blocks do not drop items."));
                entries.add(slider("Check interval", 2.0, 40.0, () -> (double) config.blockDestructionIntervalTicks, value -> config.blockDestructionIntervalTicks = value.intValue(), value -> value.intValue() + " ticks",
                    "How often blocks are searched. Higher values are easier on FPS."));
                entries.add(slider("Max blocks Storm", 0.0, 100.0, () -> (double) config.maxBlocksBlownPerIntervalStorm, value -> config.maxBlocksBlownPerIntervalStorm = value.intValue(), value -> String.valueOf(value.intValue()),
                    "Maximum blocks moved per interval on STORM."));
                entries.add(slider("Max blocks Hurricane", 0.0, 200.0, () -> (double) config.maxBlocksBlownPerIntervalHurricane, value -> config.maxBlocksBlownPerIntervalHurricane = value.intValue(), value -> String.valueOf(value.intValue()),
                    "Maximum blocks moved per interval on HURRICANE."));
                entries.add(slider("Max blocks Tornado", 0.0, 300.0, () -> (double) config.maxBlocksBlownPerIntervalTornado, value -> config.maxBlocksBlownPerIntervalTornado = value.intValue(), value -> String.valueOf(value.intValue()),
                    "Maximum blocks moved per interval on TORNADO."));
                entries.add(slider("Storm force", 0.1, 3.0, () -> (double) config.blownBlockHorizontalForceStorm, value -> config.blownBlockHorizontalForceStorm = value.floatValue(), value -> fmt(value, 2),
                    "Horizontal block velocity on STORM."));
                entries.add(slider("Hurricane force", 0.1, 4.0, () -> (double) config.blownBlockHorizontalForceHurricane, value -> config.blownBlockHorizontalForceHurricane = value.floatValue(), value -> fmt(value, 2),
                    "Horizontal block velocity on HURRICANE."));
                entries.add(slider("Tornado force", 0.1, 5.0, () -> (double) config.blownBlockHorizontalForceTornado, value -> config.blownBlockHorizontalForceTornado = value.floatValue(), value -> fmt(value, 2),
                    "Horizontal block velocity on TORNADO."));
            }
            case WORLD_SAFETY -> {
                // The list order is the cycle order: CHAOS wraps back to VISUAL_ONLY.
                entries.add(cycle("World safety", () -> config.worldSafetyMode, WORLD_SAFETY_MODES, value -> config.applyWorldSafetyModeSelection(value),
                    "VISUAL_ONLY never changes blocks, SAFE_WEAK_BLOCKS moves only weak blocks, CHAOS unlocks the most."));
                // Rebuilds after the emergency call so rows on this page, such as the world safety
                // label, show the values it changed.
                entries.add(action("Disable destruction", () -> {
                    config.emergencyDisableDestruction();
                    rebuildWidgets();
                }, "Emergency stop: switches to VISUAL_ONLY and turns real block changes off."));
                entries.add(toggle("Protect block entities", () -> config.neverDestroyBlockEntities, value -> config.neverDestroyBlockEntities = value,
                    "Protects blocks with data, such as chests and machines."));
                entries.add(toggle("Protect containers", () -> config.neverDestroyContainers, value -> config.neverDestroyContainers = value,
                    "Protects chests, barrels, furnaces, hoppers and shulker boxes."));
                entries.add(toggle("Protect ores", () -> config.neverDestroyOres, value -> config.neverDestroyOres = value,
                    "If on, ore blocks are never moved."));
                entries.add(toggle("Protect logs/planks", () -> config.neverDestroyLogsAndPlanks, value -> config.neverDestroyLogsAndPlanks = value,
                    "If on, wood blocks are never moved."));
                entries.add(toggle("Protect stone-like", () -> config.neverDestroyStoneLikeBlocks, value -> config.neverDestroyStoneLikeBlocks = value,
                    "If on, stone-like blocks are never moved."));
                // The slider minimum is 1, so this row cannot set the limit to zero.
                entries.add(slider("Max real blocks/sec", 1.0, 2400.0, () -> (double) config.maxRealBlocksDestroyedPerSecond, value -> config.maxRealBlocksDestroyedPerSecond = value.intValue(), value -> String.valueOf(value.intValue()),
                    "Global safety limit for real block changes."));
                entries.add(slider("Max active falling", 10.0, 4500.0, () -> (double) config.maxActiveWindFallingBlocks, value -> config.maxActiveWindFallingBlocks = value.intValue(), value -> String.valueOf(value.intValue()),
                    "Maximum wind-created falling blocks alive at once."));
                entries.add(slider("Falling lifetime", 20.0, 240.0, () -> (double) config.windFallingBlockLifetimeTicks, value -> config.windFallingBlockLifetimeTicks = value.intValue(), value -> value.intValue() + " ticks",
                    "How long wind-created falling blocks stay alive."));
                entries.add(toggle("Allow leaves/plants", () -> config.allowBlowLeavesAndPlants, value -> config.allowBlowLeavesAndPlants = value,
                    "Allows leaves, grass, flowers, vines and snow."));
                // The same paired-write pattern as "Drop items": the allow-blow and allow-destroy
                // fields for sand and gravel are set together.
                entries.add(toggle("Allow sand/gravel", () -> config.allowBlowSandAndGravel, value -> { config.allowBlowSandAndGravel = value; config.allowDestroySandAndGravel = value; },
                    "Allows sand and gravel."));
                entries.add(toggle("Allow dirt", () -> config.allowBlowDirt, value -> { config.allowBlowDirt = value; config.allowDestroyDirt = value; },
                    "Allows dirt and grass blocks."));
                entries.add(toggle("Allow glass", () -> config.allowBlowGlass, value -> { config.allowBlowGlass = value; config.allowDestroyGlass = value; },
                    "Allows glass and glass panes."));
                entries.add(toggle("Allow wood", () -> config.allowBlowWood, value -> config.allowBlowWood = value,
                    "Allows logs and planks if protection is off."));
                entries.add(toggle("Allow stone", () -> config.allowBlowStone, value -> config.allowBlowStone = value,
                    "Allows stone-like blocks if protection is off and wind is strong enough."));
                entries.add(toggle("Allow ores", () -> config.allowBlowOres, value -> config.allowBlowOres = value,
                    "Allows ore blocks if Protect ores is off."));
                entries.add(toggle("Allow obsidian", () -> config.allowBlowObsidian, value -> config.allowBlowObsidian = value,
                    "Allows obsidian. Bedrock is still always protected."));
                entries.add(toggle("Allow carpets", () -> config.allowDestroyCarpets, value -> config.allowDestroyCarpets = value,
                    "Allows carpets to be blown away."));
                entries.add(toggle("Allow rails", () -> config.allowDestroyRails, value -> config.allowDestroyRails = value,
                    "Allows rails to be blown away."));
            }
            case TORNADO -> {
                // Runs the tornado manager's test spawn with field_22787, without rebuilding or
                // saving.
                entries.add(action("Spawn test tornado", () -> mod.getTornadoManager().spawnTestTornado(this.field_22787),
                    "Spawns a test tornado ahead of you, without the pressure and, by default, without the cooldown."));
                entries.add(toggle("Tornado enabled", () -> config.tornadoEnabled, value -> config.tornadoEnabled = value,
                    "Allows natural tornadoes after enough pressure builds up."));
                entries.add(toggle("Tornado visuals", () -> config.tornadoVisualsEnabled, value -> config.tornadoVisualsEnabled = value,
                    "Shows the tornado funnel and debris particles."));
                entries.add(toggle("Affect blocks", () -> config.tornadoAffectsBlocks, value -> config.tornadoAffectsBlocks = value,
                    "Allows tornadoes to move blocks."));
                entries.add(toggle("Affect entities", () -> config.tornadoAffectsEntities, value -> config.tornadoAffectsEntities = value,
                    "Allows tornadoes to pull mobs and other entities."));
                entries.add(toggle("Pull player", () -> config.tornadoPullsPlayer, value -> config.tornadoPullsPlayer = value,
                    "Allows nearby tornadoes to gently pull the local player."));
                entries.add(toggle("Movement", () -> config.tornadoMovementEnabled, value -> config.tornadoMovementEnabled = value,
                    "Tornadoes slowly move while active."));
                entries.add(slider("Cooldown", 200.0, 6000.0, () -> (double) config.tornadoCooldownTicks, value -> config.tornadoCooldownTicks = value.intValue(), value -> value.intValue() + " ticks",
                    "Delay between natural tornadoes."));
                entries.add(slider("Lifetime", 160.0, 1200.0, () -> (double) config.tornadoLifetimeTicks, value -> config.tornadoLifetimeTicks = value.intValue(), value -> value.intValue() + " ticks",
                    "Total tornado lifetime."));
                entries.add(slider("Max particles", 10.0, 220.0, () -> (double) config.tornadoMaxParticlesPerTick, value -> config.tornadoMaxParticlesPerTick = value.intValue(), value -> String.valueOf(value.intValue()),
                    "Particle limit per tick. Lower this if FPS drops."));
                // Double fields are clamped by the slider factory into 2..170 for display. A
                // stored value outside that range still shows at the nearest end until the slider
                // is moved.
                entries.add(slider("Radius", 2.0, 170.0, () -> config.tornadoRadiusMax, value -> config.tornadoRadiusMax = value, value -> fmt(value, 1),
                    "Maximum visual funnel radius."));
                entries.add(slider("Height", 6.0, 480.0, () -> config.tornadoHeightMax, value -> config.tornadoHeightMax = value, value -> fmt(value, 1),
                    "Maximum visual funnel height."));
                entries.add(slider("Block radius", 1.0, 170.0, () -> config.tornadoBlockRadius, value -> config.tornadoBlockRadius = value, value -> fmt(value, 1),
                    "Radius where tornadoes search for blocks."));
                entries.add(slider("Max blocks", 0.0, 1200.0, () -> (double) config.tornadoMaxBlocksPerInterval, value -> config.tornadoMaxBlocksPerInterval = value.intValue(), value -> String.valueOf(value.intValue()),
                    "Maximum blocks a tornado can move per interval."));
                entries.add(slider("Entity radius", 1.0, 180.0, () -> config.tornadoEntityRadius, value -> config.tornadoEntityRadius = value, value -> fmt(value, 1),
                    "Radius where tornadoes affect entities."));
                entries.add(slider("Player pull", 0.0, 0.30, () -> (double) config.tornadoPlayerPullForce, value -> config.tornadoPlayerPullForce = value.floatValue(), value -> fmt(value, 3),
                    "How strongly a nearby tornado pulls the player."));
            }
            case ENTITIES -> {
                entries.add(toggle("Entity wind", () -> config.entityWindEnabled, value -> config.entityWindEnabled = value,
                    "Allows wind to push mobs and living entities."));
                entries.add(toggle("Only singleplayer", () -> config.entityWindOnlySingleplayer, value -> config.entityWindOnlySingleplayer = value,
                    "Keeps real entity movement limited to singleplayer."));
                entries.add(toggle("Affect mobs", () -> config.entityWindAffectsMobs, value -> config.entityWindAffectsMobs = value,
                    "Allows monsters like zombies, skeletons and creepers to be pushed."));
                entries.add(toggle("Affect animals", () -> config.entityWindAffectsAnimals, value -> config.entityWindAffectsAnimals = value,
                    "Allows animals to be pushed."));
                entries.add(toggle("Affect villagers", () -> config.entityWindAffectsVillagers, value -> config.entityWindAffectsVillagers = value,
                    "Allows villagers to be pushed."));
                entries.add(toggle("Affect players", () -> config.entityWindAffectsPlayers, value -> config.entityWindAffectsPlayers = value,
                    "Players are off by default."));
                entries.add(toggle("Affect bosses", () -> config.entityWindAffectsBosses, value -> config.entityWindAffectsBosses = value,
                    "Bosses are off by default. The Ender Dragon is protected."));
                entries.add(slider("Entity strength", 0.1, 5.0, () -> (double) config.entityWindGlobalMultiplier, value -> config.entityWindGlobalMultiplier = value.floatValue(), value -> fmt(value, 2),
                    "Overall push strength for entities."));
                entries.add(slider("Max entity range", 4.0, 110.0, () -> config.maxEntityWindRange, value -> config.maxEntityWindRange = value, value -> fmt(value, 1),
                    "Maximum search range for entities."));
                entries.add(slider("Vertical lift", 0.0, 1.5, () -> (double) config.entityWindVerticalMultiplier, value -> config.entityWindVerticalMultiplier = value.floatValue(), value -> fmt(value, 2),
                    "How much upward lift entities get."));
                entries.add(slider("Entity resistance", 0.1, 3.0, () -> (double) config.entityWindResistanceMultiplier, value -> config.entityWindResistanceMultiplier = value.floatValue(), value -> fmt(value, 2),
                    "Higher values make entities harder to push."));
                entries.add(slider("Max entities", 1.0, 180.0, () -> (double) config.maxEntitiesAffectedPerInterval, value -> config.maxEntitiesAffectedPerInterval = value.intValue(), value -> String.valueOf(value.intValue()),
                    "Maximum entities pushed per interval."));
                entries.add(slider("Entity interval", 1.0, 10.0, () -> (double) config.entityWindIntervalTicks, value -> config.entityWindIntervalTicks = value.intValue(), value -> value.intValue() + " ticks",
                    "How often entities are checked. Higher values are easier on FPS."));
            }
            // No rows are added, so the page is empty and maxScroll becomes 0.
            default -> {
            }
        }
        return entries;
    }

    /**
     * Builds an ON/OFF button for a boolean config field. The label reads the getter when the row
     * is placed. A click inverts the value, saves, and rebuilds so the label shows the new state.
     */
    private Entry toggle(String label, Supplier<Boolean> getter, Consumer<Boolean> setter, String tooltip) {
        return new Entry(tooltip, (screen, x, y, width) -> screen.addTrackedButton(class_4185.method_46430(
            class_2561.method_43470(label + ": " + (getter.get() ? "ON" : "OFF")),
            button -> {
                // Reads the value again at click time instead of using the one captured in the
                // label, so the inversion always works on the current config.
                setter.accept(!getter.get());
                // Saved before the rebuild. Every toggle click is written out at once rather than
                // only when the screen closes.
                config.save();
                // Needed because the label text was fixed when the button was made. Without the
                // rebuild the button would keep showing the old state.
                rebuildWidgets();
            }).method_46434(x, y, width, 20).method_46431(), tooltip));
    }

    /**
     * Same as toggle, but for settings that change how the microphone is opened, so input is
     * restarted after each click.
     */
    private Entry toggleRestart(String label, Supplier<Boolean> getter, Consumer<Boolean> setter, String tooltip) {
        return new Entry(tooltip, (screen, x, y, width) -> screen.addTrackedButton(class_4185.method_46430(
            class_2561.method_43470(label + ": " + (getter.get() ? "ON" : "OFF")),
            button -> {
                setter.accept(!getter.get());
                config.save();
                // The restart runs after save and after the setter, so it picks up the new value.
                mod.restartMicrophone();
                rebuildWidgets();
            }).method_46434(x, y, width, 20).method_46431(), tooltip));
    }

    /**
     * Builds a button that steps through a fixed list of strings. The label goes through
     * displayPreset even for world safety modes, so a null or blank value shows as NORMAL on
     * either cycle.
     */
    private Entry cycle(String label, Supplier<String> getter, String[] values, Consumer<String> setter, String tooltip) {
        return new Entry(tooltip, (screen, x, y, width) -> screen.addTrackedButton(class_4185.method_46430(
            class_2561.method_43470(label + ": " + displayPreset(getter.get())),
            button -> {
                // A null value is treated as the first list entry, so the first click moves to the
                // second entry.
                String current = getter.get() == null ? values[0] : getter.get();
                // Stays 0 when the current value matches no entry, so an unknown value also moves
                // to values[1] on click.
                int index = 0;
                for (int i = 0; i < values.length; i++) {
                    // The match ignores case. Example: a stored "chaos" matches index 1 in
                    // PRESETS, and the click sets "MEGA_CHAOS".
                    if (values[i].equalsIgnoreCase(current)) {
                        index = i;
                        break;
                    }
                }
                // The modulo wraps the last entry to the first. For PRESETS, index 3 gives (3 + 1)
                // % 4 = 0, which is "NORMAL".
                setter.accept(values[(index + 1) % values.length]);
                rebuildWidgets();
            }).method_46434(x, y, width, 20).method_46431(), tooltip));
    }

    /**
     * Wraps a plain label and a Runnable. No save or rebuild happens unless the Runnable does it
     * itself.
     */
    private Entry action(String label, Runnable action, String tooltip) {
        return new Entry(tooltip, (screen, x, y, width) -> screen.addTrackedButton(class_4185.method_46430(class_2561.method_43470(label), button -> action.run())
            .method_46434(x, y, width, 20).method_46431(), tooltip));
    }

    /**
     * Shows a label and a value fixed when createEntries ran, with a callback that does nothing.
     * The value refreshes only on the next rebuild.
     */
    private Entry info(String label, String value, String tooltip) {
        return new Entry(tooltip, (screen, x, y, width) -> {
            class_4185 button = class_4185.method_46430(class_2561.method_43470(label + ": " + value), b -> {})
                .method_46434(x, y, width, 20).method_46431();
            // This is the only factory that sets field_22763, here to false, on its button.
            button.field_22763 = false;
            screen.addTrackedButton(button, tooltip);
        });
    }

    /**
     * Builds a ConfigSlider for a numeric range. The getter's value is clamped into min..max
     * before use, so an out-of-range config value places the handle at the nearest end without
     * changing the field.
     */
    private Entry slider(String label, double min, double max, Supplier<Double> getter, Consumer<Double> setter,
                         Function<Double, String> formatter, String tooltip) {
        return new Entry(tooltip, (screen, x, y, width) -> {
            // Clamped here, and again in the ConfigSlider constructor, before being turned into a
            // fraction.
            double value = clamp(getter.get(), min, max);
            screen.addTrackedSlider(new ConfigSlider(x, y, width, 20, label, min, max, value, setter, formatter, tooltip), tooltip);
        });
    }

    /**
     * Adds the button and records its bounds and tooltip, so method_25394 can do its own hit test
     * for the tooltip strip.
     */
    private void addTrackedButton(class_4185 button, String tooltip) {
        method_37063(button);
        // The rectangle is read back from the button after it is built, so it matches the x, y,
        // width and height passed to method_46434.
        hoverTips.add(new HoverTip(button.method_46426(), button.method_46427(), button.method_25368(), button.method_25364(), tooltip));
    }

    /**
     * Sliders are added without a HoverTip. Their tooltip reaches the strip through
     * ConfigSlider.method_48579 instead.
     */
    private void addTrackedSlider(ConfigSlider slider, String tooltip) {
        method_37063(slider);
    }

    /**
     * Picks the microphone name for the info row. The live name from the microphone manager wins,
     * then the saved selectedMixerName, and each is cut to 38 characters by trim.
     */
    private String currentMixerName() {
        String mixer = mod.getMicrophoneManager().getSelectedMixerName();
        if (mixer != null && !mixer.isBlank()) {
            return trim(mixer, 38);
        }
        // Used when the manager reports no name, for example before input has started.
        if (config.selectedMixerName != null && !config.selectedMixerName.isBlank()) {
            return trim(config.selectedMixerName, 38);
        }
        // Shown when neither source has a non-blank name.
        return "auto";
    }

    /**
     * Wheel handling. It changes scrollOffset by whole rows and rebuilds, because the rows are
     * placed at fixed positions during the rebuild.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // When everything fits there is nothing to scroll, so the event goes to the superclass
        // unchanged.
        if (maxScroll <= 0) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        // Positive verticalAmount lowers the offset, moving the list back toward the top. Example:
        // 1.0 subtracts 24; 0.5 subtracts (int) 12.0 = 12. The result is clamped into
        // 0..maxScroll.
        scrollOffset = clamp(scrollOffset - (int) (verticalAmount * ROW_HEIGHT), 0, maxScroll);
        // Rebuilding is what actually moves the rows. Changing the offset alone would not move the
        // widgets already placed.
        rebuildWidgets();
        return true;
    }

    /**
     * Draws the widgets, the title, the category heading, the scroll readout and the tooltip
     * strip, in that order.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Cleared before the super call, so a tooltip from the previous frame does not stay after
        // the mouse leaves.
        hoveredTooltip = "";
        super.method_25394(context, mouseX, mouseY, delta);

        // The first recorded button that contains the mouse wins and replaces any text set during
        // the super call. Sliders are never in this list.
        for (HoverTip tip : hoverTips) {
            if (tip.contains(mouseX, mouseY)) {
                hoveredTooltip = tip.tooltip;
                break;
            }
        }

        // The title field_22785 is centred at half of field_22789, 12 pixels from the top.
        context.method_27534(field_22793, field_22785, field_22789 / 2, 12, 0xFFFFFFFF);
        context.method_25303(field_22793, category.title, CATEGORY_WIDTH + 22, 22, 0xFFE0E0E0);
        // The readout appears only on pages that need scrolling. It shows the offset against
        // maxScroll in pixels, for example "scroll 48/212".
        if (maxScroll > 0) {
            context.method_25303(field_22793, "scroll " + scrollOffset + "/" + maxScroll, field_22789 - 95, 22, 0xFFAAAAAA);
        }
        // The strip is drawn only for non-blank text. It spans from just right of the category
        // column to 10 pixels from the right edge, 27 to 7 pixels above the bottom.
        if (!hoveredTooltip.isBlank()) {
            context.method_25294(CATEGORY_WIDTH + 18, field_22790 - 27, field_22789 - 10, field_22790 - 7, 0xAA000000);
            // Long tooltips are cut to 120 characters, the last three being "...".
            context.method_25303(field_22793, trim(hoveredTooltip, 120), CATEGORY_WIDTH + 24, field_22790 - 21, 0xFFECECEC);
        }
    }

    /**
     * Close path used by the Done button. It persists the config and passes the stored parent
     * screen to method_1507.
     */
    @Override
    public void method_25419() {
        // Saves first, so edits are written even when field_22787 is null and no screen switch
        // happens.
        config.save();
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    /**
     * Formats with a fixed number of decimals. Locale.ROOT keeps the decimal point as "." whatever
     * the default locale is. Example: fmt(0.0030, 4) gives "0.0030".
     */
    private static String fmt(double value, int decimals) {
        return String.format(Locale.ROOT, "%." + decimals + "f", value);
    }

    /**
     * Maps the stored string to label text. Null or blank shows as NORMAL, MEGA_CHAOS in any case
     * shows with a space, and anything else is returned unchanged.
     */
    private static String displayPreset(String value) {
        if (value == null || value.isBlank()) {
            return "NORMAL";
        }
        if ("MEGA_CHAOS".equalsIgnoreCase(value)) {
            return "MEGA CHAOS";
        }
        return value;
    }

    /**
     * Shortens text to at most max characters, ending with "...". A null value gives an empty
     * string.
     */
    private static String trim(String value, int max) {
        if (value == null) {
            return "";
        }
        // Example: a 50-character name with max 38 keeps the first 35 characters plus "...", 38 in
        // total. Math.max keeps the cut at 0 when max is under 3.
        return value.length() <= max ? value : value.substring(0, Math.max(0, max - 3)) + "...";
    }

    /**
     * Integer clamp used for scroll offsets. With min greater than max the result would be min,
     * but callers keep maxScroll at 0 or above.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * A row's placement step: given the screen and the row's position and width, it adds one
     * widget. The screen is passed in so the lambda can call the private add helpers.
     */
    @FunctionalInterface
    private interface EntryRenderer {
        void add(VozdukhanSettingsScreen screen, int x, int y, int width);
    }

    /**
     * Pairs a row's tooltip with its placement lambda. Only add is used by rebuildWidgets; the
     * stored tooltip is also captured inside each lambda.
     */
    private record Entry(String tooltip, EntryRenderer renderer) {
        private void add(VozdukhanSettingsScreen screen, int x, int y, int width) {
            renderer.add(screen, x, y, width);
        }
    }

    /**
     * Screen rectangle of a placed button and its tooltip, used for the hover check in
     * method_25394.
     */
    private record HoverTip(int x, int y, int width, int height, String tooltip) {
        private boolean contains(int mouseX, int mouseY) {
            // Left and top edges are inclusive and right and bottom exclusive. A 220-wide button
            // at x = 150 matches mouseX 150 through 369.
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }
    }

    /**
     * Slider bound to one numeric config field. The superclass works with a 0..1 fraction in
     * field_22753, and this class maps it onto min..max for the label and the setter. It is an
     * inner class so it can save config and set the screen's hoveredTooltip.
     */
    private class ConfigSlider extends class_357 {
        private final String label;
        private final double min;
        private final double max;
        private final Consumer<Double> setter;
        private final Function<Double, String> formatter;
        private final String tooltip;

        ConfigSlider(int x, int y, int width, int height, String label, double min, double max, double currentValue,
                     Consumer<Double> setter, Function<Double, String> formatter, String tooltip) {
            // Starts the superclass with an empty text and the value's fraction of the range.
            // Example: 1.0 in 0.1..3.0 gives 0.9 / 2.9, about 0.310.
            super(x, y, width, height, class_2561.method_43473(), (clamp(currentValue, min, max) - min) / (max - min));
            this.label = label;
            this.min = min;
            this.max = max;
            this.setter = setter;
            this.formatter = formatter;
            this.tooltip = tooltip;
            // Sets the label once at construction. Without this call the slider would show the
            // empty text until its value first changed.
            method_25346();
        }

        /**
         * Rebuilds the label from the current fraction through the row's formatter, so the text
         * shows the real value rather than the fraction.
         */
        @Override
        protected void method_25346() {
            // Inverse of the constructor's mapping. Fraction 0.5 in 100..3000 gives 100 + 0.5 *
            // 2900 = 1550.
            double actual = min + this.field_22753 * (max - min);
            this.method_25355(class_2561.method_43470(label + ": " + formatter.apply(actual)));
        }

        /**
         * Writes the mapped value through the row's setter and saves. Unlike toggles, there is no
         * rebuild here, so only the slider's own label refreshes.
         */
        @Override
        protected void method_25344() {
            double actual = min + this.field_22753 * (max - min);
            // The setter does any narrowing, so integer fields get a truncated value.
            setter.accept(actual);
            // Saving on every call writes the config to storage each time this runs.
            config.save();
        }

        /**
         * Draws the slider through the superclass, then sets the screen's tooltip when
         * method_49606 reports true, since sliders have no HoverTip.
         */
        @Override
        public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            super.method_48579(context, mouseX, mouseY, delta);
            // The check comes after the super call, so it sees the state that call has just drawn.
            if (this.method_49606()) {
                hoveredTooltip = tooltip;
            }
        }
    }
}
