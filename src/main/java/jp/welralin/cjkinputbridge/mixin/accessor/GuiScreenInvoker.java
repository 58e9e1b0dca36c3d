/*
 * Lets outside code call GuiScreen's protected keyTyped with a chosen character and key code, as
 * though that key had been typed.
 */
package jp.welralin.cjkinputbridge.mixin.accessor;

import net.minecraft.client.gui.GuiScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(GuiScreen.class)
public interface GuiScreenInvoker {
    @Invoker(value = "keyTyped", remap = true)
    void cjkinputbridge$invokeKeyTyped(char typedChar, int keyCode);
}
