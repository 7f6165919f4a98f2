// Stand-in for Minecraft's MinecraftServer: one world and its player manager.
package net.minecraft.server;

import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5321;

public abstract class MinecraftServer {
    private final class_3218 world;
    private final class_3324 playerManager;

    protected MinecraftServer(class_3218 world, class_3324 playerManager) {
        this.world = world;
        this.playerManager = playerManager;
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return world.method_27983().equals(key) ? world : null;
    }

    public class_3324 method_3760() {
        return playerManager;
    }
}
