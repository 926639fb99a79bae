/*
 * Relays a change in a contact's notify-when-available state to the WISPA contacts namespace. When
 * a ChangeEvent comes from a Contact, the contact is mapped to its MetaContact through the
 * activator's contact list service, and that MetaContact is sent as a DATA notice. Events from
 * other sources are ignored, and a contact with no MetaContact only logs a warning.
 */
package net.java.dalvinix.communicator.plugin.wispa.listener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.java.dalvinix.communicator.plugin.wispa.WISPAActivator;
import net.java.dalvinix.communicator.service.contactlist.MetaContact;
import net.java.dalvinix.communicator.service.protocol.Contact;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.service.wispaservice.WISPAService;
import net.java.dalvinix.communicator.util.Logger;

public class NotifyWhenAvailableListener implements ChangeListener
{

    private static final Logger sLog =
            Logger.getLogger(NotifyWhenAvailableListener.class);

    /**
     * Every notice from this listener goes to the contacts namespace.
     */
    private static final WISPANamespace NAMESPACE = WISPANamespace.CONTACTS;

    private final WISPAService mWispaService;

    public NotifyWhenAvailableListener(WISPAService wispaService)
    {
        this.mWispaService = wispaService;
    }

    @Override
    public void stateChanged(ChangeEvent event)
    {
        // Sources that are not a Contact fall through with no log and no notice.
        if (event.getSource() instanceof Contact)
        {
            sLog.debug("NotifyWhenAvailable changed for a contact");
            Contact contact = (Contact) event.getSource();
            MetaContact metaContact = WISPAActivator.getMetaContactListService()
                    .findMetaContactByContact(contact);
            // The lookup can return null, and then nothing is sent.
            if (metaContact != null)
            {
                mWispaService.notify(NAMESPACE, WISPAAction.DATA, metaContact);
            }
            else
            {
                sLog.warn("Cannot find MetaContact for Contact " + event);
            }
        }
    }
}
