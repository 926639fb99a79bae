// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.imageloader;

import org.jitsi.service.resources.BufferedImageFuture;

public interface ImageLoaderService
{
    String DEFAULT_USER_PHOTO = "service.gui.DEFAULT_USER_PHOTO";

    BufferedImageFuture getImage(String imageID);
}
