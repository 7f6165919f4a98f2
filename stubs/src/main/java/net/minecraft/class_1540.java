// Stand-in for Minecraft's FallingBlockEntity (class_1540): a block in flight.
package net.minecraft;

public class class_1540 extends class_1297 {
    public boolean field_7193 = true;
    public int field_7192;
    private class_2680 state = class_2246.field_10102.method_9564();

    public class_1540(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public static class_1540 method_40005(class_1937 world, class_2338 pos, class_2680 state) {
        class_1540 entity = new class_1540(class_1299.FALLING_BLOCK, world);
        entity.state = state;
        entity.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        // A waterlogged block stays whole here, while the game leaves only its fluid's block
        // behind.
        world.method_8501(pos, state.method_26227().method_15769() ? class_2246.field_10124.method_9564() : state);
        world.addEntity(entity);
        return entity;
    }

    public class_2680 method_6962() {
        return state;
    }
}
