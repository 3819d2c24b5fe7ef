import javax.swing.JButton;

/**
 * Description: The driverButton is a JButton used where drivers need to be selected. It contains extra information, over a normal JButton, that lets you know what driver it is or
 * what position it is at in selection list.
 */
public class driverButton extends JButton {

	static final long serialVersionUID = -2523229468990975213L;

	/**
	 * Id and UniqueID default to 0 until they are set, so 0 does not show that a button is unset.
	 */
	private int id; // Id of the button, e.g. a position.
	private int lfsUniqueId; // LFS UniqueID of the driver this button handles.
	/**
	 * The meaning of each value is set by the code that calls setIsButton; the default is false.
	 */
	private boolean isButton = false; // Used to distinguish two types of button.

	/**
	 * Creates a driverButton without text.
	 */
	public driverButton() {
		super();
	}

	/**
	 * Creates a driverButton with the given text.
	 * 
	 * @param text The text you wish to communicate to the user.
	 */
	public driverButton(String text) {
		super(text);
	}

	/**
	 * Sets the id of the button.
	 * 
	 * @param id The id this button needs to receive.
	 */
	public void setID(int id) {
		this.id = id;
	}

	/**
	 * Retrieves the id of the button.
	 * 
	 * @return The id of this button
	 */
	public int getID() {
		return id;
	}

	/**
	 * Sets the UniqueID variable with the UniqueID variable given as an parameter.
	 * 
	 * @param uniqueID The UniqueID that you wish to assign to the button.
	 */
	public void setUniqueID(int uniqueID) {
		this.lfsUniqueId = uniqueID;
	}

	/**
	 * Retrieves the UniqueID from this button.
	 * 
	 * @return The UniqueID from the connection this button represents.
	 */
	public int getUniqueID() {
		return lfsUniqueId;
	}

	/**
	 * Sets the isButton variable.
	 * 
	 * @param isButton Boolean that you wish to store in the button.
	 */
	public void setIsButton(boolean isButton) {
		this.isButton = isButton;
	}

	/**
	 * Retrieves the isButton variable.
	 * 
	 * @return The isButton variable.
	 */
	public boolean getIsButton() {
		return isButton;
	}
}
