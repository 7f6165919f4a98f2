// Stand-in for Minecraft's Blocks (class_2246): the blocks the mod names, with the game's hardness and blast
// resistance, plus the blocks its tags need (registered by id only, as the names page allows).
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248("air", 0F, 0F, false, false, false, false);
    public static final class_2248 field_10102 = new class_2248("sand", 0.5F, 0.5F, true, true, false, false);
    public static final class_2248 field_10534 = new class_2248("red_sand", 0.5F, 0.5F, true, true, false, false);
    public static final class_2248 field_10255 = new class_2248("gravel", 0.6F, 0.6F, true, true, false, false);
    public static final class_2248 field_10340 = new class_2248("stone", 1.5F, 6F, true, true, false, false);
    public static final class_2248 field_10445 = new class_2248("cobblestone", 2F, 6F, true, true, false, false);
    public static final class_2248 field_28888 = new class_2248("deepslate", 3F, 6F, true, true, false, false);
    public static final class_2248 field_23869 = new class_2248("blackstone", 1.5F, 6F, true, true, false, false);
    public static final class_2248 field_10085 = new class_2248("iron_block", 5F, 6F, true, true, false, false);
    public static final class_2248 field_9987 = new class_2248("bedrock", -1F, 3600000F, true, true, false, false);
    public static final class_2248 field_10540 = new class_2248("obsidian", 50F, 1200F, true, true, false, false);
    public static final class_2248 field_22423 = new class_2248("crying_obsidian", 50F, 1200F, true, true, false, false);
    public static final class_2248 field_38420 = new class_2248("reinforced_deepslate", 55F, 1200F, true, true, false, false);
    public static final class_2248 field_10033 = new class_2248("glass", 0.3F, 0.3F, true, false, false, false);
    public static final class_2248 field_10285 = new class_2248("glass_pane", 0.3F, 0.3F, true, false, false, false);
    public static final class_2248 field_10034 = new class_2248("chest", 2.5F, 2.5F, true, false, true, false);
    public static final class_2248 field_10380 = new class_2248("trapped_chest", 2.5F, 2.5F, true, false, true, false);
    public static final class_2248 field_16328 = new class_2248("barrel", 2.5F, 2.5F, true, true, true, false);
    public static final class_2248 field_10181 = new class_2248("furnace", 3.5F, 3.5F, true, true, true, false);
    public static final class_2248 field_16333 = new class_2248("blast_furnace", 3.5F, 3.5F, true, true, true, false);
    public static final class_2248 field_16334 = new class_2248("smoker", 3.5F, 3.5F, true, true, true, false);
    public static final class_2248 field_10312 = new class_2248("hopper", 3F, 4.8F, true, false, true, false);
    public static final class_2248 field_10200 = new class_2248("dispenser", 3.5F, 3.5F, true, true, true, false);
    public static final class_2248 field_10228 = new class_2248("dropper", 3.5F, 3.5F, true, true, true, false);
    public static final class_2248 field_10260 = new class_2248("spawner", 5F, 5F, true, false, true, false);
    public static final class_2248 field_10525 = new class_2248("command_block", -1F, 3600000F, true, true, true, false);
    public static final class_2248 field_10395 = new class_2248("chain_command_block", -1F, 3600000F, true, true, true, false);
    public static final class_2248 field_10263 = new class_2248("repeating_command_block", -1F, 3600000F, true, true, true, false);
    public static final class_2248 field_10465 = new class_2248("structure_block", -1F, 3600000F, true, true, true, false);
    public static final class_2248 field_16540 = new class_2248("jigsaw", -1F, 3600000F, true, true, true, false);
    /**
     * The blast resistance here is 3600000, while the game gives the barrier 3600000.8.
     */
    public static final class_2248 field_10499 = new class_2248("barrier", -1F, 3600000F, true, false, false, false);
    public static final class_2248 field_10398 = new class_2248("end_portal_frame", -1F, 3600000F, true, false, false, false);
    public static final class_2248 field_10027 = new class_2248("end_portal", -1F, 3600000F, false, false, true, false);
    public static final class_2248 field_10316 = new class_2248("nether_portal", -1F, 0F, false, false, false, false);
    public static final class_2248 field_10008 = new class_2248("moving_piston", -1F, 0F, false, false, true, false);
    public static final class_2248 field_10479 = new class_2248("short_grass", 0F, 0F, false, false, false, false);
    public static final class_2248 field_10214 = new class_2248("tall_grass", 0F, 0F, false, false, false, false);
    public static final class_2248 field_10112 = new class_2248("fern", 0F, 0F, false, false, false, false);
    public static final class_2248 field_10313 = new class_2248("large_fern", 0F, 0F, false, false, false, false);
    public static final class_2248 field_10428 = new class_2248("dead_bush", 0F, 0F, false, false, false, false);
    public static final class_2248 field_10251 = new class_2248("brown_mushroom", 0F, 0F, false, false, false, false);
    public static final class_2248 field_10559 = new class_2248("red_mushroom", 0F, 0F, false, false, false, false);
    public static final class_2248 field_22123 = new class_2248("weeping_vines", 0F, 0F, false, false, false, false);
    public static final class_2248 field_22124 = new class_2248("weeping_vines_plant", 0F, 0F, false, false, false, false);
    public static final class_2248 field_23078 = new class_2248("twisting_vines", 0F, 0F, false, false, false, false);
    public static final class_2248 field_23079 = new class_2248("twisting_vines_plant", 0F, 0F, false, false, false, false);
    public static final class_2248 field_10597 = new class_2248("vine", 0.2F, 0.2F, false, false, false, false);
    public static final class_2248 field_10336 = new class_2248("torch", 0F, 0F, false, false, false, false);
    public static final class_2248 field_10099 = new class_2248("wall_torch", 0F, 0F, false, false, false, false);
    public static final class_2248 field_10523 = new class_2248("redstone_torch", 0F, 0F, false, false, false, false);
    public static final class_2248 field_10301 = new class_2248("redstone_wall_torch", 0F, 0F, false, false, false, false);
    public static final class_2248 field_10477 = new class_2248("snow", 0.1F, 0.1F, false, false, false, false);
    public static final class_2248 field_10491 = new class_2248("snow_block", 0.2F, 0.2F, true, true, false, false);
    public static final class_2248 field_28680 = new class_2248("moss_carpet", 0.1F, 0.1F, true, false, false, false);

    static {
        new class_2248("oak_leaves", 0.2F, 0.2F, true, false, false, false);
        new class_2248("poppy", 0F, 0F, false, false, false, false);
        new class_2248("oak_log", 2F, 2F, true, true, false, false);
        new class_2248("oak_planks", 2F, 3F, true, true, false, false);
        new class_2248("dirt", 0.5F, 0.5F, true, true, false, false);
        new class_2248("grass_block", 0.6F, 0.6F, true, true, false, false);
        new class_2248("coal_ore", 3F, 3F, true, true, false, false);
        new class_2248("iron_ore", 3F, 3F, true, true, false, false);
        new class_2248("stone_bricks", 1.5F, 6F, true, true, false, false);
        new class_2248("white_carpet", 0.1F, 0.1F, true, false, false, false);
        new class_2248("rail", 0.7F, 0.7F, false, false, false, false);
        new class_2248("white_wool", 0.8F, 0.8F, true, true, false, false);
        new class_2248("water", 100F, 100F, false, false, false, true);
        new class_2248("lava", 100F, 100F, false, false, false, true);
    }

    private class_2246() {
    }
}
