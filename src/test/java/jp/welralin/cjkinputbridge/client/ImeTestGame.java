package jp.welralin.cjkinputbridge.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.welralin.cjkinputbridge.CjkInputBridgeMod;
import jp.welralin.cjkinputbridge.api.ImeCommitTarget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;

/**
 * Plays the host's part in the tests: starts the mod as Forge does, stands in for the native
 * window procedure, and drives the game's screens, ticks and events.
 */
public final class ImeTestGame {
    /** The mod's INFO and higher log lines. */
    public static final List<String> LOG = new CopyOnWriteArrayList<>();

    static {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        AbstractAppender appender = new AbstractAppender("test", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                LOG.add(event.getMessage().getFormattedMessage());
            }
        };
        appender.start();
        LoggerConfig root = context.getConfiguration().getRootLogger();
        root.addAppender(appender, Level.INFO, null);
        root.setLevel(Level.INFO);
        context.updateLoggers();
    }

    private ImeTestGame() {
    }

    public static void startMod(Path configFolder) {
        CjkInputBridgeMod mod = new CjkInputBridgeMod();
        LOG.clear();
        mod.preInit(new FMLPreInitializationEvent(configFolder.resolve("suggested.cfg").toFile()));
        mod.init(new FMLInitializationEvent());
    }

    /**
     * Starts the mod and marks the service installed, as a successful native install on Windows
     * does.
     */
    public static void startInstalled(Path configFolder) throws ReflectiveOperationException {
        startMod(configFolder);
        Field installed = ImeService.class.getDeclaredField("installed");
        installed.setAccessible(true);
        installed.setBoolean(ImeService.INSTANCE, true);
    }

    /**
     * Writes the config file with just these entries of "general" and loads it.
     */
    public static void loadConfig(Path configFolder, String... entries) {
        Path file = configFolder.resolve("cjkinputbridge.cfg");
        try {
            Files.writeString(file, "general {\n    " + String.join("\n    ", entries) + "\n}\n");
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        ImeConfig.load(file.toFile());
    }

    public static <T extends GuiScreen> T show(T screen) {
        Minecraft.func_71410_x().displayGuiScreen(screen);
        Gui.DRAWN.clear();
        return screen;
    }

    /**
     * The window procedure's events for a composition start and its preedit, handled by a tick.
     */
    public static void compose(String preedit, int cursor) {
        queue(ImeNativeEvent.simple(ImeNativeEvent.START));
        queue(ImeNativeEvent.update(preedit, cursor, null, null));
        tick(TickEvent.Phase.START);
    }

    /**
     * The window procedure's events for committed text and the composition's end, handled by a
     * tick.
     */
    public static void commit(String text) {
        queue(ImeNativeEvent.text(ImeNativeEvent.COMMIT, text));
        queue(ImeNativeEvent.simple(ImeNativeEvent.END));
        tick(TickEvent.Phase.START);
    }

    static void queue(ImeNativeEvent event) {
        ((ImeEventQueue) field(ImeService.INSTANCE, "eventQueue")).enqueue(event);
    }

    static ImeKeyboardInputGuard guard() {
        return (ImeKeyboardInputGuard) field(ImeService.INSTANCE.getBackend(), "keyboardInputGuard");
    }

    public static void tick(TickEvent.Phase phase) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(phase));
    }

    /** Returns whether the key was kept from the screen. */
    public static boolean pressKey() {
        return MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.KeyboardInputEvent.Pre());
    }

    public static void drawScreen() {
        MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.DrawScreenEvent.Post());
    }

    public static ImeWindowLayout appliedLayout() {
        return (ImeWindowLayout) field(ImeService.INSTANCE.getBackend(), "windowLayout");
    }

    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * A screen with two text fields, neither focused, that records each typed key as "char/code".
     */
    public static class TestScreen extends GuiScreen {
        public final List<String> typed = new ArrayList<>();
        public GuiTextField field;
        public GuiTextField other;

        @Override
        public void initGui() {
            field = new GuiTextField(Minecraft.func_71410_x().field_71466_p, 10, 10, 100, 20);
            other = new GuiTextField(Minecraft.func_71410_x().field_71466_p, 10, 40, 100, 20);
        }

        @Override
        protected void keyTyped(char typedChar, int keyCode) {
            typed.add(typedChar + "/" + keyCode);
        }
    }

    /**
     * A screen that takes committed text itself, accepting it or not.
     */
    public static class TargetScreen extends TestScreen implements ImeCommitTarget {
        public final List<String> offered = new ArrayList<>();
        private final boolean accepts;

        public TargetScreen(boolean accepts) {
            this.accepts = accepts;
        }

        @Override
        public boolean acceptImeCommit(GuiScreen screen, String committedText) {
            offered.add(committedText);
            return accepts;
        }
    }
}
