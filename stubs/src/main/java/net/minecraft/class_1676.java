// Stand-in for Minecraft's ProjectileEntity (class_1676).
package net.minecraft;

public class class_1676 extends class_1297 {
    public class_1676(class_1299<?> type, class_1937 world) {
        super(type, world);
    }
}
