/*
 * Drives the installed service through ImeTestGame on one shared game, queuing native events that
 * a START tick then handles. The tests check where committed text ends up, when keys are held
 * back, when a composition is dropped and what gets logged. Each test starts from the default
 * config, a new unfocused TestScreen, an ended frame and empty records, because the service and
 * the listener's static lists outlive each test.
 */
package jp.welralin.cjkinputbridge.client;

import static jp.welralin.cjkinputbridge.client.ImeTestGame.LOG;
import static jp.welralin.cjkinputbridge.client.ImeTestGame.commit;
import static jp.welralin.cjkinputbridge.client.ImeTestGame.compose;
import static jp.welralin.cjkinputbridge.client.ImeTestGame.drawScreen;
import static jp.welralin.cjkinputbridge.client.ImeTestGame.loadConfig;
import static jp.welralin.cjkinputbridge.client.ImeTestGame.pressKey;
import static jp.welralin.cjkinputbridge.client.ImeTestGame.show;
import static jp.welralin.cjkinputbridge.client.ImeTestGame.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import jp.welralin.cjkinputbridge.api.ImeCommitEvent;
import jp.welralin.cjkinputbridge.client.ImeTestGame.TargetScreen;
import jp.welralin.cjkinputbridge.client.ImeTestGame.TestScreen;
import jp.welralin.cjkinputbridge.mixin.accessor.GuiContainerCreativeAccessor;

import net.minecraft.client.gui.inventory.GuiContainerCreative;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImeServiceTest {
    @TempDir
    static Path configFolder;

    private TestScreen screen;

    @BeforeAll
    static void startGame() throws ReflectiveOperationException {
        ImeTestGame.startInstalled(configFolder);
        // Registered once for the whole class, so its state lives in static fields that the setup
        // resets.
        MinecraftForge.EVENT_BUS.register(new CommitListener());
    }

    @BeforeEach
    void showScreen() {
        loadConfig(configFolder);
        screen = show(new TestScreen());
        // An END tick closes the frame, so no key block from an earlier test carries into this
        // one.
        tick(TickEvent.Phase.END);
        LOG.clear();
        CommitListener.posted.clear();
        CommitListener.consumes = false;
    }

    @Test
    void commitIsWrittenIntoTheFieldAndRefreshesTheCreativeSearch() {
        GuiContainerCreative creative = show(new GuiContainerCreative());
        compose("でぃｒｔ", 4);
        commit("dirt");
        // The creative search field takes the commit and the item list is filtered at once,
        // without a key press.
        assertEquals("dirt", ((GuiContainerCreativeAccessor) creative).cjkinputbridge$getSearchField().func_146179_b());
        assertEquals(List.of("Dirt"), creative.shownItems);
    }

    @Test
    void commitWithoutFieldGoesToTheTargetScreenThenTheEventThenTheFallback() {
        TargetScreen accepting = show(new TargetScreen(true));
        compose("かんじ", 3);
        commit("漢字");
        // An accepting target takes the text, so no event is posted and nothing is typed.
        assertEquals(List.of("漢字"), accepting.offered);
        assertEquals(List.of(), CommitListener.posted);
        assertEquals(List.of(), accepting.typed);

        TargetScreen refusing = show(new TargetScreen(false));
        compose("a", 1);
        commit("a");
        assertEquals(List.of("a"), refusing.offered);
        // A refusing target passes the text on to the event; as nobody consumed it, it is then
        // typed with key code 0.
        assertEquals(List.of("a"), CommitListener.posted);
        assertEquals(List.of("a/0"), refusing.typed);

        CommitListener.consumes = true;
        compose("b", 1);
        commit("b");
        // A consuming listener stops the typing fallback.
        assertEquals(List.of("a", "b"), CommitListener.posted);
        assertEquals(List.of("a/0"), refusing.typed);
    }

    @Test
    void unconsumedCommitIsTypedOneUtf16UnitAtATimeUnlessTheFallbackIsOff() {
        compose("え", 1);
        commit("a\uD83D\uDE00");
        // The emoji arrives as its two surrogate halves, each typed on its own.
        assertEquals(List.of("a/0", "\uD83D/0", "\uDE00/0"), screen.typed);

        loadConfig(configFolder, "B:genericCommitFallback=false");
        compose("え", 1);
        commit("b");
        assertEquals(3, screen.typed.size());
    }

    @Test
    void keysAreBlockedWhileComposingAndThroughTheEndOfThatFrame() {
        ImeKeyboardInputGuard guard = ImeTestGame.guard();
        assertFalse(pressKey());
        guard.onCompositionStarted();
        assertTrue(pressKey());
        tick(TickEvent.Phase.END);
        // Still composing after the frame ends, so the block stays.
        assertTrue(pressKey());
        guard.onCompositionEnded();
        // After the end, the block lasts to the end of this frame, and the next END tick lifts it.
        assertTrue(pressKey());
        tick(TickEvent.Phase.END);
        assertFalse(pressKey());
    }

    @Test
    void compositionIsDroppedWhenItsScreenOrFieldGoesAway() {
        ImeSession session = ImeService.INSTANCE.getSession();
        screen.field.mouseClicked(20, 20, 0);
        compose("XY", 2);
        screen.onGuiClosed();
        assertFalse(session.hasComposition());

        compose("XY", 2);
        TestScreen next = show(new TestScreen());
        // A commit arriving after the screen changed goes nowhere: not to the old field, the new
        // screen or the event.
        commit("XY");
        assertEquals("", screen.field.func_146179_b());
        assertEquals(List.of(), next.typed);
        assertEquals(List.of(), CommitListener.posted);

        next.field.mouseClicked(20, 20, 0);
        compose("XY", 2);
        // Moving focus to the other field drops the composition.
        next.other.setFocused(true);
        assertFalse(session.hasComposition());

        compose("XY", 2);
        next.other.func_146189_e(false);
        // After func_146189_e(false) on the focused field, the next draw clears the active field
        // and the composition.
        drawScreen();
        assertNull(ImeService.INSTANCE.getActiveTextField());
        assertFalse(session.hasComposition());
    }

    @Test
    void traceLogsEventTypesWithoutTextAndCommitsOnlyWhenAsked() {
        loadConfig(configFolder, "B:traceNativeMessages=true");
        screen.field.mouseClicked(20, 20, 0);
        compose("ひみつ", 3);
        commit("秘密");
        // One line per native event, with neither the preedit nor the committed text in it.
        assertEquals(List.of("Native IME event type 1", "Native IME event type 2", "Native IME event type 3",
            "Native IME event type 4"), LOG);

        LOG.clear();
        // loadConfig rewrites the whole file, so tracing is back off and only the commit line
        // appears.
        loadConfig(configFolder, "B:logCommittedText=true");
        compose("ひみつ", 3);
        commit("秘密");
        assertEquals(List.of("IME commit: 秘密"), LOG);
    }

    @Test
    void preeditCursorIsClampedIntoThePreedit() {
        ImeSession session = new ImeSession();
        session.update(ImeNativeEvent.update("abc", 9, null, null));
        // A cursor past the preedit's end clamps to its length, 3, and a negative one to 0.
        assertEquals(3, session.getPreeditCursorUtf16Index());
        session.update(ImeNativeEvent.update("abc", -4, null, null));
        assertEquals(0, session.getPreeditCursorUtf16Index());
    }

    public static class CommitListener {
        static final List<String> posted = new ArrayList<>();
        static boolean consumes;

        @SubscribeEvent
        public void onCommit(ImeCommitEvent event) {
            posted.add(event.getCommittedText());
            // Setting consumed from a flag lets one test switch between refusing and taking the
            // text.
            event.setConsumed(consumes);
        }
    }
}
