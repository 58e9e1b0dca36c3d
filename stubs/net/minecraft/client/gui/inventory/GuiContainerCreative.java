package net.minecraft.client.gui.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;

/**
 * Stand-in for the host: the creative inventory on its search tab, a search field over a few
 * items.
 */
public class GuiContainerCreative extends GuiScreen {
    private static final List<String> ITEMS = List.of("Stone", "Grass Block", "Dirt", "Cobblestone", "Oak Planks");

    /**
     * The items the search shows.
     */
    public final List<String> shownItems = new ArrayList<>(ITEMS);
    private GuiTextField searchField;

    @Override
    public void initGui() {
        searchField = new GuiTextField(Minecraft.func_71410_x().field_71466_p, 82, 6, 80, 9);
        searchField.setFocused(true);
    }

    /**
     * Shows the items whose names contain the search text, ignoring case.
     */
    private void updateCreativeSearch() {
        String query = searchField.func_146179_b().toLowerCase(Locale.ROOT);
        shownItems.clear();
        for (String item : ITEMS) {
            if (item.toLowerCase(Locale.ROOT).contains(query)) {
                shownItems.add(item);
            }
        }
    }
}
