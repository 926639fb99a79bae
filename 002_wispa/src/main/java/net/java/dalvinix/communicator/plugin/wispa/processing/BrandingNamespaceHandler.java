/*
 * Sends the client service-provider branding as a DATA message in one of three forms: all default
 * fields, an enabled flag, or a list of entries; it always reports that it can run actions.
 */
package net.java.dalvinix.communicator.plugin.wispa.processing;

import com.google.protobuf.MessageLite;
import com.metaswitch.max.wispa.Branding;

import java.util.List;

import net.java.dalvinix.communicator.plugin.wispa.connection.AbstractAPIConnector;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.util.Logger;

/**
 * Sends the client the service provider's branding as it changes.
 */
public class BrandingNamespaceHandler extends NamespaceHandler
{
    private static final Logger sLog = Logger.getLogger(BrandingNamespaceHandler.class);

    private static final WISPANamespace NAMESPACE = WISPANamespace.BRANDING;

    public BrandingNamespaceHandler(AbstractAPIConnector connector)
    {
        super(connector);
    }

    @Override
    public WISPANamespace getNamespace()
    {
        return NAMESPACE;
    }

    @Override
    protected boolean canRunActions()
    {
        return true;
    }

    public void notifyUpdateServiceProvider()
    {
        // The default instance carries every field at its default value.
        sendEvent(WISPAAction.DATA, Branding.ServiceProvider.getDefaultInstance());
    }

    public void notifyUpdateServiceProvider(boolean enabled)
    {
        // Only the enabled flag is set.
        sendEvent(WISPAAction.DATA, Branding.ServiceProvider.newBuilder().setEnabled(enabled).build());
    }

    public void notifyUpdateServiceProvider(List<?> entries)
    {
        Branding.ServiceProvider.Builder serviceProvider = Branding.ServiceProvider.newBuilder();
        for (Object entry : entries)
        {
            // Each entry becomes text through String.valueOf, so a null entry is sent as "null";
            // an empty list sends no entries.
            serviceProvider.addEntries(String.valueOf(entry));
        }
        sendEvent(WISPAAction.DATA, serviceProvider.build());
    }

    @Override
    public void logMessage(WISPAAction action, MessageLite message)
    {
        // Every action is logged as a branding send, unknown ones included.
        sLog.wispa("Sending a branding " + action + " message");
    }
}
