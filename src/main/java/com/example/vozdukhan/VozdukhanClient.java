/*
 * Sets up the mod's client side. It loads the config once and builds the microphone, power,
 * effect, physics, sound and singleplayer managers from it, then registers two key bindings, a
 * tick handler, a debug overlay and a shutdown hook. On each client tick, onClientTick turns
 * microphone input, or a forced debug level, into a voice level and a speaking flag. It feeds
 * these to the power manager, then hands the derived power, pressure, stage and burst state to the
 * other managers in a fixed order. Other code reaches the managers through getInstance and the
 * getters.
 */
package com.example.vozdukhan;

import com.example.vozdukhan.audio.MicrophoneInputManager;
import com.example.vozdukhan.config.VozdukhanConfig;
import com.example.vozdukhan.debug.VozdukhanDebugOverlay;
import com.example.vozdukhan.debug.VozdukhanSettingsScreen;
import com.example.vozdukhan.effects.CameraShakeManager;
import com.example.vozdukhan.effects.TornadoEffectManager;
import com.example.vozdukhan.effects.WindBreathEffectRenderer;
import com.example.vozdukhan.physics.ClientWindPhysics;
import com.example.vozdukhan.power.VozdukhanPowerManager;
import com.example.vozdukhan.power.WindStage;
import com.example.vozdukhan.singleplayer.SingleplayerBlockDestructionManager;
import com.example.vozdukhan.singleplayer.SingleplayerEntityWindManager;
import com.example.vozdukhan.sound.VozdukhanSoundManager;
import com.example.vozdukhan.sound.VozdukhanSounds;
import com.example.vozdukhan.util.MinecraftCompat;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VozdukhanClient implements ClientModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("vozdukhan");
    public static final String MOD_ID = "vozdukhan";

    /**
     * Assigned at the start of onInitializeClient; getInstance returns null before that runs.
     */
    private static VozdukhanClient INSTANCE;

    private MicrophoneInputManager microphoneManager;
    private VozdukhanPowerManager powerManager;
    private WindBreathEffectRenderer windRenderer;
    private ClientWindPhysics windPhysics;
    private TornadoEffectManager tornadoManager;
    private CameraShakeManager cameraShakeManager;
    private VozdukhanSoundManager soundManager;
    private SingleplayerBlockDestructionManager blockDestructionManager;
    private SingleplayerEntityWindManager entityWindManager;

    /**
     * The same object is passed to every manager constructor, the debug overlay and each settings
     * screen opened from the tick handler.
     */
    private VozdukhanConfig config;

    private class_304 calibrateMicrophoneKey;
    private class_304 openSettingsKey;

    /**
     * Incremented only on ticks that get past the null and method_1493 checks, so the debug log
     * fires on the 100th, 200th, and so on of those ticks, not of all client ticks.
     */
    private int debugTickCounter = 0;

    @Override
    public void onInitializeClient() {
        // Set before any manager or the overlay is built, so getInstance already works while they
        // are constructed.
        INSTANCE = this;

        LOGGER.info("[Vozdukhan] Client initializer loaded");

        VozdukhanSounds.initialize();

        config = VozdukhanConfig.load();

        microphoneManager = new MicrophoneInputManager(config);
        powerManager = new VozdukhanPowerManager(config);
        windRenderer = new WindBreathEffectRenderer(config);
        windPhysics = new ClientWindPhysics(config);
        tornadoManager = new TornadoEffectManager(config);
        cameraShakeManager = new CameraShakeManager(config);
        soundManager = new VozdukhanSoundManager(config);
        blockDestructionManager = new SingleplayerBlockDestructionManager(config);
        entityWindManager = new SingleplayerEntityWindManager(config);

        // Capture starts here only if enabled; later changes to microphoneEnabled go through
        // restartMicrophone.
        if (config.microphoneEnabled) {
            microphoneManager.start();
        }

        calibrateMicrophoneKey = KeyBindingHelper.registerKeyBinding(
                MinecraftCompat.createKeyBinding(
                        "key.vozdukhan.calibrate_microphone",
                        GLFW.GLFW_KEY_B
                )
        );

        openSettingsKey = KeyBindingHelper.registerKeyBinding(
                MinecraftCompat.createKeyBinding(
                        "key.vozdukhan.open_settings",
                        GLFW.GLFW_KEY_V
                )
        );

        // The handler also runs when field_1724 or field_1687 is null, which is why the settings
        // key is polled before that check.
        ClientTickEvents.END_CLIENT_TICK.register(this::onClientTick);

        new VozdukhanDebugOverlay(this, config).register();

        // Stops microphone capture when the JVM exits, through onShutdown.
        Runtime.getRuntime().addShutdownHook(new Thread(this::onShutdown));

        LOGGER.info("[Vozdukhan] Client systems initialized");
    }

    private void onClientTick(class_310 client) {
        // Looping until method_1436 returns false handles every queued press this tick; each press
        // can reset wind state and opens a new settings screen.
        while (openSettingsKey.method_1436()) {
            if (config.resetPressureWhenOpeningSettings) {
                powerManager.resetWindState();
            }

            client.method_1507(new VozdukhanSettingsScreen(client.field_1755, this, config));
        }

        // Returning here means no manager gets an update this tick.
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        // In this branch only power, sound and shake advance, with zero voice and no speech, and
        // the calibrate key is not polled.
        if (client.method_1493()) {
            powerManager.update(0.0F, false, false);
            soundManager.update(client, powerManager.getCurrentStage(), 0.0F, false, false, tornadoManager);
            cameraShakeManager.update(client, powerManager.getCurrentStage(), 0.0F, powerManager.getAccumulatedPressure(), false, tornadoManager);
            return;
        }

        debugTickCounter++;

        while (calibrateMicrophoneKey.method_1436()) {
            microphoneManager.restartCalibration();
        }

        // The same zero-input updates as above, but here the calibrate key has already been
        // handled.
        if (!config.modEnabled) {
            powerManager.update(0.0F, false, false);
            soundManager.update(client, powerManager.getCurrentStage(), 0.0F, false, false, tornadoManager);
            cameraShakeManager.update(client, powerManager.getCurrentStage(), 0.0F, powerManager.getAccumulatedPressure(), false, tornadoManager);
            return;
        }

        boolean calibrating = microphoneManager.isCalibrating();

        // Priority is forced debug level, then silence during calibration, then the microphone.
        // For example, debugForceWindPower true with debugForcedVoiceLevel 0.8 gives 0.8 even
        // while calibrating.
        float voiceLevel;
        if (config.debugForceWindPower) {
            voiceLevel = config.debugForcedVoiceLevel;
        } else if (calibrating) {
            voiceLevel = 0.0F;
        } else {
            voiceLevel = microphoneManager.getVoiceLevel();
        }

        // Forced power always counts as speaking; otherwise speech is ignored while calibrating.
        boolean isSpeaking = config.debugForceWindPower || (!calibrating && microphoneManager.isSpeaking());

        // This runs after the debug force, so with a non-null field_1755 even forced power is
        // zeroed, though debugForceWindPower is still passed as the third update argument.
        if (config.pauseMicrophoneInMenus && client.field_1755 != null) {
            voiceLevel = 0.0F;
            isSpeaking = false;
        }

        powerManager.update(voiceLevel, isSpeaking, config.debugForceWindPower);

        // These are read after update, so they reflect this tick's input.
        float instantPower = powerManager.getInstantPower();
        float accumulatedPressure = powerManager.getAccumulatedPressure();
        WindStage stage = powerManager.getCurrentStage();
        boolean windBurstActive = powerManager.isWindBurstActive();
        // A per-tick start flag, given only to the sound manager; the other managers get the
        // ongoing active flag.
        boolean windBurstStarted = powerManager.didWindBurstStartThisTick();

        if (config.debugLogging && debugTickCounter % 100 == 0) {
            LOGGER.info(
                    "[Vozdukhan] tick alive, micAvailable={}, voiceLevel={}, stage={}, pressure={}, burst={}",
                    microphoneManager.isAvailable(),
                    voiceLevel,
                    stage,
                    accumulatedPressure,
                    windBurstActive
            );
        }

        windRenderer.render(client, instantPower, accumulatedPressure, stage, windBurstActive);
        windPhysics.apply(client, instantPower, accumulatedPressure, stage, windBurstActive);
        blockDestructionManager.update(client, stage, instantPower, accumulatedPressure, windBurstActive);
        entityWindManager.update(client, stage, instantPower, accumulatedPressure, windBurstActive);
        // The tornado manager receives the block and entity managers after both have updated this
        // tick, and the shake and sound managers receive it after its own update.
        tornadoManager.update(client, accumulatedPressure, stage, blockDestructionManager, entityWindManager);
        cameraShakeManager.update(client, stage, instantPower, accumulatedPressure, windBurstActive, tornadoManager);
        soundManager.update(client, stage, instantPower, windBurstStarted, windBurstActive, tornadoManager);
    }

    /**
     * Runs on the shutdown-hook thread, not on the client tick.
     */
    private void onShutdown() {
        LOGGER.info("Завершение работы Воздухана...");

        if (microphoneManager != null) {
            microphoneManager.stop();
        }
    }

    public static VozdukhanClient getInstance() {
        return INSTANCE;
    }

    public VozdukhanConfig getConfig() {
        return config;
    }

    public MicrophoneInputManager getMicrophoneManager() {
        return microphoneManager;
    }

    /**
     * Applies the current microphoneEnabled value: it restarts capture when true and stops it when
     * false. It does nothing before initialization.
     */
    public void restartMicrophone() {
        if (microphoneManager == null) {
            return;
        }

        if (config.microphoneEnabled) {
            microphoneManager.restart();
        } else {
            microphoneManager.stop();
        }
    }

    /**
     * Forwards to the microphone manager and does nothing before initialization.
     */
    public void refreshMicrophoneNoiseSettings() {
        if (microphoneManager != null) {
            microphoneManager.refreshNoiseSettings();
        }
    }

    public VozdukhanPowerManager getPowerManager() {
        return powerManager;
    }

    public TornadoEffectManager getTornadoManager() {
        return tornadoManager;
    }

    public CameraShakeManager getCameraShakeManager() {
        return cameraShakeManager;
    }

    public SingleplayerBlockDestructionManager getBlockDestructionManager() {
        return blockDestructionManager;
    }

    public SingleplayerEntityWindManager getEntityWindManager() {
        return entityWindManager;
    }
}
