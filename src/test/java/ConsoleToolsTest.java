/*
 * Runs two console tools in the same JVM and checks what they print. CheckGrid prints its grid
 * layout table. TVParsePTH lists the nodes of an as5.pth file that the test first writes into the
 * working directory.
 */
import static org.junit.Assert.assertEquals;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class ConsoleToolsTest {

	@Test
	public void checkGridPrintsTheGridLayoutTable() {
		String[] rows = GameSide.output(() -> CheckGrid.main(new String[0])).split("\n");
		assertEquals(15, rows.length);
		assertEquals("412876\t0\t81920\t557056", rows[0]);
		assertEquals("0\t-1048576\t81920\t557056", rows[1]);
		assertEquals("412876\t-7340032\t81920\t557056", rows[14]);
	}

	@Test
	public void parsePthPrintsEachNode() throws Exception {
		ByteBuffer pth = ByteBuffer.allocate(16 + 2 * 40).order(ByteOrder.LITTLE_ENDIAN);
		// Offset 8 holds the node count, 2. Node records are 40 bytes long and start at offset 16,
		// so node 1's first two ints sit at 16 + 40 = 56 and 60.
		pth.putInt(8, 2).putInt(16, 513).putInt(20, -65536).putInt(56, 7).putInt(60, 8);
		try (FileOutputStream out = new FileOutputStream("as5.pth")) {
			out.write(pth.array());
		}
		// Each line is a node index followed by the first two ints of its record, separated by
		// tabs.
		assertEquals("0\t513\t-65536\n1\t7\t8\n", GameSide.output(() -> TVParsePTH.main(new String[0])));
	}
}
