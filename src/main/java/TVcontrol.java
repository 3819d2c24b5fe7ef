/**
 * Adds state flag reporting on top of the send operations from TVsend.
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
 	// Each test masks one bit and compares with that bit, so several lines print when several bits
 	// are set.
 	if ( (getStateFlags() & 1)==1)
 	{
		System.out.println("in game");
	}
	if ( (getStateFlags() & 2)==2)
 	{
		System.out.println("in spr");
	}
	if ( (getStateFlags() & 4)==4)
 	{
		System.out.println("paused");
	}
	if ( (getStateFlags() & 8)==8)
 	{
		System.out.println("shift u");
	}
	if ( (getStateFlags() & 0x10)==0x10)
 	{
		System.out.println("high view");
	}
	if ( (getStateFlags() & 0x20)==0x20)
 	{
		System.out.println("following car");
	}
	if ( (getStateFlags() & 0x40)==0x40)
 	{
		System.out.println("buttons are hidden");
	}
	if ( (getStateFlags() & 0x80)==0x80)
 	{
		System.out.println("showing 2D display");
	}
	if ( (getStateFlags() & 0x100)==0x100)
 	{
		System.out.println("front end screen");
	}
	if ( (getStateFlags() & 0x200)==0x200)
 	{
		System.out.println("multiplayer mode");
	}
	if ( (getStateFlags() & 0x400)==0x400)
 	{
		System.out.println("multiplayer speedup option");
	}
	if ( (getStateFlags() & 0x800)==0x800)
 	{
		System.out.println("lfs is running in a window");
	}
	if ( (getStateFlags() & 0x1000)==0x1000)
 	{
		System.out.println("sound is switched off");
	}
	// This is the bit the camera tool sets with 0x2000 to take the view from the user.
	if ( (getStateFlags() & 0x2000)==0x2000)
 	{
		System.out.println("override user view");
	}

	System.out.println("\n");
}

}
