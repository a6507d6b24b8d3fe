/*
 * Checks that UnityMessageListener turns each voice event into a UnitySendMessage to every
 * registered object name, with the event's method name and a JSON payload. Registration keeps each
 * name once, in order, and unregister and clearCallbacks stop delivery.
 */
package com.taldelor.voicechannel.unity3d.listener;

import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;

import com.taldelor.api.voichannel.ChannelInfo;
import com.taldelor.api.voichannel.ErrorType;
import com.taldelor.api.voichannel.MemberType;
import com.taldelor.api.voichannel.TalkMode;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The voice engine calls the listener; each event reaches every registered Unity object as JSON. */
@RunWith(RobolectricTestRunner.class)
public class UnityMessageListenerTest {

    private final UnityMessageListener listener = new UnityMessageListener();

    @Before
    public void setUp() {
        // UnityPlayer.sent is static and keeps its messages between tests, so it is emptied first.
        UnityPlayer.sent.clear();
    }

    private static List<String> sent() {
        List<String> lines = new ArrayList<String>();
        for (String[] message : UnityPlayer.sent) {
            // Each message is object, method and payload joined by spaces; onChannelRemoved has an
            // empty payload, which leaves a trailing space.
            lines.add(String.join(" ", message));
        }
        return lines;
    }

    @Test
    public void everyEventReachesEveryRegisteredObject() {
        listener.registerCallback("Voice");
        listener.registerCallback("Hud");
        // Registering Voice again adds no second delivery: each event appears once per object,
        // Voice before Hud.
        listener.registerCallback("Voice");
        listener.onExit(true);
        listener.onJoinChannel(false);
        listener.onGetChannelMember("u1");
        listener.onExitChannel(true);
        listener.onRemoveChannelMember("u2");
        listener.onSilencedStateChanged(true, "u3");
        listener.onMuteStateChanged(false);
        listener.onStartTalking("u4");
        listener.onStopTalking("u5");
        // Enum values reach Unity as integers, e.g. MemberType.MANAGER appears as 1.
        listener.notifyChannelMemberTypes(singletonMap("u6", MemberType.MANAGER));
        listener.notifyChannelTalkMode(TalkMode.MANAGED);
        listener.onError(ErrorType.SERVER);
        listener.onGetUserNickname(singletonMap("u7", "小明"));
        listener.onChannelRemoved();
        listener.onGetChannelDetail(new ChannelInfo("t1", "大厅"));

        String[] events = { "onExit {\"success\":true}", "onJoinChannel {\"success\":false}",
                "onGetChannelMember {\"userId\":\"u1\"}", "onExitChannel {\"success\":true}",
                "onRemoveChannelMember {\"userId\":\"u2\"}", "onSilencedStateChanged {\"silenced\":true,\"userId\":\"u3\"}",
                "onMuteStateChanged {\"muted\":false}", "onStartTalking {\"userId\":\"u4\"}", "onStopTalking {\"userId\":\"u5\"}",
                "notifyChannelMemberTypes {\"u6\":1}", "notifyChannelTalkMode {\"talkMode\":1}", "onError {\"exception\":1}",
                "onGetUserNickname {\"u7\":\"小明\"}", "onChannelRemoved ", "onGetChannelDetail {\"token\":\"t1\",\"name\":\"大厅\"}" };
        List<String> expected = new ArrayList<String>();
        for (String event : events) {
            expected.add("Voice " + event);
            expected.add("Hud " + event);
        }
        assertEquals(expected, sent());
    }

    @Test
    public void unregisterAndClearStopTheMessages() {
        // With nothing registered nothing is sent, and unregistering a name never registered does
        // no harm.
        listener.onExit(true);
        listener.unregisterCallback("Voice");
        listener.registerCallback("Voice");
        listener.registerCallback("Hud");
        listener.unregisterCallback("Voice");
        listener.onExit(true);
        listener.clearCallbacks();
        listener.onExit(false);
        // Only the call made while Hud alone was registered got through.
        assertEquals(List.of("Hud onExit {\"success\":true}"), sent());
    }
}
