/*
 * Turns objects into Java-serialized bytes held in a protobuf ByteString, and back, for payloads
 * carried inside TCMessage. Failures are rethrown as unchecked exceptions, so callers need no
 * throws clause.
 */
package au.com.bravitro.trademax.client.connect;

import com.google.protobuf.ByteString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;

/**
 * Java serialization of the objects that travel inside TCMessage frames (invocation arguments and
 * results, order proxies).
 */
public final class Serialization {

    private Serialization() {
    }

    public static ByteString toBytes(Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return ByteString.copyFrom(bytes.toByteArray());
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromBytes(ByteString bytes) {
        try (ObjectInputStream in = new ObjectInputStream(bytes.newInput())) {
            // The cast to T is unchecked; a payload of another type fails with ClassCastException
            // only where the caller uses the result.
            return (T) in.readObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            // A class missing from the client's class path is reported as an illegal state rather
            // than as an I/O error.
            throw new IllegalStateException(e);
        }
    }
}
