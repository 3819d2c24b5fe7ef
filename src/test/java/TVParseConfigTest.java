import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class TVParseConfigTest {

	@Test
	public void readsEachKeyAndKeepsDefaultsForTheRest() throws Exception {
		// The line without "=" is ignored, and the keys not given keep their defaults.
		GameSide.write("config/ip.txt", "ip=gamehost", "nonsense");
		TVParseConfig config = new TVParseConfig("config/ip.txt");
		assertEquals("gamehost", config.getIP());
		assertEquals(54321, config.getPort());
		assertEquals("", config.getPass());

		GameSide.write("config/all.txt", "pass=secret", "port=4000");
		config = new TVParseConfig("config/all.txt");
		assertEquals("127.0.0.1", config.getIP());
		assertEquals(4000, config.getPort());
		assertEquals("secret", config.getPass());

		// A missing file still yields a config holding only the defaults.
		new File("config/missing.txt").delete();
		assertEquals(54321, new TVParseConfig("config/missing.txt").getPort());
	}

	@Test
	public void aNonNumericPortEndsTheReading() throws Exception {
		// Reading stops at the bad port, so the password on the next line is never read.
		GameSide.write("config/bad.txt", "port=abc", "pass=secret");
		TVParseConfig config = new TVParseConfig("config/bad.txt");
		assertEquals(54321, config.getPort());
		assertEquals("", config.getPass());
	}
}
