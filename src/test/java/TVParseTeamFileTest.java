/*
 * Tests TVParseTeamFile on a teams.txt in the working directory. It checks the optional config
 * block, the team blocks sorted by grid number, and the rules that leave out single teams or
 * discard all of them.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class TVParseTeamFileTest {

	@Before
	public void clear() {
		// The parser keeps its teams in a static field, so it is emptied before each test.
		TVParseTeamFile.teams = new TVteam[0];
	}

	static String[] team(String name, String driver, String grid) {
		// A null name or driver writes a "?" line in its place, which the parser skips like the "?
		// comment" line.
		return new String[] { "startTeam", name == null ? "?" : "teamname=" + name,
				driver == null ? "?" : "driver=" + driver, "grid=" + grid, "endTeam" };
	}

	static String[] concat(String[]... parts) {
		return java.util.Arrays.stream(parts).flatMap(java.util.Arrays::stream).toArray(String[]::new);
	}

	static String names(TVteam[] teams) {
		String names = "";
		for (TVteam team : teams)
			names += team.getName() + " ";
		return names.trim();
	}

	@Test
	public void readsConfigAndTeamsSortedByGrid() throws Exception {
		// The comment line and the blank line are skipped, and the config block sets the pace car
		// and puts pole on the right.
		GameSide.write("teams.txt", concat(new String[] { "? comment", "", "startConfig", "pacecar=Safety car",
				"poleside=right", "endConfig" }, team("C", "carl", "3"), team("A", "anna", "1"), team("B", "ben", "2")));
		TVParseTeamFile parser = new TVParseTeamFile();
		assertEquals("A B C", names(parser.getTeams()));
		assertEquals("anna", parser.getTeams()[0].getDriver(0));
		assertEquals("Safety car", parser.getPacecar());
		assertEquals(TVParseTeamFile.RIGHT, parser.getPoleside());
	}

	@Test
	public void aMissingOrSharedGridNumberDiscardsAllTeams() throws Exception {
		// Grid numbers 1 and 3 leave a gap at 2, so every team is discarded.
		GameSide.write("teams.txt", concat(team("A", "anna", "1"), team("C", "carl", "3")));
		assertEquals(0, new TVParseTeamFile().getTeams().length);

		clear();
		// Two teams sharing grid 1 also discard every team.
		GameSide.write("teams.txt", concat(team("A", "anna", "1"), team("B", "ben", "1")));
		assertEquals(0, new TVParseTeamFile().getTeams().length);
	}

	@Test
	public void teamsWithoutNameDriversOrGridAreLeftOut() throws Exception {
		// The nameless team, the team with no driver and the team on grid 0 are left out. Their
		// grid numbers are then no longer checked, so A and B on grids 1 and 2 remain even though
		// two left-out teams claimed grid 3.
		GameSide.write("teams.txt", concat(team(null, "nina", "3"), team("A", "anna", "1"), team("D", null, "3"),
				team("G", "gus", "0"), team("B", "ben", "2")));
		TVParseTeamFile parser = new TVParseTeamFile();
		assertEquals("A B", names(parser.getTeams()));
		// Without a config block the pole side is LEFT.
		assertEquals(TVParseTeamFile.LEFT, parser.getPoleside());
	}
}
