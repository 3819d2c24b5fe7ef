/**
 * Prints a readable line for each of the listed state flag bits found set in the inherited flag
 * word, then a blank separator; the constructor only hands the input and output channels to the
 * parent sender.
 */
public class TVcontrol extends TVsend
{

public TVcontrol( TVin ioIN, TVout ioOUT)
{
	super( ioIN, ioOUT );
}

/**
 * prints a line for each state flag that is set
 */
public void showStateFlags()
 {
 	// Each test masks the flag word and compares it with the constant, so a constant with several
 	// bits prints only when all of them are set; the tests are independent, so several lines can
 	// print.
 	if ( (getStateFlags() & ISS_GAME)==ISS_GAME)
 	{
		System.out.println("in game");
	}
	if ( (getStateFlags() & ISS_REPLAY)==ISS_REPLAY)
 	{
		System.out.println("in spr");
	}
	if ( (getStateFlags() & ISS_PAUSED)==ISS_PAUSED)
 	{
		System.out.println("paused");
	}
	if ( (getStateFlags() & ISS_SHIFTU)==ISS_SHIFTU)
 	{
		System.out.println("shift u");
	}
	if ( (getStateFlags() & ISS_SHIFTU_HIGH)==ISS_SHIFTU_HIGH)
 	{
		System.out.println("high view");
	}
	if ( (getStateFlags() & ISS_SHIFTU_FOLLOW)==ISS_SHIFTU_FOLLOW)
 	{
		System.out.println("following car");
	}
	if ( (getStateFlags() & ISS_SHIFTU_NO_OPT)==ISS_SHIFTU_NO_OPT)
 	{
		System.out.println("buttons are hidden");
	}
	if ( (getStateFlags() & ISS_SHOW_2D)==ISS_SHOW_2D)
 	{
		System.out.println("showing 2D display");
	}
	if ( (getStateFlags() & ISS_FRONT_END)==ISS_FRONT_END)
 	{
		System.out.println("front end screen");
	}
	if ( (getStateFlags() & ISS_MULTI)==ISS_MULTI)
 	{
		System.out.println("multiplayer mode");
	}
	if ( (getStateFlags() & ISS_MPSPEEDUP)==ISS_MPSPEEDUP)
 	{
		System.out.println("multiplayer speedup option");
	}
	if ( (getStateFlags() & ISS_WINDOWED)==ISS_WINDOWED)
 	{
		System.out.println("lfs is running in a window");
	}
	if ( (getStateFlags() & ISS_SOUND_MUTE)==ISS_SOUND_MUTE)
 	{
		System.out.println("sound is switched off");
	}
	// This is the bit the camera tool sets to take the view from the user.
	if ( (getStateFlags() & ISS_VIEW_OVERRIDE)==ISS_VIEW_OVERRIDE)
 	{
		System.out.println("override user view");
	}

	// println of "\n" ends with two line breaks, leaving a blank line between dumps.
	System.out.println("\n");
}

}
