// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.contactlist.event;

import java.util.EventObject;

import net.java.dalvinix.communicator.service.contactlist.MetaContact;
import net.java.dalvinix.communicator.service.protocol.Contact;

public class ProtoContactEvent extends EventObject
{
    private final MetaContact mParent;

    public ProtoContactEvent(Contact source, MetaContact parent)
    {
        super(source);
        mParent = parent;
    }

    public MetaContact getParent()
    {
        return mParent;
    }
}
