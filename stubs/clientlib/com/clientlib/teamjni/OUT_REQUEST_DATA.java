/* Stand-in for the native client library's request buffer (see ClientAPI). */
package com.clientlib.teamjni;

public class OUT_REQUEST_DATA {

    private byte[] bytes;

    public byte[] GetByteBufferBytes() {
        return bytes;
    }

    void setByteBufferBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
