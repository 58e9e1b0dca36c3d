/*
 * Exposes GuiTextField's private position, size, background flag, scroll offset, colours and
 * enabled flag as read-only getters. Code outside the class can then lay out and draw the field's
 * text itself.
 */
package jp.welralin.cjkinputbridge.mixin.accessor;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiTextField;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GuiTextField.class)
public interface GuiTextFieldAccessor {
    @Accessor(value = "fontRenderer", remap = true)
    FontRenderer cjkinputbridge$getFontRenderer();

    @Accessor(value = "x", remap = true)
    int cjkinputbridge$getX();

    @Accessor(value = "y", remap = true)
    int cjkinputbridge$getY();

    @Accessor(value = "width", remap = true)
    int cjkinputbridge$getWidth();

    @Accessor(value = "height", remap = true)
    int cjkinputbridge$getHeight();

    @Accessor(value = "enableBackgroundDrawing", remap = true)
    boolean cjkinputbridge$getEnableBackgroundDrawing();

    /**
     * This is the scroll offset of the visible text, which a custom renderer must apply to match
     * vanilla's scrolling.
     */
    @Accessor(value = "lineScrollOffset", remap = true)
    int cjkinputbridge$getLineScrollOffset();

    @Accessor(value = "enabledColor", remap = true)
    int cjkinputbridge$getEnabledColor();

    @Accessor(value = "disabledColor", remap = true)
    int cjkinputbridge$getDisabledColor();

    @Accessor(value = "isEnabled", remap = true)
    boolean cjkinputbridge$isEnabled();
}
