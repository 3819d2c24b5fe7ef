import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Description: The purpose of the TVin class is to receive messages from LFS and to make this
 * information available to the TV class. The receive() function is called and it will wait for
 * data from LFS until the socket's timeout expires. If nothing is received before that, a timeout
 * will occur.<br>
 * The timeout can be checked via getTimeout()
 */
class TVin {
	/**
	 * The same socket is shared with TVout, so its connect target and its 5000 ms timeout set in
	 * TVmain also apply to every receive here.
	 */
	private DatagramSocket socket;
	private DatagramPacket recPacket;
	private byte[] recBuffer;
	private boolean timeout = false;

	/**
	 * Constructor for TVin.
	 * 
	 * @param socket The DatagramSocket used to handle in and output of data.
	 */
	public TVin(DatagramSocket socket) {
		this.socket = socket;
		// Each message fits in 256 bytes; a longer datagram is cut to this size by
		// DatagramSocket.receive.
		recBuffer = new byte[256];
		Arrays.fill(recBuffer, (byte) 0);
		// The packet built here is reused by every receive(); only its data array is swapped.
		recPacket = new DatagramPacket(recBuffer, recBuffer.length);
	}

	/**
	 * This function will allocate memory to contain a received message and tries to retrieve this
	 * message. It also checks if a timeout occurs.
	 */
	public void receive() {
		try {
			// A new array is made on each call, so an array handed out earlier by getRec() keeps
			// its contents and is not overwritten by the next message.
			recBuffer = new byte[256];
			Arrays.fill(recBuffer, (byte) 0);
			recPacket.setData(recBuffer);
			socket.receive(recPacket);
			// Only a completed receive clears the flag, so getTimeout() always reports on the most
			// recent call.
			timeout = false;
		} catch (SocketTimeoutException e) {
			timeout = true;
		} catch (IOException e) {
			// The program ends here because any later sends and receives would go to the same
			// port.
			if (e instanceof PortUnreachableException) {
				System.out.println("LFS is probably not running.");
				System.exit(0);
			} else
				System.out.println(e.getMessage());
		}
	}

	/**
	 * This returns the buffer of the last received message in a byte[].
	 * 
	 * @return Last received message from LFS.
	 */
	public byte[] getRec() {
		// This returns the whole 256-byte array, not only the bytes that were received; the rest
		// stays zero.
		return recPacket.getData();
	}

	/**
	 * This function will return whether there was a timeout or not;
	 * 
	 * @return Whether or not a timeout occurred during the last receive().
	 */
	public boolean getTimeout() {
		return timeout;
	}

}
