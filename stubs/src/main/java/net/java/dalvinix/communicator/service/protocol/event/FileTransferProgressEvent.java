// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.protocol.event;

import java.util.EventObject;

import net.java.dalvinix.communicator.service.protocol.FileTransfer;

public class FileTransferProgressEvent extends EventObject
{
    private final FileTransfer mFileTransfer;

    private final long mProgress;

    public FileTransferProgressEvent(Object source, FileTransfer fileTransfer, long progress)
    {
        super(source);
        mFileTransfer = fileTransfer;
        mProgress = progress;
    }

    public FileTransfer getFileTransfer()
    {
        return mFileTransfer;
    }

    public long getProgress()
    {
        return mProgress;
    }
}
