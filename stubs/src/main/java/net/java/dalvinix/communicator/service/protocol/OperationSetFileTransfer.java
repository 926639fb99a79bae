// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol;

import net.java.dalvinix.communicator.service.protocol.event.FileTransferListener;

public interface OperationSetFileTransfer extends OperationSet
{
    void addFileTransferListener(FileTransferListener listener);

    void removeFileTransferListener(FileTransferListener listener);
}
