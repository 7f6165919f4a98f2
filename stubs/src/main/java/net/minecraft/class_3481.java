// Stand-in for Minecraft's BlockTags (class_3481): the tags the mod reads, with their members among the stand-in's blocks.
package net.minecraft;

public final class class_3481 {
    /**
     * Each tag lists only a few stub ids after its name; Minecraft fills tags from data packs with
     * many more blocks.
     */
    public static final class_6862<class_2248> field_15503 = new class_6862<>("leaves", "oak_leaves");
    public static final class_6862<class_2248> field_20339 = new class_6862<>("flowers", "poppy");
    public static final class_6862<class_2248> field_15475 = new class_6862<>("logs", "oak_log");
    public static final class_6862<class_2248> field_15471 = new class_6862<>("planks", "oak_planks");
    public static final class_6862<class_2248> field_29822 = new class_6862<>("dirt", "dirt", "grass_block");
    public static final class_6862<class_2248> field_25806 = new class_6862<>("base_stone_overworld", "stone", "deepslate");
    public static final class_6862<class_2248> field_25807 = new class_6862<>("base_stone_nether", "blackstone");
    public static final class_6862<class_2248> field_28992 = new class_6862<>("stone_ore_replaceables", "stone");
    public static final class_6862<class_2248> field_28993 = new class_6862<>("deepslate_ore_replaceables", "deepslate");
    public static final class_6862<class_2248> field_15465 = new class_6862<>("stone_bricks", "stone_bricks");
    public static final class_6862<class_2248> field_29193 = new class_6862<>("coal_ores", "coal_ore");
    public static final class_6862<class_2248> field_28988 = new class_6862<>("iron_ores", "iron_ore");
    /**
     * No ids follow these names, while Minecraft's ore tags list the stone and deepslate ores.
     */
    public static final class_6862<class_2248> field_29195 = new class_6862<>("copper_ores");
    public static final class_6862<class_2248> field_23062 = new class_6862<>("gold_ores");
    public static final class_6862<class_2248> field_28990 = new class_6862<>("redstone_ores");
    public static final class_6862<class_2248> field_28991 = new class_6862<>("lapis_ores");
    public static final class_6862<class_2248> field_28989 = new class_6862<>("diamond_ores");
    public static final class_6862<class_2248> field_29194 = new class_6862<>("emerald_ores");
    public static final class_6862<class_2248> field_15479 = new class_6862<>("wool_carpets", "white_carpet");
    public static final class_6862<class_2248> field_15481 = new class_6862<>("wool", "white_wool");
    public static final class_6862<class_2248> field_15463 = new class_6862<>("rails", "rail");
    public static final class_6862<class_2248> field_33718 = new class_6862<>("needs_iron_tool");
    public static final class_6862<class_2248> field_33717 = new class_6862<>("needs_diamond_tool", "obsidian", "crying_obsidian");
    /**
     * These also list no ids here, though each is filled in Minecraft.
     */
    public static final class_6862<class_2248> field_21490 = new class_6862<>("shulker_boxes");
    public static final class_6862<class_2248> field_16443 = new class_6862<>("beds");
    public static final class_6862<class_2248> field_41282 = new class_6862<>("all_signs");
    public static final class_6862<class_2248> field_15495 = new class_6862<>("doors");
    public static final class_6862<class_2248> field_15487 = new class_6862<>("trapdoors");
    public static final class_6862<class_2248> field_16584 = new class_6862<>("fences");

    private class_3481() {
    }
}
