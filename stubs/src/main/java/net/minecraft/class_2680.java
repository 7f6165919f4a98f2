// Stand-in for Minecraft's BlockState (class_2680): one state per block here.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_26215() {
        return block == class_2246.field_10124;
    }

    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    public boolean method_26164(class_6862<class_2248> tag) {
        return tag.contains(block.id);
    }

    public class_3610 method_26227() {
        return block.fluid ? class_3610.FLOWING : class_3610.EMPTY;
    }

    public boolean method_31709() {
        return block.blockEntity;
    }

    public float method_26214(class_1922 world, class_2338 pos) {
        return block.hardness;
    }

    /**
     * Only full or empty here, ignoring world and position; Minecraft gives the block's actual
     * shape, which may be partial.
     */
    public class_265 method_26220(class_1922 world, class_2338 pos) {
        return block.collision ? class_265.FULL : class_265.EMPTY;
    }

    public boolean method_26212(class_1922 world, class_2338 pos) {
        return block.solid;
    }

    @Override
    public String toString() {
        return block.id;
    }
}
