// Stand-in for the host program (the communicator that loads the WISPA bundle): the SIP bundle's activator.
package net.java.dalvinix.communicator.impl.protocol.sip;

import net.java.dalvinix.communicator.util.ServiceUtils;

import org.jitsi.service.configuration.ConfigurationService;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class SipActivator implements BundleActivator
{
    private static BundleContext sBundleContext;

    @Override
    public void start(BundleContext bundleContext)
    {
        sBundleContext = bundleContext;
    }

    @Override
    public void stop(BundleContext bundleContext)
    {
    }

    public static ConfigurationService getConfigurationService()
    {
        return ServiceUtils.getService(sBundleContext, ConfigurationService.class);
    }
}
