// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.globaldisplaydetails;

import net.java.dalvinix.communicator.service.globaldisplaydetails.event.GlobalDisplayDetailsListener;

import org.jitsi.service.resources.BufferedImageFuture;

public interface GlobalDisplayDetailsService
{
    BufferedImageFuture getGlobalDisplayAvatar();

    String getGlobalDisplayNameOrNumber();

    void addGlobalDisplayDetailsListener(GlobalDisplayDetailsListener listener);
}
