// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.commportal;

public interface CPCosGetterCallback
{
    void onCosReceived(CPCos classOfService);
}
