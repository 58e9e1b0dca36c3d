package jp.welralin.cjkinputbridge.client.gui;

import jp.welralin.cjkinputbridge.mixin.accessor.GuiScreenInvoker;

import net.minecraft.client.gui.GuiScreen;

/** Feeds committed IME text into a screen one UTF-16 char at a time through keyTyped. */
@SuppressWarnings("unused")
public final class GenericCommitFallback {
    private GenericCommitFallback() {
    }

    public static void inject(GuiScreen screen, String committedText) {
        if (screen == null || committedText == null || committedText.isEmpty()) {
            return;
        }

        GuiScreenInvoker accessor = (GuiScreenInvoker) screen;
        // Each UTF-16 unit is sent separately with key code 0, so a surrogate pair arrives as two
        // keyTyped calls.
        for (int index = 0; index < committedText.length(); index++) {
            accessor.cjkinputbridge$invokeKeyTyped(committedText.charAt(index), 0);
        }
    }
}
