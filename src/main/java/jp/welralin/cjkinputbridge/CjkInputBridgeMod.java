/*
 * Forge entry point for a client-only mod limited to Minecraft 1.12.2. It forwards the
 * pre-initialization and initialization lifecycle events to ImeClientBootstrap, passing the
 * suggested config file so configuration is loaded before the service is installed.
 */
package jp.welralin.cjkinputbridge;

import jp.welralin.cjkinputbridge.client.ImeClientBootstrap;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(
    modid = Reference.MOD_ID,
    name = Reference.MOD_NAME,
    version = Reference.VERSION,
    clientSideOnly = true,
    acceptedMinecraftVersions = "[1.12.2]"
)
public final class CjkInputBridgeMod {
    /**
     * Shared logger named after the mod, used by the client classes for install and error
     * messages.
     */
    public static final Logger LOGGER = LogManager.getLogger(Reference.MOD_NAME);

    @Mod.EventHandler
    @SideOnly(Side.CLIENT)
    public void preInit(FMLPreInitializationEvent event) {
        ImeClientBootstrap.preInit(event.getSuggestedConfigurationFile());
    }

    @Mod.EventHandler
    @SideOnly(Side.CLIENT)
    public void init(FMLInitializationEvent event) {
        ImeClientBootstrap.init();
    }
}
