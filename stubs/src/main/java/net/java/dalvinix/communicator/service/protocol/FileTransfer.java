// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol;

import net.java.dalvinix.communicator.service.protocol.event.FileTransferProgressListener;
import net.java.dalvinix.communicator.service.protocol.event.FileTransferStatusListener;

public interface FileTransfer
{
    String getID();

    int getStatus();

    void addStatusListener(FileTransferStatusListener listener);

    void addProgressListener(FileTransferProgressListener listener);
}
