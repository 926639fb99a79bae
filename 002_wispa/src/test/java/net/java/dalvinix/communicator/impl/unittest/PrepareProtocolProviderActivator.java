package net.java.dalvinix.communicator.impl.unittest;

import net.java.dalvinix.communicator.service.protocol.ProtocolProviderActivator;

import org.jitsi.impl.unittest.ServiceMap;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

/**
 * Lets tests make ProtocolProviderActivator's static getters return the mocks in a ServiceMap.
 */
public class PrepareProtocolProviderActivator
{
    /**
     * @return the mocked activator, whose getters answer from the map; close it after the test
     */
    public static MockedStatic<ProtocolProviderActivator> prepareMocks(ServiceMap serviceMap)
    {
        // Every static method answers from the map instead of running. The mock applies only on
        // the calling thread until it is closed.
        return Mockito.mockStatic(ProtocolProviderActivator.class, serviceMap.answer());
    }
}
