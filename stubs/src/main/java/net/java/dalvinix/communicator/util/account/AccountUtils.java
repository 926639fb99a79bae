// Stand-in for the host program (the communicator that loads the WISPA bundle): its account helpers.
package net.java.dalvinix.communicator.util.account;

import net.java.dalvinix.communicator.service.protocol.AccountID;
import net.java.dalvinix.communicator.service.protocol.ProtocolProviderService;
import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.UtilActivator;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class AccountUtils
{
    private static final Logger sLog = Logger.getLogger(AccountUtils.class);

    /**
     * @return the account of the registered chat (Jabber) provider, or null if there is none
     */
    public static AccountID getImAccount()
    {
        BundleContext bundleContext = UtilActivator.getBundleContext();
        if (bundleContext == null)
        {
            return null;
        }
        try
        {
            ServiceReference<?>[] references = bundleContext.getServiceReferences(
                    ProtocolProviderService.class.getName(), null);
            for (ServiceReference<?> reference : references == null ? new ServiceReference<?>[0] : references)
            {
                ProtocolProviderService provider = (ProtocolProviderService) bundleContext.getService(reference);
                if ("Jabber".equals(provider.getProtocolName()))
                {
                    return provider.getAccountID();
                }
            }
        }
        catch (InvalidSyntaxException e)
        {
            sLog.error("Failed to get providers", e);
        }
        return null;
    }

    /**
     * The host's account manager enables the account; this stand-in logs it.
     */
    public static void enableAccount(AccountID account)
    {
        sLog.info("Enabling account " + account.getLoggableAccountID());
    }
}
