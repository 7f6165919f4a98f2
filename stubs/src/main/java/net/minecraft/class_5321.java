// Stand-in for Minecraft's RegistryKey (class_5321): the key of a world.
package net.minecraft;

public record class_5321<T>(String id) {
}
