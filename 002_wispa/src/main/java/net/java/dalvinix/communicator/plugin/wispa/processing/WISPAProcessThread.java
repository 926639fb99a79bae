package net.java.dalvinix.communicator.plugin.wispa.processing;

/**
 * Wraps the work a handler does for the client, so the threading service can tell it apart.
 */
public class WISPAProcessThread implements Runnable
{
    private final Runnable mAction;

    public WISPAProcessThread(Runnable action)
    {
        mAction = action;
    }

    @Override
    public void run()
    {
        // Runs on whichever thread calls it; this class starts no thread of its own.
        mAction.run();
    }
}
