// Stand-in for Minecraft's MovingSoundInstance (class_1101): a tickable sound that ends once set done.
package net.minecraft;

public abstract class class_1101 extends class_1102 implements class_1117 {
    private boolean done;

    protected class_1101(class_3414 soundEvent, class_3419 category, class_5819 random) {
        super(soundEvent, category, random);
    }

    @Override
    public boolean method_4793() {
        return done;
    }

    protected final void method_24876() {
        done = true;
        field_5446 = false;
    }
}
