/*
 * Starts the mod as Forge would and checks three things: a second init call still leaves one
 * screen listener, the test JVM is refused as an unsupported runtime, and a disabled config stops
 * install with a single log line.
 */
package jp.welralin.cjkinputbridge;

import static jp.welralin.cjkinputbridge.client.ImeTestGame.LOG;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.List;

import jp.welralin.cjkinputbridge.client.ImeService;
import jp.welralin.cjkinputbridge.client.ImeTestGame;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CjkInputBridgeModTest {
    @Test
    void initRegistersTheServiceOnceAndRefusesThisRuntime(@TempDir Path configFolder) {
        ImeTestGame.startMod(configFolder);
        new CjkInputBridgeMod().init(new FMLInitializationEvent());
        int epoch = ImeService.INSTANCE.getScreenEpoch();
        Minecraft.func_71410_x().displayGuiScreen(new GuiScreen());
        // One screen change moves the epoch by exactly one although init ran twice, and the log
        // holds one copy of each message.
        assertEquals(epoch + 1, ImeService.INSTANCE.getScreenEpoch());
        assertFalse(ImeService.INSTANCE.isInstalled());
        assertEquals(
            List.of("IME Mod disabled: unsupported runtime.", "CJK Input Bridge client bootstrap complete."),
            LOG
        );
    }

    @Test
    void disabledConfigRefusesTheInstall(@TempDir Path configFolder) {
        ImeTestGame.loadConfig(configFolder, "B:enabled=false");
        // Clearing after the load keeps any lines from loading the config out of the comparison.
        LOG.clear();
        ImeService.INSTANCE.install();
        assertFalse(ImeService.INSTANCE.isInstalled());
        assertEquals(List.of("IME Mod disabled: config disabled."), LOG);
    }
}
