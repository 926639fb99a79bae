// Stand-in for the host program (the communicator that loads the WISPA bundle): a host service this bundle looks up but calls nothing on.
package net.java.dalvinix.communicator.service.callhistory;

public interface CallHistoryService
{
}
