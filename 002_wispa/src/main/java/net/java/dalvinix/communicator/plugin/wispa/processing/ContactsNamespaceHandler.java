/*
 * Turns meta contacts into contacts protobuf messages for the client. The constructor waits for
 * the meta contact list and notify-when-available services and, as each registers, adds a listener
 * built with the WISPA service rather than with this handler. The notify methods send a contact as
 * DATA or DELETED, or a motion as MOTION, and logMessage, called by the connector on each send,
 * hashes the contact UID before logging it.
 */
package net.java.dalvinix.communicator.plugin.wispa.processing;

import com.google.protobuf.MessageLite;
import com.metaswitch.max.wispa.Contacts;
import com.metaswitch.max.wispa.Presence;

import net.java.dalvinix.communicator.plugin.wispa.WISPAActivator;
import net.java.dalvinix.communicator.plugin.wispa.connection.AbstractAPIConnector;
import net.java.dalvinix.communicator.plugin.wispa.listener.NotifyWhenAvailableListener;
import net.java.dalvinix.communicator.plugin.wispa.listener.WISPAContactListListener;
import net.java.dalvinix.communicator.plugin.wispa.util.PresenceConverter;
import net.java.dalvinix.communicator.service.contactlist.MetaContact;
import net.java.dalvinix.communicator.service.contactlist.MetaContactListService;
import net.java.dalvinix.communicator.service.contactlist.NotifyWhenAvailableService;
import net.java.dalvinix.communicator.service.protocol.Contact;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPAMotion;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.ServiceUtils;

import org.jitsi.util.Hasher;

/**
 * Sends the client the contacts as they change, and motions about contacts.
 */
public class ContactsNamespaceHandler extends NamespaceHandler
{
    private static final Logger sLog = Logger.getLogger(ContactsNamespaceHandler.class);

    private static final WISPANamespace NAMESPACE = WISPANamespace.CONTACTS;

    public ContactsNamespaceHandler(AbstractAPIConnector connector)
    {
        super(connector);

        // The listeners turn contact changes into notify() calls, which come back here.
        ServiceUtils.getService(WISPAActivator.getBundleContext(), MetaContactListService.class,
            new ServiceUtils.ServiceCallback<>()
            {
                @Override
                public void onServiceRegistered(MetaContactListService service)
                {
                    // A new listener is added for each handler built, since this runs from the
                    // constructor.
                    service.addMetaContactListListener(
                            new WISPAContactListListener(WISPAActivator.getWISPAService()));
                }
            });
        ServiceUtils.getService(WISPAActivator.getBundleContext(), NotifyWhenAvailableService.class,
            new ServiceUtils.ServiceCallback<>()
            {
                @Override
                public void onServiceRegistered(NotifyWhenAvailableService service)
                {
                    service.addChangeListener(
                            new NotifyWhenAvailableListener(WISPAActivator.getWISPAService()));
                }
            });
    }

    @Override
    public WISPANamespace getNamespace()
    {
        return NAMESPACE;
    }

    @Override
    protected boolean canRunActions()
    {
        // Actions never wait for a service here.
        return true;
    }

    public void notifyUpdateContact(MetaContact metaContact)
    {
        // The whole contact is rebuilt on every update.
        sendEvent(WISPAAction.DATA, buildContact(metaContact));
    }

    public void notifyDeleteContact(MetaContact metaContact)
    {
        // A deletion sends the same full contact message as an update, only under DELETED.
        sendEvent(WISPAAction.DELETED, buildContact(metaContact));
    }

    public void notifyContactsMotion(WISPAMotion motion)
    {
        // Builds the motion with the core handler's static builder rather than one of its own.
        sendEvent(WISPAAction.MOTION, CoreNamespaceHandler.buildMotion(motion));
    }

    private Contacts.Contact buildContact(MetaContact metaContact)
    {
        // UID and display name come from the meta contact; presence comes only from its default
        // contact.
        Contacts.Contact.Builder contact = Contacts.Contact.newBuilder()
                .setUid(metaContact.getMetaUID())
                .setDisplayName(metaContact.getDisplayName());

        // A presence the client has no state for is left out.
        Contact defaultContact = metaContact.getDefaultContact();
        // Presence is set only when there is a default contact with a status; otherwise the field
        // is left unset.
        if (defaultContact != null && defaultContact.getPresenceStatus() != null)
        {
            Presence.PresenceState presence = PresenceConverter.convertToProtobuf(
                    defaultContact.getPresenceStatus().getStatus());
            if (presence != Presence.PresenceState.UNRECOGNIZED)
            {
                contact.setPresence(presence);
            }
        }
        return contact.build();
    }

    @Override
    public void logMessage(WISPAAction action, MessageLite message)
    {
        switch (action)
        {
        case DATA:
        case DELETED:
            // DATA and DELETED messages must be Contacts.Contact for this cast; the UID is hashed
            // before logging.
            sLog.wispa("Sending a contacts " + action + " message for contact with UID: " +
                       Hasher.logHasher(((Contacts.Contact) message).getUid()));
            break;
        case MOTION:
            // MOTION messages are logged without content.
            sLog.wispa("Sending a contacts motion");
            break;
        default:
            sLog.error("Unknown contacts wispa action: " + action);
        }
    }
}
