/*
 * Immutable value for one native IME notification, built only through the static factories. The
 * constructor normalizes its input, so consumers can rely on non-null text, a non-negative cursor,
 * and non-null arrays that are copies of the caller's.
 */
package jp.welralin.cjkinputbridge.client;

import java.util.Arrays;

final class ImeNativeEvent {
    /**
     * Event kinds dispatched by ImeService.handle; any other value is ignored there.
     */
    static final int START = 1;
    static final int UPDATE = 2;
    static final int COMMIT = 3;
    static final int END = 4;
    static final int CANCEL = 5;
    static final int ERROR = 6;

    final int type;
    final String text;
    final int cursorUtf16Index;
    final byte[] attributes;
    final int[] clauses;

    private ImeNativeEvent(
        int type,
        String text,
        int cursorUtf16Index,
        byte[] attributes,
        int[] clauses
    ) {
        this.type = type;
        this.text = text == null ? "" : text;
        // Negative cursor positions clamp to 0, so -1 becomes 0.
        this.cursorUtf16Index = Math.max(0, cursorUtf16Index);
        // Copying keeps later writes to the caller's array from altering a queued event.
        this.attributes =
            attributes == null
                ? new byte[0]
                : Arrays.copyOf(attributes, attributes.length);
        this.clauses =
            clauses == null
                ? new int[0]
                : Arrays.copyOf(clauses, clauses.length);
    }

    static ImeNativeEvent simple(int type) {
        return new ImeNativeEvent(type, "", 0, null, null);
    }

    /**
     * Text-only event: the cursor is 0 and both arrays are empty. ImeEventQueue also uses it to
     * build merged commits.
     */
    static ImeNativeEvent text(int type, String text) {
        return new ImeNativeEvent(type, text, 0, null, null);
    }

    static ImeNativeEvent update(
        String text,
        int cursorUtf16Index,
        byte[] attributes,
        int[] clauses
    ) {
        return new ImeNativeEvent(UPDATE, text, cursorUtf16Index, attributes, clauses);
    }
}
