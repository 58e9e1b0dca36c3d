/*
 * Checks when the keyboard guard keeps key input from the GUI around a composition start, cancel
 * or activity.
 */
package jp.welralin.cjkinputbridge.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ImeKeyboardInputGuardTest {
    private final ImeKeyboardInputGuard guard = new ImeKeyboardInputGuard();

    @Test
    void aCancelBlocksTheFrameOnlyWhileComposing() {
        guard.onCompositionCanceled();
        // With no composition, a cancel blocks nothing.
        assertFalse(guard.shouldSuppressGuiKeyboardInput());

        guard.onCompositionStarted();
        // Ending a frame first shows that the block after the cancel comes from the cancel, not
        // from the start.
        guard.finishClientFrame();
        guard.onCompositionCanceled();
        assertFalse(guard.isCompositionActive());
        assertTrue(guard.shouldSuppressGuiKeyboardInput());
        guard.finishClientFrame();
        assertFalse(guard.shouldSuppressGuiKeyboardInput());
    }

    @Test
    void activityBlocksTheFrameAndResetClearsIt() {
        guard.onCompositionActivity();
        assertTrue(guard.shouldSuppressGuiKeyboardInput());
        guard.reset();
        assertFalse(guard.shouldSuppressGuiKeyboardInput());
    }
}
