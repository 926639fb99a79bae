// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.contactlist;

import net.java.dalvinix.communicator.service.protocol.Contact;

public interface MetaContact
{
    String getMetaUID();

    String getDisplayName();

    String getIMAddress();

    Contact getDefaultContact();
}
