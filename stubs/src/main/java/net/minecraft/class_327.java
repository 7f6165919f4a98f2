// Stand-in for Minecraft's TextRenderer (class_327): measures and draws text with an AWT sans-serif font.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;

public class class_327 {
    private static final FontRenderContext MEASURE = new FontRenderContext(null, true, true);
    private static final String ELLIPSIS = "...";

    public final int field_2000 = 9;

    private final Font font;
    private final float ascent;

    public class_327() {
        Font base = new Font(Font.SANS_SERIF, Font.PLAIN, 100);
        LineMetrics baseMetrics = base.getLineMetrics("Ag", MEASURE);
        float size = 100.0f * field_2000 / (baseMetrics.getAscent() + baseMetrics.getDescent());
        this.font = base.deriveFont(size);
        this.ascent = font.getLineMetrics("Ag", MEASURE).getAscent();
    }

    public int method_1727(String text) {
        // Widths come from AWT advances, not Minecraft's glyph widths, so layouts can shift by a
        // few pixels.
        return (int) Math.ceil(advance(text));
    }

    // Draws text into a Graphics2D whose transform maps GUI pixels to image pixels; y is the top of the line.
    void draw(Graphics2D graphics, String text, float x, float y, int argb) {
        if (text.isEmpty()) {
            return;
        }
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        graphics.setFont(font);
        graphics.setColor(new Color(argb, true));
        graphics.drawString(text, x, y + ascent);
    }

    // Shortens text with "..." so that it is at most maxWidth GUI pixels wide.
    String trimToWidth(String text, int maxWidth) {
        if (method_1727(text) <= maxWidth) {
            return text;
        }
        int end = text.length();
        while (end > 0 && method_1727(text.substring(0, end) + ELLIPSIS) > maxWidth) {
            end = Character.isLowSurrogate(text.charAt(end - 1)) && end > 1 ? end - 2 : end - 1;
        }
        return end == 0 ? "" : text.substring(0, end) + ELLIPSIS;
    }

    private float advance(String text) {
        if (text == null || text.isEmpty()) {
            return 0.0f;
        }
        return (float) font.getStringBounds(text, MEASURE).getWidth();
    }
}
