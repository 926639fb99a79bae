// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol;

import net.java.dalvinix.communicator.service.contactlist.MetaContactListService;
import net.java.dalvinix.communicator.service.globaldisplaydetails.GlobalDisplayDetailsService;
import net.java.dalvinix.communicator.util.ServiceUtils;

import org.jitsi.service.resources.ResourceManagementService;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class ProtocolProviderActivator implements BundleActivator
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

    public static ResourceManagementService getResourceService()
    {
        return ServiceUtils.getService(sBundleContext, ResourceManagementService.class);
    }

    public static GlobalDisplayDetailsService getGlobalDisplayDetailsService()
    {
        return ServiceUtils.getService(sBundleContext, GlobalDisplayDetailsService.class);
    }

    public static MetaContactListService getContactListService()
    {
        return ServiceUtils.getService(sBundleContext, MetaContactListService.class);
    }
}
