// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol.event;

public interface FileTransferListener
{
    void fileTransferRequestReceived(FileTransferRequestEvent event);

    void fileTransferCreated(FileTransferCreatedEvent event);

    void fileTransferRequestRejected(FileTransferRequestEvent event);

    void fileTransferRequestCanceled(FileTransferRequestEvent event);

    void fileTransferRequestThumbnailUpdate(FileTransferRequestEvent event);
}
