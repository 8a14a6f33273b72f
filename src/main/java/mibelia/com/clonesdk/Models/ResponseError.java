package mibelia.com.clonesdk.Models;

import org.json.JSONObject;

/**
 * Error passed to MibeliaCallback.onError: the message of a {"detail":...} error body.
 */
public class ResponseError {

    public String detail;

    public ResponseError(String json) {
        try {
            detail = Item.str(new JSONObject(json), "detail");
        } catch (Exception e) {
        }
    }
}
