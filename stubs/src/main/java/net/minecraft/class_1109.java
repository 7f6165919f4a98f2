// Stand-in for Minecraft's PositionedSoundInstance (class_1109): a one-shot sound at a place.
package net.minecraft;

public class class_1109 extends class_1102 {
    public class_1109(class_3414 soundEvent, class_3419 category, float volume, float pitch, class_5819 random, double x, double y, double z) {
        super(soundEvent, category, random);
        this.field_5442 = volume;
        this.field_5441 = pitch;
        this.field_5439 = x;
        this.field_5450 = y;
        this.field_5449 = z;
    }
}
