// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.globaldisplaydetails.event;

public interface GlobalDisplayDetailsListener
{
    void globalDisplayNameChanged(GlobalDisplayNameChangeEvent event);

    void globalDisplayAvatarChanged(GlobalAvatarChangeEvent event);
}
