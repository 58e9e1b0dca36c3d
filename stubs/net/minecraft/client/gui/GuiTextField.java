package net.minecraft.client.gui;

/**
 * Stand-in for the host: Minecraft's single-line text field. It keeps the text, the cursor, the
 * selection end and the first visible character, and draws its box through the stand-in renderer.
 */
public class GuiTextField extends Gui {
    private final FontRenderer fontRenderer;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private String text = "";
    private boolean enableBackgroundDrawing = true;
    private boolean isFocused;
    private boolean isEnabled = true;
    private boolean visible = true;
    private int lineScrollOffset;
    private int cursorPosition;
    private int selectionEnd;
    private int enabledColor = 0xE0E0E0;
    private int disabledColor = 0x707070;

    public GuiTextField(FontRenderer fontRenderer, int x, int y, int width, int height) {
        this.fontRenderer = fontRenderer;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setFocused(boolean focused) {
        this.isFocused = focused;
    }

    /**
     * A click inside the box focuses it, a click outside unfocuses it.
     */
    public boolean mouseClicked(int mouseX, int mouseY, int mouseButton) {
        boolean inside = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        setFocused(inside);
        return inside && mouseButton == 0;
    }

    /**
     * Draws the border and background, then the text from the first visible character on.
     */
    public void drawTextBox() {
        if (!visible) {
            return;
        }
        if (enableBackgroundDrawing) {
            func_73734_a(x - 1, y - 1, x + width + 1, y + height + 1, 0xFFA0A0A0);
            func_73734_a(x, y, x + width, y + height, 0xFF000000);
        }
        int textX = enableBackgroundDrawing ? x + 4 : x;
        int textY = enableBackgroundDrawing ? y + (height - 8) / 2 : y;
        String shown = fontRenderer.func_78269_a(text.substring(lineScrollOffset), innerWidth());
        fontRenderer.func_78276_b(shown, textX, textY, isEnabled ? enabledColor : disabledColor);
    }

    /** writeText: replaces the selection with the text and puts the cursor after it. */
    public void func_146191_b(String textToWrite) {
        int start = Math.min(cursorPosition, selectionEnd);
        int end = Math.max(cursorPosition, selectionEnd);
        text = text.substring(0, start) + textToWrite + text.substring(end);
        func_146190_e(start + textToWrite.length());
    }

    /** setText: the cursor goes to the end. */
    public void func_146180_a(String newText) {
        text = newText;
        func_146190_e(newText.length());
    }

    /** setCursorPosition: also collapses the selection. */
    public void func_146190_e(int position) {
        cursorPosition = Math.max(0, Math.min(position, text.length()));
        func_146199_i(cursorPosition);
    }

    /** setSelectionPos: scrolls so that the selection end stays visible. */
    public void func_146199_i(int position) {
        selectionEnd = Math.max(0, Math.min(position, text.length()));
        lineScrollOffset = Math.min(lineScrollOffset, selectionEnd);
        while (fontRenderer.func_78256_a(text.substring(lineScrollOffset, selectionEnd)) > innerWidth()) {
            lineScrollOffset++;
        }
    }

    /** setVisible */
    public void func_146189_e(boolean isVisible) {
        visible = isVisible;
    }

    /** getVisible */
    public boolean func_146176_q() {
        return visible;
    }

    /** isFocused */
    public boolean func_146206_l() {
        return isFocused;
    }

    /** getText */
    public String func_146179_b() {
        return text;
    }

    /** getCursorPosition */
    public int func_146198_h() {
        return cursorPosition;
    }

    /** getSelectionEnd */
    public int func_146186_n() {
        return selectionEnd;
    }

    private int innerWidth() {
        return enableBackgroundDrawing ? width - 8 : width;
    }
}
