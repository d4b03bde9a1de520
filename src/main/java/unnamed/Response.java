/*
 * Collects received byte chunks in arrival order and reads them back in one of two ways. It can
 * give one text, joined by newline bytes and decoded with CyrillicCodec, or one ResponseLineImpl
 * item per decoded chunk.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Vector;

public final class Response {

    public Vector   chunks = new Vector();
    public byte []  signature = null;

    public final void addChunk(byte chunk []) {
        this.chunks.insertElementAt(chunk, this.chunks.size());
    }

    public final String getText() {
        byte data [] = joinChunks();
        return CyrillicCodec.decode(data);
    }

    // Joins all chunks, separated by newlines
    public final byte[] joinChunks() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (Enumeration i = this.chunks.elements(); i.hasMoreElements();) {
            byte chunk[] = (byte []) i.nextElement();
            // The separator depends on output size, not chunk position: chunks "" and "ab" give
            // "ab", and no chunks give an empty array.
            if (bytes.size() == 0)
                bytes.write(chunk, 0, chunk.length);
            else {
                bytes.write('\n');
                bytes.write(chunk, 0, chunk.length);
            }
        }
        return bytes.toByteArray();
    }

    public final ResponseLine getFirstItem() {
        // No chunks gives null; otherwise only chunk 0 is decoded.
        if (this.chunks.size() == 0)
            return null;
        String text = CyrillicCodec.decode((byte []) this.chunks.elementAt(0));
        return new ResponseLineImpl(text);
    }

    public final Vector getAllItems() {
        Vector entities = new Vector();
        for (Enumeration i = this.chunks.elements(); i.hasMoreElements();) {
            String text = CyrillicCodec.decode((byte [])i.nextElement());
            entities.insertElementAt(new ResponseLineImpl(text), entities.size());
        }
        return entities;
    }
}
