// Stand-in for Minecraft's Camera (class_4184), the target of the mod's CameraMixin. It holds the members the
// mixin shadows and injects into; the stand-in applies no mixins, so the shake offsets are not added here.
package net.minecraft;

public class class_4184 {
    private float field_18718;
    private float field_18717;

    protected void method_19325(float yaw, float pitch) {
        this.field_18718 = yaw;
        this.field_18717 = pitch;
    }

    /**
     * Only the entity's yaw and pitch are used; the game also places the camera.
     */
    public void method_19321(class_1937 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickProgress) {
        method_19325(focusedEntity.method_36454(), focusedEntity.method_36455());
    }
}
