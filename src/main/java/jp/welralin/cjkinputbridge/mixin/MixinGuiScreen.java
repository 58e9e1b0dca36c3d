/*
 * Cancels any in-progress input method composition whenever a GuiScreen closes, by calling the
 * shared ImeService instance at the start of onGuiClosed.
 */
package jp.welralin.cjkinputbridge.mixin;

import jp.welralin.cjkinputbridge.client.ImeService;

import net.minecraft.client.gui.GuiScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GuiScreen.class)
public abstract class MixinGuiScreen {
    /**
     * Because this is injected at HEAD, cancellation runs before the rest of onGuiClosed, but
     * subclasses that override onGuiClosed without calling super never reach it.
     */
    @Inject(method = "onGuiClosed", at = @At("HEAD"))
    private void cjkinputbridge$onGuiClosed(CallbackInfo ci) {
        ImeService.INSTANCE.cancelComposition();
    }
}
