/*
 * Adds a frame-level camera shake after the target method of the mixed-in class has run. The
 * offsets come from the client's CameraShakeManager and are added to the shadowed yaw and pitch
 * fields through the shadowed setter.
 */
package com.example.vozdukhan.mixin;

import com.example.vozdukhan.VozdukhanClient;
import com.example.vozdukhan.effects.CameraShakeManager;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4184.class)
public abstract class CameraMixin {
    @Shadow
    private float field_18718;

    @Shadow
    private float field_18717;

    @Shadow
    protected abstract void method_19325(float yaw, float pitch);

    /**
     * At("TAIL") runs this after the target method has finished, so the offsets are added to the
     * yaw and pitch it has just set.
     */
    @Inject(method = "method_19321", at = @At("TAIL"))
    private void vozdukhan$applyCameraShake(
        class_1937 area,
        class_1297 focusedEntity,
        boolean thirdPerson,
        boolean inverseView,
        float tickProgress,
        CallbackInfo ci
    ) {
        VozdukhanClient client = VozdukhanClient.getInstance();
        if (client == null || client.getCameraShakeManager() == null) {
            return;
        }

        CameraShakeManager shakeManager = client.getCameraShakeManager();
        float yawShake = shakeManager.getYawOffset();
        float pitchShake = shakeManager.getPitchOffset();

        // When both offsets are near zero the setter is skipped.
        if (Math.abs(yawShake) < 0.0001f && Math.abs(pitchShake) < 0.0001f) {
            return;
        }

        // field_18718 pairs with the yaw offset and field_18717 with the pitch offset, matching
        // method_19325's (yaw, pitch) order.
        this.method_19325(this.field_18718 + yawShake, this.field_18717 + pitchShake);
    }
}
