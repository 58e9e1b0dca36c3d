/*
 * Subclasses a Windows window procedure through JNA so that IME messages become ImeNativeEvent
 * entries on a shared ImeEventQueue, and positions the IME composition and candidate windows from
 * an ImeWindowLayout. install swaps in its own procedure for a given HWND and records the previous
 * one. handleWindowMessage then queues start, update, commit, end and cancel events, informs an
 * ImeKeyboardInputGuard, and forwards to the previous procedure where needed. updateWindowLayout
 * and markAnchorDirty feed layout changes, which updateImeWindows pushes to IMM only when they
 * differ from the cached applied values or the anchor is dirty. uninstall restores the previous
 * procedure when it still can.
 */
package jp.welralin.cjkinputbridge.client;

import com.sun.jna.Callback;
import com.sun.jna.CallbackReference;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import jp.welralin.cjkinputbridge.CjkInputBridgeMod;

public final class JnaWindowsImeBackend {
    /**
     * Index passed to Get/SetWindowLongPtrW to read or replace the window procedure.
     */
    private static final int GWLP_WNDPROC = -4;
    private static final int WM_IME_STARTCOMPOSITION = 0x010D;
    private static final int WM_IME_ENDCOMPOSITION = 0x010E;
    private static final int WM_IME_COMPOSITION = 0x010F;
    private static final int WM_IME_SETCONTEXT = 0x0281;
    private static final int WM_IME_CHAR = 0x0286;
    /**
     * Bit cleared from the WM_IME_SETCONTEXT flags in inline mode, so the IME does not draw its
     * own composition window.
     */
    private static final long ISC_SHOWUICOMPOSITIONWINDOW = 0x80000000L;
    /**
     * The GCS flags are tested against the WM_IME_COMPOSITION lParam and also serve as the index
     * argument to ImmGetCompositionStringW.
     */
    private static final int GCS_COMPSTR = 0x0008;
    private static final int GCS_COMPATTR = 0x0010;
    private static final int GCS_COMPCLAUSE = 0x0020;
    private static final int GCS_CURSORPOS = 0x0080;
    private static final int GCS_RESULTSTR = 0x0800;
    private static final int CFS_POINT = 0x0002;
    /**
     * Passed together with CPS_CANCEL to ImmNotifyIME to discard the current composition string.
     */
    private static final int NI_COMPOSITIONSTR = 0x0015;
    private static final int CPS_CANCEL = 0x0004;
    /**
     * Filled both from the window procedure and from cancelComposition, and cleared on uninstall.
     */
    private final ImeEventQueue eventQueue;
    private final ImeKeyboardInputGuard keyboardInputGuard = new ImeKeyboardInputGuard();
    /**
     * Kept in a field so the JNA callback object stays reachable while it is installed. Its
     * function pointer is also what uninstall compares against.
     */
    private final WindowProc windowProc;
    /**
     * Null while not installed; install and uninstall use it as the installed marker.
     */
    private Pointer hwnd;
    private Pointer originalWndProc = Pointer.NULL;
    /**
     * Volatile because the client sets it while the window procedure reads it on each IME message.
     */
    private volatile boolean inlineComposition;
    private volatile ImeWindowLayout windowLayout = ImeWindowLayout.empty();
    /**
     * The applied* fields cache the last layout that both IMM calls accepted. Integer.MIN_VALUE
     * marks an empty cache, so ordinary coordinates do not match it.
     */
    private int appliedCompositionX = Integer.MIN_VALUE;
    private int appliedCompositionY = Integer.MIN_VALUE;
    private int appliedCompositionHeight = Integer.MIN_VALUE;
    private int appliedCandidateX = Integer.MIN_VALUE;
    private int appliedCandidateY = Integer.MIN_VALUE;
    private int appliedCandidateStyle = Integer.MIN_VALUE;
    private int appliedExcludeLeft = Integer.MIN_VALUE;
    private int appliedExcludeTop = Integer.MIN_VALUE;
    private int appliedExcludeRight = Integer.MIN_VALUE;
    private int appliedExcludeBottom = Integer.MIN_VALUE;
    /**
     * Follows the wParam of WM_IME_SETCONTEXT; updateWindowLayout pushes nothing while it is
     * false.
     */
    private volatile boolean imeContextActive = true;
    /**
     * Set when the IME windows must be repositioned even if the layout is unchanged; cleared only
     * after both IMM calls succeed.
     */
    private volatile boolean anchorDirty = true;
    private volatile String lastError = "";
    /**
     * Limits logging to the first callback failure; install resets it.
     */
    private volatile boolean callbackFailureLogged;

    public JnaWindowsImeBackend(ImeEventQueue eventQueue) {
        this.eventQueue = eventQueue;
        this.windowProc = new WindowProc() {
            @Override
            public long callback(Pointer hWnd, int message, long wParam, long lParam) {
                try {
                    return JnaWindowsImeBackend.this.handleWindowMessage(hWnd, message, wParam, lParam);
                } catch (Throwable throwable) {
                    // Any throwable from the handler is recorded, and the message still goes to
                    // the previous procedure, so the window keeps processing it.
                    JnaWindowsImeBackend.this.lastError = "WndProc callback failed: " + throwable.getClass().getSimpleName();
                    if (!JnaWindowsImeBackend.this.callbackFailureLogged) {
                        JnaWindowsImeBackend.this.callbackFailureLogged = true;
                        CjkInputBridgeMod.LOGGER.error(
                                "CJK Input Bridge WndProc callback failed; forwarding the message.",
                                throwable
                        );
                    }
                    return JnaWindowsImeBackend.this.callOriginal(hWnd, message, wParam, lParam);
                }
            }
        };
    }

    /**
     * Accepts only 64-bit x86 Windows: os.name must start with "windows" after lowercasing, and
     * os.arch must be "amd64" or "x86_64".
     */
    public boolean isSupportedRuntime() {
        String os = System.getProperty("os.name", "").toLowerCase();
        String arch = System.getProperty("os.arch", "").toLowerCase();
        return os.startsWith("windows") && (arch.equals("amd64") || arch.equals("x86_64"));
    }

    /**
     * A repeat call for the HWND already hooked returns true without hooking again; a call for a
     * different HWND returns false while one is installed.
     */
    public synchronized boolean install(long hwndValue) {
        if (!isSupportedRuntime()) {
            this.lastError = "unsupported runtime";
            return false;
        }
        if (this.hwnd != null) {
            return Pointer.nativeValue(this.hwnd) == hwndValue;
        }
        Pointer target = pointer(hwndValue);
        if (target == null || !NativeLibraries.USER32.IsWindow(target)) {
            this.lastError = "invalid HWND";
            return false;
        }
        // A zero return from SetWindowLongPtrW is also valid when the previous value was zero, so
        // failure is reported only when the return is zero and the last error, cleared beforehand,
        // is non-zero.
        Kernel32.INSTANCE.SetLastError(0);
        Pointer previous = NativeLibraries.USER32.SetWindowLongPtrW(
                target,
                GWLP_WNDPROC,
                this.windowProc
        );
        int error = Kernel32.INSTANCE.GetLastError();
        if (Pointer.nativeValue(previous) == 0L && error != 0) {
            this.lastError = "SetWindowLongPtrW failed: " + error;
            return false;
        }
        // All per-window state starts fresh, including the applied-layout cache, so the first
        // layout is pushed to IMM.
        this.hwnd = target;
        this.originalWndProc = previous;
        this.inlineComposition = false;
        this.windowLayout = ImeWindowLayout.empty();
        this.imeContextActive = true;
        this.anchorDirty = true;
        this.keyboardInputGuard.reset();
        resetAppliedLayout();
        this.lastError = "";
        this.callbackFailureLogged = false;
        return true;
    }

    public synchronized boolean uninstall() {
        Pointer target = this.hwnd;
        if (target == null) {
            return true;
        }
        // Restores the original procedure only if ours is still the current one. If another
        // procedure was installed on top, overwriting it would drop that hook, and ours stays in
        // the chain, so the original procedure stays recorded for it to forward to. The rest of
        // the local state is dropped either way.
        Pointer current = NativeLibraries.USER32.GetWindowLongPtrW(target, GWLP_WNDPROC);
        // Compares the live procedure with the function pointer of the callback held in
        // windowProc.
        long callbackPointer = Pointer.nativeValue(CallbackReference.getFunctionPointer(this.windowProc));
        if (Pointer.nativeValue(current) == callbackPointer) {
            NativeLibraries.USER32.SetWindowLongPtrW(target, GWLP_WNDPROC, this.originalWndProc);
            // Cleared only after restoring; otherwise the recorded procedure is kept for
            // callOriginal to forward to.
            this.originalWndProc = Pointer.NULL;
        }
        this.hwnd = null;
        // With the hwnd gone, no further layout pushes happen, and pending queued events are
        // dropped below.
        this.imeContextActive = false;
        this.anchorDirty = true;
        resetAppliedLayout();
        this.keyboardInputGuard.reset();
        this.eventQueue.clear();
        return true;
    }

    public void setInlineComposition(boolean inlineComposition) {
        this.inlineComposition = inlineComposition;
    }

    /**
     * Returns false only for a null layout. Otherwise it stores the layout and pushes it when
     * installed and active and either the layout changed or the anchor is dirty. An equal layout
     * with a clean anchor is only stored.
     */
    public synchronized boolean updateWindowLayout(ImeWindowLayout layout) {
        if (layout == null) {
            return false;
        }
        boolean changed = !layout.equals(this.windowLayout);
        this.windowLayout = layout;
        Pointer target = this.hwnd;
        if (target != null && this.imeContextActive && (changed || this.anchorDirty)) {
            // force is false, so updateImeWindows still skips the push when the cache already
            // matches.
            updateImeWindows(target, false);
        }
        return true;
    }

    @Deprecated
    public boolean updateCaretAnchor(int clientX, int clientY, int clientHeight) {
        // Wraps a single caret position and height into a layout through
        // ImeWindowLayout.legacyCaretLayout.
        return updateWindowLayout(ImeWindowLayout.legacyCaretLayout(clientX, clientY, clientHeight));
    }

    public synchronized void markAnchorDirty() {
        // Only flags the anchor; the next updateWindowLayout or IME start/context message does the
        // push.
        this.anchorDirty = true;
    }

    /**
     * Not synchronized; hwnd is read once into a local. The guard is notified and the same
     * CANCEL event used by the other cancel paths is queued even when there is no window or
     * context, so the client side ends the composition whatever IMM returns.
     */
    public boolean cancelComposition() {
        Pointer target = this.hwnd;
        boolean result = false;
        if (target != null) {
            // The input context is fetched per call and always released in the finally block. With
            // no window or context, result stays false.
            Pointer context = NativeLibraries.IMM32.ImmGetContext(target);
            if (context != null) {
                try {
                    result = NativeLibraries.IMM32.ImmNotifyIME(
                            context,
                            NI_COMPOSITIONSTR,
                            CPS_CANCEL,
                            0
                    );
                } finally {
                    NativeLibraries.IMM32.ImmReleaseContext(target, context);
                }
            }
        }
        this.keyboardInputGuard.onCompositionCanceled();
        this.eventQueue.enqueue(ImeNativeEvent.simple(ImeNativeEvent.CANCEL));
        return result;
    }

    public String getLastError() {
        return this.lastError;
    }

    public boolean shouldSuppressGuiKeyboardInput() {
        return this.keyboardInputGuard.shouldSuppressGuiKeyboardInput();
    }

    public boolean hasActiveComposition() {
        return this.keyboardInputGuard.isCompositionActive();
    }

    public void finishClientFrame() {
        this.keyboardInputGuard.finishClientFrame();
    }

    /**
     * Prefers the foreground window if it is usable. Otherwise it enumerates top-level windows and
     * keeps the usable one with the largest client area, returning 0 if none qualifies.
     */
    public long findMinecraftWindow() {
        Pointer foreground = NativeLibraries.USER32.GetForegroundWindow();
        if (isUsableProcessWindow(foreground)) {
            return Pointer.nativeValue(foreground);
        }
        long[] found = {0L};
        // Single-element arrays let the anonymous callback update the best match. Starting the
        // area at -1 means even a usable window with a zero-size client area is picked when it is
        // the only one.
        long[] largestArea = {-1L};
        EnumWindowsProc proc = new EnumWindowsProc() {
            @Override
            public boolean callback(Pointer hWnd, Pointer data) {
                if (!isUsableProcessWindow(hWnd)) {
                    return true;
                }
                Rect client = new Rect();
                long area = 0L;
                if (NativeLibraries.USER32.GetClientRect(hWnd, client)) {
                    client.read();
                    // Widths and heights are clamped at 0 and multiplied as long to avoid int
                    // overflow: an 800x600 client gives 480000, a failed GetClientRect gives 0.
                    area = (long) Math.max(0, client.right - client.left) * Math.max(0, client.bottom - client.top);
                }
                if (area > largestArea[0]) {
                    largestArea[0] = area;
                    found[0] = Pointer.nativeValue(hWnd);
                }
                return true;
            }
        };
        NativeLibraries.USER32.EnumWindows(proc, null);
        return found[0];
    }

    /**
     * Usable means visible, owned by this process, and with a non-empty title, reading up to 256
     * chars.
     */
    private boolean isUsableProcessWindow(Pointer hWnd) {
        if (hWnd == null || !NativeLibraries.USER32.IsWindowVisible(hWnd)) {
            return false;
        }
        IntByReference processId = new IntByReference();
        NativeLibraries.USER32.GetWindowThreadProcessId(hWnd, processId);
        if (processId.getValue() != Kernel32.INSTANCE.GetCurrentProcessId()) {
            return false;
        }
        char[] title = new char[256];
        NativeLibraries.USER32.GetWindowTextW(hWnd, title, title.length);
        return !Native.toString(title).isEmpty();
    }

    private long handleWindowMessage(Pointer hWnd, int message, long wParam, long lParam) {
        switch (message) {
            // In inline mode the composition-window bit is masked out of lParam before forwarding.
            // A non-zero wParam means activation, which forces a layout push; deactivation ends
            // any composition through the guard and a queued CANCEL.
            case WM_IME_SETCONTEXT -> {
                long contextFlags = lParam;
                if (this.inlineComposition) {
                    contextFlags &= ~ISC_SHOWUICOMPOSITIONWINDOW;
                }
                long result = callOriginal(hWnd, message, wParam, contextFlags);
                this.imeContextActive = wParam != 0L;
                if (this.imeContextActive) {
                    this.anchorDirty = true;
                    updateImeWindows(hWnd, true);
                } else {
                    this.keyboardInputGuard.onCompositionCanceled();
                    this.eventQueue.enqueue(ImeNativeEvent.simple(ImeNativeEvent.CANCEL));
                }
                return result;
            }
            // The start is queued and the windows positioned before anything else. In inline mode
            // the message is swallowed so the default IME handling never sees it.
            case WM_IME_STARTCOMPOSITION -> {
                this.keyboardInputGuard.onCompositionStarted();
                this.eventQueue.enqueue(ImeNativeEvent.simple(ImeNativeEvent.START));
                this.anchorDirty = true;
                updateImeWindows(hWnd, true);
                return this.inlineComposition ? 0L : callOriginal(hWnd, message, wParam, lParam);
            }
            case WM_IME_COMPOSITION -> {
                // An lParam of 0 is treated as a canceled composition. handleComposition still
                // runs, but with no flags set it queues nothing and returns false.
                if (lParam == 0L) {
                    this.keyboardInputGuard.onCompositionCanceled();
                    this.eventQueue.enqueue(ImeNativeEvent.simple(ImeNativeEvent.CANCEL));
                }
                boolean resultHandled = handleComposition(hWnd, lParam);
                // ImeMessagePolicy decides from the inline mode, the original flags and whether a
                // commit was queued whether to forward, and which flags to forward with.
                ImeMessagePolicy.Decision decision = ImeMessagePolicy.composition(
                        this.inlineComposition,
                        lParam,
                        resultHandled
                );
                return decision.forward ? callOriginal(hWnd, message, wParam, decision.flags) : 0L;
            }
            case WM_IME_ENDCOMPOSITION -> {
                this.keyboardInputGuard.onCompositionEnded();
                this.eventQueue.enqueue(ImeNativeEvent.simple(ImeNativeEvent.END));
                return this.inlineComposition ? 0L : callOriginal(hWnd, message, wParam, lParam);
            }
            case WM_IME_CHAR -> {
                // On Unicode windows the IME character is queued as committed text and not forwarded.
                if (NativeLibraries.USER32.IsWindowUnicode(hWnd)) {
                    this.keyboardInputGuard.onCompositionActivity();
                    this.eventQueue.enqueue(ImeNativeEvent.text(
                            ImeNativeEvent.COMMIT,
                            String.valueOf((char) (wParam & 0xFFFF))
                    ));
                    return 0L;
                }
            }
            default -> {
            }
        }
        return callOriginal(hWnd, message, wParam, lParam);
    }

    /**
     * Handles the result string before the composition string, so when one message carries both,
     * the commit is queued ahead of the update. Returns true only when a non-empty commit was
     * queued.
     */
    private boolean handleComposition(Pointer hWnd, long flags) {
        Pointer context = NativeLibraries.IMM32.ImmGetContext(hWnd);
        if (context == null) {
            return false;
        }
        boolean consumedResult = false;
        try {
            if ((flags & GCS_RESULTSTR) != 0L) {
                this.keyboardInputGuard.onCompositionActivity();
                String committed = getCompositionString(context, GCS_RESULTSTR);
                if (!committed.isEmpty()) {
                    this.eventQueue.enqueue(ImeNativeEvent.text(ImeNativeEvent.COMMIT, committed));
                    consumedResult = true;
                }
            }
            // Any of the four composition flags triggers one update carrying the current string,
            // cursor, attributes and clauses, each re-read from IMM.
            if ((flags & (GCS_COMPSTR | GCS_COMPATTR | GCS_COMPCLAUSE | GCS_CURSORPOS)) != 0L) {
                this.keyboardInputGuard.onCompositionActivity();
                this.eventQueue.enqueue(ImeNativeEvent.update(
                        getCompositionString(context, GCS_COMPSTR),
                        getCursorPosition(context),
                        getCompositionBytes(context, GCS_COMPATTR),
                        getCompositionDwords(context, GCS_COMPCLAUSE)
                ));
            }
        } finally {
            NativeLibraries.IMM32.ImmReleaseContext(hWnd, context);
        }
        return consumedResult;
    }

    /**
     * Synchronized because it runs both from the window procedure and from updateWindowLayout. It
     * skips the push unless forced, dirty, or the layout differs from the cache. A missing context
     * leaves the anchor dirty for a later retry.
     */
    private synchronized void updateImeWindows(Pointer hWnd, boolean force) {
        if (!force && !this.anchorDirty && isLayoutApplied(this.windowLayout)) {
            return;
        }
        Pointer context = NativeLibraries.IMM32.ImmGetContext(hWnd);
        if (context == null) {
            this.anchorDirty = true;
            return;
        }
        try {
            CompositionForm composition = new CompositionForm();
            // The composition window is placed at a point; its rcArea stays zero.
            // compositionHeight is part of the cache comparison but is not written into this form.
            composition.dwStyle = CFS_POINT;
            composition.ptCurrentPos.x = this.windowLayout.compositionX;
            composition.ptCurrentPos.y = this.windowLayout.compositionY;
            composition.write();
            CandidateForm candidate = new CandidateForm();
            // Index 0 addresses the first candidate window; rcArea carries the layout's exclude
            // area.
            candidate.dwIndex = 0;
            candidate.dwStyle = this.windowLayout.candidateStyle;
            candidate.ptCurrentPos.x = this.windowLayout.candidateX;
            candidate.ptCurrentPos.y = this.windowLayout.candidateY;
            candidate.rcArea.left = this.windowLayout.excludeArea.left;
            candidate.rcArea.top = this.windowLayout.excludeArea.top;
            candidate.rcArea.right = this.windowLayout.excludeArea.right;
            candidate.rcArea.bottom = this.windowLayout.excludeArea.bottom;
            candidate.write();
            boolean compositionResult = NativeLibraries.IMM32.ImmSetCompositionWindow(context, composition);
            boolean candidateResult = NativeLibraries.IMM32.ImmSetCandidateWindow(context, candidate);
            // The layout is cached only when both calls succeed; otherwise the anchor stays dirty
            // so the next call retries.
            if (compositionResult && candidateResult) {
                cacheAppliedLayout(this.windowLayout);
                this.anchorDirty = false;
            } else {
                this.anchorDirty = true;
            }
        } finally {
            NativeLibraries.IMM32.ImmReleaseContext(hWnd, context);
        }
    }

    private boolean isLayoutApplied(ImeWindowLayout layout) {
        return this.appliedCompositionX == layout.compositionX
                && this.appliedCompositionY == layout.compositionY
                && this.appliedCompositionHeight == layout.compositionHeight
                && this.appliedCandidateX == layout.candidateX
                && this.appliedCandidateY == layout.candidateY
                && this.appliedCandidateStyle == layout.candidateStyle
                && this.appliedExcludeLeft == layout.excludeArea.left
                && this.appliedExcludeTop == layout.excludeArea.top
                && this.appliedExcludeRight == layout.excludeArea.right
                && this.appliedExcludeBottom == layout.excludeArea.bottom;
    }

    private void cacheAppliedLayout(ImeWindowLayout layout) {
        this.appliedCompositionX = layout.compositionX;
        this.appliedCompositionY = layout.compositionY;
        this.appliedCompositionHeight = layout.compositionHeight;
        this.appliedCandidateX = layout.candidateX;
        this.appliedCandidateY = layout.candidateY;
        this.appliedCandidateStyle = layout.candidateStyle;
        this.appliedExcludeLeft = layout.excludeArea.left;
        this.appliedExcludeTop = layout.excludeArea.top;
        this.appliedExcludeRight = layout.excludeArea.right;
        this.appliedExcludeBottom = layout.excludeArea.bottom;
    }

    private void resetAppliedLayout() {
        this.appliedCompositionX = Integer.MIN_VALUE;
        this.appliedCompositionY = Integer.MIN_VALUE;
        this.appliedCompositionHeight = Integer.MIN_VALUE;
        this.appliedCandidateX = Integer.MIN_VALUE;
        this.appliedCandidateY = Integer.MIN_VALUE;
        this.appliedCandidateStyle = Integer.MIN_VALUE;
        this.appliedExcludeLeft = Integer.MIN_VALUE;
        this.appliedExcludeTop = Integer.MIN_VALUE;
        this.appliedExcludeRight = Integer.MIN_VALUE;
        this.appliedExcludeBottom = Integer.MIN_VALUE;
    }

    /**
     * First asks for the size with a null buffer, then reads into a buffer of that many bytes. The
     * byte count is divided by WCHAR_SIZE: 6 bytes give 3 chars. A non-positive result from either
     * call gives "".
     */
    private String getCompositionString(Pointer context, int index) {
        int bytes = NativeLibraries.IMM32.ImmGetCompositionStringW(context, index, Pointer.NULL, 0);
        if (bytes <= 0) {
            return "";
        }
        Memory memory = new Memory(bytes);
        int actualBytes = NativeLibraries.IMM32.ImmGetCompositionStringW(context, index, memory, bytes);
        if (actualBytes <= 0) {
            return "";
        }
        char[] chars = memory.getCharArray(0, actualBytes / Native.WCHAR_SIZE);
        return new String(chars);
    }

    /**
     * Same two-call read as getCompositionString, returning the raw attribute bytes, or an empty
     * array on a non-positive size.
     */
    private byte[] getCompositionBytes(Pointer context, int index) {
        int bytes = NativeLibraries.IMM32.ImmGetCompositionStringW(context, index, Pointer.NULL, 0);
        if (bytes <= 0) {
            return new byte[0];
        }
        Memory memory = new Memory(bytes);
        int actualBytes = NativeLibraries.IMM32.ImmGetCompositionStringW(context, index, memory, bytes);
        if (actualBytes <= 0) {
            return new byte[0];
        }
        return memory.getByteArray(0, actualBytes);
    }

    private int[] getCompositionDwords(Pointer context, int index) {
        int bytes = NativeLibraries.IMM32.ImmGetCompositionStringW(context, index, Pointer.NULL, 0);
        if (bytes <= 0) {
            return new int[0];
        }
        Memory memory = new Memory(bytes);
        int actualBytes = NativeLibraries.IMM32.ImmGetCompositionStringW(context, index, memory, bytes);
        if (actualBytes <= 0) {
            return new int[0];
        }
        // A trailing partial value is dropped: 12 bytes give 3 ints, read at offsets 0, 4 and 8.
        int[] values = new int[actualBytes / Integer.BYTES];
        for (int i = 0; i < values.length; i++) {
            values[i] = memory.getInt(i * (long) Integer.BYTES);
        }
        return values;
    }

    private int getCursorPosition(Pointer context) {
        // For GCS_CURSORPOS the position comes back as the return value itself, not in a buffer.
        // Negative returns are clamped to 0.
        int cursor = NativeLibraries.IMM32.ImmGetCompositionStringW(context, GCS_CURSORPOS, Pointer.NULL, 0);
        return Math.max(0, cursor);
    }

    /**
     * Falls back to DefWindowProcW when no original procedure is recorded, for example for
     * messages arriving after an uninstall that restored it.
     */
    private long callOriginal(Pointer hWnd, int message, long wParam, long lParam) {
        Pointer previous = this.originalWndProc;
        if (previous != null && Pointer.nativeValue(previous) != 0L) {
            return NativeLibraries.USER32.CallWindowProcW(previous, hWnd, message, wParam, lParam);
        }
        return NativeLibraries.USER32.DefWindowProcW(hWnd, message, wParam, lParam);
    }

    private static Pointer pointer(long value) {
        // Zero maps to null, so install rejects a zero HWND as invalid.
        return value == 0L ? null : Pointer.createConstant(value);
    }

    private interface WindowProc extends StdCallLibrary.StdCallCallback {
        long callback(Pointer hWnd, int message, long wParam, long lParam);
    }

    private interface EnumWindowsProc extends Callback {
        boolean callback(Pointer hWnd, Pointer data);
    }

    /**
     * SetWindowLongPtrW has two overloads: one passes the callback, which JNA turns into a
     * function pointer, and one passes a raw pointer to restore the original procedure.
     */
    private interface User32 extends StdCallLibrary {
        boolean IsWindow(Pointer hWnd);
        boolean IsWindowUnicode(Pointer hWnd);
        boolean IsWindowVisible(Pointer hWnd);
        Pointer GetForegroundWindow();
        boolean GetClientRect(Pointer hWnd, Rect rect);
        int GetWindowTextW(Pointer hWnd, char[] buffer, int maxCount);
        int GetWindowThreadProcessId(Pointer hWnd, IntByReference processId);
        boolean EnumWindows(EnumWindowsProc proc, Pointer data);
        Pointer GetWindowLongPtrW(Pointer hWnd, int index);
        Pointer SetWindowLongPtrW(Pointer hWnd, int index, WindowProc proc);
        Pointer SetWindowLongPtrW(Pointer hWnd, int index, Pointer value);
        long CallWindowProcW(Pointer previous, Pointer hWnd, int message, long wParam, long lParam);
        long DefWindowProcW(Pointer hWnd, int message, long wParam, long lParam);
    }

    private interface Imm32 extends StdCallLibrary {
        Pointer ImmGetContext(Pointer hWnd);
        boolean ImmReleaseContext(Pointer hWnd, Pointer context);
        int ImmGetCompositionStringW(Pointer context, int index, Pointer buffer, int bufferLength);
        boolean ImmSetCompositionWindow(Pointer context, CompositionForm form);
        boolean ImmSetCandidateWindow(Pointer context, CandidateForm form);
        boolean ImmNotifyIME(Pointer context, int action, int index, int value);
    }

    /**
     * The libraries load when this holder is first touched; install reaches it only after
     * isSupportedRuntime passes.
     */
    private static final class NativeLibraries {
        private static final User32 USER32 = Native.load(
                "user32",
                User32.class,
                W32APIOptions.UNICODE_OPTIONS
        );
        private static final Imm32 IMM32 = Native.load(
                "imm32",
                Imm32.class,
                W32APIOptions.UNICODE_OPTIONS
        );
    }

    /**
     * Used for the current process id and for clearing and reading the last error around
     * SetWindowLongPtrW.
     */
    private interface Kernel32 extends StdCallLibrary {
        Kernel32 INSTANCE = Native.load(
                "kernel32",
                Kernel32.class,
                W32APIOptions.DEFAULT_OPTIONS
        );

        int GetCurrentProcessId();
        void SetLastError(int errorCode);
        int GetLastError();
    }

    /**
     * Point, Rect and the two form classes mirror the Win32 structures; each getFieldOrder fixes
     * the native field layout that IMM reads.
     */
    public static class Point extends Structure {
        public int x;
        public int y;

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("x", "y");
        }
    }

    public static class Rect extends Structure {
        public int left;
        public int top;
        public int right;
        public int bottom;

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("left", "top", "right", "bottom");
        }
    }

    public static class CompositionForm extends Structure {
        public int dwStyle;
        public Point ptCurrentPos = new Point();
        public Rect rcArea = new Rect();

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("dwStyle", "ptCurrentPos", "rcArea");
        }
    }

    /**
     * Unlike CompositionForm, the candidate form starts with dwIndex before the style, which
     * selects the candidate window to place.
     */
    public static class CandidateForm extends Structure {
        public int dwIndex;
        public int dwStyle;
        public Point ptCurrentPos = new Point();
        public Rect rcArea = new Rect();

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("dwIndex", "dwStyle", "ptCurrentPos", "rcArea");
        }
    }
}
