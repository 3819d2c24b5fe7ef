/**
 * Description: The TVteam class is used to hold information about teams. It features a max of 6 drivers per team. Empty spaces are
 * seen as no driver. There is also a number for the grid.
 */
class TVteam {
	private String name;
	private int grid;
	/**
	 * There are always 6 slots. A slot that is null or "" counts as empty.
	 */
	String[] drivers = new String[6];

	/**
	 * Constructor for TVteam.
	 */
	TVteam() {

	}

	/**
	 * Constructor for TVteam. This sets all values directly.
	 * 
	 * @param name The name of the team.
	 * @param driver0 Name of driver in slot 0.
	 * @param driver1 Name of driver in slot 1.
	 * @param driver2 Name of driver in slot 2.
	 * @param driver3 Name of driver in slot 3.
	 * @param driver4 Name of driver in slot 4.
	 * @param driver5 Name of driver in slot 5.
	 * @param grid The grid number of the team.
	 */
	TVteam(String name, String driver0, String driver1, String driver2, String driver3, String driver4,
			String driver5, int grid) {
		this.name = name;
		drivers[0] = driver0;
		drivers[1] = driver1;
		drivers[2] = driver2;
		drivers[3] = driver3;
		drivers[4] = driver4;
		drivers[5] = driver5;
		this.grid = grid;
	}

	/**
	 * With this function you can check the amount of drivers that this team holds.
	 * 
	 * @return The amount of drivers this team holds.
	 */
	public int getNumDrivers() {
		int drivers = 0;
		for (int i = 0; i < 6; i++) {
			// The non-short-circuit & still works here, because "".equals(null) is false.
			if ((this.drivers[i] != null) & !"".equals(this.drivers[i])) {
				drivers++;
			}
		}
		return drivers;
	}

	/**
	 * This is used to get the driver names inside the team.
	 * 
	 * @return a String[] containing all names
	 */
	public String[] getDrivers() {
		// This returns the array itself, so changes made by the caller change this team.
		return drivers;
	}

	/**
	 * Retrieves the name of the driver at slot "index".
	 * 
	 * @param index The number of the slot in drivers you wish to know the driver's name from.
	 * @return A string containing the driver's name, or null if the index is out of range
	 */
	public String getDriver(int index) {
		if (index > -1 && index < 6) {
			return drivers[index];
		}
		return null;
	}

	/**
	 * This returns the team's name.
	 * 
	 * @return The team's name
	 */
	public String getName() {
		return name;
	}

	/**
	 * This gives you the grid number of the team.
	 * 
	 * @return The grid number.
	 */
	public int getGrid() {
		return grid;
	}

	/**
	 * This adds a driver to the first empty slot of the team. If all six slots are taken the driver will not be added.
	 * 
	 * @param driver A string with the driver you wish to add to the team.
	 */
	public void addDriver(String driver) {
		for (int i = 0; i < 6; i++) {
			// An empty string counts as a free slot, the same as null.
			if ((this.drivers[i] == null) || "".equals(this.drivers[i])) {
				this.drivers[i] = driver;
				// Setting i to 6 ends the loop, so only the first free slot is filled. When all 6
				// slots are taken, nothing is added.
				i = 6;
			}
		}
	}

	/**
	 * This sets the driver at slot "index" to the value "driver". If the index is outside 0 to 5, this function will not change anything.
	 * 
	 * @param index The number of the slot in drivers that you wish to modify.
	 * @param driver The new name of the value you wish to place at slot "index" of drivers.
	 */
	public void setDriver(int index, String driver) {
		if (index > -1 && index < 6) {
			drivers[index] = driver;
		}
	}

	/**
	 * This sets the grid variable with the value "grid".
	 * 
	 * @param grid The grid number of the team.
	 */
	public void setGrid(int grid) {
		this.grid = grid;
	}

	/**
	 * This sets the name of the team.
	 * 
	 * @param name The new name of the team.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A function that checks if the driver with the name "driverName" is in the team.
	 * 
	 * @param driverName Name of the driver you wish to search for.
	 * @return boolean If true he is in the team, false if not
	 */
	public boolean isInTeam(String driverName) {
		boolean inTeam = false;
		// Names are compared exactly, including case. A null driverName never matches.
		for (int i = 0; i < this.drivers.length; i++) {
			if (!inTeam) {
				if (this.drivers[i] != null) {
					if (this.drivers[i].equals(driverName)) {
						inTeam = true;
					}
				}
			}
		}
		return inTeam;
	}
}
