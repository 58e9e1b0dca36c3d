/*
 * Describes one placement of the IME composition window, the candidate window and the rectangle
 * the candidate window should keep clear of. All fields are final, and equals and hashCode cover
 * all seven of them, the exclude area compared edge by edge through Rect's own equality. Two
 * layouts built from the same numbers are therefore interchangeable, including as hash keys.
 */
package jp.welralin.cjkinputbridge.client;

import java.util.Objects;

/**
 * Where IMM32 places the composition and candidate windows, in native client pixels. Layouts
 * compare by value, so the backend can tell whether anything moved.
 */
public final class ImeWindowLayout {
    // CFS_CANDIDATEPOS
    private static final int CANDIDATE_POSITION_STYLE = 64;

    /**
     * Composition point and height; legacyCaretLayout fills them straight from the caret, so they
     * share its client-pixel units.
     */
    public final int compositionX;
    public final int compositionY;
    public final int compositionHeight;
    public final int candidateX;
    public final int candidateY;
    /**
     * Passed through unchecked; legacyCaretLayout always sets the CFS_CANDIDATEPOS value 64, and
     * other callers may pass other styles.
     */
    public final int candidateStyle;
    public final Rect excludeArea;

    public ImeWindowLayout(
        int compositionX,
        int compositionY,
        int compositionHeight,
        int candidateX,
        int candidateY,
        int candidateStyle,
        Rect excludeArea
    ) {
        this.compositionX = compositionX;
        this.compositionY = compositionY;
        this.compositionHeight = compositionHeight;
        this.candidateX = candidateX;
        this.candidateY = candidateY;
        this.candidateStyle = candidateStyle;
        // No null check here; a null exclude area still compares and hashes without failing,
        // because both go through Objects.
        this.excludeArea = excludeArea;
    }

    /**
     * All zero, with an all-zero exclude area.
     */
    public static ImeWindowLayout empty() {
        return new ImeWindowLayout(0, 0, 0, 0, 0, 0, new Rect(0, 0, 0, 0));
    }

    /**
     * The composition window at the caret, and the candidate window right below it. The caret's own
     * rectangle is the exclude area.
     */
    public static ImeWindowLayout legacyCaretLayout(int clientX, int clientY, int clientHeight) {
        // Example: a caret at 100,50 that is 16 high gives the composition point 100,50 with
        // height 16, the candidate point 100,66, and the exclude area from 100,50 to 101,66, one
        // pixel wide.
        return new ImeWindowLayout(
            clientX,
            clientY,
            clientHeight,
            clientX,
            clientY + clientHeight,
            CANDIDATE_POSITION_STYLE,
            new Rect(clientX, clientY, clientX + 1, clientY + clientHeight)
        );
    }

    @Override
    public boolean equals(Object other) {
        // Also false for null, since instanceof never matches null; the class is final, so no
        // subclass can make equality one-sided.
        if (!(other instanceof ImeWindowLayout)) {
            return false;
        }
        ImeWindowLayout layout = (ImeWindowLayout) other;
        return compositionX == layout.compositionX
            && compositionY == layout.compositionY
            && compositionHeight == layout.compositionHeight
            && candidateX == layout.candidateX
            && candidateY == layout.candidateY
            && candidateStyle == layout.candidateStyle
            && Objects.equals(excludeArea, layout.excludeArea);
    }

    @Override
    public int hashCode() {
        return Objects.hash(
            compositionX,
            compositionY,
            compositionHeight,
            candidateX,
            candidateY,
            candidateStyle,
            excludeArea
        );
    }

    public static final class Rect {
        public final int left;
        public final int top;
        public final int right;
        public final int bottom;

        public Rect(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof Rect)) {
                return false;
            }
            Rect rect = (Rect) other;
            return left == rect.left && top == rect.top && right == rect.right && bottom == rect.bottom;
        }

        @Override
        public int hashCode() {
            return Objects.hash(left, top, right, bottom);
        }
    }
}
