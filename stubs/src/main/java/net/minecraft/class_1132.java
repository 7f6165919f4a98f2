// Stand-in for Minecraft's IntegratedServer (class_1132): the singleplayer server with one world and one player.
package net.minecraft;

import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_1132 extends MinecraftServer {
    public class_1132(class_3218 world, class_3222 player) {
        super(world, new class_3324(List.of(player)));
        world.setPlayer(player);
    }
}
