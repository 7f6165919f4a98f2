// Stand-in for Minecraft's ClientWorld (class_638): particles are counted by type, not drawn. As in the game at run
// time, its particle method has only its intermediary name (method_8406, addParticle), not a readable one.
package net.minecraft;

public class class_638 extends class_1937 {
    public class_638(Store store) {
        super(store);
    }

    public void method_8406(class_2394 particle, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        countParticles("client ", particle, 1);
    }
}
