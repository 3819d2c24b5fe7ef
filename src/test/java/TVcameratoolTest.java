/*
 * Starts TVcameratool's main on a thread in this JVM, pointed by config.txt at a GameSide socket.
 * The test then plays the game's end of the UDP link and uses the tool's Swing window. The tool
 * sends ISI and then SCP on startup, and the window is found by its title ending in "Camera Tool".
 * Every test after that sends packets, presses buttons and reads the window's text area. The last
 * test runs a second copy as a separate process to see chat commands end it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TVcameratool started as its main does; the test plays the game on the other end and uses the
 * tool's window.
 */
public class TVcameratoolTest {
	/**
	 * Shared by all tests, because the tool is started only once for the class.
	 */
	static GameSide game;
	static JFrame window;
	/**
	 * The first text area in the window, where the tool shows what it knows.
	 */
	static JTextArea info;

	static byte[] camera(int z) {
		byte[] b = GameSide.packet("CPP", 32);
		// x 1000, y 2000, z, heading 100 and fov 70.0 are laid out at the same offsets that the
		// tests later read back, so each value can be checked in the text shown.
		GameSide.little(b).putInt(4, 1000).putInt(8, 2000).putInt(12, z).putShort(16, (short) 100).putFloat(24, 70);
		return b;
	}

	static byte[] chat(String text) {
		byte[] b = GameSide.packet("MSO", 72);
		// A chat message whose text starts at byte 8.
		System.arraycopy(text.getBytes(), 0, b, 8, text.length());
		return b;
	}

	/** Gives the tool a camera at height z and waits until it shows it. */
	static void cameraAt(int z) throws Exception {
		game.send(camera(z));
		// Waiting for "z=<value>" plus a newline keeps, for example, z=1 from matching z=10.
		GameSide.waitFor("z=" + z, () -> info.getText().contains("z=" + z + "\n"));
	}

	@BeforeClass
	public static void start() throws Exception {
		game = new GameSide();
		// The tool reads config.txt from the working directory, so it connects to this test's
		// socket.
		GameSide.write("config.txt", "port=" + game.socket.getLocalPort());
		Thread program = new Thread(() -> TVcameratool.main(new String[0]));
		// A daemon thread, so the tool's endless loop does not keep the JVM alive after the tests.
		program.setDaemon(true);
		program.start();
		game.receive("ISI");
		game.receive("SCP");
		GameSide.waitFor("the tool window", () -> {
			for (Frame f : Frame.getFrames())
				if (f.getTitle().endsWith("Camera Tool"))
					window = (JFrame) f;
			return window != null && GameSide.find(window, JButton.class, "Copy data") != null;
		});
		// An empty search text matches any text, so this is simply the first JTextArea found.
		info = GameSide.find(window, JTextArea.class, "");
	}

	@Test
	public void showsTrackCameraAndFirstCar() throws Exception {
		game.send(GameSide.sta(TVGameStatus.ISS_GAME, "AS5", 1));
		// A car at node 30 with the finish line at node 10 of 100 is shown as node 20, counted
		// from the finish line.
		game.send(GameSide.mci(100, 10, new int[] { 3, 30, 5 * 65536, 7 * 65536, 80 }));
		cameraAt(3 * 65536);
		GameSide.waitFor("track and car", () -> info.getText().contains("track=AS5\n")
				&& info.getText().contains("node=20\ncarX=327680\ncarY=458752"));
		assertTrue(info.getText().contains("x=1000\ny=2000\n"));
		assertTrue(info.getText().contains("heading=100\n"));
		assertTrue(info.getText().contains("fov=70.0\n"));
	}

	@Test
	public void zButtonsAndChatUpMoveTheCameraOneMetre() throws Exception {
		// Each step first sets a known height, so the packet the tool sends can be compared with
		// exactly one metre (65536) more or less.
		cameraAt(10 * 65536);
		GameSide.press(GameSide.find(window, JButton.class, "Z+"), MouseEvent.BUTTON1);
		assertEquals(11 * 65536, GameSide.little(game.receive("CPP")).getInt(12));

		cameraAt(20 * 65536);
		GameSide.press(GameSide.find(window, JButton.class, "Z-"), MouseEvent.BUTTON1);
		assertEquals(19 * 65536, GameSide.little(game.receive("CPP")).getInt(12));

		cameraAt(30 * 65536);
		// The chat command "up" raises the camera by a metre, the same as Z+.
		game.send(chat("up"));
		assertEquals(31 * 65536, GameSide.little(game.receive("CPP")).getInt(12));
	}

	@Test
	public void copyDataPutsTheShownTextOnTheClipboard() throws Exception {
		cameraAt(5 * 65536);
		// doClick is called on the event thread, and the test waits for it before reading the
		// clipboard.
		SwingUtilities.invokeAndWait(GameSide.find(window, JButton.class, "Copy data")::doClick);
		assertEquals(info.getText(), Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}

	@Test
	public void chatStopJavaEndsTheToolAndUpWaitsForACamera() throws Exception {
		// A second game socket and folder keep this copy of the tool apart from the one the other
		// tests share.
		GameSide other = new GameSide();
		GameSide.write("toolstop/config.txt", "port=" + other.socket.getLocalPort());
		// The tool runs as its own process from the compiled classes, in toolstop/ so that it
		// reads that folder's config.txt.
		Process p = new ProcessBuilder("java", "-cp", new File("classes").getAbsolutePath(), "TVcameratool")
				.directory(new File("toolstop")).start();
		other.receive("SCP");
		// "up" comes before any camera has been given. The tool must still accept "stop java" and
		// end within 20 seconds.
		other.send(chat("up"));
		other.send(chat("stop java"));
		assertTrue("the tool ended", p.waitFor(20, TimeUnit.SECONDS));
	}
}
