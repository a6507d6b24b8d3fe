/*
 * Relays voice channel events to Unity: each listener method logs the event, packs its arguments
 * into a JSON object and calls sendToUnity, which sends the event name and JSON text through
 * UnityPlayer.UnitySendMessage to every registered object name. The name list is created on first
 * registration and kept free of duplicates; unregister and clear only touch an existing list. With
 * no names registered, events are logged and dropped. Enums are sent as ordinals, so the receiving
 * side must share their declaration order.
 */
package com.taldelor.voicechannel.unity3d.listener;

import com.taldelor.api.voichannel.ChannelInfo;
import com.taldelor.api.voichannel.ErrorType;
import com.taldelor.api.voichannel.MemberType;
import com.taldelor.api.voichannel.TalkMode;
import com.taldelor.api.voichannel.VoiChannelAPIListener;
import com.taldelor.voicechannel.unity3d.util.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityMessageListener implements VoiChannelAPIListener {

    /**
     * Unity object names, null until the first registerCallback; registration order is delivery
     * order.
     */
    private List<String> callbackObjects;

    /**
     * method is the name of the Unity-side method to invoke; every registered object gets the same
     * method and param, and a null or empty list returns before any send.
     */
    public void sendToUnity(String method, String param){
        // The log line is written even when no object is registered, so logs show events that were
        // dropped.
        Logger.debug("VoiceChannel-Unity3D", "sendMessageToUnity\nmethod: " + method + "\nparam: " + param);
        if (callbackObjects == null || callbackObjects.size() == 0){
            Logger.debug("VoiceChannel-Unity3D", "empty callback list");
            return;
        }
        Iterator<String> iterator = callbackObjects.iterator();
        while (iterator.hasNext()){
            String callbackObject = iterator.next();
            UnityPlayer.UnitySendMessage(callbackObject, method, param);
        }
    }

    /**
     * Adds a name at most once: registering "Voice" twice still delivers one message per event.
     */
    public void registerCallback(String callbackObject){
        if (callbackObjects == null){
            callbackObjects = new ArrayList<String>();
        }
        if (!callbackObjects.contains(callbackObject)){
            callbackObjects.add(callbackObject);
        }
    }

    /**
     * Removes the name if present; a name never registered, or a list never created, is a no-op.
     */
    public void unregisterCallback(String callbackObject){
        if (callbackObjects != null){
            callbackObjects.remove(callbackObject);
        }
    }

    /**
     * Empties but keeps the list, so the next registerCallback reuses it.
     */
    public void clearCallbacks(){
        if (callbackObjects != null){
            callbackObjects.clear();
        }
    }

    @Override
    public void onExit(boolean success) {
        Logger.debug("VoiceChannel-Unity3D", "onExit: " + success);
        // A failed put is printed and logged, and the object is still sent as it stands, possibly
        // "{}"; every handler below builds its payload this way.
        JSONObject param = new JSONObject();
        try {
            param.put("success", success);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("VoiceChannel-Unity3D", "json failed");
        }
        sendToUnity("onExit", param.toString());
    }

    @Override
    public void onJoinChannel(boolean success) {
        Logger.debug("VoiceChannel-Unity3D", "onJoinChannel: " + success);
        JSONObject param = new JSONObject();
        try {
            param.put("success", success);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("VoiceChannel-Unity3D", "json failed");
        }
        sendToUnity("onJoinChannel", param.toString());
    }

    @Override
    public void onGetChannelMember(String userId) {
        Logger.debug("VoiceChannel-Unity3D", "onGetChannelMember: " + userId);
        JSONObject param = new JSONObject();
        try {
            param.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("VoiceChannel-Unity3D", "json failed");
        }
        sendToUnity("onGetChannelMember", param.toString());
    }

    @Override
    public void onExitChannel(boolean success) {
        Logger.debug("VoiceChannel-Unity3D", "onExitChannel: " + success);
        JSONObject param = new JSONObject();
        try {
            param.put("success", success);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("VoiceChannel-Unity3D", "json failed");
        }
        sendToUnity("onExitChannel", param.toString());
    }

    @Override
    public void onRemoveChannelMember(String userId) {
        Logger.debug("VoiceChannel-Unity3D", "onRemoveChannelMember: " + userId);
        JSONObject param = new JSONObject();
        try {
            param.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("VoiceChannel-Unity3D", "json failed");
        }
        sendToUnity("onRemoveChannelMember", param.toString());
    }

    @Override
    public void onSilencedStateChanged(boolean silenced, String userId) {
        Logger.debug("VoiceChannel-Unity3D", "onSilencedStateChanged: " + silenced + " " + userId);
        JSONObject param = new JSONObject();
        try {
            param.put("silenced", silenced);
            param.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("VoiceChannel-Unity3D", "json failed");
        }
        sendToUnity("onSilencedStateChanged", param.toString());
    }

    @Override
    public void onMuteStateChanged(boolean muted) {
        // The payload carries only "muted", with no user id, unlike onSilencedStateChanged.
        Logger.debug("VoiceChannel-Unity3D", "onMuteStateChanged: " + muted);
        JSONObject param = new JSONObject();
        try {
            param.put("muted", muted);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("VoiceChannel-Unity3D", "json failed");
        }
        sendToUnity("onMuteStateChanged", param.toString());
    }

    @Override
    public void onStartTalking(String userId) {
        Logger.debug("VoiceChannel-Unity3D", "onStartTalking: " + userId);
        JSONObject param = new JSONObject();
        try {
            param.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("VoiceChannel-Unity3D", "json failed");
        }
        sendToUnity("onStartTalking", param.toString());
    }

    @Override
    public void onStopTalking(String userId) {
        Logger.debug("VoiceChannel-Unity3D", "onStopTalking: " + userId);
        JSONObject param = new JSONObject();
        try {
            param.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("VoiceChannel-Unity3D", "json failed");
        }
        sendToUnity("onStopTalking", param.toString());
    }

    @Override
    public void notifyChannelMemberTypes(Map<String, MemberType> typeMap) {
        Logger.debug("VoiceChannel-Unity3D", "notifyChannelMemberTypes: " + typeMap);
        JSONObject param = new JSONObject();
        try {
            for (Map.Entry<String,MemberType> entry : typeMap.entrySet()){
                param.put(entry.getKey(), entry.getValue().ordinal());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("VoiceChannel-Unity3D", "json failed");
        }
        sendToUnity("notifyChannelMemberTypes", param.toString());
    }

    @Override
    public void notifyChannelTalkMode(TalkMode talkMode) {
        Logger.debug("VoiceChannel-Unity3D", "notifyChannelTalkMode: " + talkMode);
        JSONObject param = new JSONObject();
        try {
            param.put("talkMode", talkMode.ordinal());
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("VoiceChannel-Unity3D", "json failed");
        }
        sendToUnity("notifyChannelTalkMode", param.toString());
    }

    @Override
    public void onError(ErrorType exception) {
        Logger.debug("VoiceChannel-Unity3D", "onError: " + exception);
        JSONObject param = new JSONObject();
        try {
            param.put("exception", exception.ordinal());
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("VoiceChannel-Unity3D", "json failed");
        }
        sendToUnity("onError", param.toString());
    }

    @Override
    public void onGetUserNickname(Map<String, String> nickNames){
        Logger.debug("VoiceChannel-Unity3D", "onGetUserNickname: " + nickNames);
        JSONObject param = new JSONObject();
        try {
            for (Map.Entry<String,String> entry : nickNames.entrySet()){
                param.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("VoiceChannel-Unity3D", "json failed");
        }
        sendToUnity("onGetUserNickname", param.toString());
    }

    @Override
    public void onChannelRemoved() {
        sendToUnity("onChannelRemoved", "");
    }

    @Override
    public void onGetChannelDetail(ChannelInfo channelInfo) {
        JSONObject param = new JSONObject();
        try {
            param.put("token", channelInfo.getChannel());
            param.put("name", channelInfo.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToUnity("onGetChannelDetail", param.toString());
    }

}
