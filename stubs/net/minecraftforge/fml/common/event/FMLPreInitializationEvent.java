package net.minecraftforge.fml.common.event;

import java.io.File;

/**
 * Stand-in for the host: Forge's first loading event.
 */
public class FMLPreInitializationEvent {
    private final File suggestedConfigurationFile;

    public FMLPreInitializationEvent(File suggestedConfigurationFile) {
        this.suggestedConfigurationFile = suggestedConfigurationFile;
    }

    /**
     * The mod's id plus ".cfg" in the game's config folder.
     */
    public File getSuggestedConfigurationFile() {
        return suggestedConfigurationFile;
    }
}
