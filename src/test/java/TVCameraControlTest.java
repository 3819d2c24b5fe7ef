/*
 * Tests TVCameraControl's choice and aiming of custom point and line cameras. Each test builds
 * cameras in code, installs them with setStaticCams followed by setTrackAndCameraSet, and feeds a
 * primary car through follow. A fixed Random makes the choice between cameras repeatable. The
 * tests then read the control's fields (closeCams, closeCam, pos) or the camera's heading, pitch
 * and fov after setCamera. The last test reads the CPP and SCC packets that GameSide receives.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class TVCameraControlTest {
	static final int M = 65536; // one metre
	GameSide game;
	TVCameraControl control;

	@Before
	public void connect() throws Exception {
		TVget.connections = new TVconnection[0];
		game = new GameSide();
		game.director("default");
		// The game state and the track AS5 match what cam() gives each camera, so the cameras
		// apply.
		game.tv.setStateFlags(TVGameStatus.ISS_GAME);
		game.tv.setTrack("AS5");
		control = game.cameras;
		// Pressing custom camera button 0 makes a custom camera the main type, so setCamera aims
		// the static cameras rather than a game camera.
		GameSide.press(game.panel.customCameraButtonArray[0], MouseEvent.BUTTON1);
	}

	/**
	 * Builds a point camera at the origin that covers nodes start to stop. Heading, pitch and fov
	 * are left free, so setCamera computes them from the car.
	 */
	static TVcam cam(int start, int stop, int probability) {
		TVcam c = new TVcam();
		c.setName("C" + start + "-" + stop);
		c.setTrack("AS5");
		c.setSetName("default");
		c.type = TVcam.TYPE_POINT;
		c.areaDef = TVcam.DEF_NODE;
		c.startNode = start;
		c.stopNode = stop;
		c.headingFree = c.pitchFree = c.fovFree = true;
		c.setProbability(probability);
		return c;
	}

	/**
	 * setTrackAndCameraSet must follow setStaticCams so the new cameras are filtered by track and
	 * set before use.
	 */
	void use(TVcam... cams) {
		control.setStaticCams(cams);
		control.setTrackAndCameraSet();
	}

	/**
	 * Only node, x and y vary. The other constructor arguments stay fixed for every followed car.
	 */
	TVconnection follow(int node, int x, int y) {
		TVconnection car = new TVconnection(1, node, 5, x, y, 0, 0, 0, 0, 0);
		control.setPrimaryConnection(car);
		return car;
	}

	/**
	 * Replaces the control's Random so that every nextDouble returns value, which fixes the draw
	 * between several eligible cameras.
	 */
	void draw(double value) {
		control.randCam = new Random() {
			public double nextDouble() {
				return value;
			}
		};
	}

	@Test
	public void findCamTakesCamerasByNodeRangeOrArea() {
		// Start and stop nodes of -1 leave this camera reachable only through its polygon, a
		// square from 0 to 100.
		TVcam area = cam(-1, -1, 50);
		area.areaDef = TVcam.DEF_AREA;
		area.area = new Polygon(new int[] { 0, 100, 100, 0 }, new int[] { 0, 0, 100, 100 }, 4);
		use(cam(10, 20, 50), area, cam(50, 60, 50));

		follow(15, 50, 50);
		// At node 15 and point (50, 50) both the node camera and the area camera qualify.
		// closeCams lists their indexes first and pads the five slots with -1.
		assertTrue(control.findCam() <= 1);
		assertEquals("[0, 1, -1, -1, -1]", java.util.Arrays.toString(control.closeCams));
		TVconnection car = follow(55, 500, 500);
		assertEquals(2, control.findCam());
		// The car leaves every camera and comes back to the same one, as setCamera sees it.
		car.node = 30;
		// setting closeCam to -1 as setCamera would, so the car's return to node 55 finds camera 2
		// afresh.
		control.closeCam = control.findCam();
		assertEquals(-1, control.closeCam);
		car.node = 55;
		assertEquals(2, control.findCam());
	}

	@Test
	public void aCameraOfProbability100Wins() {
		use(cam(1, 99, 50), cam(1, 99, 100));
		follow(50, 0, 0);
		draw(0);
		// Camera 0 comes first and the draw is 0, yet the camera with probability 100 is taken.
		assertEquals(1, control.choseNewCam(new int[] { 0, 1, -1, -1, -1 }));
	}

	/**
	 * With a draw of 0.99 camera 1 would win. Node 14 is only 4 of the 20 nodes into the range, so
	 * camera 0 is kept. At node 25 it switches. Setting closeCam back to 0 straight after shows
	 * that the change just made holds the camera again for 3 seconds.
	 */
	@Test
	public void theCurrentCameraIsHeldEarlyInItsRangeAndFor3Seconds() {
		use(cam(10, 30, 50), cam(10, 30, 50));
		int[] both = { 0, 1, -1, -1, -1 };
		draw(0.99);
		control.closeCam = 0;
		// Four seconds back puts the last change outside the 3-second hold, so only the node
		// position decides the first two calls.
		control.lastChange = System.currentTimeMillis() - 4000;
		follow(14, 0, 0);
		assertEquals(0, control.choseNewCam(both));
		follow(25, 0, 0);
		assertEquals(1, control.choseNewCam(both));
		control.closeCam = 0;
		assertEquals(0, control.choseNewCam(both));
	}

	@Test
	public void lineCamerasFollowTheNearestPointOrTheNodes() {
		TVcam line = cam(10, 30, 50);
		line.type = TVcam.TYPE_LINE;
		line.eX = 100 * M;
		line.linePositioning = TVcam.LINE_NEAREST;
		use(line);
		// The line runs from the origin to 100 m along x. The nearest point to a car at x = 30 m
		// is 30% of the way along, so pos is 0.3.
		follow(15, 30 * M, 10 * M);
		control.setLinePos(0);
		assertEquals(0.3, control.pos, 1e-6);
		// Points before the start clamp to 0 and points past the end clamp to 1.
		follow(15, -20 * M, 5 * M);
		control.setLinePos(0);
		assertEquals(0, control.pos, 0);
		follow(15, 150 * M, 0);
		control.setLinePos(0);
		assertEquals(1, control.pos, 0);
		// A 10 m offset is added along the line, so 30 m becomes 40 m, and pos is 0.4.
		line.lineOffset = 10 * M;
		follow(15, 30 * M, 10 * M);
		control.setLinePos(0);
		assertEquals(0.4, control.pos, 1e-6);

		// Proportional mode uses the node instead: node 15 in the range 10 to 30 gives (15 - 10) /
		// (30 - 10) = 0.25.
		line.linePositioning = TVcam.LINE_PROPORTIONAL;
		control.setLinePos(0);
		assertEquals(0.25, control.pos, 0);
	}

	@Test
	public void theHeadingPointsAtTheCarAllRoundTheCamera() {
		TVcam cam = cam(1, 99, 50);
		use(cam);
		int[][] places = { { -10, 10 }, { -10, -10 }, { 10, -10 }, { 10, 10 }, { -10, -30 }, { 30, 10 } };
		for (int[] p : places) {
			follow(50, p[0] * M, p[1] * M);
			control.setCamera();
			double r = Math.hypot(p[0], p[1]);
			// Heading is in 65536ths of a turn, and 65536 / 2π ≈ 10430.378 turns it into radians.
			// The test expects (sin, -cos) of that angle to be the unit vector from the camera at
			// the origin to the car, in all four quadrants.
			double angle = cam.heading / 10430.378;
			String at = p[0] + "," + p[1];
			assertEquals(at, p[0] / r, Math.sin(angle), 0.01);
			assertEquals(at, p[1] / r, -Math.cos(angle), 0.01);
		}
	}

	@Test
	public void thePitchLooksDownOrUpAtTheCar() {
		TVcam cam = cam(1, 99, 50);
		cam.vecZ = 10 * M;
		use(cam);
		// A camera 10 m up with the car 10 m away at ground level looks down at 45 degrees, an
		// eighth of 65536, which is 8192. From 10 m below, the same angle wraps to 65536 - 8192.
		follow(50, 10 * M, 0);
		control.setCamera();
		assertEquals(8192, cam.pitch, 2);
		cam.vecZ = -10 * M;
		control.setCamera();
		assertEquals(65536 - 8192, cam.pitch, 2);
	}

	@Test
	public void theFieldOfViewStaysWithinItsLimits() {
		TVcam cam = cam(1, 99, 50);
		use(cam);
		// A free fov is limited to 5 to 90: a car 1 m away gives 90, and one 1000 m away gives 5.
		follow(50, 0, 1 * M);
		control.setCamera();
		assertEquals(90, cam.fov, 0);
		follow(50, 0, 1000 * M);
		control.setCamera();
		assertEquals(5, cam.fov, 0);
		// A fixed fov of 150 is cut to 120.
		cam.fovFree = false;
		cam.fov = 150;
		control.setCamera();
		assertEquals(120, cam.fov, 0);
	}

	@Test
	public void aSecondaryCarNearbyWidensTheViewAndMovesTheAim() {
		TVcam cam = cam(1, 99, 50);
		use(cam);
		follow(50, -5 * M, 50 * M);
		control.setCamera();
		int heading = cam.heading;
		float fov = cam.fov;
		// The second car stands 10 m across from the primary at 50 m, so the view widens by more
		// than 5 degrees and the aim swings between the two.
		TVconnection second = new TVconnection(1, 50, 6, 5 * M, 50 * M, 0, 0, 0, 0, 0);
		control.setSecondaryConnection(second);
		control.setCamera();
		assertTrue(cam.fov > fov + 5);
		assertTrue(cam.heading < heading);
		// Moved 100 m away, the second car no longer counts, and the fov returns exactly to the
		// primary-only value.
		second.y = -50 * M;
		control.setCamera();
		assertEquals(fov, cam.fov, 0);
	}

	@Test
	public void gameCamerasAndTheReserveSendSccWithPlayerAndCamera() throws Exception {
		// No static cameras are given, so only the game cameras and the reserve are tested.
		use();
		follow(50, 0, 0).setPlayerNumber(3);
		GameSide.press(game.panel.lfsCameraButtonArray[game.panel.LFS_TVCAM], MouseEvent.BUTTON1);
		control.setCamera();
		byte[] cpp = game.receive("CPP");
		// The CPP carries the player number 3 at byte 22 and camera 2 (the TV camera button) at
		// byte 23. The SCC repeats the camera at byte 6, with byte 5 equal to the 5 passed to the
		// followed car's constructor.
		assertEquals(3, cpp[22]);
		assertEquals(2, cpp[23]);
		byte[] scc = game.receive("SCC");
		assertEquals(5, scc[5]);
		assertEquals(2, scc[6]);

		GameSide.press(game.panel.customCameraButtonArray[0], MouseEvent.BUTTON1);
		// With a custom camera main and no static cameras, the helicopter reserve is sent as
		// camera 1.
		GameSide.press(game.panel.lfsCameraButtonArray[game.panel.LFS_HELICOPTER], MouseEvent.BUTTON3);
		control.setCamera();
		assertEquals(1, game.receive("SCC")[6]);

		// The LFS custom view sends camera 4 in both the SCC and the CPP.
		GameSide.press(game.panel.lfsCameraButtonArray[game.panel.LFS_CUSTOM], MouseEvent.BUTTON1);
		control.setCamera();
		scc = game.receive("SCC");
		assertEquals(5, scc[5]);
		assertEquals(4, scc[6]);
		assertEquals(4, game.receive("CPP")[23]);

		// The custom view turns to a secondary car behind and left of the primary: 3/8 of a turn.
		control.setSecondaryConnection(new TVconnection(1, 50, 6, -10 * M, -10 * M, 0, 0, 0, 0, 0));
		control.setCamera();
		// The heading is read unsigned from CPP offset 16 and allowed 2 units of rounding.
		assertEquals(24576, GameSide.little(game.receive("CPP")).getShort(16) & 0xFFFF, 2);
	}
}
