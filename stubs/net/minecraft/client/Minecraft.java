package net.minecraft.client;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraftforge.client.event.GuiOpenEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Stand-in for the host: the Minecraft 1.12.2 client. It holds the current screen and the window
 * size, and shows screens the way the game does. Nothing is rendered.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /**
     * The GUI scale the game picks for its default 854 x 480 window.
     */
    private static final int GUI_SCALE = 2;

    /** currentScreen */
    public GuiScreen field_71462_r;
    /** displayWidth */
    public int field_71443_c = 854;
    /** displayHeight */
    public int field_71440_d = 480;
    /** fontRenderer */
    public final FontRenderer field_71466_p = new FontRenderer();

    /** getMinecraft */
    public static Minecraft func_71410_x() {
        return INSTANCE;
    }

    /**
     * Posts GuiOpenEvent, whose handlers may cancel or replace the screen, closes the old screen,
     * then sizes the new one to the scaled window and lets it build its widgets.
     */
    public void displayGuiScreen(GuiScreen screen) {
        GuiOpenEvent event = new GuiOpenEvent(screen);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        GuiScreen next = event.getGui();
        if (field_71462_r != null && field_71462_r != next) {
            field_71462_r.onGuiClosed();
        }
        field_71462_r = next;
        if (next != null) {
            next.field_146294_l = field_71443_c / GUI_SCALE;
            next.field_146295_m = field_71440_d / GUI_SCALE;
            next.initGui();
        }
    }
}
