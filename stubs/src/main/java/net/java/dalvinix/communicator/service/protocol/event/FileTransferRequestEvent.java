// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol.event;

import java.util.EventObject;

import net.java.dalvinix.communicator.service.protocol.IncomingFileTransferRequest;

public class FileTransferRequestEvent extends EventObject
{
    private final IncomingFileTransferRequest mRequest;

    public FileTransferRequestEvent(Object source, IncomingFileTransferRequest request)
    {
        super(source);
        mRequest = request;
    }

    public IncomingFileTransferRequest getRequest()
    {
        return mRequest;
    }
}
