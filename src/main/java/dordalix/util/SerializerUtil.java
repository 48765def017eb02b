/*
 * Round-trips objects through byte arrays with standard Java serialization. An object that is not
 * Serializable makes writeObject throw NotSerializableException.
 */
package dordalix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java 对象序列化工具类
 */
public abstract class SerializerUtil {
	private SerializerUtil() {}

	/** 序列化对象 */
	public static byte[] serialize(Object obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		// Closing flushes the object stream's buffer into bos; reading the bytes before this could
		// miss data.
		oos.close();
		return bos.toByteArray();
	}

	/** 反序列化对象 */
	public static Object deSerialize(byte[] bytes) throws IOException {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return ois.readObject();
		} catch (ClassNotFoundException e) {
			// A class that cannot be found here is reported as an IOException, so callers handle
			// one checked type.
			throw new IOException(e);
		} finally {
			ois.close();
		}
	}
}
