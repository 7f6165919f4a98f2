// Stand-in for Minecraft's SoundManager (class_1144): plays sound instances, ticks the tickable ones and
// drops them once done; one-shot sounds count as played. As in the game, a sound at volume 0 is skipped unless it
// should always play. Nothing is heard: there is no audio device.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    private final List<class_1113> playing = new ArrayList<>();
    private final List<String> playedOnce = new ArrayList<>();

    public void method_4873(class_1113 sound) {
        if (sound.method_4781() == 0.0F && !sound.method_26273()) {
            return;
        }
        if (sound instanceof class_1117 tickable) {
            if (!tickable.method_4793() && !playing.contains(sound)) {
                playing.add(sound);
            }
            return;
        }
        playedOnce.add(describe(sound));
    }

    public boolean method_4877(class_1113 sound) {
        return playing.contains(sound);
    }

    public void tick() {
        for (class_1113 sound : new ArrayList<>(playing)) {
            class_1117 tickable = (class_1117) sound;
            if (!tickable.method_4793()) {
                tickable.method_16896();
            }
            if (tickable.method_4793()) {
                playing.remove(sound);
            }
        }
    }

    public List<String> describePlaying() {
        List<String> lines = new ArrayList<>();
        for (class_1113 sound : playing) {
            lines.add(describe(sound));
        }
        return lines;
    }

    public List<String> takePlayedOnce() {
        List<String> lines = new ArrayList<>(playedOnce);
        playedOnce.clear();
        return lines;
    }

    static String describe(class_1113 sound) {
        return String.format(java.util.Locale.ROOT, "%s %s volume=%.3f pitch=%.3f",
                sound.getSoundEvent().method_14833(), sound.method_4774().method_14840(), sound.method_4781(), sound.method_4782());
    }
}
