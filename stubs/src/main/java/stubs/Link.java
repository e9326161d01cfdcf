package stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Stand-in for the game connection between a ClientHost and a ServerHost on loopback: one frame is a
 * kind, a text and raw bytes (plugin messages travel unchanged).
 *
 * <p>Client to server: {@code login} (text: player name), {@code channels} (text: the channels the
 * client listens on, comma separated), {@code command} (text: command without the slash),
 * {@code payload} (text: channel, bytes: the message). Server to client: {@code channels} (the
 * channels the server declares), {@code chat} (a line for the player's chat), {@code payload},
 * {@code inv} (text: the whole inventory, one {@link ItemSpec} line per filled slot, prefixed by the
 * slot).</p>
 */
public final class Link implements AutoCloseable {

    public record Frame(String kind, String text, byte[] bytes) {}

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;

    public Link(Socket socket) throws IOException {
        this.socket = socket;
        this.in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    public synchronized void send(String kind, String text, byte[] bytes) {
        try {
            out.writeUTF(kind);
            out.writeUTF(text == null ? "" : text);
            out.writeInt(bytes == null ? 0 : bytes.length);
            if (bytes != null) out.write(bytes);
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    public void send(String kind, String text) {
        send(kind, text, null);
    }

    /** The next frame, or null once the other side is gone. */
    public Frame read() {
        try {
            String kind = in.readUTF();
            String text = in.readUTF();
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            return new Frame(kind, text, bytes);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
