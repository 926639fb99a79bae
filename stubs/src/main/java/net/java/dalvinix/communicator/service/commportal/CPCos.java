// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.commportal;

public interface CPCos
{
    interface SubscribedMashups
    {
        boolean isCallJumpAllowed();

        boolean isConferenceAllowed();
    }

    SubscribedMashups getSubscribedMashups();

    boolean getMessagingAllowed();

    boolean getClickToDialEnabled();

    boolean getClickToDialRemoteEnabled();

    boolean getIchAllowed();

    /**
     * @return "ecm" or "icm" when incoming call handling is allowed
     */
    String getIchServiceLevel();

    boolean getBCMSubscribed();
}
