/*
 * Loads the mod class by reflection and calls its Mod.EventHandler methods for pre-init and then
 * init. It then plays one client frame on a chat-like screen: open the screen, click into the
 * field, start the tick, draw, post the draw event, end the tick and close the screen. Finally it
 * prints every recorded draw call in order.
 */
package host;

import java.io.File;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * Stand-in for the host: loads the mod the way Forge does, then plays one short client frame on a
 * screen with a text field, so that every hook of the mod runs. It prints the config file's path
 * and what the stand-in renderer drew. Argument: the config folder.
 */
public final class HostExample {
    private HostExample() {
    }

    public static void main(String[] args) throws Exception {
        File configFolder = new File(args.length > 0 ? args[0] : "run/config");
        Class<?> modClass = Class.forName("jp.welralin.cjkinputbridge.CjkInputBridgeMod");
        Mod mod = modClass.getAnnotation(Mod.class);
        System.out.println("Loading " + mod.name() + " " + mod.version() + " (" + mod.modid() + ")");
        Object instance = modClass.getConstructor().newInstance();
        File suggestedFile = new File(configFolder, mod.modid() + ".cfg");
        callEventHandlers(instance, new FMLPreInitializationEvent(suggestedFile));
        callEventHandlers(instance, new FMLInitializationEvent());
        System.out.println("Config file: " + suggestedFile.getAbsolutePath());

        Minecraft minecraft = Minecraft.func_71410_x();
        ChatScreen screen = new ChatScreen();
        minecraft.displayGuiScreen(screen);
        screen.input.mouseClicked(10, screen.field_146295_m - 10, 0);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        screen.input.drawTextBox();
        MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.DrawScreenEvent.Post());
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        minecraft.displayGuiScreen(null);

        System.out.println("Drawn:");
        for (String line : Gui.DRAWN) {
            System.out.println("  " + line);
        }
    }

    private static void callEventHandlers(Object mod, Object event) throws ReflectiveOperationException {
        for (Method method : mod.getClass().getMethods()) {
            if (method.isAnnotationPresent(Mod.EventHandler.class)
                    && method.getParameterCount() == 1
                    && method.getParameterTypes()[0] == event.getClass()) {
                method.invoke(mod, event);
            }
        }
    }

    /**
     * A chat-like screen: one text field along the bottom.
     */
    private static final class ChatScreen extends GuiScreen {
        private GuiTextField input;

        @Override
        public void initGui() {
            input = new GuiTextField(Minecraft.func_71410_x().field_71466_p, 4, field_146295_m - 12, field_146294_l - 8, 12);
            input.func_146180_a("Hello, world");
        }
    }
}
