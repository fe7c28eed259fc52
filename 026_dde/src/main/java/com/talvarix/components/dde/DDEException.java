/*
 * Carries an int DDE error code inside an exception whose message is built from that same code.
 * The constructor turns the code into a name with getMessage and then stores the raw value, so
 * callers can compare getErrorCode against the constants here and still read a readable message.
 */
package com.talvarix.components.dde;

/**
 * DDE Exception class carrying a DDE error code
 */
public class DDEException extends Exception 
{
    /**
     * Every constant below has its own case in getMessage. A new constant needs a case there too,
     * or its message falls to the unknown branch. The values must stay distinct, or the switch
     * will not compile.
     */
    public static final int ERR_CODE_NOT_AVAILABLE=1;
    public static final int DMLERR_ADVACKTIMEOUT=10;
    public static final int DMLERR_BUSY=20;
    public static final int DMLERR_DATAACKTIMEOUT=30;
    public static final int DMLERR_DLL_NOT_INITIALIZED=40;
    public static final int DMLERR_EXECACKTIMEOUT=50;
    public static final int DMLERR_INVALIDPARAMETER=60;
    public static final int DMLERR_MEMORY_ERROR=70;
    public static final int DMLERR_NO_CONV_ESTABLISHED=80;
    public static final int DMLERR_NOTPROCESSED=100;
    public static final int DMLERR_POKEACKTIMEOUT=110;
    public static final int DMLERR_POSTMSG_FAILED=120;
    public static final int DMLERR_REENTRANCY=130;
    public static final int DMLERR_SERVER_DIED=140;
    public static final int DMLERR_UNADVACKTIMEOUT=150;
    public static final int DMLERR_SYS_ERROR=160;
    public static final int DMLERR_DLL_USAGE=170;
    public static final int SERVICE_NAME_TOO_LONG=180;
    public static final int TOPIC_NAME_TOO_LONG=190;
        
    /**
     * Set once in the constructor and never changed afterwards. It keeps the raw number even when
     * that number matches no constant.
     */
    private int errorCode;
    /**
    * Constructor. Builds a new DDEException with the specified error code
    */
    public DDEException(int errorCode) 
    { 
        // getMessage has to be static because it runs inside the super call, before the instance
        // exists. For example, code 20 gives the message "DDE exception : DMLERR_BUSY".
        super("DDE exception : "+getMessage(errorCode));
        this.errorCode=errorCode;
    }
    /**
     * Get the DDE error code
     * @return The DDE error code
     */
    public int getErrorCode()
    {
        return errorCode;
    }
    /**
    * Returns a message describing the specified DDE error code
    */
    public static String getMessage(int code)
    {
        // Each known code returns its constant's own field name, so the message text matches the
        // name a caller would search for.
        switch(code) {
            case DMLERR_ADVACKTIMEOUT: return "DMLERR_ADVACKTIMEOUT";
            case DMLERR_BUSY: return "DMLERR_BUSY";
            case DMLERR_DATAACKTIMEOUT: return "DMLERR_DATAACKTIMEOUT";
            case DMLERR_DLL_NOT_INITIALIZED: return "DMLERR_DLL_NOT_INITIALIZED";
            case DMLERR_EXECACKTIMEOUT: return "DMLERR_EXECACKTIMEOUT";
            case DMLERR_INVALIDPARAMETER: return "DMLERR_INVALIDPARAMETER";
            case DMLERR_MEMORY_ERROR: return "DMLERR_MEMORY_ERROR";
            case DMLERR_NO_CONV_ESTABLISHED: return "DMLERR_NO_CONV_ESTABLISHED";
            case DMLERR_NOTPROCESSED: return "DMLERR_NOTPROCESSED";
            case DMLERR_POKEACKTIMEOUT: return "DMLERR_POKEACKTIMEOUT";
            case DMLERR_POSTMSG_FAILED: return "DMLERR_POSTMSG_FAILED";
            case DMLERR_REENTRANCY: return "DMLERR_REENTRANCY";
            case DMLERR_SERVER_DIED: return "DMLERR_SERVER_DIED";
            case DMLERR_UNADVACKTIMEOUT: return "DMLERR_UNADVACKTIMEOUT";
            case DMLERR_SYS_ERROR: return "DMLERR_SYS_ERROR";
            case DMLERR_DLL_USAGE: return "DMLERR_DLL_USAGE";
            case SERVICE_NAME_TOO_LONG: return "SERVICE_NAME_TOO_LONG";
            case TOPIC_NAME_TOO_LONG: return "TOPIC_NAME_TOO_LONG";
            case ERR_CODE_NOT_AVAILABLE: return "ERR_CODE_NOT_AVAILABLE";
            // Codes that match no constant, such as 0, negatives or 90, still get a message that
            // keeps the number. For example, 90 gives "UNKNOWN_ERROR_CODE:90".
            default: return "UNKNOWN_ERROR_CODE:"+code;
        }
    }
}
