/*
 * Runs TVmain end to end. start() writes config.txt, two camera sets and teams.txt into the
 * working directory, starts TVmain.main on a daemon thread, answers its ISI, NLI and SST with an
 * STA, and feeds car positions every 200 ms from a second daemon thread. It then names players 5
 * and 7 in answer to the NPL requests and waits for the director window. All tests share that one
 * program and window, so what one test clicks is not undone before the next. The last two tests
 * start TVmain as separate processes from the classes directory.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TVmain started as its main does, in a working directory with config.txt, cams/ and teams.txt;
 * the test plays the game on the other end and uses the director window.
 */
public class TVmainTest {
	static GameSide game;
	static JFrame window;
	static byte[] isi;
	static byte[] nli;
	/**
	 * Read in start(), before any test runs, because customExternalFilmsWithTheChosenSet switches
	 * the combo to other in the shared window.
	 */
	static Object preselectedSet;

	@BeforeClass
	public static void start() throws Exception {
		game = new GameSide();
		// Clearing cams first keeps sets left from an earlier run out of the set list.
		GameSide.delete(new File("cams"));
		GameSide.write("config.txt", "ip=127.0.0.1", "port=" + game.socket.getLocalPort(), "pass=secret");
		// 1310720 is 20 × 65536 and 2621440 is 40 × 65536; the tests find each camera's CPP packet
		// by this int at byte 4.
		GameSide.write("cams/default/start.txt", GameSide.camera("Start", "AS5", 1310720, 1, 99));
		GameSide.write("cams/other/far.txt", GameSide.camera("Far", "AS5", 2621440, 1, 99));
		GameSide.write("teams.txt", "startTeam", "teamname=Team Anna", "driver=anna", "grid=1", "endTeam",
				"startTeam", "teamname=Team Ben", "driver=ben", "grid=2", "endTeam");
		Thread program = new Thread(() -> {
			try {
				TVmain.main(new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		program.setDaemon(true);
		program.start();

		// The program must send ISI, NLI and SST in this order; the STA answer reports 2 players,
		// later shown as Number of players : 2.
		isi = game.receive("ISI");
		nli = game.receive("NLI");
		game.receive("SST");
		game.send(GameSide.sta(TVGameStatus.ISS_GAME | TVGameStatus.ISS_MULTI, "AS5", 2));

		// The cars drive on as the game reports them, every 200 ms.
		byte[] cars = GameSide.mci(100, 10, new int[] { 5, 30, 0, 0, 80 }, new int[] { 7, 20, 0, -16 * 65536, 80 });
		Thread pump = new Thread(() -> {
			while (true) {
				try {
					game.send(cars);
					Thread.sleep(200);
				} catch (Exception e) {
					return;
				}
			}
		});
		pump.setDaemon(true);
		pump.start();
		// Each name is sent only after the request for its slot (byte 4 = 0, then 1), so player 5
		// is anna and player 7 is ben.
		game.receive("NPL", b -> b[4] == 0);
		game.send(GameSide.npl(5, "anna", "^1Anna"));
		game.receive("NPL", b -> b[4] == 1);
		game.send(GameSide.npl(7, "ben", "^4Ben"));

		GameSide.waitFor("the director window", () -> {
			for (Frame f : Frame.getFrames())
				if (f.getTitle().startsWith("noobTV"))
					window = (JFrame) f;
			// Ready only once a driver button reads Ben, which needs both NPL answers.
			return window != null && GameSide.find(window, driverButton.class, "Ben") != null;
		});
		preselectedSet = GameSide.find(window, JComboBox.class, "").getSelectedItem();
	}

	@Test
	public void startsAndConnectsWithConfigAndDefaultSet() throws Exception {
		// 43 is what sendInit gives in TVsendTest when asked for cars; without cars it gives 11.
		assertEquals(43, isi[6]);
		assertEquals("secret", GameSide.text(isi, 8, 24));
		assertEquals(100, nli[4]);
		GameSide.waitFor("the STA status", () -> GameSide.find(window, JLabel.class, "Number of players : 2") != null);
		assertEquals("default", preselectedSet);
	}

	@Test
	public void carsShowPlayerNamesOrUserNames() throws Exception {
		driverButton anna = GameSide.find(window, driverButton.class, "Anna");
		assertEquals(Color.green, ((MatteBorder) anna.getBorder()).getMatteColor());
		javax.swing.JCheckBox users = GameSide.find(window, javax.swing.JCheckBox.class, "Show usernames");
		// invokeAndWait runs the click on the event thread and returns after it, so the click has
		// been handled before the text is read.
		SwingUtilities.invokeAndWait(users::doClick);
		assertEquals("anna", anna.getText());
		SwingUtilities.invokeAndWait(users::doClick);
		assertEquals("Anna", anna.getText());
	}

	@Test
	public void newConnectionSplitResultAndReoAreAcknowledged() throws Exception {
		String[] headers = { "NCN", "SPX", "RES", "REO" };
		int[] lengths = { 60, 12, 108, 64 };
		for (int i = 0; i < headers.length; i++) {
			byte[] p = GameSide.packet(headers[i], lengths[i]);
			// The last two bytes carry 40+i and 50+i; the ACK must echo the first at byte 4 and
			// the second at byte 5.
			p[lengths[i] - 2] = (byte) (40 + i);
			p[lengths[i] - 1] = (byte) (50 + i);
			game.send(p);
			int reqi = 40 + i;
			byte[] ack = game.receive("ACK", b -> b[4] == reqi);
			assertEquals(headers[i], 50 + i, ack[5]);
		}
	}

	@Test
	public void chosenDriverGetsTheGameCameraChosen() throws Exception {
		GameSide.press(GameSide.find(window, driverButton.class, "Anna"), MouseEvent.BUTTON1);
		GameSide.press(GameSide.find(window, cameraButton.class, "Driver"), MouseEvent.BUTTON1);
		// Player 5 is anna, so the SCC asked for carries 5 at byte 5 and 3 at byte 6.
		byte[] scc = game.receive("SCC", b -> b[6] == 3);
		assertEquals(5, scc[5]);
		assertEquals(Color.red, GameSide.find(window, driverButton.class, "Anna").getBackground());
	}

	@Test
	public void customExternalFilmsWithTheChosenSet() throws Exception {
		GameSide.press(GameSide.find(window, driverButton.class, "Anna"), MouseEvent.BUTTON1);
		GameSide.press(GameSide.find(window, cameraButton.class, "Custom External"), MouseEvent.BUTTON1);
		byte[] cpp = game.receive("CPP", b -> GameSide.little(b).getInt(4) == 1310720);
		// Byte 23 carries the second argument of sendCPP, as TVsendTest shows with the same 2.
		assertEquals(2, cpp[23]);
		GameSide.waitFor("the camera name", () -> GameSide.find(window, JLabel.class, "Current camera: Start") != null);

		JComboBox<?> sets = GameSide.find(window, JComboBox.class, "");
		// Selecting the other set must make the program send the Far camera, found by its 2621440.
		SwingUtilities.invokeAndWait(() -> sets.setSelectedItem("other"));
		game.receive("CPP", b -> GameSide.little(b).getInt(4) == 2621440);
		GameSide.waitFor("the other set's camera", () -> GameSide.find(window, JLabel.class, "Current camera: Far") != null);
	}

	@Test
	public void gridButtonsSetTheModeAndTheRowsShowTheChecks() throws Exception {
		GameSide.press(GameSide.find(window, gridButton.class, "Red lights"), MouseEvent.BUTTON1);
		game.receive("MST", b -> GameSide.text(b, 4, 68).equals("/rcm_ply ben"));
		// Ben is 16 m behind Anna, but on red lights both belong in the first row.
		GameSide.waitFor("Ben told to move up", () -> GameSide.find(window, JLabel.class, "UP") != null);
		assertEquals(Color.green, GameSide.find(window, JLabel.class, " 1").getBackground());
	}

	@Test
	public void endsWhenTheGameGoesAway() throws Exception {
		// A second GameSide that answers nothing: its socket closes right after SST arrives, and
		// TVmain, run as its own process in gamegone, must stop within 20 s with the message about
		// the game not running.
		GameSide gone = new GameSide();
		GameSide.write("gamegone/config.txt", "port=" + gone.socket.getLocalPort());
		GameSide.write("gamegone/cams/default/start.txt", GameSide.camera("Start", "AS5", 1310720, 1, 99));
		Process p = new ProcessBuilder("java", "-cp", new File("classes").getAbsolutePath(), "TVmain")
				.directory(new File("gamegone")).redirectErrorStream(true).start();
		gone.receive("SST");
		gone.socket.close();
		assertTrue("TVmain ended", p.waitFor(20, TimeUnit.SECONDS));
		assertTrue(new String(p.getInputStream().readAllBytes()).contains("LFS is probably not running."));
	}

	@Test
	public void endsWithAnErrorLineWhenNoGameListens() throws Exception {
		File dir = new File("nogame");
		// Opening and closing a DatagramSocket gives a port on which nothing listens now.
		java.net.DatagramSocket closed = new java.net.DatagramSocket();
		int port = closed.getLocalPort();
		closed.close();
		GameSide.write("nogame/config.txt", "port=" + port);
		Process p = new ProcessBuilder("java", "-cp", new File("classes").getAbsolutePath(), "TVmain").directory(dir)
				.redirectErrorStream(true).start();
		assertTrue("TVmain ended", p.waitFor(20, TimeUnit.SECONDS));
		assertTrue(new String(p.getInputStream().readAllBytes()).contains("Error"));
	}
}
