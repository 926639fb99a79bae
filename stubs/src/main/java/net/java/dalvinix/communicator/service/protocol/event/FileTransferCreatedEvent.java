// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol.event;

import java.util.EventObject;

import net.java.dalvinix.communicator.service.protocol.FileTransfer;

public class FileTransferCreatedEvent extends EventObject
{
    private final FileTransfer mFileTransfer;

    public FileTransferCreatedEvent(Object source, FileTransfer fileTransfer)
    {
        super(source);
        mFileTransfer = fileTransfer;
    }

    public FileTransfer getFileTransfer()
    {
        return mFileTransfer;
    }
}
