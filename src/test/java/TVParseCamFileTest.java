/*
 * Tests TVParseCamFile on camera files written under cams/<set>/ in the working directory. It
 * checks the set names, which cameras are taken, what goes into cameralog.txt, and how integer
 * values are read. A few tests also check the camera set that a new ControlPanel picks.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class TVParseCamFileTest {
	/**
	 * The smallest point camera the parser accepts. Each rejection test drops or replaces lines of
	 * it to break exactly one rule.
	 */
	static final List<String> VALID = Arrays.asList("name=C", "track=AS5", "type=point", "x=1", "y=1", "z=1",
			"heading=free", "pitch=free", "roll=free", "fov=free", "areaDef=node", "startNode=1", "stopNode=2");

	List<String> file = new ArrayList<String>();
	List<String> messages = new ArrayList<String>();

	@Before
	public void clear() {
		// The parser keeps its cameras in a static field, so both the folder and that field are
		// reset to keep the tests apart.
		GameSide.delete(new File("cams"));
		TVParseCamFile.cams = null;
	}

	/** Adds a camera that is VALID without the lines starting with drop, plus the lines add. */
	void camera(String message, String drop, String... add) {
		file.add("startCam");
		for (String line : VALID)
			if (drop == null || !line.startsWith(drop))
				file.add(line);
		file.addAll(Arrays.asList(add));
		file.add("stopCam");
		messages.add(message);
	}

	String log() throws Exception {
		return new String(Files.readAllBytes(Paths.get("cameralog.txt")));
	}

	@Test
	public void readsEachSetFolderAndLogsWhatItTakes() throws Exception {
		GameSide.write("cams/default/a.txt", GameSide.camera("Start", "AS5", 1310720, 1, 99));
		GameSide.write("cams/other/b.txt", GameSide.camera("Far", "AS5", 2621440, 1, 99));
		// Only .txt files are read, so the camera in notes.md does not raise the count above 2.
		GameSide.write("cams/other/notes.md", GameSide.camera("Skipped", "AS5", 1, 1, 99));
		TVParseCamFile parser = new TVParseCamFile();

		String[] sets = parser.getSetNames();
		Arrays.sort(sets);
		assertArrayEquals(new String[] { "default", "other" }, sets);
		assertEquals(2, parser.getCams().length);
		for (TVcam cam : parser.getCams())
			assertEquals(cam.getName().equals("Start") ? "default" : "other", cam.getSetName());
		// The log names each camera as its file path, a backslash, then the camera name.
		assertTrue(log().contains("Adding camera cams/other/b.txt\\Far"));
		// Given the sets in the order other, default, the panel still starts on default.
		assertEquals("default", new ControlPanel(new String[] { "other", "default" }).getCurrentCameraSet());
	}

	@Test
	public void withoutACamsFolderTheWindowHasNoSets() throws Exception {
		// With no cams folder there are no set names, and the panel's current set is empty.
		assertEquals("", new ControlPanel(new TVParseCamFile().getSetNames()).getCurrentCameraSet());
		assertTrue(log().contains("No directories found."));
	}

	@Test
	public void logsEachRejection() throws Exception {
		camera("No name specified.", "name=");
		camera("No track specified.", "track=");
		camera("Incorrect camera type definition.", "type=");
		camera("Not all camera coordinates were defined (must be x, y, z).", "z=");
		// A line camera needs start and end points instead of x, y, z, and the message names
		// startPointX.
		camera("Not all camera coordinates were defined (must be startPointX", "type=", "type=line");
		camera("Linepositioning not specified", "type=", "type=line", "startPointX=1", "startPointY=1",
				"startPointZ=1", "endPointX=1", "endPointY=1", "endPointZ=1");
		camera("Heading was not specified", "heading=");
		camera("Pitch was not specified", "pitch=");
		camera("Roll was not specified", "roll=");
		camera("FOV was not specified", "fov=");
		camera("areaDef was not specified", "areaDef=");
		camera("stopNode was not specified", "stopNode=");
		// An area camera with no A to D points is rejected.
		camera("Not all area points were defined", "areaDef=", "areaDef=area");
		GameSide.write("cams/default/bad.txt", file.toArray(new String[0]));

		// No camera survives, so getCams gives null rather than an empty array.
		assertNull(new TVParseCamFile().getCams());
		String log = log();
		for (String message : messages)
			assertTrue(message, log.contains(message));
		// Splitting on the error prefix leaves one more piece than there are errors, so exactly
		// one error is logged per broken camera.
		assertEquals(messages.size(), log.split("Error while reading camera").length - 1);
	}

	@Test
	public void anAreaCameraGetsItsPolygon() throws Exception {
		// The A to D points form the square 10..20 by 10..20, which contains (15, 15) but not (25,
		// 15).
		camera(null, "areaDef=", "areaDef=area", "Ax=10", "Ay=10", "Bx=20", "By=10", "Cx=20", "Cy=20", "Dx=10", "Dy=20");
		GameSide.write("cams/default/area.txt", file.toArray(new String[0]));
		TVcam cam = new TVParseCamFile().getCams()[0];
		assertTrue(cam.area.contains(15, 15));
		assertTrue(!cam.area.contains(25, 15));
	}

	@Test
	public void integerValuesLoseTheirDecimalsAndZeroBecomesOne() throws Exception {
		TVParseCamFile parser = new TVParseCamFile();
		// Decimals are cut toward zero, so -3.9 gives -3, and spaces around the number are
		// ignored.
		assertEquals(12, parser.getIntegerValue("12.7"));
		assertEquals(-3, parser.getIntegerValue("-3.9"));
		assertEquals(12, parser.getIntegerValue(" 12 "));
		// An integer value of 0 comes back as 1.
		assertEquals(1, parser.getIntegerValue("0"));
	}
}
