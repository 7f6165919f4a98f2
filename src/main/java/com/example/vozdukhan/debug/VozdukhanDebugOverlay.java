/*
 * Draws a text panel in the top-left of the HUD with live microphone, wind power, tornado, camera
 * shake, block wind and entity wind readings, shown while showDebugOverlay is on. register hooks
 * render into Fabric's HudRenderCallback, so nothing is drawn until it has been called. On each
 * frame render reads every manager from the mod, skips a section whose manager is null, and
 * collects the text lines. It then measures the widest line to size a translucent backdrop and
 * draws the lines over it.
 */
package com.example.vozdukhan.debug;

import com.example.vozdukhan.VozdukhanClient;
import com.example.vozdukhan.audio.MicrophoneInputManager;
import com.example.vozdukhan.config.VozdukhanConfig;
import com.example.vozdukhan.power.VozdukhanPowerManager;
import com.example.vozdukhan.singleplayer.SingleplayerBlockDestructionManager;
import com.example.vozdukhan.singleplayer.SingleplayerEntityWindManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;

public class VozdukhanDebugOverlay {
    private final VozdukhanClient mod;
    private final VozdukhanConfig config;

    public VozdukhanDebugOverlay(VozdukhanClient mod, VozdukhanConfig config) {
        this.mod = mod;
        this.config = config;
    }

    public void register() {
        // The tick counter from the callback is dropped, because render only needs the draw
        // context.
        HudRenderCallback.EVENT.register((drawContext, tickCounter) -> render(drawContext));
    }

    private void render(class_332 drawContext) {
        // The flag is read on every frame, so toggling it in the config takes effect without
        // registering again.
        if (!config.showDebugOverlay) {
            return;
        }

        class_310 client = class_310.method_1551();
        // The text renderer in field_1772 is needed both to measure widths and to draw, so the
        // frame is skipped without it.
        if (client == null || client.field_1772 == null) {
            return;
        }
        if (client.field_1690.field_1842) {
            return;
        }

        MicrophoneInputManager microphone = mod.getMicrophoneManager();
        VozdukhanPowerManager power = mod.getPowerManager();

        // Lines are gathered first so the backdrop can be sized to the widest one before anything
        // is drawn.
        List<String> lines = new ArrayList<>();
        lines.add("Vozdukhan debug");

        // A missing microphone manager still produces one line, unlike the other sections, which
        // are omitted entirely when null.
        if (microphone != null) {
            lines.add("mic: " + (microphone.isAvailable() ? "ok" : "off") + " / " + microphone.getStatusString());
            lines.add("mixer: " + compact(microphone.getSelectedMixerName(), 34));
            lines.add("fmt: " + compact(microphone.getSelectedFormatString(), 44));
            lines.add("rms " + format(microphone.getRawRms())
                    + " | norm " + format(microphone.getNormalizedLevel())
                    + " | scaled " + format(microphone.getAmplifiedLevel()));
            lines.add("noise " + format(microphone.getNoiseFloor())
                    + " | gate " + format(microphone.getEffectiveNoiseGate())
                    + " | voice " + format(microphone.getVoiceLevel()));
            lines.add("speaking: " + microphone.isSpeaking() + " | calibrating: " + microphone.isCalibrating());
        } else {
            lines.add("mic: not initialized");
        }

        if (power != null) {
            lines.add("power " + format(power.getInstantPower())
                    + " | pressure " + format(power.getAccumulatedPressure())
                    + " | speech " + format(power.getContinuousSpeechSeconds()));
            lines.add("stage: " + power.getCurrentStage()
                    + " | burst: " + power.isWindBurstActive()
                    + " | force: " + config.debugForceWindPower);
        }

        // mod.getTornadoManager() is called again for each value instead of being held in a local.
        if (mod.getTornadoManager() != null) {
            lines.add("tornado cd: " + mod.getTornadoManager().getCooldown()
                    + " | active: " + mod.getTornadoManager().getActiveTornadoCount());
            lines.add("tornado phase: " + mod.getTornadoManager().getPrimaryPhase()
                    + " | age " + mod.getTornadoManager().getPrimaryAge()
                    + " | int " + format(mod.getTornadoManager().getPrimaryIntensity()));
            // Radius and height are cast to float only because format accepts float.
            lines.add("tornado r/h " + format((float) mod.getTornadoManager().getPrimaryRadius())
                    + "/" + format((float) mod.getTornadoManager().getPrimaryHeight())
                    + " | mobs " + mod.getTornadoManager().getLastTornadoAffectedEntities()
                    + " | blocks " + mod.getTornadoManager().getLastTornadoBlownBlocks());
        }

        if (mod.getCameraShakeManager() != null) {
            lines.add("camera shake " + format(mod.getCameraShakeManager().getCurrentShakeIntensity())
                    + " | target " + format(mod.getCameraShakeManager().getTargetShakeIntensity())
                    + " | tornado " + format(mod.getCameraShakeManager().getTornadoShakeIntensity()));
        }

        SingleplayerBlockDestructionManager blocks = mod.getBlockDestructionManager();
        if (blocks != null) {
            lines.add("block wind str " + format(blocks.getLastEffectiveWindStrength())
                    + " | range " + format((float) blocks.getLastWindRange())
                    + " | cone " + format((float) blocks.getLastWindConeAngle()));
            // n/c/s are the normal, close and selected candidate counts, joined with slashes to
            // keep the line short.
            lines.add("block cand n/c/s " + blocks.getLastNormalCandidates()
                    + "/" + blocks.getLastCloseCandidates()
                    + "/" + blocks.getLastSelectedCandidates()
                    + " | blown " + blocks.getLastBlownBlocks());
            lines.add("last resist " + format(blocks.getLastBlockResistance())
                    + " | falling " + blocks.getActiveWindFallingBlocks());
            // d/a/o/e are the distance, alignment, obstruction and exposure factors in that order,
            // and the final strength follows on its own line.
            lines.add("flow d/a/o/e " + format(blocks.getLastDistanceFactor())
                    + "/" + format(blocks.getLastAlignmentFactor())
                    + "/" + format(blocks.getLastObstructionFactor())
                    + "/" + format(blocks.getLastExposureFactor()));
            lines.add("flow final " + format(blocks.getLastFinalStrength()));
        }

        SingleplayerEntityWindManager entities = mod.getEntityWindManager();
        if (entities != null) {
            lines.add("entity wind " + config.entityWindEnabled
                    + " | cand " + entities.getLastEntityCandidates()
                    + " | affected " + entities.getLastEntitiesAffected());
            lines.add("entity str " + format(entities.getLastEffectiveWindStrength())
                    + " | range " + format((float) entities.getLastEntityWindRange())
                    + " | resist " + format(entities.getLastEntityResistance()));
            // The entity line uses f for final strength in the slot where the block line shows
            // exposure.
            lines.add("entity flow d/a/o/f " + format(entities.getLastDistanceFactor())
                    + "/" + format(entities.getLastAlignmentFactor())
                    + "/" + format(entities.getLastObstructionFactor())
                    + "/" + format(entities.getLastFinalStrength()));
        }

        int x = 6;
        int y = 6;
        int width = 0;
        for (String line : lines) {
            width = Math.max(width, client.field_1772.method_1727(line));
        }

        // A fixed 9-pixel line height is used. With 20 lines the backdrop runs from y 3 to 6 + 180
        // + 1 = 187, and from x 3 to 6 + width + 4.
        int lineHeight = 9;
        // 0x77000000 is black with alpha 0x77, so the world stays partly visible behind the text.
        drawContext.method_25294(x - 3, y - 3, x + width + 4, y + lines.size() * lineHeight + 1, 0x77000000);
        for (int i = 0; i < lines.size(); i++) {
            drawContext.method_25303(client.field_1772, lines.get(i), x, y + i * lineHeight, 0xFFFFFFFF);
        }
    }

    private String format(float value) {
        // Locale.ROOT keeps the decimal point as "." whatever the system locale is, and four
        // decimals turn 0.5f into "0.5000".
        return String.format(Locale.ROOT, "%.4f", value);
    }

    private String emptyToDash(String value) {
        return value == null || value.isBlank() ? "-" : value;
    }

    private String compact(String value, int maxLength) {
        String text = emptyToDash(value);
        if (text.length() <= maxLength) {
            return text;
        }
        // Math.max(1, ...) keeps at least one character. A 40-character value with max 34 becomes
        // 31 characters plus "...", but a max of 3 or less still yields 4 characters.
        return text.substring(0, Math.max(1, maxLength - 3)) + "...";
    }
}
