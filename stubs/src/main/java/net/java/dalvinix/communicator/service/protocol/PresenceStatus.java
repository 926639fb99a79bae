// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol;

public class PresenceStatus
{
    private final int mStatus;

    private final String mStatusName;

    public PresenceStatus(int status, String statusName)
    {
        mStatus = status;
        mStatusName = statusName;
    }

    /**
     * @return the status as a number: the higher, the more reachable
     */
    public int getStatus()
    {
        return mStatus;
    }

    public String getStatusName()
    {
        return mStatusName;
    }
}
