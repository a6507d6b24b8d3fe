/*
 * Stand-in for the voice engine's listener interface (com.taldelor.api.voichannel, the voice-channel
 * engine's API, not on any public registry): the types only, so that the Unity bridge
 * UnityMessageListener compiles. The engine itself is not rebuilt; whoever plays it calls these.
 */
package com.taldelor.api.voichannel;

import java.util.Map;

public interface VoiChannelAPIListener {

    void onExit(boolean success);

    void onJoinChannel(boolean success);

    void onGetChannelMember(String userId);

    void onExitChannel(boolean success);

    void onRemoveChannelMember(String userId);

    void onSilencedStateChanged(boolean silenced, String userId);

    void onMuteStateChanged(boolean muted);

    void onStartTalking(String userId);

    void onStopTalking(String userId);

    void notifyChannelMemberTypes(Map<String, MemberType> typeMap);

    void notifyChannelTalkMode(TalkMode talkMode);

    void onError(ErrorType exception);

    void onGetUserNickname(Map<String, String> nickNames);

    void onChannelRemoved();

    void onGetChannelDetail(ChannelInfo channelInfo);
}
