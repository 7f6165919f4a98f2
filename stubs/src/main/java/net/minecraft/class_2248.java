// Stand-in for Minecraft's Block (class_2248): registry id, hardness, blast resistance and the shape facts
// the wind reads. Blocks are kept by id so the launcher can place them.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2248 {
    static final Map<String, class_2248> BY_ID = new LinkedHashMap<>();

    final String id;
    final float hardness;
    final float blastResistance;
    final boolean collision;
    final boolean solid;
    final boolean blockEntity;
    final boolean fluid;
    private final class_2680 defaultState;

    class_2248(String id, float hardness, float blastResistance, boolean collision, boolean solid, boolean blockEntity, boolean fluid) {
        this.id = id;
        this.hardness = hardness;
        this.blastResistance = blastResistance;
        this.collision = collision;
        this.solid = solid;
        this.blockEntity = blockEntity;
        this.fluid = fluid;
        this.defaultState = new class_2680(this);
        BY_ID.put(id, this);
    }

    public static class_2248 byId(String id) {
        class_2246.field_10124.getClass();
        return BY_ID.get(id.startsWith("minecraft:") ? id.substring("minecraft:".length()) : id);
    }

    public float method_9520() {
        return blastResistance;
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    public String getId() {
        return id;
    }
}
