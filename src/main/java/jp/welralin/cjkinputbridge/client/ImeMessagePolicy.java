/*
 * Decides whether a native composition message is consumed or forwarded, and which flags are
 * forwarded.
 */
package jp.welralin.cjkinputbridge.client;

final class ImeMessagePolicy {
    static final long GCS_RESULTREADSTR = 0x200L;
    static final long GCS_RESULTREADCLAUSE = 0x400L;
    static final long GCS_RESULTSTR = 0x800L;
    static final long GCS_RESULTCLAUSE = 0x1000L;
    private static final long RESULT_FLAGS =
        GCS_RESULTREADSTR | GCS_RESULTREADCLAUSE | GCS_RESULTSTR | GCS_RESULTCLAUSE;

    private ImeMessagePolicy() {
    }

    /**
     * Inline composition consumes everything. Otherwise the four result flags are stripped when
     * the result was already handled, and the message is consumed if nothing remains. Example:
     * GCS_RESULTSTR | GCS_RESULTCLAUSE (0x1800) with resultHandled leaves 0 and is consumed;
     * without resultHandled it is forwarded as 0x1800.
     */
    static Decision composition(boolean inlineComposition, long flags, boolean resultHandled) {
        if (inlineComposition) {
            return Decision.consume();
        }
        long forwardedFlags = resultHandled ? flags & ~RESULT_FLAGS : flags;
        return forwardedFlags == 0L ? Decision.consume() : Decision.forward(forwardedFlags);
    }

    /**
     * Immutable result; consume always carries flags 0.
     */
    static final class Decision {
        final boolean forward;
        final long flags;

        private Decision(boolean forward, long flags) {
            this.forward = forward;
            this.flags = flags;
        }

        static Decision consume() {
            return new Decision(false, 0L);
        }

        static Decision forward(long flags) {
            return new Decision(true, flags);
        }
    }
}
