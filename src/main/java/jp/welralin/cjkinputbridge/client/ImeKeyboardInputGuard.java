/*
 * Tracks whether GUI keyboard input should be suppressed around IME composition. Suppression holds
 * while a composition is active, and after a composition event it lasts until finishClientFrame
 * runs with no composition active. Every method synchronizes on the guard.
 */
package jp.welralin.cjkinputbridge.client;

final class ImeKeyboardInputGuard {
    private boolean compositionActive;
    private boolean suppressThroughClientFrame;

    synchronized void onCompositionStarted() {
        compositionActive = true;
        suppressThroughClientFrame = true;
    }

    synchronized void onCompositionActivity() {
        suppressThroughClientFrame = true;
    }

    synchronized void onCompositionEnded() {
        compositionActive = false;
        suppressThroughClientFrame = true;
    }

    /**
     * A cancel with no active composition changes nothing, so it does not open a new suppression
     * window.
     */
    synchronized void onCompositionCanceled() {
        if (compositionActive) {
            compositionActive = false;
            suppressThroughClientFrame = true;
        }
    }

    synchronized boolean shouldSuppressGuiKeyboardInput() {
        return compositionActive || suppressThroughClientFrame;
    }

    synchronized boolean isCompositionActive() {
        return compositionActive;
    }

    /**
     * Clears the carry-over suppression only once composition is over, so keys from the frame in
     * which composition ended are still blocked.
     */
    synchronized void finishClientFrame() {
        if (!compositionActive) {
            suppressThroughClientFrame = false;
        }
    }

    synchronized void reset() {
        compositionActive = false;
        suppressThroughClientFrame = false;
    }
}
