/*
 * Lets a screen take committed IME text itself; returning true ends handling.
 */
package jp.welralin.cjkinputbridge.api;

import net.minecraft.client.gui.GuiScreen;

public interface ImeCommitTarget {
    boolean acceptImeCommit(GuiScreen screen, String committedText);
}
