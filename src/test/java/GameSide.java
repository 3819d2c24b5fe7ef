import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

/**
 * The game's side of the UDP link for the tests: a socket on 127.0.0.1 that the programs talk to,
 * and the files and clicks that a user gives them. The tests run in target/, their working
 * directory.
 */
class GameSide {
	final DatagramSocket socket;
	SocketAddress peer;

	TV tv;
	ControlPanel panel;
	TVCameraControl cameras;

	GameSide() throws Exception {
		// Port 0 takes any free loopback port. The timeout makes a silent program fail the test
		// instead of hanging it.
		socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		socket.setSoTimeout(10000);
	}

	/** A TV on a socket connected to this game. */
	TV connect() throws Exception {
		// Connected to the game socket, so the TV sends only there and takes packets only from
		// there.
		DatagramSocket s = new DatagramSocket();
		s.connect(socket.getLocalSocketAddress());
		s.setSoTimeout(5000);
		return tv = new TV(new TVin(s), new TVout(s));
	}

	/** A connected TV joined to a ControlPanel and a TVCameraControl as TVmain joins them. */
	TV director(String... sets) throws Exception {
		connect();
		panel = new ControlPanel(sets);
		panel.setTV(tv);
		cameras = new TVCameraControl();
		cameras.setTV(tv);
		cameras.setControlPanel(panel);
		panel.setTVCameraControl(cameras);
		tv.setTVCameraControl(cameras);
		tv.setControlPanel(panel);
		return tv;
	}

	byte[] receive(String header) throws Exception {
		return receive(header, b -> true);
	}

	/** The next packet with this header that matches, within 10 s; other packets are skipped. */
	byte[] receive(String header, Predicate<byte[]> match) throws Exception {
		// socket.receive can also wait out its own 10 s timeout, which ends in
		// SocketTimeoutException rather than the AssertionError below.
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			// Packets longer than 256 bytes are cut to 256.
			DatagramPacket p = new DatagramPacket(new byte[256], 256);
			socket.receive(p);
			// Replies go to whoever sent last, so send only works after a receive.
			peer = p.getSocketAddress();
			byte[] b = Arrays.copyOf(p.getData(), p.getLength());
			if (new String(b, 0, 3).equals(header) && match.test(b))
				return b;
		}
		throw new AssertionError("no " + header + " within 10 s");
	}

	void send(byte[] b) throws Exception {
		socket.send(new DatagramPacket(b, b.length, peer));
	}

	static byte[] packet(String header, int length) {
		byte[] b = new byte[length];
		// Only the first 3 header bytes are copied; the rest stays zero.
		System.arraycopy(header.getBytes(), 0, b, 0, 3);
		return b;
	}

	static ByteBuffer little(byte[] b) {
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
	}

	static String text(byte[] b, int from, int to) {
		// ISO-8859-1 maps each byte to one char. The text ends at the first NUL.
		String s = new String(b, from, to - from, java.nio.charset.StandardCharsets.ISO_8859_1);
		return s.indexOf(0) == -1 ? s : s.substring(0, s.indexOf(0));
	}

	/** An MCI packet for cars given as {plid, node, x, y, kmh}, first player 0. */
	static byte[] mci(int numNodes, int finishLine, int[]... cars) {
		// 12-byte header, then 24 bytes per car; the car count goes in byte 8.
		byte[] b = packet("MCI", 12 + 24 * cars.length);
		ByteBuffer p = little(b);
		p.putShort(4, (short) numNodes).putShort(6, (short) finishLine);
		b[8] = (byte) cars.length;
		for (int i = 0; i < cars.length; i++) {
			int r = 12 + 24 * i;
			p.putShort(r, (short) cars[i][1]).putInt(r + 4, cars[i][2]).putInt(r + 8, cars[i][3]);
			// Integer division truncates: 80 * 32768 / 360 gives 7281.
			p.putShort(r + 16, (short) (cars[i][4] * 32768 / 360));
			b[r + 3] = (byte) cars[i][0];
		}
		return b;
	}

	static byte[] npl(int plid, String user, String player) {
		byte[] b = packet("NPL", 100);
		// Copies user.length() bytes, so the names must use single-byte characters.
		System.arraycopy(user.getBytes(), 0, b, 4, user.length());
		System.arraycopy(player.getBytes(), 0, b, 28, player.length());
		b[95] = (byte) plid;
		return b;
	}

	static byte[] sta(int flags, String track, int players) {
		byte[] b = packet("STA", 28);
		little(b).putFloat(4, 1).putShort(8, (short) flags);
		b[12] = (byte) players;
		System.arraycopy(track.getBytes(), 0, b, 20, track.length());
		return b;
	}

	static void write(String name, String... lines) throws Exception {
		File f = new File(name);
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		try (PrintWriter w = new PrintWriter(f)) {
			for (String line : lines)
				w.println(line);
		}
	}

	static void delete(File f) {
		// listFiles is null for a plain or missing file, which ends the recursion.
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/** A point camera that verifyCamera accepts, on node range start..stop. */
	static String[] camera(String name, String track, int x, int start, int stop) {
		// y and z are 100 m and 5 m, at 65536 per metre.
		return new String[] { "startCam", "name=" + name, "track=" + track, "type=point", "x=" + x, "y=6553600",
				"z=327680", "heading=free", "pitch=free", "roll=free", "fov=free", "areaDef=node",
				"startNode=" + start, "stopNode=" + stop, "stopCam" };
	}

	/** What the code prints on System.out while it runs. */
	static String output(Runnable code) {
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		// Autoflush is on, and the finally block restores System.out even if the code throws.
		System.setOut(new java.io.PrintStream(printed, true));
		try {
			code.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	static void press(Component c, int button) throws Exception {
		// invokeAndWait returns only after the listeners have run on the event thread. Only a
		// press is sent, with no release or click.
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), 0, 1, 1, 1, false, button)));
	}

	/** The first component of this type under root whose text contains the given text. */
	static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (Component c : root.getComponents()) {
			// Depth-first. An empty text matches the first component of the type, even one without
			// text.
			if (type.isInstance(c) && String.valueOf(textOf(c)).contains(text))
				return type.cast(c);
			if (c instanceof Container) {
				T t = find((Container) c, type, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	private static String textOf(Component c) {
		if (c instanceof javax.swing.AbstractButton)
			return ((javax.swing.AbstractButton) c).getText();
		if (c instanceof javax.swing.JLabel)
			return ((javax.swing.JLabel) c).getText();
		return "";
	}

	static void waitFor(String what, BooleanSupplier condition) throws Exception {
		// Up to 100 checks 100 ms apart, about 10 s.
		for (int i = 0; i < 100; i++) {
			if (condition.getAsBoolean())
				return;
			Thread.sleep(100);
		}
		fail("timed out waiting for " + what);
	}
}
