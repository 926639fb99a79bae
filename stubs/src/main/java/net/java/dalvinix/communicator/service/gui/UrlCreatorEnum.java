// Stand-in for the host program (the communicator that loads the WISPA bundle): only the members this project calls.
package net.java.dalvinix.communicator.service.gui;

public enum UrlCreatorEnum
{
    SETTINGS,
    APPLICATIONS,
    GROUPS,
    CONFERENCE,
    CALL_MANAGER
}
