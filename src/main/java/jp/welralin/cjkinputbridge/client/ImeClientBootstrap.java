/*
 * Two-step client startup: preInit loads the configuration, and init, which must come after it,
 * registers ImeService for Forge events and installs it once.
 */
package jp.welralin.cjkinputbridge.client;

import java.io.File;

import jp.welralin.cjkinputbridge.CjkInputBridgeMod;
import jp.welralin.cjkinputbridge.Reference;

import net.minecraftforge.common.MinecraftForge;

public final class ImeClientBootstrap {
    private static boolean initialized;

    private ImeClientBootstrap() {
    }

    public static void preInit(File suggestedConfigurationFile) {
        // Places cjkinputbridge.cfg in the suggested file's directory instead of using the
        // suggested file name.
        File configFile = new File(
            suggestedConfigurationFile.getParentFile(),
            Reference.MOD_ID + ".cfg"
        );
        ImeConfig.load(configFile);
    }

    public static void init() {
        // Repeated init calls return early, so the service is neither registered nor installed
        // twice.
        if (initialized) {
            return;
        }
        initialized = true;
        MinecraftForge.EVENT_BUS.register(ImeService.INSTANCE);
        ImeService.INSTANCE.install();
        CjkInputBridgeMod.LOGGER.info("CJK Input Bridge client bootstrap complete.");
    }
}
