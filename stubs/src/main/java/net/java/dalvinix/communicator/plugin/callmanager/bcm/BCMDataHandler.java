// Stand-in for the host program (the communicator that loads the WISPA bundle): the basic call manager's data handler.
package net.java.dalvinix.communicator.plugin.callmanager.bcm;

import net.java.dalvinix.communicator.service.protocol.ProtocolProviderService;

public class BCMDataHandler
{
    private static BCMDataHandler sInstance;

    private final BCMData mBCMData;

    private BCMDataHandler(BCMData bcmData)
    {
        mBCMData = bcmData;
    }

    /**
     * @param provider the SIP provider to create the handler for; null fetches the existing one
     * @throws IllegalStateException when null is passed before any handler was created
     */
    public static synchronized BCMDataHandler getInstance(ProtocolProviderService provider)
    {
        if (sInstance == null)
        {
            if (provider == null)
            {
                throw new IllegalStateException("No BCM data handler has been created");
            }
            sInstance = new BCMDataHandler(new BCMData(false));
        }
        return sInstance;
    }

    public BCMData getBCMData()
    {
        return mBCMData;
    }
}
