// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.contactlist;

import net.java.dalvinix.communicator.service.contactlist.event.MetaContactListListener;
import net.java.dalvinix.communicator.service.protocol.Contact;

public interface MetaContactListService
{
    MetaContact findMetaContactByContact(Contact contact);

    MetaContact findMetaContactByContact(String contactAddress, String accountID);

    void addMetaContactListListener(MetaContactListListener listener);

    void removeMetaContactListListener(MetaContactListListener listener);
}
