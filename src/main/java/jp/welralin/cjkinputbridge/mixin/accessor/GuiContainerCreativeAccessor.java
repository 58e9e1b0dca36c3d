/*
 * Lets callers reach the creative inventory's private search field and rerun its search update.
 * Callers cast a GuiContainerCreative instance to this interface to use these members.
 */
package jp.welralin.cjkinputbridge.mixin.accessor;

import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.gui.inventory.GuiContainerCreative;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(GuiContainerCreative.class)
public interface GuiContainerCreativeAccessor {
    @Accessor(value = "searchField", remap = true)
    GuiTextField cjkinputbridge$getSearchField();

    @Invoker(value = "updateCreativeSearch", remap = true)
    void cjkinputbridge$invokeUpdateCreativeSearch();
}
