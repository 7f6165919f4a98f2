// Stand-in for Minecraft's TagKey (class_6862): a named set of registry ids.
package net.minecraft;

import java.util.Set;

public final class class_6862<T> {
    private final String id;
    private final Set<String> members;

    /**
     * Members are stored in the key here; in the game, tag membership comes from the registry.
     */
    class_6862(String id, String... members) {
        this.id = id;
        this.members = Set.of(members);
    }

    boolean contains(String memberId) {
        return members.contains(memberId);
    }

    @Override
    public String toString() {
        return "#minecraft:" + id;
    }
}
