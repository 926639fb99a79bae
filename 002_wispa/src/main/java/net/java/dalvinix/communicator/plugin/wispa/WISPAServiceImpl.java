/*
 * Routes notifications from the rest of the client to the per-namespace handlers held by the API
 * connector. Each notify call switches on the namespace and hands off to a private method. That
 * method asks the connector for the namespace's handler, casts it, and drops the notification with
 * a debug log if no handler exists. It then switches on the action and passes the data, usually
 * cast to the type that action expects. The two-argument notify covers SETTINGS, CORE and BRANDING
 * with null data, while the three-argument form rejects null data and covers eight namespaces. The
 * two relaunch methods bypass mConnector and go to the shared Electron connector instance.
 */
package net.java.dalvinix.communicator.plugin.wispa;

import java.util.List;

import net.java.dalvinix.communicator.plugin.wispa.connection.AbstractAPIConnector;
import net.java.dalvinix.communicator.plugin.wispa.connection.ElectronAPIConnector;
import net.java.dalvinix.communicator.plugin.wispa.processing.ActiveCallsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.BrandingNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.ContactsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.CoreNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.EventsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.MeetingsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.MessagingNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.SettingsNamespaceHandler;
import net.java.dalvinix.communicator.service.commportal.ConnectionState;
import net.java.dalvinix.communicator.service.contactlist.MetaContact;
import net.java.dalvinix.communicator.service.protocol.Call;
import net.java.dalvinix.communicator.service.protocol.ChatRoom;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPAMotion;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.service.wispaservice.WISPANotion;
import net.java.dalvinix.communicator.service.wispaservice.WISPAService;
import net.java.dalvinix.communicator.util.Logger;

public class WISPAServiceImpl implements WISPAService
{
    private static final Logger sLog = Logger.getLogger(WISPAServiceImpl.class);

    /**
     * Owner of the namespace handlers. Every handle method asks it for the handler at call time,
     * so a handler that becomes available after construction is still used.
     */
    private final AbstractAPIConnector mConnector;

    public WISPAServiceImpl(AbstractAPIConnector connector)
    {
        mConnector = connector;
    }

    /**
     * Passing null as data selects each handler's no-argument variant. For example, CORE DATA
     * reaches notifyAccountUpdated, SETTINGS UPDATE reaches notifyUpdateSettings(), and BRANDING
     * DATA reaches notifyUpdateServiceProvider(). There is no ClassCastException guard on this
     * path, unlike the three-argument form.
     */
    @Override
    public void notify(WISPANamespace namespace, WISPAAction action)
    {
        sLog.debug("Notifying WISPA: " + namespace + ", " + action);

        switch (namespace)
        {
        case SETTINGS:
            handleSettingsAction(action, null);
            break;
        case CORE:
            handleCoreAction(action, null);
            break;
        case BRANDING:
            handleBrandingAction(action, null);
            break;
        // Reached for every namespace other than the three above, since the others are only served
        // with data.
        default:
            sLog.error("Invalid action name " + action +
                       " for WISPA notify action without data");
            break;
        }

    }

    @Override
    public void notify(WISPANamespace namespace, WISPAAction action, Object data)
    {
        // Built once so both error logs below can name the namespace and action pair.
        String namespaceAction = namespace + ", " + action;

        // Null data is rejected before dispatch, so on this path the null branches inside
        // handleCoreAction, handleSettingsAction and handleBrandingAction are never taken. Those
        // branches are reached only through the two-argument notify.
        if(data == null)
        {
            sLog.error("Data for action " + namespaceAction + " was null, ignoring");
            return;
        }

        // Most handle methods cast the handler and the data without checking types, so a mismatch
        // throws ClassCastException, which is logged here instead of reaching the caller. For
        // example, notify(ACTIVE_CALLS, UPDATE, "x") fails at the (Call) cast and produces a
        // single error log.
        try
        {
            switch (namespace)
            {
            case SETTINGS:
                handleSettingsAction(action, data);
                return;
            case CORE:
                handleCoreAction(action, data);
                return;
            case BRANDING:
                handleBrandingAction(action, data);
                return;
            case ACTIVE_CALLS:
                handleActiveCallsAction(action, data);
                return;
            case CONTACTS:
                handleContactsAction(action, data);
                return;
            case MESSAGING:
                handleMessagingAction(action, data);
                return;
            case EVENTS:
                handleEventsAction(action, data);
                return;
            case MEETINGS:
                handleMeetingsAction(action, data);
                return;
            }
            // Reached only when the namespace matches none of the cases, because every case
            // returns.
            sLog.error("Namespace " + namespace + " not available for notify action");
        }
        catch(ClassCastException e)
        {
            sLog.error("Invalid namespace/action/data combination: " +
                       namespaceAction, e);
        }
    }

    /**
     * Goes to ElectronAPIConnector.getOrCreateInstance() rather than mConnector, so the call
     * reaches the shared Electron connector whichever connector this object was built with.
     */
    public void allowElectronRelaunch(boolean allowRelaunch)
    {
        ElectronAPIConnector.getOrCreateInstance().allowElectronRelaunch(allowRelaunch);
    }

    public void checkAndRestartElectronUI()
    {
        ElectronAPIConnector.getOrCreateInstance().checkAndRestartElectronUI();
    }

    /**
     * Unlike most actions, contact actions check the data type themselves, so a wrong type is
     * logged here rather than thrown to notify's catch.
     */
    private void handleContactsAction(WISPAAction action, Object data)
    {
        // The cast assumes the connector stores a ContactsNamespaceHandler under CONTACTS; any
        // other type would throw ClassCastException, which notify catches and logs.
        ContactsNamespaceHandler handler = (ContactsNamespaceHandler) mConnector.getHandler(WISPANamespace.CONTACTS);

        // A missing handler is not treated as an error: the notification is dropped with only a
        // debug log and is not queued for later delivery.
        if (handler == null)
        {
            sLog.debug("Handler null, not sending data for action " + action);
            return;
        }

        switch (action)
        {
        case DATA:
            if(data instanceof MetaContact)
            {
                handler.notifyUpdateContact((MetaContact)data);
            }
            else
            {
                sLog.error("Contacts DATA action called with incorrect data type");
            }
            break;
        case DELETED:
            if(data instanceof MetaContact)
            {
                handler.notifyDeleteContact((MetaContact)data);
            }
            else
            {
                sLog.error("Contacts DELETED action called with incorrect data type");
            }
            break;
        case MOTION:
            if(data instanceof WISPAMotion)
            {
                handler.notifyContactsMotion((WISPAMotion)data);
            }
            else
            {
                sLog.error("Contacts MOTION action called with incorrect data type");
            }
            break;
        default:
            sLog.error("Action " + action + " not recognised as contact action");
            break;
        }
    }

    private void handleMessagingAction(WISPAAction action, Object data)
    {
        sLog.debug("Handling a messaging WISPA action");

        MessagingNamespaceHandler handler = (MessagingNamespaceHandler) mConnector.getHandler(WISPANamespace.MESSAGING);

        if (handler == null)
        {
            sLog.debug("Handler null, not sending data for action " + action);
            return;
        }

        switch (action)
        {
        case DATA:
            // DATA passes data through uncast, so its type is left to notifyUpdateChat.
            handler.notifyUpdateChat(data);
            break;
        case MOTION:
            // A non-ChatRoom object throws ClassCastException here, which notify catches and logs.
            handler.notifyDisplayGroupChat((ChatRoom)data);
            break;
        case DATA_LIST:
            // DATA_LIST ignores data, although the three-argument notify still requires it to be
            // non-null.
            handler.notifyChatList();
            break;
        default:
            sLog.error("Action " + action + " not recognised as messaging action");
            break;
        }
    }

    private void handleCoreAction(WISPAAction action, Object data)
    {
        sLog.debug("Handling a core WISPA action");

        CoreNamespaceHandler handler = (CoreNamespaceHandler) mConnector.getHandler(WISPANamespace.CORE);

        if (handler == null)
        {
            sLog.debug("Handler null, not sending data for action " + action);
            return;
        }

        switch (action)
        {
        case DATA:
            // Null data is only possible via the two-argument notify and means an account update.
            // The exact class comparison sends only ConnectionState objects on to
            // notifyConnectivityChanged; any other non-null DATA payload is ignored without a log.
            if(data == null)
            {
                handler.notifyAccountUpdated();
            }
            else if (data.getClass() == ConnectionState.class)
            {
                handler.notifyConnectivityChanged((ConnectionState)data);
            }
            break;
        case MOTION:
            handler.notifyCoreMotion((WISPAMotion)data);
            break;
        case NOTION:
            handler.notifyCoreNotion((WISPANotion)data);
            break;
        case UPDATE:
            // Passed uncast; notifyUpdateRemoteCalls receives the object as given.
            handler.notifyUpdateRemoteCalls(data);
            break;
        default:
            sLog.error("Action " + action + " not recognised as core action");
            break;
        }
    }

    private void handleSettingsAction(WISPAAction action, Object data)
    {
        sLog.debug("Handling a Settings WISPA action");

        SettingsNamespaceHandler handler = (SettingsNamespaceHandler) mConnector.getHandler(WISPANamespace.SETTINGS);

        if (handler == null)
        {
            sLog.debug("Handler null, not sending data for action " + action);
            return;
        }

        switch (action)
        {
        case UPDATE:
            // Non-null data comes from the three-argument notify and null from the two-argument
            // one, and each selects the matching notifyUpdateSettings overload.
            if (data != null)
            {
                handler.notifyUpdateSettings(data);
            }
            else
            {
                handler.notifyUpdateSettings();
            }
            break;
        default:
            sLog.error("Action " + action + " not recognised as Settings action");
            break;
        }
    }

    private void handleActiveCallsAction(WISPAAction action, Object data)
    {
        sLog.debug("Handling an Active Calls WISPA action");

        ActiveCallsNamespaceHandler handler = (ActiveCallsNamespaceHandler) mConnector.getHandler(WISPANamespace.ACTIVE_CALLS);

        if (handler == null)
        {
            sLog.debug("Handler null, not sending data for action " + action);
            return;
        }

        switch (action)
        {
        case MOTION:
            // MOTION expects a String and UPDATE expects a Call; any other type throws
            // ClassCastException into notify's catch.
            handler.notifyActiveCallsMotion((String)data);
            break;
        case UPDATE:
            handler.notifyUpdateCall((Call)data);
            break;
        default:
            sLog.error("Action " + action + " not recognised as Active Calls action");
            break;
        }
    }

    private void handleEventsAction(WISPAAction action, Object data)
    {
        sLog.debug("Handling a Events WISPA action");

        EventsNamespaceHandler handler = (EventsNamespaceHandler) mConnector.getHandler(WISPANamespace.EVENTS);

        if (handler == null)
        {
            sLog.debug("Handler null, not sending data for action " + action);
            return;
        }

        // Both events actions pass their data to the handler, so a null payload is logged and
        // dropped before any cast.
        if (data == null)
        {
            sLog.error("Events action " + action + " ignored as handled without data");
            return;
        }

        switch (action)
        {
        case MOTION:
            handler.notifyEventsMotion((WISPAMotion)data);
            break;
        case NOTION:
            handler.notifyEventsNotion((WISPANotion)data);
            break;
        default:
            sLog.error("Action " + action + " not recognised as Events action");
            break;
        }
    }

    private void handleBrandingAction(WISPAAction action, Object data)
    {
        sLog.debug("Handling a Branding WISPA action");

        BrandingNamespaceHandler handler = (BrandingNamespaceHandler) mConnector.getHandler(WISPANamespace.BRANDING);

        if (handler == null)
        {
            sLog.debug("Handler null, not sending data for action " + action);
            return;
        }

        switch (action)
        {
        case DATA:
            // The data's shape selects the overload: null comes from the two-argument notify, a
            // Boolean selects the flag form, and a raw List selects the list form. Any other type
            // falls through silently with no log.
            if (data == null)
            {
                handler.notifyUpdateServiceProvider();
            }
            else if (data instanceof Boolean)
            {
                handler.notifyUpdateServiceProvider((Boolean)data);
            }
            else if (data instanceof List)
            {
                handler.notifyUpdateServiceProvider((List) data);
            }
            break;
        default:
            sLog.error("Action " + action + " not recognised as Branding action");
            break;
        }

    }

    private void handleMeetingsAction(WISPAAction action, Object data)
    {
        sLog.debug("Handling a Meetings WISPA action");

        MeetingsNamespaceHandler handler = (MeetingsNamespaceHandler) mConnector.getHandler(WISPANamespace.MEETINGS);

        if (handler == null)
        {
            sLog.debug("Handler null, not sending data for action " + action);
            return;
        }

        switch (action)
        {
        // MOTION is the only meetings action. Its data must be a WISPAMotion, otherwise notify's
        // catch logs the ClassCastException.
        case MOTION:
            handler.notifyMeetingMotion((WISPAMotion)data);
            break;
        default:
            sLog.error("Action " + action + " not recognised as Meetings action");
            break;
        }
    }

}
