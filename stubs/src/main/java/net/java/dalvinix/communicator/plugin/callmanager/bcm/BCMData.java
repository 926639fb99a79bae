// Stand-in for the host program (the communicator that loads the WISPA bundle): the basic call manager's data.
package net.java.dalvinix.communicator.plugin.callmanager.bcm;

public class BCMData
{
    private final boolean mDNDSubscribed;

    public BCMData(boolean dndSubscribed)
    {
        mDNDSubscribed = dndSubscribed;
    }

    public boolean isDNDSubscribed()
    {
        return mDNDSubscribed;
    }
}
