// Stand-in for Minecraft's ParticleTypes (class_2398): the particle types the mod spawns.
package net.minecraft;

public final class class_2398 {
    public static final class_2400 field_11203 = new class_2400("poof");
    public static final class_2400 field_11204 = new class_2400("cloud");
    public static final class_2400 field_11207 = new class_2400("end_rod");
    public static final class_2396<class_2388> field_11217 = new class_2396<>("block");
    public static final class_2400 field_11227 = new class_2400("sweep_attack");
    public static final class_2400 field_46763 = new class_2400("white_smoke");

    private class_2398() {
    }
}
