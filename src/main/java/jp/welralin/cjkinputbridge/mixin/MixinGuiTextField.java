/*
 * Hooks three GuiTextField methods and hands each event to GuiTextFieldInlineAdapter. Focus
 * changes and clicks are reported after vanilla finishes. Drawing is offered to the adapter first,
 * and the adapter can replace it. The double cast passes the real field instance.
 */
package jp.welralin.cjkinputbridge.mixin;

import jp.welralin.cjkinputbridge.client.gui.GuiTextFieldInlineAdapter;

import net.minecraft.client.gui.GuiTextField;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GuiTextField.class)
public abstract class MixinGuiTextField {
    /**
     * TAIL placement means the adapter sees the focus flag after vanilla has already applied it.
     */
    @Inject(method = "setFocused", at = @At("TAIL"))
    private void cjkinputbridge$setFocused(boolean focused, CallbackInfo ci) {
        GuiTextFieldInlineAdapter.onSetFocused((GuiTextField) (Object) this, focused);
    }

    /**
     * The descriptor selects the three-int overload. Only the field itself is passed on, not the
     * coordinates or the click result.
     */
    @Inject(method = "mouseClicked(III)Z", at = @At("TAIL"))
    private void cjkinputbridge$mouseClicked(int mouseX, int mouseY, int mouseButton,
                                             CallbackInfoReturnable<Boolean> cir) {
        GuiTextFieldInlineAdapter.onMouseClicked((GuiTextField) (Object) this);
    }

    @Inject(method = "drawTextBox", at = @At("HEAD"), cancellable = true)
    private void cjkinputbridge$drawTextBox(CallbackInfo ci) {
        // A true result means the adapter drew the field itself, so cancelling skips the whole
        // vanilla body; false leaves vanilla drawing untouched.
        if (GuiTextFieldInlineAdapter.render((GuiTextField) (Object) this)) {
            ci.cancel();
        }
    }
}
