package com.zaltato.client.android.helpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Encodes the values of the exercise metrics stream (motion and location frames) as little-endian
 * bytes: 4 bytes for a float, 8 for a double, IEEE 754.
 */
public class PrimitiveToByteArrayReadWriteUtil {

	public static byte[] toBytaLittleEndian(float value) {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value).array();
	}

	public static byte[] toBytaLittleEndian(double value) {
		return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(value).array();
	}
}
