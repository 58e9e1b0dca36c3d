package net.minecraftforge.client.event;

import net.minecraftforge.fml.common.eventhandler.Event;

/**
 * Stand-in for the host: Forge's events around the current screen's input and drawing.
 */
public class GuiScreenEvent extends Event {
    public static class KeyboardInputEvent extends GuiScreenEvent {
        /**
         * Posted before the screen handles a key; cancelling it keeps the key from the screen.
         */
        public static class Pre extends KeyboardInputEvent {
        }
    }

    public static class DrawScreenEvent extends GuiScreenEvent {
        /**
         * Posted after the screen has drawn itself.
         */
        public static class Post extends DrawScreenEvent {
        }
    }
}
