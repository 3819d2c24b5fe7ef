/*
 * Tests TVget's handling of game packets on a TV built by GameSide.director, which also joins the
 * ControlPanel and TVCameraControl. Each test feeds packets straight to a process method and
 * checks TVget.connections, the TV's state and the panel. The last test checks that each
 * guaranteed packet is answered with an ACK on the socket.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class TVgetTest {
	GameSide game;
	TV tv;

	@Before
	public void connect() throws Exception {
		// The driver list is static, so it is emptied before every test.
		TVget.connections = new TVconnection[0];
		game = new GameSide();
		tv = game.director("default");
	}

	/**
	 * A packet that has only a header and a player ID at the given offset.
	 */
	static byte[] event(String header, int length, int plidAt, int plid) {
		byte[] b = GameSide.packet(header, length);
		b[plidAt] = (byte) plid;
		return b;
	}

	@Test
	public void mciCountsNodesFromTheFinishLineForEightCarsFromFirstPlayer() {
		int[][] cars = new int[9][];
		for (int i = 0; i < 9; i++)
			cars[i] = new int[] { i + 1, 50, 0, 0, 80 };
		cars[0] = new int[] { 1, 10, -3 * 65536, 7 * 65536, 80 };
		byte[] mci = GameSide.mci(100, 30, cars);
		// The count byte claims 11 cars, one more than the 9 given and above the 8 kept. The byte
		// at 9 gives 2 as the first player number, so the eight connections are numbered 2 to 9.
		mci[8] = 11;
		mci[9] = 2;
		tv.processMCI(mci);

		assertEquals(8, TVget.connections.length);
		TVconnection first = TVget.connections[0];
		// Nodes are counted from the finish line: (10 - 30 + 100) = 80, and 50 - 30 = 20.
		assertEquals(80, first.node);
		assertEquals(20, TVget.connections[1].node);
		assertEquals(2, first.playerNumber);
		assertEquals(9, TVget.connections[7].playerNumber);
		assertEquals(-3 * 65536, first.x);
		assertEquals(7 * 65536, first.y);
		// 80 km/h is written as 80 × 32768 / 360 = 7281, which reads back as 79 because the
		// fraction is dropped.
		assertEquals(79, first.getSpeed());
	}

	@Test
	public void nplAddsNamedDriversCnlRemovesThemClrAndRenClearAll() {
		tv.processNPL(GameSide.npl(4, "anna", "^1Anna^7"));
		tv.processNPL(GameSide.npl(6, "ben", "Ben"));
		// Colour codes such as ^1 and ^7 are stripped from player names, both in the list and on
		// the button.
		assertEquals("Anna", TVget.connections[0].getPlayerName());
		assertEquals("Anna", game.panel.buttonArray[0].getText());

		byte[] cnl = GameSide.packet("CNL", 56);
		System.arraycopy("anna".getBytes(), 0, cnl, 4, 4);
		// CNL removes the driver by user name, and the remaining driver moves into button 0.
		tv.processCNL(cnl);
		assertEquals(1, TVget.connections.length);
		assertEquals("Ben", game.panel.buttonArray[0].getText());

		tv.processCLR(GameSide.packet("CLR", 8));
		assertEquals(0, TVget.connections.length);
		tv.processNPL(GameSide.npl(6, "ben", "Ben"));
		// REN empties the list just as CLR does.
		tv.processREN(GameSide.packet("REN", 8));
		assertEquals(0, TVget.connections.length);
	}

	@Test
	public void pitsSpectateRenameAndLapChangeTheDriver() {
		tv.processNPL(GameSide.npl(4, "anna", "Anna"));
		tv.processNPL(GameSide.npl(6, "ben", "Ben"));
		// PLP puts player 4 in the pits and PLL makes player 6 a spectator. Either status greys
		// out the driver's button.
		tv.processPLP(event("PLP", 60, 52, 4));
		tv.processPLL(event("PLL", 60, 52, 6));
		assertTrue(TVget.connections[0].getPits());
		assertTrue(TVget.connections[1].getSpectate());
		assertEquals(game.panel.NOT_ON_TRACK, game.panel.buttonArray[0].getBackground());

		// CPR carries the player ID at byte 84 and the new name, colour codes included, from byte
		// 52.
		byte[] cpr = event("CPR", 88, 84, 6);
		System.arraycopy("^2Bob".getBytes(), 0, cpr, 52, 5);
		tv.processCPR(cpr);
		assertEquals("Bob", TVget.connections[1].getPlayerName());

		// The LAP packet reuses the NPL layout, with the user name at 4 and the player name at 28.
		// It is cut to 92 bytes, so byte 89 carries the player ID.
		byte[] lap = GameSide.npl(4, "anna2", "Annie");
		lap = java.util.Arrays.copyOf(lap, 92);
		lap[89] = 4;
		System.arraycopy("LAP".getBytes(), 0, lap, 0, 3);
		tv.processLAP(lap);
		assertEquals("anna2", TVget.connections[0].getUserName());
		assertEquals("Annie", game.panel.buttonArray[0].getText());
	}

	@Test
	public void nlpMovesADriverAndKeepsItsNames() {
		tv.processNPL(GameSide.npl(4, "anna", "Anna"));
		byte[] nlp = GameSide.packet("NLP", 16);
		// 100 nodes with the finish line at 30, for one car whose node is 10, on lap 2, for player
		// 4. The node becomes 10 - 30 + 100 = 80.
		GameSide.little(nlp).putShort(4, (short) 100).putShort(6, (short) 30).putShort(12, (short) 10);
		nlp[8] = 1;
		nlp[14] = 2;
		nlp[15] = 4;
		tv.processNLP(nlp);
		assertEquals(80, TVget.connections[0].node);
		assertEquals(2, TVget.connections[0].lap);
		assertEquals("anna", TVget.connections[0].getUserName());
		assertEquals("Anna", TVget.connections[0].getPlayerName());
	}

	@Test
	public void staSetsTheGameState() {
		// Each field set here is checked below: the replay speed at 4, the flags at 8, the game
		// camera at 10, the view player at 11, the player count at 12, the connection count at 13
		// and the track name from 20.
		byte[] sta = GameSide.sta(0x2201, "AS5", 4);
		GameSide.little(sta).putFloat(4, 0.5f);
		sta[10] = 3;
		sta[11] = 7;
		sta[13] = 5;
		tv.processSTA(sta);
		assertEquals(0.5f, tv.getReplaySpeed(), 0);
		assertEquals(0x2201, tv.getStateFlags());
		assertEquals(3, tv.getInGameCam());
		assertEquals(7, tv.getViewPlayer());
		assertEquals(4, tv.getNumPlayers());
		assertEquals(5, tv.getNumConns());
		assertEquals("AS5", tv.getTrack());
		assertEquals("Number of players : 4", game.panel.status.getText());
		// The track also reaches the camera control and the panel's status text.
		assertEquals("AS5", game.cameras.track);
	}

	@Test
	public void eachGuaranteedPacketIsAcknowledgedWithItsTwoBytes() throws Exception {
		// ackAt gives, for each header in the same order, where the packet's two acknowledgement
		// bytes sit.
		String[] headers = { "LAP", "RST", "REN", "NCN", "CNL", "NPL", "PLP", "PLL", "CPR", "CLR", "SPX", "RES", "REO" };
		int[] ackAt = { 90, 18, 6, 58, 54, 98, 58, 58, 86, 6, 10, 106, 62 };
		for (int i = 0; i < headers.length; i++) {
			byte[] p = GameSide.packet(headers[i], 256);
			// Each packet gets its own two bytes, so an ACK that belongs to another packet would
			// fail the comparison.
			p[ackAt[i]] = (byte) (i + 1);
			p[ackAt[i] + 1] = (byte) (i + 101);
			// The method is found by name, so every header needs a public process method taking a
			// byte array.
			TVget.class.getMethod("process" + headers[i], byte[].class).invoke(tv, (Object) p);
			// The ACK must echo the two bytes at offsets 4 and 5.
			byte[] ack = game.receive("ACK");
			assertArrayEquals(headers[i], new byte[] { (byte) (i + 1), (byte) (i + 101) },
					new byte[] { ack[4], ack[5] });
		}
	}
}
