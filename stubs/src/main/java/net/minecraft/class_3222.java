// Stand-in for Minecraft's ServerPlayerEntity (class_3222): the integrated server's view of the local player;
// it shares UUID, position and rotation with the client player.
package net.minecraft;

public class class_3222 extends class_1657 {
    public class_3222(class_3218 world) {
        super(world, new Body());
    }
}
