package net.minecraft.client.gui;

/**
 * Stand-in for the host: Minecraft's font renderer, with fixed-width glyphs. Draw calls are
 * recorded in Gui.DRAWN.
 */
public class FontRenderer {
    private static final int GLYPH_WIDTH = 6;

    /** FONT_HEIGHT */
    public final int field_78288_b = 9;

    /** getStringWidth */
    public int func_78256_a(String text) {
        return text.length() * GLYPH_WIDTH;
    }

    /** drawString: returns the x just past the text. */
    public int func_78276_b(String text, int x, int y, int color) {
        Gui.DRAWN.add(String.format("text \"%s\" %d,%d #%x", text, x, y, color));
        return x + func_78256_a(text);
    }

    /** trimStringToWidth: the longest head of the text that fits in width. */
    public String func_78269_a(String text, int width) {
        return func_78262_a(text, width, false);
    }

    /** trimStringToWidth: the longest head, or with reverse the longest tail, that fits in width. */
    public String func_78262_a(String text, int width, boolean reverse) {
        int count = Math.min(text.length(), Math.max(0, width) / GLYPH_WIDTH);
        return reverse ? text.substring(text.length() - count) : text.substring(0, count);
    }
}
