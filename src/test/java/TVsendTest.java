/*
 * Checks the packets TV writes, each read back through the GameSide that game.connect() ties it
 * to: ISI flags and password length, the lowest NLI value, the text limits of MST and MTC, the
 * byte order TVsend writes numbers in, and a camera going through sendCPP and back through
 * processCPP.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class TVsendTest {
	GameSide game;
	TV tv;

	@Before
	public void connect() throws Exception {
		game = new GameSide();
		tv = game.connect();
	}

	@Test
	public void isiAsksForCarsAndCutsThePasswordAt16() throws Exception {
		tv.sendInit(0, true, "0123456789abcdefXYZ");
		byte[] isi = game.receive("ISI");
		assertEquals(24, isi.length);
		assertEquals(43, isi[6]);
		// The password is cut to its first 16 characters, bytes 8 to 24 of the 24-byte packet.
		assertEquals("0123456789abcdef", GameSide.text(isi, 8, 24));

		tv.sendInit(0, false, "");
		assertEquals(11, game.receive("ISI")[6]);
	}

	@Test
	public void nliIsAtLeast100() throws Exception {
		tv.sendNLI(5);
		assertEquals(100, game.receive("NLI")[4]);
		tv.sendNLI(120);
		assertEquals(120, game.receive("NLI")[4]);
	}

	@Test
	public void mstTextIsCutAt64AndEndsWithZero() throws Exception {
		tv.sendMST("x".repeat(70));
		byte[] mst = game.receive("MST");
		// Of 70 characters 63 are kept in the 64 text bytes from 4 to 68, leaving the last one
		// zero.
		assertEquals(68, mst.length);
		assertEquals("x".repeat(63), GameSide.text(mst, 4, 68));
	}

	@Test
	public void mtcTextIsCutAt59AndEndsWithZero() throws Exception {
		tv.sendMTC("y".repeat(70), 2);
		byte[] mtc = game.receive("MTC");
		assertEquals(68, mtc.length);
		// MTC text starts at byte 8, so its 60 bytes hold 59 characters and the closing zero.
		assertEquals("y".repeat(59), GameSide.text(mtc, 8, 68));
	}

	@Test
	public void numbersAreWrittenLowByteFirst() {
		// 0x01020304 comes out 4, 3, 2, 1; with offset 1 and length 2, 0x0102 fills bytes 1 and 2
		// as 2, 1; 1f, whose bits are 0x3F800000, comes out 0, 0, 0x80, 0x3F.
		assertArrayEquals(new byte[] { 4, 3, 2, 1 }, TVsend.putIntBigEnd(new byte[4], 0, 4, 0x01020304));
		assertArrayEquals(new byte[] { 0, 2, 1, 0 }, TVsend.putIntBigEnd(new byte[4], 1, 2, 0x0102));
		assertArrayEquals(new byte[] { 0, 0, (byte) 0x80, 0x3f }, TVsend.putFloatBigEnd(new byte[4], 0, 4, 1f));
	}

	@Test
	public void callsUsedByACaller() throws Exception {
		tv.setStateFlags(TVGameStatus.ISS_GAME | TVGameStatus.ISS_MULTI | TVGameStatus.ISS_VIEW_OVERRIDE);
		String flags = GameSide.output(tv::showStateFlags);
		assertTrue(flags.contains("in game\nmultiplayer mode\noverride user view\n"));
		assertFalse(flags.contains("paused"));

		tv.sendMST("hello");
		assertEquals("hello", GameSide.text(game.receive("MST"), 4, 68));
		tv.sendMTC("hi", 3);
		byte[] mtc = game.receive("MTC");
		assertEquals(3, mtc[4]);
		assertEquals("hi", GameSide.text(mtc, 8, 68));

		tv.sendCPP(new TVcam(-5, 6, 7, 40000, 2, 3, 70.5f, 550, 0, 0, true), 2, 1);
		byte[] cpp = game.receive("CPP");
		assertEquals(1, cpp[22]);
		assertEquals(2, cpp[23]);
		// processCPP must read each field from where sendCPP wrote it for these values to come
		// back.
		TVcam cam = tv.processCPP(cpp);
		assertArrayEquals(new int[] { -5, 6, 7, 40000, 2, 3, 550 },
				new int[] { cam.vecX, cam.vecY, cam.vecZ, cam.heading, cam.pitch, cam.roll, cam.camTime });
		assertEquals(70.5f, cam.fov, 0);
	}
}
