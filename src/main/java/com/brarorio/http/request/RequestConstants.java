/*
 * Shared request constants: method codes, result message codes, failure key names, the success
 * status text, and two callback interfaces through which a request reports that it finished or
 * hands back its raw EtResponse.
 */
package com.brarorio.http.request;

public class RequestConstants {

    public static final int POST = 1;
    public static final int GET = 0;

    /**
     * The six result codes are distinct values from 1 to 6, so a receiver can switch on any of
     * them without clashes.
     */
    public static final int MSG_RESPONSE_SUCCESS = 1;
    public static final int MSG_NETWORK_NA = 2;
    public static final int MSG_RESPONSE_FAILURE = 3;
    public static final int MSG_INVALID_TOKEN = 4;
    public static final int MSG_GET_PIC_TOKEN_SUCCESS = 5;
    public static final int MSG_GET_PIC_TOKEN_FAILURE = 6;

    public static final String B_FAILURE_CODE = "failureCode";
    public static final String B_FAILURE_REASON = "failureReason";

    public static final String STATUS_SUCCESS = "SUCCESS";
    
    public interface RequestResultCallback {
        abstract void onRequestResult();
    }
    public interface RequestRawResultCallback {
        abstract void onRequestRawResult(EtResponse response);
    }    
}
