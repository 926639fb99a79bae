package net.java.dalvinix.communicator.plugin.wispa;

import org.jitsi.impl.unittest.ServiceMap;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

public class PrepareWISPAActivator
{
    /**
     * @return the mocked activator, whose getters answer from the map; close it after the test
     */
    public static MockedStatic<WISPAActivator> prepareMocks(ServiceMap serviceMap)
    {
        // Every static method of WISPAActivator answers from the map until the returned mock is
        // closed.
        return Mockito.mockStatic(WISPAActivator.class, serviceMap.answer());
    }
}
