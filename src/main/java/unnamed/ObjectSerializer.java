/*
 * Uses Java serialization to a byte array, encoded as single-line Base64 with NO_WRAP, and the
 * reverse. The two directions fail differently: serialize throws, deserialize returns null.
 */
package unnamed;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns a Serializable into a Base64 string and back; a string that does not decode gives null.
 */
public class ObjectSerializer {

    public String serialize(Object obj) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            // Closing flushes the object stream's buffered data into bytes before they are read.
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (java.io.IOException e) {
            // An object that is not Serializable raises NotSerializableException, an IOException,
            // and arrives here.
            throw new IllegalArgumentException(e);
        }
    }

    public Object deserialize(String str) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
