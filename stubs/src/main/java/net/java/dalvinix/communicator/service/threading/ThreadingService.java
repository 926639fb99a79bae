// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.threading;

public interface ThreadingService
{
    void submit(String name, Runnable runnable);

    void schedule(String name, CancellableRunnable runnable, long delay);
}
