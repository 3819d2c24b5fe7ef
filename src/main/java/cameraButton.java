import javax.swing.JButton;

/**
 * Description: The cameraButton is a JButton used in the ControlPanel. It contains extra information as what kind of button it is. See the
 * explanation of all the parameters below.
 */
public class cameraButton extends JButton {

	static final long serialVersionUID = 4856560327536642530L;

	/**
	 * These are instance fields, not static ones. mainType and subType values overlap (LFS_CAM,
	 * LFS_ARCADE and CUSTOM_EXTERNAL are all 0), so a value only has meaning together with the
	 * field it is stored in.
	 */
	public final int LFS_CAM = 0; // Value for the mainType. A built-in LFS camera.
	public final int CUSTOM_CAM = 1; // Value for the mainType. Not a built-in LFS camera.
	public final int LFS_ARCADE = 0; // Value for the subType. An ARCADE camera.
	public final int LFS_HELICOPTER = 1; // Value for the subType. A HELICOPTER camera.
	public final int LFS_TVCAM = 2; // Value for the subType. A TVCAM camera.
	public final int LFS_DRIVER = 3; // Value for the subType. A DRIVER camera.
	public final int LFS_CUSTOM = 4; // Value for the subType. A CUSTOM camera.
	/**
	 * CUSTOM_EXTERNAL is meant for a subType whose mainType is CUSTOM_CAM.
	 */
	public final int CUSTOM_EXTERNAL = 0; // Value for the subType. An external camera.
	/**
	 * Both types stay 0 when the one-argument constructor is used, which reads as LFS_CAM with
	 * LFS_ARCADE.
	 */
	private int mainType; // Field where we save the mainType of the button.
	private int subType; // Field where we save the subType of the button.

	/**
	 * Simply calls the JButton constructor without setting the mainType or subType.
	 * 
	 * @param text The title of the button.
	 */
	public cameraButton(String text) {
		super(text);
	}

	/**
	 * Calls the JButton constructor and sets the mainType and subType.
	 * 
	 * @param text The title of the button.
	 * @param mainType The main type of this button (see public final ints).
	 * @param subType The sub type of this button (see public final ints).
	 */
	public cameraButton(String text, int mainType, int subType) {
		super(text);
		this.mainType = mainType;
		this.subType = subType;
	}

	/**
	 * Sets the mainType variable to the mainType given as an int. See the information about the mainType (LFS_CAM or CUSTOM_CAM)
	 * 
	 * @param mainType The int where you wish to place in mainType.
	 */
	public void setMainType(int mainType) {
		this.mainType = mainType;
	}

	/**
	 * Retrieves the mainType of this button.
	 * 
	 * @return The mainType of this button.
	 */
	public int getMainType() {
		return mainType;
	}

	/**
	 * Sets the subType variable to the subType given as an int. See the information about the subType (LFS_ARCADE, LFS_HELICOPTER, LFS_TVCAM, LFS_DRIVER, LFS_CUSTOM, CUSTOM_EXTERNAL)
	 * 
	 * @param subType The int where you wish to place in subType.
	 */
	public void setSubType(int subType) {
		this.subType = subType;
	}

	/**
	 * Retrieves the subType of this button.
	 * 
	 * @return The subType of this button.
	 */
	public int getSubType() {
		return subType;
	}

}
