// Stand-in for Minecraft's EntityType (class_1299): id, size and the class an entity of the type has,
// so the mod's type and instanceof checks see what the game would show. Types are kept by id for the launcher.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

public final class class_1299<T extends class_1297> {
    private static final Map<String, class_1299<?>> BY_ID = new LinkedHashMap<>();

    /**
     * Several types share one general class here: a zombie is a plain class_1308 and a cow a plain
     * class_1429, while the game gives each type its own subclass of these.
     */
    public static final class_1299<class_1308> field_6051 = new class_1299<>("zombie", 0.6F, 1.95F, class_1308::new);
    public static final class_1299<class_1308> field_6046 = new class_1299<>("creeper", 0.6F, 1.7F, class_1308::new);
    public static final class_1299<class_1308> field_6137 = new class_1299<>("skeleton", 0.6F, 1.99F, class_1308::new);
    public static final class_1299<class_1308> field_6079 = new class_1299<>("spider", 1.4F, 0.9F, class_1308::new);
    public static final class_1299<class_1308> field_6084 = new class_1299<>("cave_spider", 0.7F, 0.5F, class_1308::new);
    public static final class_1299<class_1308> field_6105 = new class_1299<>("pillager", 0.6F, 1.95F, class_1308::new);
    public static final class_1299<class_1308> field_6091 = new class_1299<>("enderman", 0.6F, 2.9F, class_1308::new);
    public static final class_1299<class_1308> field_38095 = new class_1299<>("warden", 0.9F, 2.9F, class_1308::new);
    /**
     * Slimes and magma cubes keep this 0.52 base size here, while the game multiplies it by each
     * slime's size.
     */
    public static final class_1299<class_1308> field_6069 = new class_1299<>("slime", 0.52F, 0.52F, class_1308::new);
    public static final class_1299<class_1308> field_6102 = new class_1299<>("magma_cube", 0.52F, 0.52F, class_1308::new);
    public static final class_1299<class_1308> field_6125 = new class_1299<>("silverfish", 0.4F, 0.3F, class_1308::new);
    public static final class_1299<class_1308> field_6128 = new class_1299<>("endermite", 0.4F, 0.3F, class_1308::new);
    public static final class_1299<class_1308> field_6134 = new class_1299<>("ravager", 1.95F, 2.2F, class_1308::new);
    public static final class_1299<class_1308> field_6147 = new class_1299<>("iron_golem", 1.4F, 2.7F, class_1308::new);
    public static final class_1299<class_1308> field_6108 = new class_1299<>("bat", 0.5F, 0.9F, class_1308::new);
    public static final class_1299<class_1308> field_6119 = new class_1299<>("wither", 0.9F, 3.5F, class_1308::new);
    public static final class_1299<class_1308> field_6116 = new class_1299<>("ender_dragon", 16F, 8F, class_1308::new);
    public static final class_1299<class_1429> field_6085 = new class_1299<>("cow", 0.9F, 1.4F, class_1429::new);
    public static final class_1299<class_1429> field_6093 = new class_1299<>("pig", 0.9F, 0.9F, class_1429::new);
    public static final class_1299<class_1429> field_6115 = new class_1299<>("sheep", 0.9F, 1.3F, class_1429::new);
    public static final class_1299<class_1429> field_6132 = new class_1299<>("chicken", 0.4F, 0.7F, class_1429::new);
    public static final class_1299<class_1429> field_6140 = new class_1299<>("rabbit", 0.4F, 0.5F, class_1429::new);
    public static final class_1299<class_1429> field_16281 = new class_1299<>("cat", 0.6F, 0.7F, class_1429::new);
    public static final class_1299<class_1429> field_17943 = new class_1299<>("fox", 0.6F, 0.7F, class_1429::new);
    public static final class_1299<class_1429> field_6055 = new class_1299<>("wolf", 0.6F, 0.85F, class_1429::new);
    public static final class_1299<class_1429> field_6081 = new class_1299<>("ocelot", 0.6F, 0.7F, class_1429::new);
    public static final class_1299<class_1429> field_6104 = new class_1299<>("parrot", 0.5F, 0.9F, class_1429::new);
    public static final class_1299<class_1429> field_20346 = new class_1299<>("bee", 0.7F, 0.6F, class_1429::new);
    /**
     * Horse and donkey widths are rounded to 1.3965 here, while the game uses 1.3964844.
     */
    public static final class_1299<class_1429> field_6139 = new class_1299<>("horse", 1.3965F, 1.6F, class_1429::new);
    public static final class_1299<class_1429> field_6067 = new class_1299<>("donkey", 1.3965F, 1.5F, class_1429::new);
    public static final class_1299<class_1429> field_6074 = new class_1299<>("llama", 0.9F, 1.87F, class_1429::new);
    public static final class_1299<class_1429> field_40116 = new class_1299<>("camel", 1.7F, 2.375F, class_1429::new);
    public static final class_1299<class_1429> field_6042 = new class_1299<>("polar_bear", 1.4F, 1.4F, class_1429::new);
    public static final class_1299<class_1646> field_6077 = new class_1299<>("villager", 0.6F, 1.95F, class_1646::new);
    /**
     * The player keeps 0.6 by 1.8 in every pose here, while the game shrinks this box when
     * sneaking, swimming or sleeping.
     */
    static final class_1299<class_1657> PLAYER = new class_1299<>("player", 0.6F, 1.8F, null);
    static final class_1299<class_1531> ARMOR_STAND = new class_1299<>("armor_stand", 0.5F, 1.975F, class_1531::new);
    static final class_1299<class_1542> ITEM = new class_1299<>("item", 0.25F, 0.25F, class_1542::new);
    static final class_1299<class_1667> ARROW = new class_1299<>("arrow", 0.5F, 0.5F, class_1667::new);
    static final class_1299<class_1540> FALLING_BLOCK = new class_1299<>("falling_block", 0.98F, 0.98F, class_1540::new);

    final String id;
    final float width;
    final float height;
    private final BiFunction<class_1299<T>, class_1937, T> factory;

    private class_1299(String id, float width, float height, BiFunction<class_1299<T>, class_1937, T> factory) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.factory = factory;
        BY_ID.put(id, this);
    }

    public static class_1299<?> byId(String id) {
        return BY_ID.get(id.startsWith("minecraft:") ? id.substring("minecraft:".length()) : id);
    }

    public T create(class_1937 world) {
        return factory == null ? null : factory.apply(this, world);
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
