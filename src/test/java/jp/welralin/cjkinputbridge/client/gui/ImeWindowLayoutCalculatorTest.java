/*
 * Checks that the layout calculator keeps points on the display and floors sizes that would be
 * empty or negative.
 */
package jp.welralin.cjkinputbridge.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jp.welralin.cjkinputbridge.client.ImeConfig;
import jp.welralin.cjkinputbridge.client.ImeWindowLayout;

import org.junit.jupiter.api.Test;

class ImeWindowLayoutCalculatorTest {
    @Test
    void pointsStayOnTheDisplayAndACollapsedExcludeAreaKeepsOnePixel() {
        // A caret at the bottom-right corner; a null placement acts as ABOVE_FIELD.
        ImeWindowLayout layout = ImeWindowLayoutCalculator.calculate(
            150, 80, 10, 150, 80, 0, 0, 3, null, 100, 50, 200, 100);
        // With the display twice the GUI size, the caret at 150,80 would land past 200 by 100, so
        // both points stop at 199,99 and the exclude area keeps one row.
        assertEquals(new ImeWindowLayout(199, 99, 20, 199, 99, 128, new ImeWindowLayout.Rect(0, 99, 200, 100)), layout);
    }

    @Test
    void emptySizesAndANegativeGapAreFloored() {
        ImeWindowLayout layout = ImeWindowLayoutCalculator.calculate(
            0, 0, 0, 0, 0, 0, 0, -5, ImeConfig.CandidatePlacement.BELOW_CARET, 0, 0, 0, 0);
        assertEquals(new ImeWindowLayout(0, 0, 1, 0, 0, 64, new ImeWindowLayout.Rect(0, 0, 1, 1)), layout);
    }
}
