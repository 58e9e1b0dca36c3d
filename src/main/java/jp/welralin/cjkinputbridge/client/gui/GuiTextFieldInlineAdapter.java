/*
 * Connects GuiTextField instances to the shared ImeService. Focus changes and clicks set or clear
 * the active field. render draws the field itself while its IME session is composing and otherwise
 * leaves drawing to the caller. Both drawing and candidate-window placement use
 * createTextFieldView: it splices the preedit string over the field's current selection to form a
 * virtual text, then picks a scroll window that keeps the caret in view. updateCandidateWindow
 * turns the caret position into GUI coordinates and sends them, through ImeWindowLayoutCalculator,
 * to the backend. Field internals are read through a GuiTextFieldAccessor cast, so any field
 * passed to the methods that make that cast must carry that mixin or a ClassCastException follows.
 */
package jp.welralin.cjkinputbridge.client.gui;

import jp.welralin.cjkinputbridge.client.ImeConfig;
import jp.welralin.cjkinputbridge.client.ImeService;
import jp.welralin.cjkinputbridge.client.ImeSession;
import jp.welralin.cjkinputbridge.client.ImeWindowLayout;
import jp.welralin.cjkinputbridge.mixin.accessor.GuiTextFieldAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiTextField;

/** Binds text fields to the IME session and draws the inline composition inside them. */
@SuppressWarnings("unused")
public final class GuiTextFieldInlineAdapter {
    private GuiTextFieldInlineAdapter() {
    }

    /**
     * Does nothing until the service is installed. Losing focus, or gaining it on a field that
     * fails isInputTarget, passes this field to clearActiveTextField.
     */
    public static void onSetFocused(GuiTextField textField, boolean focused) {
        if (!ImeService.INSTANCE.isInstalled()) {
            return;
        }

        if (focused && isInputTarget(textField)) {
            ImeService.INSTANCE.setActiveTextField(textField);
        } else {
            ImeService.INSTANCE.clearActiveTextField(textField);
        }
    }

    /**
     * A click can only set the active field, never clear it; clearing comes from onSetFocused.
     */
    public static void onMouseClicked(GuiTextField textField) {
        if (ImeService.INSTANCE.isInstalled() && isInputTarget(textField)) {
            ImeService.INSTANCE.setActiveTextField(textField);
        }
    }

    /**
     * A field qualifies only when it is non-null, func_146176_q and func_146206_l both return
     * true, and the accessor reports it enabled. The null test comes first, so the later calls
     * never run on null.
     */
    public static boolean isInputTarget(GuiTextField textField) {
        return textField != null
                && textField.func_146176_q()
                && textField.func_146206_l()
                && ((GuiTextFieldAccessor) textField).cjkinputbridge$isEnabled();
    }

    /**
     * Returns true when it has drawn the field itself, false to let the caller draw it. If no
     * field is active yet, the first qualifying field that renders becomes the active one.
     */
    public static boolean render(GuiTextField textField) {
        if (ImeService.INSTANCE.isInstalled()
                && isInputTarget(textField)
                && ImeService.INSTANCE.getActiveTextField() == null) {
            ImeService.INSTANCE.setActiveTextField(textField);
        }

        // Inline drawing needs the service installed, this field qualifying, this exact field
        // being the session's target, and a composition in progress.
        ImeSession session = ImeService.INSTANCE.getSession();
        if (!ImeService.INSTANCE.isInstalled()
                || !isInputTarget(textField)
                || session.getTargetTextField() != textField
                || !session.isComposing()) {
            return false;
        }

        renderComposedTextField(textField, session);
        return true;
    }

    public static void updateCandidateWindow(GuiTextField textField, ImeSession session) {
        if (!isInputTarget(textField)) {
            return;
        }

        GuiTextFieldAccessor accessor = (GuiTextFieldAccessor) textField;
        // Returns early when field_71462_r is null, because its field_146294_l and field_146295_m
        // supply the GUI width and height passed below.
        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.field_71462_r == null) {
            return;
        }

        FontRenderer fontRenderer = accessor.cjkinputbridge$getFontRenderer();
        int fieldX = accessor.cjkinputbridge$getX();
        int fieldY = accessor.cjkinputbridge$getY();
        int fieldWidth = accessor.cjkinputbridge$getWidth();
        int fieldHeight = accessor.cjkinputbridge$getHeight();
        boolean drawBackground = accessor.cjkinputbridge$getEnableBackgroundDrawing();
        // Same text origin and width as renderComposedTextField. With a background the text is
        // inset 4 from the left, and textY is fieldY + (fieldHeight - 8) / 2. For example, y 100
        // and height 20 give textY 106, and width 200 gives renderWidth 192. The width is never
        // below 1.
        int textX = drawBackground ? fieldX + 4 : fieldX;
        int textY = drawBackground ? fieldY + (fieldHeight - 8) / 2 : fieldY;
        int renderWidth = Math.max(1, drawBackground ? fieldWidth - 8 : fieldWidth);
        TextFieldView view = createTextFieldView(textField, session, fontRenderer, renderWidth);
        // Clamping to the visible window keeps substring in range and the caret x inside the drawn
        // text.
        int caretDrawIndex = clamp(view.caretIndex, view.visibleStart, view.visibleEnd);
        int caretX = textX + fontRenderer.func_78256_a(view.virtualText.substring(view.visibleStart, caretDrawIndex));

        // The candidate base is the text origin, not the caret. So ABOVE_FIELD placement anchors
        // to the field's left edge, while the composition point follows the caret.
        ImeWindowLayout layout = ImeWindowLayoutCalculator.calculate(
                caretX,
                textY,
                fontRenderer.field_78288_b,
                textX,
                textY,
                ImeConfig.getCandidateOffsetX(),
                ImeConfig.getCandidateOffsetY(),
                ImeConfig.getCandidateGap(),
                ImeConfig.getCandidatePlacement(),
                minecraft.field_71462_r.field_146294_l,
                minecraft.field_71462_r.field_146295_m,
                minecraft.field_71443_c,
                minecraft.field_71440_d);
        ImeService.INSTANCE.getBackend().updateWindowLayout(layout);
    }

    /**
     * Draws the frame and fill, then the text, then the preedit underline, then the caret, so each
     * later element paints over the earlier ones.
     */
    private static void renderComposedTextField(GuiTextField textField, ImeSession session) {
        GuiTextFieldAccessor accessor = (GuiTextFieldAccessor) textField;
        FontRenderer fontRenderer = accessor.cjkinputbridge$getFontRenderer();
        int fieldX = accessor.cjkinputbridge$getX();
        int fieldY = accessor.cjkinputbridge$getY();
        int fieldWidth = accessor.cjkinputbridge$getWidth();
        int fieldHeight = accessor.cjkinputbridge$getHeight();
        boolean drawBackground = accessor.cjkinputbridge$getEnableBackgroundDrawing();

        if (drawBackground) {
            // A rectangle one pixel larger on every side is drawn first, then the field area on
            // top of it, leaving a one-pixel frame.
            Gui.func_73734_a(fieldX - 1, fieldY - 1, fieldX + fieldWidth + 1, fieldY + fieldHeight + 1, 0xFFA0A0A0);
            Gui.func_73734_a(fieldX, fieldY, fieldX + fieldWidth, fieldY + fieldHeight, 0xFF000000);
        }

        int textX = drawBackground ? fieldX + 4 : fieldX;
        int textY = drawBackground ? fieldY + (fieldHeight - 8) / 2 : fieldY;
        int renderWidth = Math.max(1, drawBackground ? fieldWidth - 8 : fieldWidth);
        TextFieldView view = createTextFieldView(textField, session, fontRenderer, renderWidth);
        String visibleText = view.virtualText.substring(view.visibleStart, view.visibleEnd);
        int textColor = accessor.cjkinputbridge$isEnabled()
                ? accessor.cjkinputbridge$getEnabledColor()
                : accessor.cjkinputbridge$getDisabledColor();
        fontRenderer.func_78276_b(visibleText, textX, textY, textColor);

        // The preedit bounds are clamped to the visible window, so a partly scrolled-out preedit
        // is underlined only where it is shown. The underline sits one pixel below the font
        // height.
        int preeditDrawStart = clamp(view.preeditStart, view.visibleStart, view.visibleEnd);
        int preeditDrawEnd = clamp(view.preeditEnd, view.visibleStart, view.visibleEnd);
        int preeditStartX = textX + fontRenderer.func_78256_a(view.virtualText.substring(view.visibleStart, preeditDrawStart));
        int preeditEndX = textX + fontRenderer.func_78256_a(view.virtualText.substring(view.visibleStart, preeditDrawEnd));
        int underlineY = textY + fontRenderer.field_78288_b + 1;

        // Skips the underline when the preedit is empty or lies wholly outside the window, because
        // both clamped ends then give the same x.
        if (preeditEndX > preeditStartX) {
            Gui.func_73734_a(preeditStartX, underlineY, preeditEndX, underlineY + 1, textColor);
        }

        int caretDrawIndex = clamp(view.caretIndex, view.visibleStart, view.visibleEnd);
        int caretX = textX + fontRenderer.func_78256_a(view.virtualText.substring(view.visibleStart, caretDrawIndex));
        // The caret is a one-pixel-wide bar running from one pixel above textY to one pixel below
        // the line height.
        Gui.func_73734_a(caretX, textY - 1, caretX + 1, textY + fontRenderer.field_78288_b + 1, textColor);
    }

    /**
     * Builds the virtual text by replacing the selection with the preedit. For example, "abcdef"
     * with the caret at 4 and the selection end at 2 replaces [2,4) with "XY", giving "abXYef".
     * The field's scroll offset is then mapped into the virtual text: kept if it lies before the
     * replaced span, shifted by the length difference if after it, and moved to the span start if
     * inside it.
     */
    private static TextFieldView createTextFieldView(GuiTextField textField, ImeSession session, FontRenderer fontRenderer, int renderWidth) {
        String originalText = textField.func_146179_b();
        // The caret and selection end are clamped to the text length so the substring calls below
        // cannot throw even on out-of-range indices.
        int caret = Math.max(0, Math.min(textField.func_146198_h(), originalText.length()));
        int selectionEnd = Math.max(0, Math.min(textField.func_146186_n(), originalText.length()));
        int replacementStart = Math.min(caret, selectionEnd);
        int replacementEnd = Math.max(caret, selectionEnd);
        String preedit = session.getPreeditText();
        if (preedit == null) {
            preedit = "";
        }
        String virtualText = originalText.substring(0, replacementStart)
                + preedit
                + originalText.substring(replacementEnd);
        int originalScroll = ((GuiTextFieldAccessor) textField).cjkinputbridge$getLineScrollOffset();
        int visibleStart;
        if (originalScroll <= replacementStart) {
            visibleStart = originalScroll;
        } else if (originalScroll >= replacementEnd) {
            // Example: a scroll of 5 with two characters replaced by a three-character preedit
            // gives 5 - 2 + 3 = 6, so the same original character stays first.
            visibleStart = originalScroll - (replacementEnd - replacementStart) + preedit.length();
        } else {
            visibleStart = replacementStart;
        }
        visibleStart = clamp(visibleStart, 0, virtualText.length());

        // The caret is the preedit cursor offset from the span start, capped at the preedit
        // length, so it never points past the preedit.
        int caretIndex = replacementStart + Math.min(session.getPreeditCursorUtf16Index(), preedit.length());
        // A caret left of the window scrolls the window left so it starts at the caret.
        if (caretIndex < visibleStart) {
            visibleStart = caretIndex;
        }

        // visibleEnd is visibleStart plus the length of what func_78269_a returns for the
        // remaining text and renderWidth.
        String visibleText = fontRenderer.func_78269_a(virtualText.substring(visibleStart), renderWidth);
        int visibleEnd = visibleStart + visibleText.length();
        if (caretIndex > visibleEnd) {
            // Scroll so the caret sits at the right edge of the visible text.
            String beforeCaret = virtualText.substring(0, caretIndex);
            // The length of func_78262_a's result, counted back from the caret, gives the new
            // visibleStart.
            String trimmedBeforeCaret = fontRenderer.func_78262_a(beforeCaret, renderWidth, true);
            visibleStart = caretIndex - trimmedBeforeCaret.length();
            visibleText = fontRenderer.func_78269_a(virtualText.substring(visibleStart), renderWidth);
            visibleEnd = visibleStart + visibleText.length();
        }

        // preeditEnd, like every index in the view, refers to positions in virtualText, not in the
        // field's own text.
        return new TextFieldView(
                virtualText,
                visibleStart,
                visibleEnd,
                replacementStart,
                replacementStart + preedit.length(),
                caretIndex);
    }

    /**
     * If lower exceeds upper the result is lower, because the max is applied last.
     */
    private static int clamp(int value, int lower, int upper) {
        return Math.max(lower, Math.min(value, upper));
    }

    /**
     * Immutable snapshot of one layout pass; every index refers to virtualText.
     */
    private static final class TextFieldView {
        private final String virtualText;
        private final int visibleStart;
        private final int visibleEnd;
        private final int preeditStart;
        private final int preeditEnd;
        private final int caretIndex;

        private TextFieldView(String virtualText, int visibleStart, int visibleEnd, int preeditStart, int preeditEnd, int caretIndex) {
            this.virtualText = virtualText;
            this.visibleStart = visibleStart;
            this.visibleEnd = visibleEnd;
            this.preeditStart = preeditStart;
            this.preeditEnd = preeditEnd;
            this.caretIndex = caretIndex;
        }
    }
}
