// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.commportal;

public class ConnectionState
{
    private final boolean mConnected;

    public ConnectionState(boolean connected)
    {
        mConnected = connected;
    }

    public boolean isConnected()
    {
        return mConnected;
    }
}
