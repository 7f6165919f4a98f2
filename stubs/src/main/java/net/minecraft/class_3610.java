// Stand-in for Minecraft's FluidState (class_3610): empty, or a fluid (water, lava).
package net.minecraft;

public final class class_3610 {
    static final class_3610 EMPTY = new class_3610(true);
    static final class_3610 FLOWING = new class_3610(false);

    private final boolean empty;

    private class_3610(boolean empty) {
        this.empty = empty;
    }

    public boolean method_15769() {
        return empty;
    }
}
