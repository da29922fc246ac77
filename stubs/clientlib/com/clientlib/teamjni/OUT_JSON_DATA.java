/* Stand-in for the native client library's reply holder (see ClientAPI): request id and its JSON strings. */
package com.clientlib.teamjni;

public class OUT_JSON_DATA {

    private int requst_id;
    private Object[] json_array;

    public int getRequst_id() {
        return requst_id;
    }

    void setRequst_id(int requst_id) {
        this.requst_id = requst_id;
    }

    public Object[] getJson_array() {
        return json_array;
    }

    void setJson_array(Object[] json_array) {
        this.json_array = json_array;
    }
}
