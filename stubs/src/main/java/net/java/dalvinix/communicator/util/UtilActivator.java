// Stand-in for the host program (the communicator that loads the WISPA bundle): the util bundle's activator.
package net.java.dalvinix.communicator.util;

import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.service.resources.ResourceManagementService;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class UtilActivator implements BundleActivator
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

    public static BundleContext getBundleContext()
    {
        return sBundleContext;
    }

    public static ConfigurationService getConfigurationService()
    {
        return ServiceUtils.getService(sBundleContext, ConfigurationService.class);
    }

    public static ResourceManagementService getResources()
    {
        return ServiceUtils.getService(sBundleContext, ResourceManagementService.class);
    }
}
