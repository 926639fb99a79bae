// Stand-in for the host program (the communicator that loads the WISPA bundle): its logger, written over java.util.logging.
package net.java.dalvinix.communicator.util;

import java.util.Arrays;
import java.util.logging.Level;

public class Logger
{
    private final java.util.logging.Logger mLogger;

    private Logger(String name)
    {
        mLogger = java.util.logging.Logger.getLogger(name);
    }

    public static Logger getLogger(Class<?> clazz)
    {
        return new Logger(clazz.getName());
    }

    private void log(Level level, Object... message)
    {
        if (mLogger.isLoggable(level))
        {
            StringBuilder text = new StringBuilder();
            for (Object part : message)
            {
                text.append(part);
            }
            mLogger.log(level, text.toString());
        }
    }

    public void trace(Object... message)
    {
        log(Level.FINER, message);
    }

    public void debug(Object... message)
    {
        log(Level.FINE, message);
    }

    public void info(Object... message)
    {
        log(Level.INFO, message);
    }

    /**
     * Logs the traffic with the WISPA client.
     */
    public void wispa(Object... message)
    {
        log(Level.INFO, message);
    }

    public void warn(Object... message)
    {
        log(Level.WARNING, message);
    }

    public void error(Object... message)
    {
        log(Level.SEVERE, message);
    }

    public void error(String message, Throwable throwable)
    {
        mLogger.log(Level.SEVERE, message, throwable);
    }

    public void entry(Object... parameters)
    {
        log(Level.FINEST, "entry ", Arrays.toString(parameters));
    }

    public void exit(Object... result)
    {
        log(Level.FINEST, "exit ", Arrays.toString(result));
    }
}
