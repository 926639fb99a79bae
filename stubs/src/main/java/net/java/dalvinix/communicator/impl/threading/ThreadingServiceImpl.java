// Stand-in for the host program (the communicator that loads the WISPA bundle): the threading service, running tasks on a thread pool.
package net.java.dalvinix.communicator.impl.threading;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.java.dalvinix.communicator.service.threading.CancellableRunnable;
import net.java.dalvinix.communicator.service.threading.ThreadingService;

public class ThreadingServiceImpl implements ThreadingService
{
    private final ScheduledExecutorService mExecutor = Executors.newScheduledThreadPool(4);

    @Override
    public void submit(String name, Runnable runnable)
    {
        mExecutor.execute(runnable);
    }

    @Override
    public void schedule(String name, CancellableRunnable runnable, long delay)
    {
        mExecutor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }
}
