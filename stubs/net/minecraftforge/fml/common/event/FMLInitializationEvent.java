package net.minecraftforge.fml.common.event;

/**
 * Stand-in for the host: Forge's loading event that follows pre-initialization.
 */
public class FMLInitializationEvent {
}
