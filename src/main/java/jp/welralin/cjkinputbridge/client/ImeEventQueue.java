/*
 * Thread-safe buffer between a producer that enqueues native IME events and ImeService's client
 * tick, which drains them in one batch. Every method synchronizes on the queue. Consecutive
 * commits are merged into one length-capped event, and the queue holds at most MAX_EVENTS entries,
 * discarding the oldest first.
 */
package jp.welralin.cjkinputbridge.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ImeEventQueue {
    private static final int MAX_EVENTS = 1024;
    /**
     * Cap on a merged commit's UTF-16 length. ImeService also uses it to cap filtered commit text.
     */
    static final int MAX_COMMIT_CHARS = 32_768;

    private final List<ImeNativeEvent> events = new ArrayList<>();

    synchronized void enqueue(ImeNativeEvent event) {
        if (event == null) {
            return;
        }
        // A commit that directly follows another commit is appended to it instead of taking a new
        // slot, so the merge path never grows the list.
        if (event.type == ImeNativeEvent.COMMIT && !events.isEmpty()) {
            int lastIndex = events.size() - 1;
            ImeNativeEvent previous = events.get(lastIndex);
            if (previous.type == ImeNativeEvent.COMMIT) {
                String combined = previous.text + event.text;
                int end = Math.min(combined.length(), MAX_COMMIT_CHARS);
                // Example: a 32,770-char combination gives end 32,768. If chars 32,767 and 32,768
                // form a surrogate pair, end drops to 32,767 so the pair is not split.
                if (end < combined.length()
                        && end > 0
                        && Character.isHighSurrogate(combined.charAt(end - 1))
                        && Character.isLowSurrogate(combined.charAt(end))) {
                    end--;
                }
                events.set(lastIndex, ImeNativeEvent.text(
                    ImeNativeEvent.COMMIT,
                    combined.substring(0, end)
                ));
                return;
            }
        }
        // Removing from the front keeps the newest events when the consumer falls behind.
        while (events.size() >= MAX_EVENTS) {
            events.remove(0);
        }
        events.add(event);
    }

    synchronized List<ImeNativeEvent> drain() {
        if (events.isEmpty()) {
            return Collections.emptyList();
        }
        // Returns a copy, so the caller iterates outside the lock while new events accumulate.
        List<ImeNativeEvent> drained = new ArrayList<>(events);
        events.clear();
        return drained;
    }

    synchronized void clear() {
        events.clear();
    }
}
