/*
 * Drives a ControlPanel joined to a connected TV by sending mouse presses to its buttons. Three
 * fake drivers sit in TVget.connections. The tests check which drivers become primary and
 * secondary, how the camera buttons set the main, sub and reserve camera and their colours, and
 * what the grid panel shows. updateButtons must run after TVget.connections changes, or the driver
 * buttons go on showing the old list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

public class ControlPanelTest {
	/**
	 * BUTTON1 acts as the left mouse button and BUTTON3 as the right.
	 */
	static final int LEFT = MouseEvent.BUTTON1, RIGHT = MouseEvent.BUTTON3;
	GameSide game;
	ControlPanel panel;

	@Before
	public void connect() throws Exception {
		game = new GameSide();
		game.director("default");
		panel = game.panel;
		// The panel's buttons follow this array's order, so button 0 is anna, 1 is ben and 2 is
		// carl.
		TVget.connections = new TVconnection[] { TVgridTest.car("anna", 80, 30, 0, 0), TVgridTest.car("ben", 40, 20, 0, 0),
				TVgridTest.car("carl", 80, 10, 0, 0) };
		panel.updateButtons();
	}

	/**
	 * The press is sent on the event thread and waited for, so the assertions that follow see its
	 * effect.
	 */
	void click(int driver, int button) throws Exception {
		GameSide.press(panel.buttonArray[driver], button);
	}

	/**
	 * The unique IDs are compared with chars, so the test expects each driver's ID to be the char
	 * code of its name's first letter; -1 means no driver is chosen.
	 */
	void chosen(int primary, int secondary) {
		assertEquals(primary, panel.getPrimaryUniqueID());
		assertEquals(secondary, panel.getSecondaryUniqueID());
	}

	@Test
	public void leftClickChoosesThePrimaryAndRightClickTheSecondary() throws Exception {
		// With no primary yet, a right click makes ben the primary rather than the secondary.
		click(1, RIGHT);
		chosen('b', -1);
		click(0, LEFT);
		chosen('a', -1);
		assertEquals(panel.PRIMARY_COLOR, panel.buttonArray[0].getBackground());
		click(2, RIGHT);
		chosen('a', 'c');
		assertEquals(panel.SECONDARY_COLOR, panel.buttonArray[2].getBackground());
		// Right-clicking the current secondary a second time clears it.
		click(2, RIGHT);
		chosen('a', -1);
		click(2, RIGHT);
		// Right-clicking the primary (anna) keeps her and drops carl as secondary.
		click(0, RIGHT);
		chosen('a', -1);
		click(1, RIGHT);
		// Left-clicking the secondary (ben) makes him primary, and anna is not kept as secondary.
		click(1, LEFT);
		chosen('b', -1);
	}

	@Test
	public void aDriverInThePitsCannotBeChosen() throws Exception {
		// A driver in the pits ignores the left click and gets the pit border. The other two keep
		// the yellow and green borders that their connections' status gives them.
		TVget.connections[0].setPits(true);
		panel.updateButtons();
		click(0, LEFT);
		chosen(-1, -1);
		assertEquals(panel.driverStatusPit, panel.buttonArray[0].getBorder());
		assertEquals(panel.driverStatusYellow, panel.buttonArray[1].getBorder());
		assertEquals(panel.driverStatusGreen, panel.buttonArray[2].getBorder());
	}

	@Test
	public void cameraButtonsChooseTheCameraAndRightClickTheReserve() throws Exception {
		cameraButton helicopter = panel.lfsCameraButtonArray[panel.LFS_HELICOPTER];
		cameraButton driver = panel.lfsCameraButtonArray[panel.LFS_DRIVER];
		GameSide.press(helicopter, LEFT);
		assertEquals(panel.LFS_CAM, panel.getMainType());
		assertEquals(panel.LFS_HELICOPTER, panel.getSubType());
		assertEquals(panel.CAMERA_ACTIVE_COLOR, helicopter.getForeground());
		// While an LFS camera is the main one, a right click on another LFS camera leaves the
		// reserve at the active camera.
		GameSide.press(driver, RIGHT);
		assertEquals(panel.LFS_HELICOPTER, panel.getReserveCam());

		GameSide.press(panel.customCameraButtonArray[panel.CUSTOM_EXTERNAL], LEFT);
		assertEquals(panel.CUSTOM_CAM, panel.getMainType());
		// Switching to a custom camera turns the last LFS camera into the reserve and shows it in
		// the reserve colour.
		assertEquals(panel.CAMERA_RESERVE_COLOR, helicopter.getForeground());
		// With a custom camera active, a right click on an LFS camera makes it the reserve and
		// returns the old reserve to the inactive colour.
		GameSide.press(driver, RIGHT);
		assertEquals(panel.LFS_DRIVER, panel.getReserveCam());
		assertEquals(panel.CAMERA_RESERVE_COLOR, driver.getForeground());
		assertEquals(panel.CAMERA_INACTIVE_COLOR, helicopter.getForeground());
	}

	@Test
	public void theGridPanelShowsTeamsOnTrackAndItsButtonsSetTheMode() throws Exception {
		assertTrue(SwingUtilities.isDescendingFrom(panel.gridPanel, panel.frame));
		assertTrue(SwingUtilities.isDescendingFrom(panel.gridButtonRED, panel.frame));
		// Given out of grid order: each row still shows the team of its grid number.
		TVteam[] teams = { new TVteam("B", "ben", null, null, null, null, null, 2),
				new TVteam("A", "anna", null, null, null, null, null, 1),
				new TVteam("Z", "zed", null, null, null, null, null, 3) };
		panel.setTeams(teams);
		game.tv.setTeams(teams);
		// press throws checked exceptions, which a Runnable cannot, so they are wrapped to pass
		// through output. The mode change prints "Changed to 0".
		assertTrue(GameSide.output(() -> {
			try {
				GameSide.press(panel.gridButtonSF, LEFT);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).contains("Changed to 0"));
		assertEquals(gridButton.SF, panel.getControlMode());
		// checkGrid must run before updateGrid, or the panel has no fresh grid results to show.
		game.tv.checkGrid();
		panel.updateGrid();

		// Row 1 shows grid number 2, so it holds team B even though B was given first.
		assertEquals("B", panel.gridTeamNames[1].getText());
		assertEquals(panel.GRID_OK, panel.gridTeamOnTrack[0].getBackground());
		// Team Z's driver "zed" has no connection, so its on-track cell is marked not OK.
		assertEquals(panel.GRID_NOT, panel.gridTeamOnTrack[2].getBackground());
		assertEquals("80", panel.gridSpeed[0].getText());
		assertEquals(panel.GRID_OK, panel.gridSpeed[0].getBackground());
		// Row 1's driver, ben, fails the speed check while anna in row 0 passes with 80.
		assertEquals(panel.GRID_NOT, panel.gridSpeed[1].getBackground());
		assertEquals(panel.GRID_OK, panel.gridPosition[1].getBackground());
		// Moving ben to node 40 is enough to turn his position cell from OK to not OK.
		TVget.connections[1].node = 40;
		game.tv.checkGrid();
		panel.updateGrid();
		assertEquals(panel.GRID_NOT, panel.gridPosition[1].getBackground());
	}
}
