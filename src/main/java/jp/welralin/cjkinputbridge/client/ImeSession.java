/*
 * Holds the state of one IME composition tied to the GUI screen, screen epoch and text field it
 * started in. start opens a session with an empty preedit, update replaces the preedit from a
 * native event, and clear ends the session and drops the target. The getters expose the current
 * preedit, and its arrays are returned as copies.
 */
package jp.welralin.cjkinputbridge.client;

import java.util.Arrays;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;

public final class ImeSession {
    private GuiScreen originScreen;
    /**
     * The epoch is paired with the screen's identity, so isValidFor stops matching if the same
     * screen object comes back under a new epoch.
     */
    private int originScreenEpoch;
    private GuiTextField targetTextField;
    private boolean composing;
    private String preeditText = "";
    private int preeditCursorUtf16Index;
    private byte[] preeditAttributes = new byte[0];
    private int[] preeditClauses = new int[0];

    void start(GuiScreen screen, int screenEpoch, GuiTextField target) {
        this.originScreen = screen;
        this.originScreenEpoch = screenEpoch;
        this.targetTextField = target;
        this.composing = true;
        this.preeditText = "";
        this.preeditCursorUtf16Index = 0;
        this.preeditAttributes = new byte[0];
        this.preeditClauses = new int[0];
    }

    void update(ImeNativeEvent event) {
        this.composing = true;
        this.preeditText = event.text;
        // The cursor is capped at the preedit length: for text "abc" with cursor 5, the stored
        // cursor is 3.
        this.preeditCursorUtf16Index = Math.min(event.cursorUtf16Index, this.preeditText.length());
        this.preeditAttributes = event.attributes;
        this.preeditClauses = event.clauses;
    }

    void clear() {
        this.composing = false;
        this.preeditText = "";
        this.preeditCursorUtf16Index = 0;
        this.preeditAttributes = new byte[0];
        this.preeditClauses = new int[0];
        this.targetTextField = null;
        this.originScreen = null;
        this.originScreenEpoch = 0;
    }

    boolean isValidFor(GuiScreen screen, int screenEpoch) {
        return this.originScreen == screen && this.originScreenEpoch == screenEpoch;
    }

    /**
     * True only while composing with a non-empty preedit. Right after start, hasComposition is
     * true but this stays false until an update brings text.
     */
    public boolean isComposing() {
        return this.composing && !this.preeditText.isEmpty();
    }

    public boolean hasComposition() {
        return this.composing;
    }

    public GuiTextField getTargetTextField() {
        return this.targetTextField;
    }

    public String getPreeditText() {
        return this.preeditText;
    }

    public int getPreeditCursorUtf16Index() {
        return this.preeditCursorUtf16Index;
    }

    public byte[] getPreeditAttributes() {
        return Arrays.copyOf(this.preeditAttributes, this.preeditAttributes.length);
    }

    public int[] getPreeditClauses() {
        return Arrays.copyOf(this.preeditClauses, this.preeditClauses.length);
    }
}
