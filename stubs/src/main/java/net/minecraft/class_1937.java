// Stand-in for Minecraft's World (class_1937). The client world and the integrated server's world share one
// Store: the same blocks and entities, so what the server side changes is what the client sees. Each world
// adds its own view of the player to entity look-ups.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

public abstract class class_1937 implements class_1922 {
    public static final int BOTTOM_Y = -64;
    public static final int TOP_Y = 320;

    /** Blocks, entities and what was spawned or played, shared by the client and server worlds. */
    public static final class Store {
        final Map<class_2338, class_2680> blocks = new HashMap<>();
        final Map<class_2338, class_2586> blockEntities = new HashMap<>();
        final List<class_1297> entities = new ArrayList<>();
        public final Map<String, Integer> particles = new TreeMap<>();
        public final List<String> soundsPlayed = new ArrayList<>();
    }

    private static final class_5321<class_1937> OVERWORLD = new class_5321<>("minecraft:overworld");

    final Store store;
    private class_1657 player;
    public final class_5819 field_9229 = class_5819.method_43047();

    protected class_1937(Store store) {
        this.store = store;
    }

    void setPlayer(class_1657 player) {
        this.player = player;
    }

    public Store store() {
        return store;
    }

    public class_5321<class_1937> method_27983() {
        return OVERWORLD;
    }

    public int method_31607() {
        return BOTTOM_Y;
    }

    /**
     * Any heightmap type other than the one that skips leaves is answered as motion blocking here,
     * while the game keeps separate heightmaps, such as world surface, which counts every non-air
     * block.
     */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        for (int y = TOP_Y - 1; y >= BOTTOM_Y; y--) {
            class_2680 state = method_8320(new class_2338(x, y, z));
            boolean blocksMotion = state.method_26204().collision || !state.method_26227().method_15769();
            if (blocksMotion && !(type == class_2902.class_2903.field_13203 && state.method_26164(class_3481.field_15503))) {
                return y + 1;
            }
        }
        return BOTTOM_Y;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        // Any unset position reads as plain air, even outside BOTTOM_Y and TOP_Y, where the game
        // gives void air instead.
        class_2680 state = store.blocks.get(pos);
        return state == null ? class_2246.field_10124.method_9564() : state;
    }

    /**
     * Always returns true here, with no height check and no neighbour updates, while the game
     * returns false when the state is unchanged or the position is outside the world.
     */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        store.blockEntities.remove(pos);
        if (state.method_26215()) {
            store.blocks.remove(pos);
        } else {
            store.blocks.put(pos, state);
        }
        return true;
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        class_2680 state = method_8320(pos);
        if (!state.method_31709()) {
            return null;
        }
        return store.blockEntities.computeIfAbsent(pos, class_2586::new);
    }

    public void addEntity(class_1297 entity) {
        store.entities.add(entity);
    }

    /** Forgets the entities that were removed (after the launcher has listed them once). */
    public void pruneRemovedEntities() {
        store.entities.removeIf(class_1297::method_31481);
    }

    public List<class_1297> allEntities() {
        List<class_1297> all = new ArrayList<>();
        if (player != null) {
            all.add(player);
        }
        all.addAll(store.entities);
        return all;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : allEntities()) {
            if (type.isInstance(entity) && !entity.method_31481() && entity.method_5829().method_994(box)) {
                T typed = type.cast(entity);
                if (predicate.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        return method_8390(class_1297.class, box, entity -> entity != except && predicate.test(entity));
    }

    public class_1297 method_66347(UUID uuid) {
        for (class_1297 entity : allEntities()) {
            if (!entity.method_31481() && entity.method_5667().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        store.soundsPlayed.add(String.format(java.util.Locale.ROOT, "%s %s volume=%.3f pitch=%.3f at %s",
                sound.method_14833(), category.method_14840(), volume, pitch, pos));
    }

    void countParticles(String prefix, class_2394 particle, int count) {
        store.particles.merge(prefix + particle.method_10295(), count, Integer::sum);
    }
}
