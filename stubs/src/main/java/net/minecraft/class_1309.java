// Stand-in for Minecraft's LivingEntity (class_1309).
package net.minecraft;

/**
 * There is no health here: a living entity counts as alive until removed, while the game also
 * requires health above zero.
 */
public class class_1309 extends class_1297 {
    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    class_1309(class_1299<?> type, class_1937 world, Body body) {
        super(type, world, body);
    }
}
