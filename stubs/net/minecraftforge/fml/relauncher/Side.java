package net.minecraftforge.fml.relauncher;

/**
 * Stand-in for the host: the two sides Forge runs on.
 */
public enum Side {
    CLIENT,
    SERVER
}
