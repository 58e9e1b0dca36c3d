package net.minecraftforge.fml.common.eventhandler;

/**
 * Stand-in for the host: the base of Forge's bus events.
 */
public class Event {
    private boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        this.canceled = cancel;
    }
}
