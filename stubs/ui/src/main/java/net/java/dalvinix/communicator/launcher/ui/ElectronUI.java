// Stand-in for the desktop UI (an Electron program, not part of this repository) that the WISPA bundle serves: it registers on every namespace, prints what it receives and sends the requests typed on its standard input.
package net.java.dalvinix.communicator.launcher.ui;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;
import com.google.protobuf.UnknownFieldSet;
import com.metaswitch.max.wispa.ActiveCalls;
import com.metaswitch.max.wispa.Analytics;
import com.metaswitch.max.wispa.Branding;
import com.metaswitch.max.wispa.Contacts;
import com.metaswitch.max.wispa.Core;
import com.metaswitch.max.wispa.Meetings;
import com.metaswitch.max.wispa.Messaging;
import com.metaswitch.max.wispa.SettingsOuterClass;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.transports.WebSocket;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;

/**
 * Usage: java -Dnet.java.dalvinix.communicator.plugin.wispa.HOSTPORT=PORT ElectronUI, then lines
 * of NAMESPACE ACTION [protobuf text], e.g. MEETINGS ACTION schedule_a_meeting: true; QUIT ends it.
 */
public class ElectronUI
{
    /**
     * The message type of each event the back end sends, by "namespace action".
     */
    private static final Map<String, Message> EVENTS = Map.ofEntries(
            Map.entry("/meetings data_list", Meetings.MeetingList.getDefaultInstance()),
            Map.entry("/meetings motion", Meetings.MeetingMotion.getDefaultInstance()),
            Map.entry("/settings data", SettingsOuterClass.Settings.getDefaultInstance()),
            Map.entry("/contacts data", Contacts.Contact.getDefaultInstance()),
            Map.entry("/contacts deleted", Contacts.Contact.getDefaultInstance()),
            Map.entry("/contacts motion", Core.Motion.getDefaultInstance()),
            Map.entry("/active_calls data", ActiveCalls.Call.getDefaultInstance()),
            Map.entry("/active_calls deleted", ActiveCalls.Call.getDefaultInstance()),
            Map.entry("/active_calls motion", ActiveCalls.CallMotion.getDefaultInstance()),
            Map.entry("/core data", Core.CoreData.getDefaultInstance()),
            Map.entry("/core motion", Core.Motion.getDefaultInstance()),
            Map.entry("/core notion", Core.Notion.getDefaultInstance()),
            Map.entry("/core update", Core.RemoteCalls.getDefaultInstance()),
            Map.entry("/events motion", Core.Motion.getDefaultInstance()),
            Map.entry("/events notion", Core.Notion.getDefaultInstance()),
            Map.entry("/messaging data", Messaging.ChatUpdate.getDefaultInstance()),
            Map.entry("/messaging motion", Messaging.GroupChat.getDefaultInstance()),
            Map.entry("/messaging data_list", Messaging.GroupChatList.getDefaultInstance()),
            Map.entry("/branding data", Branding.ServiceProvider.getDefaultInstance()));

    /**
     * The message type of each request that carries data, by "namespace action".
     */
    private static final Map<String, Message> REQUESTS = Map.of(
            "/meetings create", Meetings.Meeting.getDefaultInstance(),
            "/meetings update", Meetings.Meeting.getDefaultInstance(),
            "/meetings delete", Meetings.Meeting.getDefaultInstance(),
            "/meetings action", Meetings.MeetingAction.getDefaultInstance(),
            "/settings update", SettingsOuterClass.Settings.getDefaultInstance(),
            "/settings action", SettingsOuterClass.SettingsAction.getDefaultInstance(),
            "/analytics action", Analytics.Analytic.getDefaultInstance());

    private static final AtomicInteger sCorrelator = new AtomicInteger(1);

    private static final Map<WISPANamespace, Socket> sSockets = new EnumMap<>(WISPANamespace.class);

    public static void main(String[] args) throws Exception
    {
        String server = "http://127.0.0.1:" +
                System.getProperty("net.java.dalvinix.communicator.plugin.wispa.HOSTPORT");
        IO.Options options = new IO.Options();
        options.transports = new String[] {WebSocket.NAME};

        for (WISPANamespace namespace : WISPANamespace.values())
        {
            Socket socket = IO.socket(URI.create(server + namespace), options);
            socket.on(Socket.EVENT_CONNECT, none -> send(namespace, WISPAAction.REGISTER, new byte[0]));
            for (WISPAAction action : WISPAAction.values())
            {
                socket.on(action.toString(), data -> print(namespace, action, data));
            }
            sSockets.put(namespace, socket);
            socket.connect();
        }

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equalsIgnoreCase("QUIT");
             line = input.readLine())
        {
            if (!line.isBlank())
            {
                request(line.trim());
            }
        }
        System.out.println("UI: quitting");
        sSockets.values().forEach(Socket::close);
        System.exit(0);
    }

    /**
     * Sends "NAMESPACE ACTION [protobuf text]". Text that is not protobuf text of the request's
     * type is sent as it is, as the bytes of the payload.
     */
    private static void request(String line)
    {
        String[] words = line.split("\\s+", 3);
        WISPANamespace namespace;
        WISPAAction action;
        try
        {
            namespace = WISPANamespace.valueOf(words[0].toUpperCase());
            action = WISPAAction.valueOf(words.length > 1 ? words[1].toUpperCase() : "");
        }
        catch (IllegalArgumentException e)
        {
            System.out.println("UI: expected NAMESPACE ACTION [protobuf text], namespaces " +
                               EnumSet.allOf(WISPANamespace.class).stream().map(Enum::name).toList() +
                               ", actions " + EnumSet.allOf(WISPAAction.class).stream().map(Enum::name).toList());
            return;
        }

        byte[] payload = new byte[0];
        if (words.length > 2)
        {
            Message type = REQUESTS.get(namespace + " " + action);
            try
            {
                Message.Builder builder = type.newBuilderForType();
                TextFormat.merge(words[2], builder);
                payload = builder.build().toByteArray();
            }
            catch (NullPointerException | TextFormat.ParseException e)
            {
                System.out.println("UI: not protobuf text of the request, sending it as raw bytes");
                payload = words[2].getBytes(StandardCharsets.UTF_8);
            }
        }
        send(namespace, action, payload);
    }

    private static void send(WISPANamespace namespace, WISPAAction action, byte[] payload)
    {
        int correlator = sCorrelator.getAndIncrement();
        sSockets.get(namespace).emit(action.toString(), new Object[] {payload, correlator},
                ack -> System.out.println("ACK " + namespace + " " + action + " correlator=" +
                                          correlator + " " + Arrays.toString(ack)));
    }

    private static void print(WISPANamespace namespace, WISPAAction action, Object[] data)
    {
        byte[] payload = (byte[]) data[0];
        Message type = EVENTS.get(namespace + " " + action);
        String text;
        try
        {
            text = type == null ? UnknownFieldSet.parseFrom(payload).toString() :
                    TextFormat.printer().shortDebugString(type.getParserForType().parseFrom(payload));
        }
        catch (InvalidProtocolBufferException e)
        {
            text = "(" + payload.length + " bytes that do not parse: " + e.getMessage() + ")";
        }
        System.out.println("EVENT " + namespace + " " + action + " correlator=" +
                           (data.length > 1 ? data[1] : "") + " {" + text + "}");
    }
}
