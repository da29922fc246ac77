/*
 * Stand-in for the native client library com.clientlib.teamjni (not available): plain Java.
 * Packet: bytes 0-3 "PCHC", 4-7 request id (int32 big-endian), 8-9 total length including the
 * 10-byte header (uint16 big-endian, as com.quadalix.net.TcpLogic reads it), then one UTF-8 JSON.
 */
package com.clientlib.teamjni;

import java.nio.charset.Charset;

public class ClientAPI {

    public static final int HEAD_LEN = 10;
    public static final int MAX_LEN = 0xFFFF;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Builds the whole packet for one request; false when the JSON does not fit in one packet. */
    public boolean onCreatePacket(OUT_REQUEST_DATA out, int requestId, String json) {
        byte[] packet = createPacket(requestId, json);
        if (packet == null) {
            return false;
        }
        out.setByteBufferBytes(packet);
        return true;
    }

    /** Reads a whole packet (header included) into its request id and JSON. */
    public boolean onGetRspJson(byte[] data, int len, OUT_JSON_DATA out) {
        if (data == null || len <= HEAD_LEN || len > data.length
                || data[0] != 'P' || data[1] != 'C' || data[2] != 'H' || data[3] != 'C') {
            return false;
        }
        int total = ((data[8] & 0xFF) << 8) | (data[9] & 0xFF);
        if (total != len) {
            return false;
        }
        int id = ((data[4] & 0xFF) << 24) | ((data[5] & 0xFF) << 16) | ((data[6] & 0xFF) << 8) | (data[7] & 0xFF);
        out.setRequst_id(id);
        out.setJson_array(new Object[] { new String(data, HEAD_LEN, len - HEAD_LEN, UTF8) });
        return true;
    }

    public static byte[] createPacket(int requestId, String json) {
        byte[] body = (json == null || json.length() == 0 ? "{}" : json).getBytes(UTF8);
        int total = HEAD_LEN + body.length;
        if (total > MAX_LEN) {
            return null;
        }
        byte[] packet = new byte[total];
        packet[0] = 'P';
        packet[1] = 'C';
        packet[2] = 'H';
        packet[3] = 'C';
        packet[4] = (byte) (requestId >>> 24);
        packet[5] = (byte) (requestId >>> 16);
        packet[6] = (byte) (requestId >>> 8);
        packet[7] = (byte) requestId;
        packet[8] = (byte) (total >>> 8);
        packet[9] = (byte) total;
        System.arraycopy(body, 0, packet, HEAD_LEN, body.length);
        return packet;
    }
}
