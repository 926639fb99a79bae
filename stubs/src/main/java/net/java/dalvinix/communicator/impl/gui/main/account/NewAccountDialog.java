// Stand-in for the host program (the communicator that loads the WISPA bundle): the new-account window, which only logs.
package net.java.dalvinix.communicator.impl.gui.main.account;

import net.java.dalvinix.communicator.util.Logger;

public class NewAccountDialog
{
    private static final Logger sLog = Logger.getLogger(NewAccountDialog.class);

    /**
     * The host shows its new-account window here; this stand-in has no window, so it logs.
     */
    public static void showNewAccountDialog()
    {
        sLog.info("New account dialog shown");
    }
}
