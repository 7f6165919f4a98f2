// Stand-in for Minecraft's PlayerEntity (class_1657).
package net.minecraft;

public abstract class class_1657 extends class_1309 {
    class_1657(class_1937 world, Body body) {
        super(class_1299.PLAYER, world, body);
    }

    @Override
    public float method_5751() {
        // Stays 1.62 in every pose, while the game lowers it when the player sneaks.
        return 1.62F;
    }
}
