/*
 * Maps positions given in GUI units to display pixels for the IME composition point, the candidate
 * point and an exclusion rectangle, and packs them into an ImeWindowLayout. Each coordinate is
 * scaled by display size over GUI size, rounded, and clamped to the display. The placement selects
 * one of two layouts. In the first, the candidate point is at the field base and the exclusion
 * band runs from just above it to the bottom of the screen. In the second, the point sits just
 * below the composition line and the whole screen is excluded. Non-positive sizes become 1, a
 * negative gap becomes 0 and a null placement becomes ABOVE_FIELD, so no division is by zero and
 * no clamp range is empty.
 */
package jp.welralin.cjkinputbridge.client.gui;

import jp.welralin.cjkinputbridge.client.ImeConfig;
import jp.welralin.cjkinputbridge.client.ImeWindowLayout;

/** Converts Minecraft GUI scale into native IMM32 coordinates for the active composition. */
public final class ImeWindowLayoutCalculator {
    private ImeWindowLayoutCalculator() {
    }

    public static ImeWindowLayout calculate(
            int compositionGuiX,
            int compositionGuiY,
            int compositionHeightGui,
            int candidateBaseGuiX,
            int candidateBaseGuiY,
            int candidateOffsetX,
            int candidateOffsetY,
            int candidateGap,
            ImeConfig.CandidatePlacement placement,
            int guiWidth,
            int guiHeight,
            int displayWidth,
            int displayHeight) {
        int safeGuiWidth = Math.max(1, guiWidth);
        int safeGuiHeight = Math.max(1, guiHeight);
        int safeDisplayWidth = Math.max(1, displayWidth);
        int safeDisplayHeight = Math.max(1, displayHeight);
        int safeCandidateGap = Math.max(0, candidateGap);
        ImeConfig.CandidatePlacement safePlacement = placement == null
                ? ImeConfig.CandidatePlacement.ABOVE_FIELD
                : placement;
        // Example: a GUI 427 wide on an 854-pixel display maps x 100 to 200. The upper bound of
        // display - 1 keeps the point on a real pixel.
        int compositionX = clamp(
                scaleX(compositionGuiX, safeGuiWidth, safeDisplayWidth),
                0,
                safeDisplayWidth - 1);
        int compositionY = clamp(
                scaleY(compositionGuiY, safeGuiHeight, safeDisplayHeight),
                0,
                safeDisplayHeight - 1);
        // The height is only floored at 1, not clamped to the display, because it is a size rather
        // than a position.
        int compositionHeight = Math.max(1, scaleY(compositionHeightGui, safeGuiHeight, safeDisplayHeight));
        int candidateGuiX;
        int candidateGuiY;
        ImeWindowLayout.Rect excludeGui;
        int candidateStyle;

        if (safePlacement == ImeConfig.CandidatePlacement.ABOVE_FIELD) {
            candidateGuiX = candidateBaseGuiX + candidateOffsetX;
            candidateGuiY = candidateBaseGuiY + candidateOffsetY;
            // Example: base y 100, gap 2 and offset -10 put the candidate at 90 and the band top
            // at 88. The band then spans the full GUI width down to its bottom.
            int excludeTop = candidateBaseGuiY - safeCandidateGap + candidateOffsetY;
            excludeGui = new ImeWindowLayout.Rect(0, excludeTop, safeGuiWidth, safeGuiHeight);
            // CFS_EXCLUDE
            candidateStyle = 128;
        } else {
            // Example: composition y 106, height 9, gap 2 and offset 0 place the candidate at 117,
            // just under the composition line.
            candidateGuiX = compositionGuiX + candidateOffsetX;
            candidateGuiY = compositionGuiY + compositionHeightGui + safeCandidateGap + candidateOffsetY;
            excludeGui = new ImeWindowLayout.Rect(0, 0, safeGuiWidth, safeGuiHeight);
            // CFS_CANDIDATEPOS
            candidateStyle = 64;
        }

        int candidateX = clamp(
                scaleX(candidateGuiX, safeGuiWidth, safeDisplayWidth),
                0,
                safeDisplayWidth - 1);
        int candidateY = clamp(
                scaleY(candidateGuiY, safeGuiHeight, safeDisplayHeight),
                0,
                safeDisplayHeight - 1);
        // Rectangle edges clamp to [0, display size] inclusive, unlike the points, so a band can
        // reach the far edge of the display.
        ImeWindowLayout.Rect exclude = scaleRect(
                excludeGui,
                safeGuiWidth,
                safeGuiHeight,
                safeDisplayWidth,
                safeDisplayHeight);
        return new ImeWindowLayout(
                compositionX,
                compositionY,
                compositionHeight,
                candidateX,
                candidateY,
                candidateStyle,
                exclude);
    }

    private static ImeWindowLayout.Rect scaleRect(
            ImeWindowLayout.Rect rectangle,
            int guiWidth,
            int guiHeight,
            int displayWidth,
            int displayHeight) {
        int left = clamp(scaleX(rectangle.left, guiWidth, displayWidth), 0, displayWidth);
        int top = clamp(scaleY(rectangle.top, guiHeight, displayHeight), 0, displayHeight);
        int right = clamp(scaleX(rectangle.right, guiWidth, displayWidth), 0, displayWidth);
        int bottom = clamp(scaleY(rectangle.bottom, guiHeight, displayHeight), 0, displayHeight);

        // Keep the rectangle at least one pixel wide and tall.
        if (right <= left) {
            // A zero-width rectangle stuck at the right edge is moved back one pixel. For example,
            // with a display width of 854, left and right both at 854 become 853 and 854.
            if (left >= displayWidth) {
                left = Math.max(0, displayWidth - 1);
                right = displayWidth;
            } else {
                right = Math.min(displayWidth, left + 1);
            }
        }
        if (bottom <= top) {
            if (top >= displayHeight) {
                top = Math.max(0, displayHeight - 1);
                bottom = displayHeight;
            } else {
                bottom = Math.min(displayHeight, top + 1);
            }
        }

        return new ImeWindowLayout.Rect(left, top, right, bottom);
    }

    private static int scaleX(int guiX, int guiWidth, int displayWidth) {
        // Multiplies in int, divides as float, then Math.round rounds to the nearest int with
        // halves going up. For example, 1 * 1000 / 3 gives 333.
        return Math.round((float) (guiX * displayWidth) / guiWidth);
    }

    private static int scaleY(int guiY, int guiHeight, int displayHeight) {
        return Math.round((float) (guiY * displayHeight) / guiHeight);
    }

    /**
     * If lowerBound exceeds upperBound the result is lowerBound, because the max is applied last.
     */
    private static int clamp(int value, int lowerBound, int upperBound) {
        return Math.max(lowerBound, Math.min(value, upperBound));
    }
}
