package com.tortetro.sdkcore.aas.model;

/**
 * This AasSession class is for SDK Session
 */
public final class AasSession {
    /**  Single class instance */
    private static AasSession instance;
    
    /** Current login user id*/
    private String userId;
    
    /** Current login user type */
    private int type;
    
    /** Current login status */
    private int status;
    
    /** Session Key */
    private String sessionKey;
    
    /**
     * The single class instance constructor, do not allow out of the class call
     */
    private AasSession() {
    }

    /**
     * Obtain Single class instance
     * @return Single class instance
     */
    public static synchronized AasSession getInstance() {
        // Created lazily under the class lock, so every caller shares one session until clearData
        // runs.
        if ( null == instance ) {
            instance = new AasSession();
        } 
        return instance;
    }
    
    /**
     * Clear Class Data
     */
    public static void clearData(){
        // The next getInstance builds a fresh session with null userId and sessionKey and zero
        // type and status. Callers still holding the earlier reference keep the old object and its
        // values.
        instance = null;
    }

    /**
     * @return the userId
     */
    public final String getUserId() {
        return userId;
    }

    /**
     * @param userId the userId to set
     */
    public final void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return the type
     */
    private int getType() {
        // getType and getSessionKey are private, so type and sessionKey can be set from outside
        // but only read inside this class.
        return type;
    }

    /**
     * @param type the type to set
     */
    public final void setType(int type) {
        this.type = type;
    }

    /**
     * @return the status
     */
    public final int getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public final void setStatus(int status) {
        this.status = status;
    }

    /**
     * @return the sessionKey
     */
    private String getSessionKey() {
        return sessionKey;
    }

    /**
     * @param sessionKey the sessionKey to set
     */
    public final void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }
}
