package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

/**
 * Stand-in for the host: Minecraft's GuiScreen, sized by Minecraft.displayGuiScreen.
 */
public class GuiScreen extends Gui {
    /** width */
    public int field_146294_l;
    /** height */
    public int field_146295_m;

    /**
     * Called once the screen is shown and sized; screens build their widgets here.
     */
    public void initGui() {
    }

    /**
     * A typed character. Screens close on Escape (key code 1).
     */
    protected void keyTyped(char typedChar, int keyCode) {
        if (keyCode == 1) {
            Minecraft.func_71410_x().displayGuiScreen(null);
        }
    }

    public void onGuiClosed() {
    }
}
