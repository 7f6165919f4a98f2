// Stand-in for Minecraft's SliderWidget (class_357): a widget holding a value in 0..1 that a click sets.
package net.minecraft;

public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text);
        this.field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    @Override
    public void method_25348(double mouseX, double mouseY) {
        double old = field_22753;
        field_22753 = Math.max(0.0, Math.min(1.0, (mouseX - (method_46426() + 4)) / (method_25368() - 8)));
        if (field_22753 != old) {
            method_25344();
        }
        method_25346();
    }

    @Override
    public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // Draws flat filled boxes, where the game's slider draws textured sprites.
        int left = method_46426();
        int top = method_46427();
        int right = left + method_25368();
        int bottom = top + method_25364();
        drawBox(context, left, top, right, bottom, field_22763 ? 0xFF3F3F3F : 0xFF2F2F2F, 0);
        int handleX = left + (int) (field_22753 * (method_25368() - 8));
        int handleBorder = field_22763 && method_49606() ? 0xFFE0E0E0 : 0;
        drawBox(context, handleX, top, handleX + 8, bottom, field_22763 ? 0xFF8F8F8F : 0xFF4F4F4F, handleBorder);
        drawMessage(context, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
