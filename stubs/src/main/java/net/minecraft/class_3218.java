// Stand-in for Minecraft's ServerWorld (class_3218): the integrated server's world; particles it sends are counted by type.
package net.minecraft;

public class class_3218 extends class_1937 {
    public class_3218(Store store) {
        super(store);
    }

    /**
     * Only counted here; Minecraft sends them to players.
     */
    public <T extends class_2394> int method_65096(T particle, double x, double y, double z, int count, double deltaX, double deltaY, double deltaZ, double speed) {
        countParticles("server ", particle, count);
        return count;
    }
}
