// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol.globalstatus;

import net.java.dalvinix.communicator.service.protocol.PresenceStatus;

public enum GlobalStatusEnum
{
    ONLINE(65, "Online"),
    FREE_FOR_CHAT(85, "FreeForChat"),
    AWAY(40, "Away"),
    IN_A_MEETING(35, "InAMeeting"),
    ON_THE_PHONE(33, "OnThePhone"),
    BUSY(31, "Busy"),
    DO_NOT_DISTURB(29, "DoNotDisturb"),
    UNKNOWN(2, "Unknown"),
    OFFLINE(1, "Offline");

    private final PresenceStatus mStatus;

    GlobalStatusEnum(int status, String statusName)
    {
        mStatus = new PresenceStatus(status, statusName);
    }

    public String getStatusName()
    {
        return mStatus.getStatusName();
    }
}
