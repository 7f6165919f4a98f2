/*
 * Lists the detected microphone mixers as a scrollable column of buttons between an "Auto select"
 * button and a "Back" button, and stores the picked mixer name in the config. method_25426 loads
 * the mixer list and calls rebuildWidgets, which lays out every button from that list and the
 * current scrollOffset. Scrolling changes scrollOffset and rebuilds the buttons. Picking an entry
 * saves the config, restarts the microphone through the mod, and then returns to the parent
 * screen.
 */
package com.example.vozdukhan.debug;

import com.example.vozdukhan.VozdukhanClient;
import com.example.vozdukhan.audio.MicrophoneInputManager;
import com.example.vozdukhan.config.VozdukhanConfig;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class MicrophoneSelectionScreen extends class_437 {
    private static final int ROW_HEIGHT = 24;

    private final class_437 parent;
    private final VozdukhanClient mod;
    private final VozdukhanConfig config;
    /**
     * Set in method_25426, and rebuildWidgets reads it, so it must be loaded before any rebuild or
     * scroll.
     */
    private List<MicrophoneInputManager.MixerOption> mixers;
    private int scrollOffset = 0;
    private int maxScroll = 0;

    public MicrophoneSelectionScreen(class_437 parent, VozdukhanClient mod, VozdukhanConfig config) {
        super(class_2561.method_43470("Select Microphone"));
        this.parent = parent;
        this.mod = mod;
        this.config = config;
    }

    @Override
    protected void method_25426() {
        mixers = MicrophoneInputManager.listMixerOptions();
        rebuildWidgets();
    }

    private void rebuildWidgets() {
        method_37067();
        // The auto button scrolls with the list and sits at y 34 when the offset is zero. It
        // passes an empty name, which currentMixerName later shows as "auto".
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43470("Auto select"),
                        b -> selectMixer(""))
                .method_46434(field_22789 / 2 - 155, 34 - scrollOffset, 310, 20)
                .method_46431());

        int top = 58;
        int bottom = field_22790 - 36;
        // One row is counted per mixer plus one for the auto button, minus the visible band of
        // bottom - 34. For example, a height of 240 gives bottom 204 and a band of 170; 10 mixers
        // need 11 * 24 = 264, so maxScroll is 94, while 5 mixers (144) give 0.
        maxScroll = Math.max(0, (mixers.size() + 1) * ROW_HEIGHT - (bottom - 34));
        // Re-clamped because a resize or a shorter list can leave the old offset beyond the new
        // maxScroll.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));

        for (int i = 0; i < mixers.size(); i++) {
            MicrophoneInputManager.MixerOption option = mixers.get(i);
            int y = top + i * ROW_HEIGHT - scrollOffset;
            // A row whose 20-pixel button would cross y 10 or the bottom edge is skipped entirely,
            // not drawn in part.
            if (y < 10 || y + 20 > bottom) {
                continue;
            }
            // An exact match against the saved name is marked with "> ", so while auto (an empty
            // name) is saved, no named mixer is marked.
            String marker = option.name().equals(config.selectedMixerName) ? "> " : "";
            String status = option.hasTargetLine() ? "" : " (no input line)";
            class_4185 button = class_4185.method_46430(
                            class_2561.method_43470(marker + trim(option.name(), 44) + status),
                            b -> selectMixer(option.name()))
                    .method_46434(field_22789 / 2 - 155, y, 310, 20)
                    .method_46431();
            // A mixer without a target line is still listed and labelled, but its button's flag is
            // set from hasTargetLine.
            button.field_22763 = option.hasTargetLine();
            this.method_37063(button);
        }

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Back"), b -> method_25419())
                .method_46434(field_22789 / 2 - 100, field_22790 - 28, 200, 20)
                .method_46431());
    }

    private void selectMixer(String mixerName) {
        // A null name is stored as empty, which currentMixerName treats as automatic selection.
        config.selectedMixerName = mixerName == null ? "" : mixerName;
        // Choosing any entry, auto included, also switches the microphone on.
        config.microphoneEnabled = true;
        config.save();
        mod.restartMicrophone();
        method_25419();
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (maxScroll <= 0) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        // One wheel step of 1.0 moves one 24-pixel row, and a positive amount scrolls back toward
        // the top.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) (verticalAmount * ROW_HEIGHT)));
        rebuildWidgets();
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 12, 0xFFFFFFFF);
        context.method_27534(field_22793,
                class_2561.method_43470("Current: " + currentMixerName()),
                field_22789 / 2,
                24,
                0xFFCCCCCC);
        if (maxScroll > 0) {
            context.method_25303(field_22793, "scroll " + scrollOffset + "/" + maxScroll, field_22789 - 95, 24, 0xFFAAAAAA);
        }
    }

    @Override
    public void method_25419() {
        // If field_22787 is null, closing does nothing and the screen stays open.
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    private String currentMixerName() {
        // The saved name wins. Otherwise the manager's active mixer is shown, and "auto" is shown
        // when both are blank.
        if (config.selectedMixerName != null && !config.selectedMixerName.isBlank()) {
            return trim(config.selectedMixerName, 48);
        }
        String active = mod.getMicrophoneManager().getSelectedMixerName();
        return active == null || active.isBlank() ? "auto" : trim(active, 48);
    }

    private static String trim(String value, int max) {
        if (value == null) {
            return "";
        }
        // A 50-character name with max 44 becomes its first 41 characters plus "...", which is
        // exactly 44 characters.
        return value.length() <= max ? value : value.substring(0, Math.max(0, max - 3)) + "...";
    }
}
