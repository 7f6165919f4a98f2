// Stand-in for Minecraft's AbstractSoundInstance (class_1102): a sound's event, category, volume, pitch and place.
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    protected final class_3414 soundEvent;
    protected final class_3419 category;
    protected final class_5819 random;
    protected float field_5442 = 1.0F;
    protected float field_5441 = 1.0F;
    protected double field_5439;
    protected double field_5450;
    protected double field_5449;
    protected boolean field_5446;
    protected int field_5451;
    protected class_1113.class_1114 field_5440 = class_1113.class_1114.field_5476;
    protected boolean field_18936;

    protected class_1102(class_3414 soundEvent, class_3419 category, class_5819 random) {
        this.soundEvent = soundEvent;
        this.category = category;
        this.random = random;
    }

    @Override
    public class_3414 getSoundEvent() {
        return soundEvent;
    }

    @Override
    public class_3419 method_4774() {
        return category;
    }

    /**
     * Returns the stored volume unscaled, and pitch below likewise, where the game multiplies each
     * by a value drawn from the loaded sound definition.
     */
    @Override
    public float method_4781() {
        return field_5442;
    }

    @Override
    public float method_4782() {
        return field_5441;
    }

    public boolean method_4786() {
        return field_5446;
    }
}
