// Stand-in for the host program (the communicator that loads the WISPA bundle): its launcher.
package net.java.dalvinix.communicator.launcher;

import java.io.IOException;
import java.net.ServerSocket;

public class ElectronUILauncher
{
    public static final String HOSTPORT_PROPERTY =
            "net.java.dalvinix.communicator.plugin.wispa.HOSTPORT";

    /**
     * Keeps a WISPA port already set, else picks a free one on this machine.
     */
    public static void setupWispaProperties() throws IOException
    {
        if (System.getProperty(HOSTPORT_PROPERTY) == null)
        {
            try (ServerSocket socket = new ServerSocket(0))
            {
                System.setProperty(HOSTPORT_PROPERTY, String.valueOf(socket.getLocalPort()));
            }
        }
    }
}
