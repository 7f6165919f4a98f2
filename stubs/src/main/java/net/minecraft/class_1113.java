// Stand-in for Minecraft's SoundInstance (class_1113).
package net.minecraft;

public interface class_1113 {
    class_3414 getSoundEvent();

    class_3419 method_4774();

    float method_4781();

    float method_4782();

    /** shouldAlwaysPlay: whether the sound starts even at volume 0. */
    default boolean method_26273() {
        return false;
    }

    enum class_1114 {
        field_5478,
        field_5476
    }
}
