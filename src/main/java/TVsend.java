import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Description: The TVsend class extends the TVget class. It's use is to get predefined build packets into the sendPacket in IO_OUT.
 */
class TVsend extends TVget {
	// ISF_ flag bits used in the ISI packet
	public int ISF_RACE_TRACKING = 1;
	public int ISF_GUARANTEE = 2;
	public int ISF_SPLIT_MESSAGE = 4;
	public int ISF_NO_WARNINGS = 8;
	public int ISF_KEEP_ALIVE = 16;
	public int ISF_NLP_MCI = 32;

	/**
	 * Constructor for TVsend class which simply uses the super(vin, vout) where vin and vout are the IO_IN and IO_OUT from TVmain.
	 */
	public TVsend(TVin vin, TVout vout) {
		super(vin, vout);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Helper function
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Function to put ints in the correct byte order.
	 * 
	 * @param pk The byte[] you wish to add an in raw convertion to byte to.
	 * @param offset The offset in the array you wish to put the converted value.
	 * @param size The size in bytes you wish to use. 0 <= size <= 4.
	 * @param value The value you wish to convert.
	 * @return A byte[] with the changed value in it.
	 */
	public static byte[] putIntBigEnd(byte[] pk, int offset, int size, int value) {
		// A new ByteBuffer starts in big-endian order, so putInt writes the high byte first. The
		// later order() call does not change bytes that have already been written.
		ByteBuffer bBuffer = ByteBuffer.wrap(new byte[4]);
		bBuffer.putInt(0, value).order(ByteOrder.BIG_ENDIAN);

		// Skip the unused high-order bytes
		for (int i = 0; i < 4 - size; i++) {
			bBuffer.get();
		}

		// Use reverse to get the Big Endian in Little Endian format
		for (int i = offset + size - 1; i >= offset; i--) {
			pk[i] = bBuffer.get();
		}
		return pk;
	}

	/**
	 * Function to put floats in the correct byte order.
	 * 
	 * @param pk The byte[] you wish to add an in raw convertion to byte to.
	 * @param offset The offset in the array you wish to put the converted value.
	 * @param size The size in bytes you wish to use.
	 * @param value The float value you wish to convert.
	 * @return A byte[] with the changed value in it.
	 */
	public static byte[] putFloatBigEnd(byte[] pk, int offset, int size, float value) {
		// No bytes are skipped here, so the low-byte-first result is only correct when size is 4.
		ByteBuffer bBuffer = ByteBuffer.wrap(new byte[4]);
		bBuffer.putFloat(0, value).order(ByteOrder.BIG_ENDIAN);

		// Use reverse to get the Big Endian in Little Endian format
		for (int i = offset + size - 1; i >= offset; i--) {
			pk[i] = bBuffer.get();
		}
		return pk;
	}

	/**
	 * Sends a request for a camera packet from LFS.
	 */
	public void requestCamPacket() {
		byte[] buffData = new byte[8];
		// Header
		buffData[0] = 83; // S
		buffData[1] = 67; // C
		buffData[2] = 80; // P

		// Size
		buffData[3] = 0;

		buffData[4] = 0;
		buffData[5] = 0;

		buffData[6] = 0;
		buffData[7] = 0;

		IO_OUT.sendPacket.setData(buffData);
		IO_OUT.send();
	}

	/**
	 * Sends a request for a STA packet from LFS.
	 */
	public void sendSTArequest() {
		byte[] buffData = new byte[8];
		// Header
		buffData[0] = 83; // S
		buffData[1] = 83; // S
		buffData[2] = 84; // T

		// Size
		buffData[3] = 0;

		buffData[4] = 0;
		buffData[5] = 0;

		buffData[6] = 0;
		buffData[7] = 0;

		IO_OUT.sendPacket.setData(buffData);
		IO_OUT.send();
	}

	/**
	 * Sends an NLI packet with the default value 100.
	 */
	public void sendNLI() {
		sendNLI(100);
	}

	/**
	 * Sends an NLI packet with the given value.
	 * 
	 * @param num Value placed at offset 4; values below 100 are raised to 100.
	 */
	public void sendNLI(int num) {
		byte[] buffData = new byte[8];
		// Header
		buffData[0] = 78; // N
		buffData[1] = 76; // L
		buffData[2] = 73; // I

		// Size
		buffData[3] = 0;

		// Values below 100 are raised to 100. The value is then cast to one byte, so it must stay
		// below 128 to be read as written.
		if (num < 100) {
			num = 100;
		}
		buffData[4] = (byte) num;
		buffData[5] = 0;

		buffData[6] = 0;
		buffData[7] = 0;

		IO_OUT.sendPacket.setData(buffData);
		IO_OUT.send();
	}

	/**
	 * Sends a request for a NPL of player PlayerNumber.
	 * 
	 * @param playerNumber The PLID to receive the NPL from
	 */
	public void sendNPL(int playerNumber) {
		byte[] buffData = new byte[8];
		// Header
		buffData[0] = 78; // N
		buffData[1] = 80; // P
		buffData[2] = 76; // L

		// Size
		buffData[3] = 0;

		// Only the low 8 bits of the player number are sent.
		buffData[4] = (byte) playerNumber;
		buffData[5] = 0;

		buffData[6] = 0;
		buffData[7] = 0;

		IO_OUT.sendPacket.setData(buffData);
		IO_OUT.send();
	}

	/**
	 * Send an ISI packet to LFS
	 * 
	 * @param reqi Value written as 2 bytes at offset 4
	 * @param nli Whether the ISF_NLP_MCI flag is set
	 * @param name String written at offset 8, at most 16 characters (the password from the config)
	 */
	public void sendInit(int reqi, boolean nli, String name) {
		byte[] buffData = new byte[24];
		Arrays.fill(buffData, (byte) 0);
		// Header
		buffData[0] = 73; // I
		buffData[1] = 83; // S
		buffData[2] = 73; // I

		buffData[3] = 0;

		// With size 2, reqi is stored low byte first at offsets 4 and 5.
		buffData = putIntBigEnd(buffData, 4, 2, reqi);

		if (nli) {
			// With nli true the flag byte is 43; without it the byte is 11.
			buffData[6] = (byte) (ISF_NLP_MCI + ISF_NO_WARNINGS + ISF_RACE_TRACKING + ISF_GUARANTEE);
		} else {
			buffData[6] = (byte) (ISF_NO_WARNINGS + ISF_RACE_TRACKING + ISF_GUARANTEE);
		}

		buffData[7] = 1;
		// Name characters are cut to their low 8 bits. Up to 16 bytes are copied into offsets 8 to
		// 23; a shorter name leaves zero bytes from the fill.
		for (int i = 0; i < Math.min(16, name.length()); i++) {
			buffData[8 + i] = (byte) name.charAt(i);
		}

		IO_OUT.sendPacket.setData(buffData);
		IO_OUT.send();
	}

	/**
	 * Sends a CPP packet with the values of the given camera.
	 * 
	 * @param camera The camera whose position, angles, fov and time are sent
	 * @param mode Value placed at offset 23
	 * @param subMode Value placed at offset 22
	 */
	public void sendCPP(TVcam camera, int mode, int subMode) {
		sendCPP(camera.vecX, camera.vecY, camera.vecZ, camera.heading, camera.pitch, camera.roll, camera.fov,
				camera.camTime, mode, subMode);
	}

	/**
	 * Sends a CPP packet with the given camera values.
	 * 
	 * @param vecX X position of the camera
	 * @param vecY Y position of the camera
	 * @param vecZ Z position of the camera
	 * @param heading heading angle
	 * @param pitch pitch angle
	 * @param roll roll angle
	 * @param fov field of view
	 * @param camTime time set in the camera
	 * @param mode Value placed at offset 23
	 * @param subMode Value placed at offset 22
	 */
	public void sendCPP(int vecX, int vecY, int vecZ, int heading, int pitch, int roll, float fov, int camTime, int mode,
			int subMode) {
		// The layout is position at 4 to 15, angles at 16 to 21, sub mode and mode at 22 and 23,
		// fov at 24, time at 28 and the current state flags at 30, for 32 bytes in all.
		byte[] buffData = new byte[32];

		// Header
		buffData[0] = 67; // C
		buffData[1] = 80; // P
		buffData[2] = 80; // P

		buffData[3] = 0;

		// Byte order is different between Intel and Network
		buffData = putIntBigEnd(buffData, 4, 4, vecX);
		buffData = putIntBigEnd(buffData, 8, 4, vecY);
		buffData = putIntBigEnd(buffData, 12, 4, vecZ);

		buffData = putIntBigEnd(buffData, 16, 2, heading);
		buffData = putIntBigEnd(buffData, 18, 2, pitch);
		buffData = putIntBigEnd(buffData, 20, 2, roll);

		buffData[22] = (byte) subMode;
		buffData[23] = (byte) mode;

		buffData = putFloatBigEnd(buffData, 24, 4, fov);

		buffData = putIntBigEnd(buffData, 28, 2, camTime);

		// The flags sent are the state already known from STA, so this packet changes the view
		// without changing the state.
		buffData = putIntBigEnd(buffData, 30, 2, getStateFlags());

		IO_OUT.sendPacket.setData(buffData);
		IO_OUT.send();
	}

	/**
	 * Sends an SCC packet selecting the viewed player and camera type.
	 */
	public void sendSCC(int viewPlid, int vType) {
		byte[] buffData = new byte[8];
		// Header
		buffData[0] = 83; // S
		buffData[1] = 67; // C
		buffData[2] = 67; // C

		// Size
		buffData[3] = 0;

		buffData[4] = 0;
		buffData[5] = (byte) viewPlid;
		buffData[6] = (byte) vType;
		buffData[7] = 0;

		IO_OUT.sendPacket.setData(buffData);
		IO_OUT.send();
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////
	// MST and MTC messages
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * This function translates a String to a byte[] at the index Offset. This function is used in sendMST().
	 * 
	 * @param pk A byte[] that you wish to put the converted string in.
	 * @param offset The index of the array you wish to start at. You'll probably want to set it to 4 (MST header).
	 * @param msg The string you wish to convert.
	 * @return A converted byte[] for byte[] pk.
	 */
	public byte[] stringToBytes(byte[] pk, int offset, String msg) {
		// The caller must leave room for msg.length() bytes after offset, or this throws
		// ArrayIndexOutOfBoundsException. Characters are cut to their low 8 bits.
		for (int i = 0; i < msg.length(); i++) {
			pk[offset + i] = (byte) msg.charAt(i);
		}

		return pk;
	}

	/**
	 * This function sends an MST packet containing the given string.
	 * 
	 * @param msg The string, maximum 64 symbols, you wish to send.
	 */
	public void sendMST(String msg) {
		byte[] buffData = new byte[68];
		Arrays.fill(buffData, (byte) 0);
		// Header
		buffData[0] = 77; // M
		buffData[1] = 83; // S
		buffData[2] = 84; // T

		buffData[3] = 0;

		// The text is limited to 64 characters, which fills offsets 4 to 67.
		buffData = stringToBytes(buffData, 4, msg.length() > 64 ? msg.substring(0, 64) : msg);

		// Offset 67 is forced to 0, so a 64-character text loses its last character and always
		// ends with a zero byte.
		buffData[67] = 0;

		IO_OUT.sendPacket.setData(buffData);
		IO_OUT.send();
	}

	/**
	 * This function sends an MST packet containing the given bytes.
	 * 
	 * @param msg The byte[], maximum 64 symbols, you wish to send.
	 */
	public void sendMST(byte[] msg) {
		byte[] buffData = new byte[68];
		Arrays.fill(buffData, (byte) 0);
		// Header
		buffData[0] = 77; // M
		buffData[1] = 83; // S
		buffData[2] = 84; // T

		buffData[3] = 0;

		for (int i = 0; i < Math.min(msg.length, 64); i++) {
			buffData[4 + i] = msg[i];
		}

		buffData[67] = 0;

		IO_OUT.sendPacket.setData(buffData);
		IO_OUT.send();
	}

	/**
	 * Sends an MTC message through InSim.
	 * 
	 * @param msg Message you wish to send, at most 59 characters are used.
	 * @param PLID Value placed at offset 4 of the packet.
	 */
	public void sendMTC(String msg, int PLID) {
		byte[] buffData = new byte[68];
		Arrays.fill(buffData, (byte) 0);
		// Header
		buffData[0] = 77; // M
		buffData[1] = 84; // T
		buffData[2] = 67; // C

		buffData[3] = 0;

		buffData[4] = (byte) PLID;
		buffData[5] = 0; // Zero

		// Text starts at offset 8, so only the first 59 characters stay, because offset 67 is
		// cleared after the loop.
		for (int i = 0; i < Math.min(msg.length(), 60); i++) {
			buffData[8 + i] = (byte) msg.charAt(i);
		}

		buffData[67] = 0;

		IO_OUT.sendPacket.setData(buffData);
		IO_OUT.send();
	}
}
