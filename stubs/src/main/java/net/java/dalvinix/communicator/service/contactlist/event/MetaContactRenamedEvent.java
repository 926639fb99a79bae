// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.contactlist.event;

import java.util.EventObject;

import net.java.dalvinix.communicator.service.contactlist.MetaContact;

public class MetaContactRenamedEvent extends EventObject
{
    public MetaContactRenamedEvent(MetaContact source)
    {
        super(source);
    }

    public MetaContact getSourceMetaContact()
    {
        return (MetaContact) getSource();
    }
}
