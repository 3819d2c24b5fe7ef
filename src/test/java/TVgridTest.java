/*
 * Tests TV's grid checks on cars set by hand in TVget.connections, with GameSide standing for the
 * game. connect gives three teams grid slots 1 to 3 and puts three cars at 80 km/h: anna on node
 * 30 at the origin, ben on node 20 at x 3 m and y −1 m, and carl on node 10 at y −16 m. Each test
 * runs checkSpeed, checkGrid or showHelper and reads the flags the cars got or the MST texts sent
 * for each control mode.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class TVgridTest {
	static final int M = 65536; // one metre
	GameSide game;
	TV tv;
	TVconnection anna, ben, carl;

	@Before
	public void connect() throws Exception {
		game = new GameSide();
		tv = game.director("default");
		tv.setTeams(new TVteam[] { new TVteam("A", "anna", null, null, null, null, null, 1),
				new TVteam("B", "ben", null, null, null, null, null, 2),
				new TVteam("C", "carl", null, null, null, null, null, 3) });
		anna = car("anna", 80, 30, 0, 0);
		ben = car("ben", 80, 20, 3 * M, -1 * M);
		carl = car("carl", 80, 10, 0, -16 * M);
		TVget.connections = new TVconnection[] { anna, ben, carl };
	}

	static TVconnection car(String user, int kmh, int node, int x, int y) {
		// Speed goes in 32768 units per 360 km/h, rounded up: 80 gives 7281.8 → 7282, 70 gives
		// 6371.6 → 6372 and 90 gives exactly 8192, so the boundary speeds keep their exact or
		// next-higher value.
		TVconnection car = new TVconnection(1, node, user.charAt(0), x, y, 0, (int) Math.ceil(kmh * 32768 / 360.0), 0, 0, 0);
		car.setUserName(user);
		return car;
	}

	/** The game's text as the game gets it: each character cut to one byte. */
	static String sent(String text) {
		String s = "";
		for (char c : text.toCharArray())
			s += (char) (c & 0xFF);
		return s;
	}

	void expect(String... messages) throws Exception {
		for (String m : messages)
			assertEquals(sent(m), GameSide.text(game.receive("MST"), 4, 68));
	}

	void expectForAll(String message) throws Exception {
		// Each driver gets the message and then /rcm_ply with its user name, so this fits only
		// connections anna, ben and dave in that order.
		expect(message, "/rcm_ply anna", message, "/rcm_ply ben", message, "/rcm_ply dave");
	}

	@Test
	public void gridSpeedIsRightOnlyStrictlyBetween70And90() {
		int[] kmh = { 70, 71, 89, 90 };
		boolean[] ok = { false, true, true, false };
		for (int i = 0; i < kmh.length; i++) {
			TVget.connections = new TVconnection[] { car("anna", kmh[i], 1, 0, 0) };
			tv.checkSpeed(80, 10, 10);
			assertEquals(kmh[i] + " km/h", ok[i], TVget.connections[0].getGridSpeedOk());
		}
	}

	@Test
	public void singleFilePositionsFollowTheNodes() {
		// Node 40 puts ben ahead of anna (30) and carl (10), so single file goes ben, anna, carl,
		// while gridPos() stays 2, the slot his team was given.
		ben.node = 40;
		tv.checkGrid();
		assertEquals(1, ben.sfPos());
		assertEquals(2, anna.sfPos());
		assertEquals(3, carl.sfPos());
		assertEquals(2, ben.gridPos());
	}

	@Test
	public void redLightsCheckRowsAndSidesForBothPolesides() {
		game.panel.setControlMode(gridButton.RED);
		carl.y = -10 * M;
		tv.checkGrid();
		assertTrue(ben.getGridPosition());
		assertFalse(anna.gridLeft() || anna.gridRight() || ben.gridLeft() || ben.gridRight());
		assertTrue(carl.gridDown());

		tv.setPoleside(TVParseTeamFile.RIGHT);
		tv.checkGrid();
		assertTrue(anna.gridRight());
		assertTrue(ben.gridLeft());

		ben.y = -10 * M;
		tv.checkGrid();
		assertTrue(ben.gridUp());
	}

	@Test
	public void theHelperTellsEachDriverTheModeAndClearsOnceOnStop() throws Exception {
		// dave has no team in setTeams, so below he gets only the mode text, with no position or
		// row.
		TVget.connections = new TVconnection[] { anna, ben, car("dave", 80, 5, 0, 0) };
		tv.checkGrid();
		game.panel.setControlMode(gridButton.SF);
		tv.showHelper();
		expect("/rcm ^4SINGLE FILE - YOUR GRIDPOS: 1", "/rcm_ply anna", "/rcm ^4SINGLE FILE - YOUR GRIDPOS: 2",
				"/rcm_ply ben", "/rcm ^4SINGLE FILE", "/rcm_ply dave");
		game.panel.setControlMode(gridButton.DF);
		tv.showHelper();
		expect("/rcm ^5DOUBLE FILE - YOUR ROW: 1 LEFT", "/rcm_ply anna", "/rcm ^5DOUBLE FILE - YOUR ROW: 1 RIGHT",
				"/rcm_ply ben", "/rcm ^5DOUBLE FILE", "/rcm_ply dave");
		game.panel.setControlMode(gridButton.RED);
		ben.y = -10 * M;
		tv.checkGrid();
		tv.showHelper();
		expect("/rcm ^0\uFF8B^0\uFF8F^1\uFF95\uFF95\uFF95\uFF95\uFF95^0\uFF90^0\uFF9B", "/rcm_ply anna",
				"/rcm ^0\uFF8B^7\uFF8F^1\uFF95\uFF95\uFF95\uFF95\uFF95^0\uFF90^0\uFF9B", "/rcm_ply ben",
				"/rcm ^1\uFF95\uFF95\uFF95\uFF95\uFF95", "/rcm_ply dave");
		game.panel.setControlMode(gridButton.GREEN);
		tv.showHelper();
		expectForAll("/rcm ^2\uFF95\uFF95\uFF95\uFF95\uFF95");
		game.panel.setControlMode(gridButton.ABORT);
		tv.showHelper();
		expectForAll("/rcm ^1ABORT\uFF95\uFF95\uFF95\uFF95\uFF95START");

		game.panel.setControlMode(gridButton.NOCTRL);
		tv.showHelper();
		// Two showHelper calls in NOCTRL followed by only /rcc_all and then end show that the
		// clearing is sent once, not on each call.
		tv.showHelper();
		tv.sendMST("end");
		expect("/rcc_all", "end");
		game.panel.setControlMode(gridButton.ABORT);
		tv.showHelper();
		expectForAll("/rcm ^1ABORT\uFF95\uFF95\uFF95\uFF95\uFF95START");
	}
}
