/*
 * Checks how the native event queue merges commits and bounds its length.
 */
package jp.welralin.cjkinputbridge.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ImeEventQueueTest {
    private final ImeEventQueue queue = new ImeEventQueue();

    @Test
    void adjacentCommitsMergeUpToTheCapWithoutSplittingASurrogatePair() {
        queue.enqueue(ImeNativeEvent.text(ImeNativeEvent.COMMIT, "a".repeat(32_766)));
        queue.enqueue(ImeNativeEvent.text(ImeNativeEvent.COMMIT, "b\uD83D\uDE00"));
        List<ImeNativeEvent> events = queue.drain();
        assertEquals(1, events.size());
        // 32,766 units plus b make 32,767; the emoji's two units don't both fit, and taking only
        // the high one would split the pair, so both are left out.
        assertEquals("a".repeat(32_766) + "b", events.get(0).text);
    }

    @Test
    void aFullQueueDropsItsOldestEventsAndOnlyAdjacentCommitsMerge() {
        queue.enqueue(ImeNativeEvent.text(ImeNativeEvent.COMMIT, "x"));
        for (int i = 0; i < 1024; i++) {
            queue.enqueue(ImeNativeEvent.update(Integer.toString(i), 0, null, null));
        }
        queue.enqueue(ImeNativeEvent.text(ImeNativeEvent.COMMIT, "y"));
        List<ImeNativeEvent> events = queue.drain();
        // 1,026 events went in and the newest 1,024 came out, so the first commit and update 0
        // were dropped; the commits were never adjacent, so y stays alone.
        assertEquals(1024, events.size());
        assertEquals("1", events.get(0).text);
        assertEquals("y", events.get(1023).text);
        assertEquals(List.of(), queue.drain());
    }
}
