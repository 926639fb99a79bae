/*
 * Maps presence values from two sources, a raw integer status and a GlobalStatusEnum, onto the
 * protobuf Presence.PresenceState used by Wispa. Both static methods are stateless switches that
 * share only the class logger. Input that matches no case is logged as a warning and returned as
 * UNRECOGNIZED rather than throwing, so callers always get a usable state.
 */
package net.java.dalvinix.communicator.plugin.wispa.util;

import com.metaswitch.max.wispa.Presence;

import net.java.dalvinix.communicator.service.protocol.globalstatus.GlobalStatusEnum;
import net.java.dalvinix.communicator.util.Logger;

public class PresenceConverter {

    /**
     * The shared logger is written to only when an input falls through to a default branch.
     */
    private static final Logger sLog = Logger.getLogger(PresenceConverter.class);

    // Takes a numeric Jitsi presence status and returns the matching Wispa
    // presence state.  Some statuses have a separate _LSM variant in Wispa.
    // Anything not listed is logged and reported as UNRECOGNIZED.
    public static Presence.PresenceState convertToProtobuf(int jitsiPresence) {
        // Matching is on exact values, not ranges. For example, 36 lies between 35 (IN_A_MEETING)
        // and 37 (AWAY) but still falls to the default branch. Each _LSM state sits one below its
        // plain partner: 32/33, 0/1, 28/29 and 46/47.
        switch (jitsiPresence) {
            case 65:
            case 85:
                return Presence.PresenceState.ONLINE;
            case 37:
            case 40:
                return Presence.PresenceState.AWAY;
            case 33:
                return Presence.PresenceState.IN_A_CALL;
            case 32:
                return Presence.PresenceState.IN_A_CALL_LSM;
            case 1:
                return Presence.PresenceState.OFFLINE;
            case 0:
                return Presence.PresenceState.OFFLINE_LSM;
            case 29:
                return Presence.PresenceState.DO_NOT_DISTURB;
            case 28:
                return Presence.PresenceState.DO_NOT_DISTURB_LSM;
            case 2:
                return Presence.PresenceState.UNKNOWN;
            case 31:
                return Presence.PresenceState.BUSY;
            case 35:
                return Presence.PresenceState.IN_A_MEETING;
            case 47:
                return Presence.PresenceState.AVAILABLE_FOR_CALLS;
            case 46:
                return Presence.PresenceState.AVAILABLE_FOR_CALLS_LSM;
            default:
                sLog.warn("Unrecognized Jitsi presence: " + jitsiPresence);
                return Presence.PresenceState.UNRECOGNIZED;
        }
    }

    /**
     * Matches on the exact, case-sensitive string returned by getStatusName, not on the enum
     * constant itself. A null e, or a null name, throws NullPointerException before any case is
     * tried, because a switch on a String needs a non-null value. None of these cases yields an
     * _LSM state or AVAILABLE_FOR_CALLS.
     */
    public static Presence.PresenceState convertFromGlobalStatusEnum(GlobalStatusEnum e) {
        switch(e.getStatusName()) {
            case "Online":
                return Presence.PresenceState.ONLINE;
            case "Away":
                return Presence.PresenceState.AWAY;
            case "OnThePhone":
                return Presence.PresenceState.IN_A_CALL;
            case "Offline":
                return Presence.PresenceState.OFFLINE;
            case "DoNotDisturb":
                return Presence.PresenceState.DO_NOT_DISTURB;
            case "Busy":
                return Presence.PresenceState.BUSY;
            case "InAMeeting":
                return Presence.PresenceState.IN_A_MEETING;
            case "Unknown":
                return Presence.PresenceState.UNKNOWN;
            default:
                // Any status whose name has no case lands here. One example is the free-for-chat
                // constant checked in the tests.
                sLog.warn("Unrecognized global status: " + e.getStatusName());
                return Presence.PresenceState.UNRECOGNIZED;
        }
    }

}
