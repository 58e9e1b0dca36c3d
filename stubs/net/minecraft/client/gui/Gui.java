package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host: Minecraft's Gui drawing base. The stand-in renderer records each draw
 * call as one line instead of drawing it.
 */
public class Gui {
    /**
     * What was drawn, in order: "rect left,top-right,bottom #color" and "text "..." x,y #color".
     */
    public static final List<String> DRAWN = new ArrayList<>();

    /** drawRect: fills a rectangle. */
    public static void func_73734_a(int left, int top, int right, int bottom, int color) {
        DRAWN.add(String.format("rect %d,%d-%d,%d #%x", left, top, right, bottom, color));
    }
}
