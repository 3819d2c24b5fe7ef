import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

/**
 *
 * Description: The purpose of the TVout class is to output information to LFS using UDP. 
 */
class TVout {
	private DatagramSocket socket;
	/**
	 * This field is public because TVsend sets its data directly before calling send().
	 */
	public DatagramPacket sendPacket;
	private byte[] sendBuffer;

	/**
	 * Constructor for TVout.
	 * 
	 * @param socket The DatagramSocket used to handle in and output of data.
	 */
	public TVout(DatagramSocket socket) {
		this.socket = socket;
		// The initial buffer is only a placeholder; every send method replaces it through
		// setData().
		sendBuffer = new byte[256];
		Arrays.fill(sendBuffer, (byte) 0);
		sendPacket = new DatagramPacket(sendBuffer, sendBuffer.length);
	}

	/**
	 * Sends an UDP packet using the previously set DatagramPacket in sendPacket.
	 */
	public void send() {
		try {
			socket.send(sendPacket);
		} catch (IOException e) {
			System.err.println("Error 4: " + e.getMessage());
			// A failed send ends the program, because sending is how this program talks to LFS.
			System.exit(0);
		}
	}

	/**
	 * Sends a KeepAlive packet with zero reqi and repi fields.
	 */
	public void keepAlive() {
		keepAlive((byte) 0, (byte) 0);
	}

	/**
	 * Sends a KeepAlive packet with reqi and repi fields in it.
	 * 
	 * @param reqi Value placed at offset 4 of the packet.
	 * @param repi Value placed at offset 5 of the packet.
	 */
	public void keepAlive(byte reqi, byte repi) {
		// The layout is 3 header characters, a size byte, the reqi and repi bytes, and 2 padding
		// bytes, for 8 bytes in all.
		byte[] buffData = new byte[8];

		// Header
		buffData[0] = 65; // A
		buffData[1] = 67; // C
		buffData[2] = 75; // K

		// Size
		buffData[3] = 0;

		// Request and repeat
		buffData[4] = reqi;
		buffData[5] = repi;

		// Padding
		buffData[6] = 0;
		buffData[7] = 0;

		sendPacket.setData(buffData);

		send();
	}
}
