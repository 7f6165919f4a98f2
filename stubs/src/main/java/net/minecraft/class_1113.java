// Stand-in for Minecraft's SoundInstance (class_1113).
package net.minecraft;

public interface class_1113 {
    class_3414 getSoundEvent();

    class_3419 method_4774();

    float method_4781();

    float method_4782();

    enum class_1114 {
        field_5478,
        field_5476
    }
}
