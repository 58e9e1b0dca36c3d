/*
 * Forge event holding committed IME text that neither a text field nor an ImeCommitTarget screen
 * took. A handler that uses the text calls setConsumed(true) so the generic fallback is skipped.
 */
package jp.welralin.cjkinputbridge.api;

import net.minecraft.client.gui.GuiScreen;
import net.minecraftforge.fml.common.eventhandler.Event;

public final class ImeCommitEvent extends Event {
    private final GuiScreen screen;
    private final String committedText;
    private boolean consumed;

    public ImeCommitEvent(GuiScreen screen, String committedText) {
        this.screen = screen;
        // Null text becomes empty, so handlers never need a null check.
        this.committedText = committedText == null ? "" : committedText;
    }

    public GuiScreen getScreen() {
        return screen;
    }

    public String getCommittedText() {
        return committedText;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }
}
