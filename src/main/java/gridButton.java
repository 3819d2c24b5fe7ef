import javax.swing.JButton;

/**
 * Description: The gridButton is a JButton used in the ControlPanel for the grid. It contains extra information as what kind of button it is.
 */
public class gridButton extends JButton {

	// These final ints set the type of the button
	public static final int SF = 0;
	public static final int DF = 1;
	public static final int RED = 2;
	public static final int GREEN = 3;
	public static final int ABORT = 4;
	public static final int NOCTRL = 5;

	// The type of the button is saved in this int
	private int type;

	/**
	 * Simply the super JButton
	 */
	public gridButton() {
		super();
	}

	/**
	 * Simply the super JButton
	 */
	public gridButton(String text) {
		super(text);
	}

	/**
	 * Sets the type. One of: SF, DF, RED, GREEN, ABORT, NOCTRL.
	 * 
	 * @param type One of the constants.
	 */
	public void setType(int type) {
		// The value is not checked against the six constants.
		this.type = type;
	}

	/**
	 * Retrieves the information from the button telling what kind of button it is (SF, DF, RED, GREEN, ABORT, NOCTRL).
	 * 
	 * @return Either one of SF, DF, RED, GREEN, ABORT, NOCTRL.
	 */
	public int getType() {
		return type;
	}
}
