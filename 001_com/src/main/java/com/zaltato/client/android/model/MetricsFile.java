package com.zaltato.client.android.model;

/**
 * <h1>MetricsFile</h1> Header constants of an .nxr metrics file, which
 * interleaves activity motion metrics frames and GPS metrics frames.
 */
public class MetricsFile
{
	/**
	 * Eight-byte signature. The other header values are boxed Byte objects that unbox where a
	 * primitive byte is required.
	 */
	public static final byte[] SIGNATURE = new byte[] { (byte) 0x89, 0x4E, 0x58, 0x52, 0x0D, 0x0A, 0x1A, 0x0A };
	public static final Byte VERSION = 3;
	public static final Byte SAMPLE_RATE = 5;
	public static final Byte MOTION_FRAME_SIZE = 24;
	public static final Byte GPS_FRAME_SIZE = 32;
	
	public static final long CHECKSUM = 0l;
	public static final byte[] GPS_FRAME_INTERLEAVE = new byte[] { 25, 0 };
	public static final byte[] UNUSED = new byte[] { 0, 0 };
}
