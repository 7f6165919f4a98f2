// Stand-in for Minecraft's Entity (class_1297): type, UUID, position, rotation and velocity. There is no
// physics here: an entity keeps the velocity it is given and stays where it is.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    /** What the two views of one player share: UUID, position, rotation and velocity. */
    static final class Body {
        final UUID uuid = UUID.randomUUID();
        double x;
        double y;
        double z;
        float yaw;
        float pitch;
        class_243 velocity = class_243.field_1353;
    }

    private static int nextId;

    private final int id = ++nextId;
    private final class_1299<?> type;
    private final class_1937 world;
    final Body body;
    private float sizeScale = 1.0F;
    private boolean removed;
    public boolean field_64356;

    public class_1297(class_1299<?> type, class_1937 world) {
        this(type, world, new Body());
    }

    class_1297(class_1299<?> type, class_1937 world, Body body) {
        this.type = type;
        this.world = world;
        this.body = body;
    }

    public int method_5628() {
        return id;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public class_1937 method_37908() {
        return world;
    }

    public UUID method_5667() {
        return body.uuid;
    }

    public double method_23317() {
        return body.x;
    }

    public double method_23318() {
        return body.y;
    }

    public double method_23321() {
        return body.z;
    }

    public void method_5814(double x, double y, double z) {
        body.x = x;
        body.y = y;
        body.z = z;
    }

    /**
     * Every type gets 0.85 of its height here, while the game takes the eye height set for each
     * entity type, and many types set their own.
     */
    public float method_5751() {
        return method_17682() * 0.85F;
    }

    public double method_23320() {
        return body.y + method_5751();
    }

    public class_243 method_33571() {
        return new class_243(body.x, method_23320(), body.z);
    }

    public float method_36454() {
        return body.yaw;
    }

    public float method_36455() {
        return body.pitch;
    }

    public void method_36456(float yaw) {
        body.yaw = yaw;
    }

    public void method_36457(float pitch) {
        body.pitch = pitch;
    }

    /**
     * The tick delta is ignored and the current pitch and yaw are used, while the game blends them
     * with the previous tick's rotation by this fraction.
     */
    public class_243 method_5828(float tickDelta) {
        return class_243.method_1030(body.pitch, body.yaw);
    }

    public class_243 method_18798() {
        return body.velocity;
    }

    public void method_18799(class_243 velocity) {
        body.velocity = velocity;
    }

    public void method_5762(double x, double y, double z) {
        body.velocity = body.velocity.method_1031(x, y, z);
    }

    public void setSizeScale(float scale) {
        this.sizeScale = scale;
    }

    public float method_17681() {
        return type.width * sizeScale;
    }

    public float method_17682() {
        return type.height * sizeScale;
    }

    public class_2338 method_24515() {
        return class_2338.method_49637(body.x, body.y, body.z);
    }

    public class_238 method_5829() {
        double half = method_17681() / 2.0;
        return new class_238(body.x - half, body.y, body.z - half, body.x + half, body.y + method_17682(), body.z + half);
    }

    public boolean method_5805() {
        return !removed;
    }

    public boolean method_31481() {
        return removed;
    }

    public void method_31472() {
        removed = true;
    }
}
