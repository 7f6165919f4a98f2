// Stand-in for Minecraft's MinecraftClient (class_310): the client the stand-in launcher runs.
package net.minecraft;

public class class_310 {
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;

    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public final class_315 field_1690 = new class_315();

    private final class_1144 soundManager = new class_1144();
    private final class_1132 server;

    public class_310(class_1132 server) {
        this.server = server;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /**
     * The old screen isn't notified, unlike Minecraft.
     */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /**
     * Any open screen pauses here; Minecraft also asks the screen.
     */
    public boolean method_1493() {
        return field_1755 != null && method_1542();
    }

    public boolean method_1542() {
        return server != null;
    }

    public class_1132 method_1576() {
        return server;
    }

    public class_1144 method_1483() {
        return soundManager;
    }
}
