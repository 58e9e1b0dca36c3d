/*
 * Checks how a focused text field draws an inline composition and where the candidate window is
 * placed. Each test shows a new TestScreen and clicks at 20,20, inside the first field's box, to
 * focus it.
 */
package jp.welralin.cjkinputbridge.client.gui;

import static jp.welralin.cjkinputbridge.client.ImeTestGame.appliedLayout;
import static jp.welralin.cjkinputbridge.client.ImeTestGame.compose;
import static jp.welralin.cjkinputbridge.client.ImeTestGame.drawScreen;
import static jp.welralin.cjkinputbridge.client.ImeTestGame.loadConfig;
import static jp.welralin.cjkinputbridge.client.ImeTestGame.show;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import jp.welralin.cjkinputbridge.client.ImeTestGame;
import jp.welralin.cjkinputbridge.client.ImeTestGame.TestScreen;
import jp.welralin.cjkinputbridge.client.ImeWindowLayout;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GuiTextFieldInlineAdapterTest {
    @TempDir
    static Path configFolder;

    private GuiTextField field;

    @BeforeAll
    static void startGame() throws ReflectiveOperationException {
        ImeTestGame.startInstalled(configFolder);
    }

    @BeforeEach
    void focusField() {
        loadConfig(configFolder);
        field = show(new TestScreen()).field;
        field.mouseClicked(20, 20, 0);
    }

    @Test
    void compositionIsDrawnInPlaceOfTheSelectionWithUnderlineAndCaret() {
        field.func_146180_a("abcd");
        field.func_146190_e(3);
        field.func_146199_i(1);
        compose("XY", 1);
        Gui.DRAWN.clear();
        field.drawTextBox();
        // 'a' spans x 14 to 20, the underline from 20 to 32 covers XY, and the caret at 26 sits
        // one character in, matching preedit cursor 1.
        assertEquals(List.of(
            "rect 9,9-111,31 #ffa0a0a0",
            "rect 10,10-110,30 #ff000000",
            "text \"aXYd\" 14,16 #e0e0e0",
            "rect 20,26-32,27 #e0e0e0",
            "rect 26,15-27,26 #e0e0e0"
        ), Gui.DRAWN);
    }

    @Test
    void candidateWindowIsPlacedInNativePixelsForBothPlacements() {
        field.func_146180_a("abc");
        drawScreen();
        // Layout numbers are native pixels, twice the GUI units here: the caret after abc at GUI
        // 32,16 gives 64,32, and a text height of 9 gives 18.
        assertEquals(
            new ImeWindowLayout(64, 32, 18, 28, 36, 128, new ImeWindowLayout.Rect(0, 30, 854, 480)),
            appliedLayout()
        );

        loadConfig(configFolder, "S:candidatePlacement=BELOW_CARET", "I:candidateOffsetX=-4");
        drawScreen();
        // Below the caret, the candidate x is 64 plus the offset of -4 doubled, giving 56, and the
        // exclude area covers the whole display instead of starting at 30.
        assertEquals(
            new ImeWindowLayout(64, 32, 18, 56, 60, 64, new ImeWindowLayout.Rect(0, 0, 854, 480)),
            appliedLayout()
        );
    }

    @Test
    void caretBeyondTheRightEdgeScrollsTheViewToIt() {
        field.func_146180_a("abcdefghijklmnopqrs");
        compose("XY", 2);
        Gui.DRAWN.clear();
        field.drawTextBox();
        // The 19 letters plus XY overflow the box, so the view moves right until the caret after
        // XY is in sight.
        assertEquals("text \"ghijklmnopqrsXY\" 14,16 #e0e0e0", Gui.DRAWN.get(2));
    }

    @Test
    void scrollInsideTheReplacedSelectionSnapsToItsStart() {
        field.func_146180_a("abcdefghijklmnopqrstuvwxyz");
        field.func_146190_e(2);
        field.func_146199_i(26);
        compose("XY", 2);
        Gui.DRAWN.clear();
        field.drawTextBox();
        // The scroll position lay inside the span the preedit replaces, so drawing starts at that
        // span's start and shows only XY.
        assertEquals("text \"XY\" 14,16 #e0e0e0", Gui.DRAWN.get(2));
    }
}
