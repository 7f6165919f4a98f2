/*
 * Registers the mod's sound events when the class is first initialized, each under an identifier
 * built from VozdukhanClient.MOD_ID and a path, in class_7923.field_41172.
 */
package com.example.vozdukhan.sound;

import com.example.vozdukhan.VozdukhanClient;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public final class VozdukhanSounds {
    public static final class_3414 WIND_LOOP_SOFT = register("wind_loop_soft");
    public static final class_3414 WIND_LOOP_MEDIUM = register("wind_loop_medium");
    public static final class_3414 WIND_LOOP_STRONG = register("wind_loop_strong");
    public static final class_3414 WIND_LOOP_HURRICANE = register("wind_loop_hurricane");

    public static final class_3414 GUST_BURST = register("gust_burst");

    public static final class_3414 TORNADO_LOOP = register("tornado_loop");

    public static final class_3414 BLOCK_BLOW_LIGHT = register("block_blow_light");
    public static final class_3414 BLOCK_BLOW_HEAVY = register("block_blow_heavy");

    public static final class_3414 ENTITY_WIND_PUSH = register("entity_wind_push");

    private VozdukhanSounds() {
    }

    /**
     * The body is empty because calling it forces Java class initialization, which runs all nine
     * register calls above at that point.
     */
    public static void initialize() {
    }

    /**
     * The sound created from the identifier is registered under that same identifier, and the
     * registered value is returned.
     */
    private static class_3414 register(String path) {
        class_2960 id = class_2960.method_60655(VozdukhanClient.MOD_ID, path);

        return class_2378.method_10230(
                class_7923.field_41172,
                id,
                class_3414.method_47908(id)
        );
    }
}
