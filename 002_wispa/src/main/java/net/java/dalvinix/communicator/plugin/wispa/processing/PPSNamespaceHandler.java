package net.java.dalvinix.communicator.plugin.wispa.processing;

import net.java.dalvinix.communicator.plugin.wispa.WISPAActivator;
import net.java.dalvinix.communicator.plugin.wispa.connection.AbstractAPIConnector;
import net.java.dalvinix.communicator.service.protocol.ProtocolProviderService;
import net.java.dalvinix.communicator.service.protocol.event.RegistrationStateChangeEvent;
import net.java.dalvinix.communicator.service.protocol.event.RegistrationStateChangeListener;
import net.java.dalvinix.communicator.util.Logger;

import org.osgi.framework.Bundle;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

/**
 * This base class encapsulates the functionality that is identical across all namespaces that
 * have to handle the provider being added and removed.
 */
public abstract class PPSNamespaceHandler extends NamespaceHandler implements ServiceListener,
    RegistrationStateChangeListener {

  private static final Logger sLog = Logger.getLogger(PPSNamespaceHandler.class);

  private String[] mProtocolNames = null;

  public PPSNamespaceHandler(AbstractAPIConnector connector, String[] protocolNames) {
    // The base constructor has already registered the namespace listeners before mProtocolNames is
    // set.
    super(connector);

    mProtocolNames = protocolNames;

    // Checks if any of the providers in the list of protocol names is available on start up
    WISPAActivator.getBundleContext().addServiceListener(this);
    ServiceReference<?>[] protocolProviderRefs = null;
    try {
      protocolProviderRefs = WISPAActivator.getBundleContext().getServiceReferences(
          ProtocolProviderService.class.getName(), null);
    } catch (InvalidSyntaxException ex) {
      sLog.error("Error while retrieving service refs", ex);
    }

    // getServiceReferences returns null when no provider is registered, not an empty array.
    if (protocolProviderRefs != null) {
      for (ServiceReference<?> protocolProviderRef : protocolProviderRefs) {
        ProtocolProviderService provider = (ProtocolProviderService) WISPAActivator
            .getBundleContext().getService(protocolProviderRef);
        for (String protocolName : mProtocolNames) {
          // A provider is handled once for each entry in the list that equals its protocol name,
          // so duplicate names cause duplicate handling.
          if (provider.getProtocolName().equals(protocolName)) {
            handleProviderAdded(provider);
          }
        }
      }
    }
  }

  /**
   * Runs any queued actions when the registration state changes.
   */
  @Override
  public void registrationStateChanged(RegistrationStateChangeEvent evt) {
    sLog.entry();
    processQueuedActions();
    sLog.exit();
  }

  @Override
  public void serviceChanged(ServiceEvent serviceEvent) {
    sLog.entry();
    ServiceReference<?> serviceRef = serviceEvent.getServiceReference();
    // if the bundle is in the process of shutting down, then just exit
    if (serviceRef.getBundle().getState() == Bundle.STOPPING) {
      sLog.exit("shutting down");
      return;
    }

    // This listener has no filter, so it gets every service event and must check the type itself.
    Object service = WISPAActivator.getBundleContext().getService(serviceRef);
    if (!(service instanceof ProtocolProviderService)) {
      WISPAActivator.getBundleContext().ungetService(serviceRef);
      sLog.exit("not a protocol provider");
      return;
    }

    ProtocolProviderService provider = (ProtocolProviderService) service;
    for (String protocolName : mProtocolNames) {
      if (provider.getProtocolName().equals(protocolName)) {

        // Event types other than REGISTERED and UNREGISTERING, such as MODIFIED, are ignored.
        if (serviceEvent.getType() == ServiceEvent.REGISTERED) {
          sLog.debug("Jabber or SIP service has registered");
          handleProviderAdded(provider);

        } else if (serviceEvent.getType() == ServiceEvent.UNREGISTERING) {
          sLog.debug("Jabber or SIP service has UNregistered");
          handleProviderRemoved(provider);

        }
      }
    }
    // Only a provider that has just registered stays in use; other events release the reference.
    if (serviceEvent.getType() != ServiceEvent.REGISTERED) {
      WISPAActivator.getBundleContext().ungetService(serviceRef);
    }
    sLog.exit();
  }

  abstract void handleProviderAdded(ProtocolProviderService provider);

  abstract void handleProviderRemoved(ProtocolProviderService provider);
}
