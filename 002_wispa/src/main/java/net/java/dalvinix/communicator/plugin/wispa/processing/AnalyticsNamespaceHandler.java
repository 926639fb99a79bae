/*
 * Receives analytics events from the client and records them. The constructor waits for the
 * analytics service; until it arrives canRunActions is false, and its arrival triggers
 * processQueuedActions. Each incoming ACTION is acknowledged at once, then handed to
 * ensureActionRuns as a thread that parses the Analytic, logs it to the insights service and, when
 * its type names an AnalyticsEventType constant, passes it to the analytics service. Nothing goes
 * back to the client besides the acknowledgement.
 */
package net.java.dalvinix.communicator.plugin.wispa.processing;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.corundumstudio.socketio.SocketIOClient;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.metaswitch.max.wispa.Analytics.AdditionalData;
import com.metaswitch.max.wispa.Analytics.Analytic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.java.dalvinix.communicator.plugin.wispa.WISPAActivator;
import net.java.dalvinix.communicator.plugin.wispa.connection.AbstractAPIConnector;
import net.java.dalvinix.communicator.service.analytics.AnalyticsEventType;
import net.java.dalvinix.communicator.service.analytics.AnalyticsService;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.ServiceUtils;

import org.jitsi.util.Hasher;

/**
 * Records the analytics events that the client sends, with the insights service and, for an event
 * type the analytics service knows, with the analytics service.
 */
public class AnalyticsNamespaceHandler extends NamespaceHandler
{
    private static final Logger sLog = Logger.getLogger(AnalyticsNamespaceHandler.class);

    private static final WISPANamespace NAMESPACE = WISPANamespace.ANALYTICS;

    /**
     * Read only to put a hashed account in the log line.
     */
    private static final String PROPERTY_ACTIVE_USER =
            "net.java.dalvinix.communicator.plugin.provisioning.auth.ACTIVE_USER";

    /**
     * Null until the service callback runs, and canRunActions reports false until then.
     */
    private AnalyticsService mAnalyticsService;

    public AnalyticsNamespaceHandler(AbstractAPIConnector connector)
    {
        super(connector);

        ServiceUtils.getService(WISPAActivator.getBundleContext(), AnalyticsService.class,
            new ServiceUtils.ServiceCallback<>()
            {
                @Override
                public void onServiceRegistered(AnalyticsService service)
                {
                    mAnalyticsService = service;
                    // Called right after the field is set, so canRunActions is already true when
                    // queued actions are processed.
                    processQueuedActions();
                }
            });
    }

    @Override
    public WISPANamespace getNamespace()
    {
        return NAMESPACE;
    }

    @Override
    protected boolean canRunActions()
    {
        return mAnalyticsService != null;
    }

    @Override
    void addWispaEventListeners()
    {
        // The base listeners stay; ACTION on this namespace is added on top, and removeListeners
        // takes both away.
        super.addWispaEventListeners();
        mConnector.addEventListener(NAMESPACE, WISPAAction.ACTION, this::handleAnalyticsAction);
    }

    @Override
    public void removeListeners()
    {
        super.removeListeners();
        mConnector.removeEventListener(NAMESPACE, WISPAAction.ACTION);
    }

    /**
     * Expects an {@link Analytic}: its additional data go to the insights service as properties,
     * and to the analytics service as key, value pairs.
     */
    public void handleAnalyticsAction(SocketIOClient client, MultiTypeArgs args, AckRequest ackSender)
    {
        sLog.wispa("Handle analytics action in message, correlator: " + args.get(1));
        // The acknowledgement goes out before parsing, so the client gets it even for data that
        // fails to parse or has an unknown type.
        ackSender.sendAckData();

        ensureActionRuns("processAnalyticsAction", new WISPAProcessThread(() ->
        {
            Analytic analytic;
            try
            {
                // args.get(0) is the byte[] payload, as the connector registers listeners with
                // byte[] then int types.
                analytic = Analytic.parseFrom((byte[]) args.get(0));
            }
            catch (InvalidProtocolBufferException e)
            {
                sLog.error("Error parsing analytics data: " + e);
                return;
            }

            sLog.wispa("Process analytics event " + analytic.getEventType() + " for account " +
                       Hasher.logHasher(WISPAActivator.getConfigurationService().global()
                                                     .getString(PROPERTY_ACTIVE_USER)));

            Map<String, Object> properties = new HashMap<>();
            List<String> parameters = new ArrayList<>();
            for (AdditionalData additionalData : analytic.getAdditionalDataList())
            {
                // On duplicate keys the map keeps the last value while the list keeps every pair:
                // (a,1),(a,2) gives {a=2} and [a, 1, a, 2].
                properties.put(additionalData.getKey(), additionalData.getValue());
                parameters.add(additionalData.getKey());
                parameters.add(additionalData.getValue());
            }
            // Insights are logged before the type check, so unknown event types still reach the
            // insights service.
            WISPAActivator.getInsightsService().logEvent(analytic.getEventType(), properties);

            AnalyticsEventType eventType;
            try
            {
                // valueOf needs the exact constant name, case included.
                eventType = AnalyticsEventType.valueOf(analytic.getEventType());
            }
            catch (IllegalArgumentException e)
            {
                sLog.warn("Unknown analytics event type: " + analytic.getEventType());
                return;
            }

            if (parameters.isEmpty())
            {
                // Events without additional data use the one-argument form.
                mAnalyticsService.onEvent(eventType);
            }
            else
            {
                mAnalyticsService.onEvent(eventType, parameters.toArray(new String[0]));
            }
        }));
    }

    @Override
    public void logMessage(WISPAAction action, MessageLite message)
    {
        // This handler sends nothing, so any action logged here is reported as an error.
        sLog.error("Unknown analytics wispa action: " + action);
    }
}
