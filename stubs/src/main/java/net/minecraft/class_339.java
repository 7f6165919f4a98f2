// Stand-in for Minecraft's ClickableWidget (class_339): a rectangular GUI element with a message that takes clicks.
package net.minecraft;

public abstract class class_339 {
    public boolean field_22763 = true;

    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private class_2561 message;
    private boolean hovered;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 method_25369() {
        return message;
    }

    public boolean method_49606() {
        return hovered;
    }

    public final void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // No visibility check here; Minecraft renders only visible widgets.
        hovered = contains(mouseX, mouseY);
        method_48579(context, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Any button counts and no sound plays here; Minecraft takes only the left button, plays a
        // click and also needs the widget visible.
        if (field_22763 && contains(mouseX, mouseY)) {
            method_25348(mouseX, mouseY);
            return true;
        }
        return false;
    }

    public void method_25348(double mouseX, double mouseY) {
    }

    // Draws a box with a 1-pixel black outline, filled with fill, and a 1-pixel inner border when border != 0.
    void drawBox(class_332 context, int left, int top, int right, int bottom, int fill, int border) {
        context.method_25294(left, top, right, bottom, 0xFF000000);
        if (border != 0) {
            context.method_25294(left + 1, top + 1, right - 1, bottom - 1, border);
            context.method_25294(left + 2, top + 2, right - 2, bottom - 2, fill);
        } else {
            context.method_25294(left + 1, top + 1, right - 1, bottom - 1, fill);
        }
    }

    // Draws the message centered in the widget, shortened so that it stays inside the box.
    void drawMessage(class_332 context, int color) {
        class_327 renderer = class_310.method_1551().field_1772;
        String text = renderer.trimToWidth(message.getString(), width - 8);
        int textX = x + (width - renderer.method_1727(text)) / 2;
        int textY = y + (height - 8) / 2;
        context.method_25303(renderer, text, textX, textY, color);
    }

    private boolean contains(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
