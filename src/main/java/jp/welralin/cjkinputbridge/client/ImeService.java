/*
 * Client-side singleton that owns the IME pipeline. A native backend shares an event queue, the
 * client tick drains that queue into an ImeSession, and committed text is routed in order to a
 * text field, an ImeCommitTarget screen, a Forge ImeCommitEvent or the generic fallback. GUI code
 * reports the focused field through setActiveTextField and clearActiveTextField, which also toggle
 * the backend's inline mode. Opening a screen bumps screenEpoch and discards queued events, and
 * the session is checked against the current screen and epoch before updates and commits.
 */
package jp.welralin.cjkinputbridge.client;

import java.util.List;

import jp.welralin.cjkinputbridge.CjkInputBridgeMod;
import jp.welralin.cjkinputbridge.Reference;
import jp.welralin.cjkinputbridge.api.ImeCommitEvent;
import jp.welralin.cjkinputbridge.api.ImeCommitTarget;
import jp.welralin.cjkinputbridge.client.gui.GenericCommitFallback;
import jp.welralin.cjkinputbridge.client.gui.GuiTextFieldInlineAdapter;
import jp.welralin.cjkinputbridge.mixin.accessor.GuiContainerCreativeAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.gui.inventory.GuiContainerCreative;
import net.minecraftforge.client.event.GuiOpenEvent;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

public enum ImeService {
    INSTANCE;

    private final ImeEventQueue eventQueue = new ImeEventQueue();
    private final JnaWindowsImeBackend backend = new JnaWindowsImeBackend(eventQueue);
    private final ImeSession session = new ImeSession();

    /**
     * Incremented on every GuiOpenEvent and passed to the session, so a session can be checked
     * against the current screen generation.
     */
    private int screenEpoch;
    /**
     * Set only by install. The tick, keyboard and draw handlers do nothing while it is false.
     */
    private boolean installed;
    /**
     * Native window handle found during install; 0 means none was found.
     */
    private long hwnd;
    /**
     * Focused field reported by GUI code. When it is null, committed text takes the screen, event
     * and fallback routes unless the session names a target.
     */
    private GuiTextField activeTextField;

    public void install() {
        if (!ImeConfig.isEnabled()) {
            CjkInputBridgeMod.LOGGER.info("IME Mod disabled: config disabled.");
            return;
        }
        if (!backend.isSupportedRuntime()) {
            CjkInputBridgeMod.LOGGER.info("IME Mod disabled: unsupported runtime.");
            return;
        }
        try {
            // A zero handle returns without logging and leaves installed false.
            hwnd = WindowHandleProvider.findWindowHandle(backend);
            if (hwnd == 0L) {
                return;
            }
            installed = backend.install(hwnd);
        } catch (Throwable throwable) {
            CjkInputBridgeMod.LOGGER.error(
                "IME Mod disabled: native backend initialization failed.",
                throwable
            );
            installed = false;
            return;
        }
        if (!installed) {
            CjkInputBridgeMod.LOGGER.warn("IME Mod disabled: {}", backend.getLastError());
            return;
        }
        // Registered only after a successful install, so the shutdown uninstall never runs for a
        // backend that failed to install.
        Runtime.getRuntime().addShutdownHook(new Thread(
            new Runnable() {
                @Override
                public void run() {
                    backend.uninstall();
                }
            },
            Reference.MOD_NAME + " shutdown"
        ));
        CjkInputBridgeMod.LOGGER.info("Installed IME bridge for HWND 0x{}.", Long.toHexString(hwnd));
    }

    public boolean isInstalled() {
        return installed;
    }

    public ImeSession getSession() {
        return session;
    }

    public int getScreenEpoch() {
        return screenEpoch;
    }

    public JnaWindowsImeBackend getBackend() {
        return backend;
    }

    public void setActiveTextField(GuiTextField field) {
        // Switching fields cancels any composition, so text composed for the old field is not
        // committed into the new one. Reporting the same field again keeps it.
        if (activeTextField != field) {
            cancelCompositionIfActive();
        }
        activeTextField = field;
        backend.setInlineComposition(field != null);
        backend.markAnchorDirty();
    }

    public void clearActiveTextField(GuiTextField field) {
        // Only the current field may clear itself, so a late call from a field that already lost
        // focus leaves the newer field alone.
        if (activeTextField == field) {
            cancelCompositionIfActive();
            activeTextField = null;
            backend.setInlineComposition(false);
            backend.markAnchorDirty();
        }
    }

    public GuiTextField getActiveTextField() {
        return activeTextField;
    }

    public void cancelComposition() {
        session.clear();
        // The session is cleared even when not installed. The native cancel runs only if the
        // backend still has a composition.
        if (installed && backend.hasActiveComposition()) {
            backend.cancelComposition();
        }
    }

    private void cancelCompositionIfActive() {
        // The session is cleared in both branches; the native cancel is reached only when the
        // session or the backend still holds composition state.
        if (session.hasComposition() || backend.hasActiveComposition()) {
            cancelComposition();
        } else {
            session.clear();
        }
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (!installed) {
            return;
        }
        // The START phase drains queued events in arrival order; the END phase only tells the
        // backend the frame finished.
        if (event.phase == TickEvent.Phase.END) {
            backend.finishClientFrame();
            return;
        }
        List<ImeNativeEvent> events = eventQueue.drain();
        for (ImeNativeEvent nativeEvent : events) {
            handle(nativeEvent);
        }
    }

    @SubscribeEvent
    public void onKeyboardInputPre(GuiScreenEvent.KeyboardInputEvent.Pre event) {
        // Canceling the Pre event keeps the screen from receiving the key while the backend asks
        // for suppression.
        if (installed && backend.shouldSuppressGuiKeyboardInput()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onGuiOpen(GuiOpenEvent event) {
        // Opening any screen, including closing one to none, invalidates earlier sessions and
        // discards undelivered events so they are not applied to the new screen.
        ++screenEpoch;
        activeTextField = null;
        session.clear();
        eventQueue.clear();
        if (installed) {
            // Native composition is canceled only when installed, while the session and queue are
            // cleared regardless.
            if (backend.hasActiveComposition()) {
                backend.cancelComposition();
            }
            backend.setInlineComposition(false);
            backend.markAnchorDirty();
        }
    }

    @SubscribeEvent
    public void onDrawScreenPost(GuiScreenEvent.DrawScreenEvent.Post event) {
        if (!installed || activeTextField == null) {
            return;
        }
        // A field that is no longer an input target is released; otherwise the candidate window is
        // updated after every draw.
        if (!GuiTextFieldInlineAdapter.isInputTarget(activeTextField)) {
            clearActiveTextField(activeTextField);
            return;
        }
        GuiTextFieldInlineAdapter.updateCandidateWindow(activeTextField, session);
    }

    private void handle(ImeNativeEvent event) {
        if (ImeConfig.isTraceNativeMessages()) {
            CjkInputBridgeMod.LOGGER.info("Native IME event type {}", event.type);
        }
        // END and CANCEL both just clear the session; unknown types fall through and are ignored.
        switch (event.type) {
            case ImeNativeEvent.START:
                handleStart();
                break;
            case ImeNativeEvent.UPDATE:
                handleUpdate(event);
                break;
            case ImeNativeEvent.COMMIT:
                handleCommit(event.text);
                break;
            case ImeNativeEvent.END:
            case ImeNativeEvent.CANCEL:
                session.clear();
                break;
            case ImeNativeEvent.ERROR:
                CjkInputBridgeMod.LOGGER.warn("Native IME error: {}", event.text);
                break;
            default:
                break;
        }
    }

    private void handleStart() {
        Minecraft minecraft = Minecraft.func_71410_x();
        session.start(minecraft.field_71462_r, screenEpoch, activeTextField);
    }

    private void handleUpdate(ImeNativeEvent event) {
        Minecraft minecraft = Minecraft.func_71410_x();
        // An UPDATE without a valid session, such as one whose START was discarded by a screen
        // change, first starts a session for the current screen and field.
        if (!session.isValidFor(minecraft.field_71462_r, screenEpoch)) {
            session.start(minecraft.field_71462_r, screenEpoch, activeTextField);
        }
        session.update(event);
    }

    private void handleCommit(String text) {
        // Example: "ab\ncd" filters to "abcd". Text made only of control characters becomes empty,
        // and the commit is dropped with the session cleared.
        String committedText = filterCommitText(text);
        if (committedText.isEmpty()) {
            session.clear();
            return;
        }

        Minecraft minecraft = Minecraft.func_71410_x();
        GuiScreen screen = minecraft.field_71462_r;
        // A commit whose session does not match the current screen and epoch is discarded rather
        // than routed.
        if (!session.isValidFor(screen, screenEpoch)) {
            session.clear();
            return;
        }

        if (ImeConfig.isLogCommittedText()) {
            CjkInputBridgeMod.LOGGER.info("IME commit: {}", text);
        }

        // The session's target field, when set, takes precedence over the currently focused field.
        GuiTextField target =
            session.getTargetTextField() != null
                ? session.getTargetTextField()
                : activeTextField;
        // When the chosen field is still an input target, the text goes straight into it, and no
        // later route sees the commit.
        if (GuiTextFieldInlineAdapter.isInputTarget(target)) {
            target.func_146191_b(committedText);
            refreshScreenAfterDirectCommit(screen, target);
            session.clear();
            return;
        }

        // A screen that takes committed text itself comes before the Forge event.
        if (screen instanceof ImeCommitTarget
            && ((ImeCommitTarget) screen).acceptImeCommit(screen, committedText)) {
            session.clear();
            return;
        }
        // Handlers may consume the event; otherwise the generic fallback receives the text if the
        // config enables it.
        ImeCommitEvent commitEvent = new ImeCommitEvent(screen, committedText);
        MinecraftForge.EVENT_BUS.post(commitEvent);
        if (!commitEvent.isConsumed() && ImeConfig.isGenericCommitFallback()) {
            GenericCommitFallback.inject(screen, commitEvent.getCommittedText());
        }
        // Every route through this method ends with the session cleared.
        session.clear();
    }

    private static void refreshScreenAfterDirectCommit(
        GuiScreen screen,
        GuiTextField target
    ) {
        // Only the creative inventory is refreshed, and only when the commit went into its search
        // field, through the accessor's search-update call.
        if (!(screen instanceof GuiContainerCreative)) {
            return;
        }
        GuiContainerCreativeAccessor creative = (GuiContainerCreativeAccessor) screen;
        if (creative.cjkinputbridge$getSearchField() == target) {
            creative.cjkinputbridge$invokeUpdateCreativeSearch();
        }
    }

    /**
     * Removes tab, CR, LF and other ISO control characters, and stops once MAX_COMMIT_CHARS
     * characters are kept. For example, 40,000 printable characters yield the first 32,768.
     */
    private static String filterCommitText(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c == '\n' || c == '\r' || c == '\t' || Character.isISOControl(c)) {
                continue;
            }
            builder.append(c);
            if (builder.length() >= ImeEventQueue.MAX_COMMIT_CHARS) {
                break;
            }
        }
        return builder.toString();
    }
}
