package net.minecraftforge.fml.relauncher;

/**
 * Stand-in for the host: the side Forge runs on; this mod names the client alone.
 */
public enum Side {
    CLIENT
}
