// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.contactlist.event;

import java.util.EventObject;

public class MetaContactGroupEvent extends EventObject
{
    public MetaContactGroupEvent(Object source)
    {
        super(source);
    }
}
