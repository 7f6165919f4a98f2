// Stand-in for Minecraft's ClientPlayerEntity (class_746): the local player in the client world.
package net.minecraft;

public class class_746 extends class_1657 {
    public class_746(class_638 world, class_3222 serverPlayer) {
        super(world, serverPlayer.body);
        world.setPlayer(this);
    }
}
