package net.java.dalvinix.communicator.plugin.wispa.processing;

import net.java.dalvinix.communicator.service.threading.CancellableRunnable;

/**
 * Wraps work a handler schedules to run after a delay.
 */
public class WISPACancellableRunnable extends CancellableRunnable
{
    private final Runnable mAction;

    /**
     * action must not be null, or run throws NullPointerException.
     */
    public WISPACancellableRunnable(Runnable action)
    {
        mAction = action;
    }

    @Override
    public void run()
    {
        // Only delegates; nothing is checked before the action runs.
        mAction.run();
    }
}
