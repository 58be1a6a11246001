/*
 * Feeds bytes written to it into a MessageDigest instead of storing them; write(int) hashes only
 * the low eight bits of its argument.
 */
package unnamed;

import java.io.OutputStream;
import java.security.MessageDigest;

class MessageDigestStream extends OutputStream {
    MessageDigest md;

    /** Creates a new instance of outputStream  */
    public MessageDigestStream(MessageDigest md) {
        this.md = md;
    }

    @Override
    public void write(byte[] buf, int off, int len) {
        md.update(buf, off, len);
    }

    @Override
    public void write(int buf) {
        md.update((byte) buf);
    }
}
