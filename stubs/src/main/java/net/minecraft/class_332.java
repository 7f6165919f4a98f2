// Stand-in for Minecraft's DrawContext (class_332): draws GUI rectangles and text into a BufferedImage.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class class_332 {
    private final BufferedImage image;
    private final int scale;

    public class_332(BufferedImage image, int scale) {
        if (scale < 1) {
            throw new IllegalArgumentException("scale must be at least 1: " + scale);
        }
        this.image = image;
        this.scale = scale;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        int left = Math.min(x1, x2);
        int top = Math.min(y1, y2);
        int right = Math.max(x1, x2);
        int bottom = Math.max(y1, y2);
        if (left == right || top == bottom || (argb >>> 24) == 0) {
            return;
        }
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(argb, true));
        // Only GUI coordinates scale here; Minecraft's fills also follow the context's transform
        // stack.
        graphics.fillRect(left * scale, top * scale, (right - left) * scale, (bottom - top) * scale);
        graphics.dispose();
    }

    public int method_25303(class_327 renderer, String text, int x, int y, int argb) {
        int color = (argb >>> 24) == 0 ? argb | 0xFF000000 : argb;
        int shadow = (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2);
        Graphics2D graphics = image.createGraphics();
        graphics.scale(scale, scale);
        renderer.draw(graphics, text, x + 1, y + 1, shadow);
        renderer.draw(graphics, text, x, y, color);
        graphics.dispose();
        return x + renderer.method_1727(text);
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int argb) {
        String string = text.getString();
        method_25303(renderer, string, centerX - renderer.method_1727(string) / 2, y, argb);
    }
}
