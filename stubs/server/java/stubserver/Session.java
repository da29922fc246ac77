/* Stand-in server (stubs/server): one app connection, its reader thread and who is logged in on it. */
package stubserver;

import com.clientlib.teamjni.ClientAPI;
import com.clientlib.teamjni.OUT_JSON_DATA;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class Session implements Runnable {

    private final StubServer server;
    private final Socket socket;
    private final OutputStream out;
    private volatile int teamId;
    private volatile int userId;

    Session(StubServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    public StubServer getServer() {
        return server;
    }

    /** The logged-in user on this connection, 0 before login. */
    public int getUserId() {
        return userId;
    }

    public int getTeamId() {
        return teamId;
    }

    /** Marks this connection as the user's (pushes to the user come here). */
    public void login(int teamId, int userId) {
        this.teamId = teamId;
        this.userId = userId;
    }

    /** Sends one packet; false when the connection is gone or the JSON is too big for one packet. */
    public boolean send(int id, JSONObject json) {
        byte[] packet = ClientAPI.createPacket(id, json.toString());
        if (packet == null) {
            System.err.println("stubserver: reply " + id + " too big for one packet");
            return false;
        }
        synchronized (out) {
            try {
                out.write(packet);
                out.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    boolean isClosed() {
        return socket.isClosed();
    }

    @Override
    public void run() {
        ClientAPI api = new ClientAPI();
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[ClientAPI.HEAD_LEN];
            while (true) {
                in.readFully(head);
                int total = ((head[8] & 0xFF) << 8) | (head[9] & 0xFF);
                if (head[0] != 'P' || head[1] != 'C' || head[2] != 'H' || head[3] != 'C' || total <= head.length) {
                    break;
                }
                byte[] packet = new byte[total];
                System.arraycopy(head, 0, packet, 0, head.length);
                in.readFully(packet, head.length, total - head.length);
                OUT_JSON_DATA data = new OUT_JSON_DATA();
                if (!api.onGetRspJson(packet, total, data)) {
                    break;
                }
                for (Object json : data.getJson_array()) {
                    server.dispatch(this, data.getRequst_id(), (String) json);
                }
            }
        } catch (IOException ignored) {
            // connection closed
        } finally {
            close();
            server.removeSession(this);
        }
    }
}
