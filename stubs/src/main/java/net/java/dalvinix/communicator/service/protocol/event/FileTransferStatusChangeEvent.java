// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol.event;

import java.util.EventObject;

import net.java.dalvinix.communicator.service.protocol.FileTransfer;

public class FileTransferStatusChangeEvent extends EventObject
{
    private final FileTransfer mFileTransfer;

    private final int mOldStatus;

    private final int mNewStatus;

    public FileTransferStatusChangeEvent(Object source, FileTransfer fileTransfer, int oldStatus, int newStatus)
    {
        super(source);
        mFileTransfer = fileTransfer;
        mOldStatus = oldStatus;
        mNewStatus = newStatus;
    }

    public FileTransfer getFileTransfer()
    {
        return mFileTransfer;
    }

    public int getOldStatus()
    {
        return mOldStatus;
    }

    public int getNewStatus()
    {
        return mNewStatus;
    }
}
