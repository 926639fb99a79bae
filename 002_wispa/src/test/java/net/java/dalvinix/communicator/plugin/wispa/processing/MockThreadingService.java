package net.java.dalvinix.communicator.plugin.wispa.processing;

import net.java.dalvinix.communicator.impl.threading.ThreadingServiceImpl;

/**
 * Class for running WISPAProcessThread instances in the same thread that they're added on.
 */
class MockThreadingService extends ThreadingServiceImpl
{
	@Override
	public void submit(String name, Runnable runnable)
	{
		// Only WISPAProcessThread tasks run inline, so tests run handler work synchronously; other
		// tasks keep the normal threading.
		if (runnable instanceof WISPAProcessThread)
		{
			runnable.run();
		}
		else
		{
			super.submit(name, runnable);
		}
	}
}
