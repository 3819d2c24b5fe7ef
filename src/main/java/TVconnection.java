import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
	This class represents a connected user. A user can be either a player, spectator, or only tracked via the telemetry packets

	@see		TV

*/

class TVconnection
{
	public int lap;
	public int node;
	public int uniqueID;	// uniqueID is specific to the current session.

	public int playerNumber;	

	public int x;
	public int y;
	public int z;
	/**
	 * Defaults to 0; never updated by set.
	 */
	public int z_prev=0;

	public int speed;
	public int heading;
	public int direction;
	public int angVel;		// angular velocity

	private String uName	= null;
	private String pName	= null;
	private String plate;
	private String carName;
	private boolean initialized =false;
	private boolean pits;
	private boolean spectate;
	private int status;

	public static int GREEN		= 0;
	public static int YELLOW	= 1;
	public static int PITLANE	= 2;
	public static int PIT		= 3;

	/**
	 * Raw speed below this counts as slow for YELLOW; getSpeed scales raw by 360/32768, so 4680 is
	 * about 51.
	 */
	private final int LIMIT=4680;
	
// attributes to store the spawn point of the connected user's car
	private boolean gridSpeedOk=false;
	private int gridX=0;
	private int gridY=0;
	private boolean gridPosition=false;
	private int gridPos=0;	
	private int sfPos=0;
	
// results attributes
	public boolean gridUp	=false;
	public boolean gridDown	=false;
	public boolean gridLeft	=false;
	public boolean gridRight=false;
	private String lastRCM="";
	
	public boolean gridUp(){				return gridUp;				}
	public int gridPos()	{				return gridPos;				}
	public void gridPos( int gridPos)	{		this.gridPos = gridPos;		}
	public String lastRCM()	{		return lastRCM;				}
	public void lastRCM(String lastRCM)	{		this.lastRCM = lastRCM;		}
	public void sfPos( int sfPos )	{		this.sfPos = sfPos;	}
	public int sfPos()	{		return sfPos;	}
	
	public boolean gridDown(){				return gridDown;			}
	public boolean gridLeft(){				return gridLeft;			}
	public boolean gridRight(){				return gridRight;			}
	public void gridUp( boolean param){		this.gridUp = param;			}
	public void gridDown( boolean param){	this.gridDown = param;		}
	public void gridLeft( boolean param){	this.gridLeft = param;		}
	public void gridRight( boolean param){	this.gridRight = param;		}
	
/**
	Creates an uninitialized connection. Uninitialized connections can be used to contain data before they are fully connected. (e.g. storing player's name before the position packet is received)
*/

public TVconnection()
{

}

public TVconnection( int lap, int node, int uniqueID )
{
	set( lap, node, uniqueID, 0, 0, 0, 0, 0, 0, 0 );
	// set already marks it initialized; this repeats that.
	initialized = true;

}

/**
	Initialize all connection attributes.
*/

public TVconnection(int lap, int node, int uniqueID, int x, int y, int z, int speed, int direction, int heading, int angVel )
{
	set( lap, node, uniqueID, x, y, z, speed, direction, heading, angVel );
	initialized = true;
}
public int getGridX() { return gridX;	}
public int getGridY() { return gridY;	}

public void setGridX( int gridX ) { this.gridX=gridX;	}
public void setGridY( int gridY ) { this.gridY=gridY;	}

public void setGridPosition( boolean gridPosition)	{ this.gridPosition=gridPosition; }
public boolean getGridPosition() { return gridPosition; }


public int getStatus()
{
	// Pit lane or spectating wins over any speed check.
	if( pits == true || spectate == true ) return PIT;
	else
	{
		if( speed < LIMIT ) return YELLOW;
		else				return GREEN;
	}
}

public void setPits(boolean pits) { this.pits = pits; }
public boolean getPits() { return pits; }

public void setSpectate(boolean spectate) { this.spectate = spectate; }
public boolean getSpectate() { return spectate; }

/**
 * Converts raw speed with a factor of 360/32768, e.g. raw 32768 gives 360; the cast truncates
 * toward zero.
 */
public int getSpeed() { return (int)(speed / 32768.0 * 360.0 ); }
public boolean getInitialized() { return initialized; }

/**
	Update connection attributes on new position packet
*/

public void set( int lap, int node, int uniqueID, int x, int y, int z, int speed, int direction, int heading, int angVel )
{
		this.lap		= lap;
		this.node 		= node;
		this.uniqueID 	= uniqueID;

		this.x			= x;
		this.y			= y;
		this.z			= z;

		this.speed		= speed;
		this.direction 	= direction;
		this.heading 	= heading;
		this.angVel		= angVel;

		// Any set call marks the connection initialized, including on one made by the no-argument
		// constructor.
		initialized		= true;

}

public void setUniqueID(int uniqueID) { this.uniqueID = uniqueID; }
public void setPlayerNumber(int playerNumber) { this.playerNumber = playerNumber; }
public void setUserName( String param) { this.uName = param; }
public void setPlayerName( String name)
{
	// strip colour codes such as ^1 or ^a
	String pattern = "(\\^[0-9a-z])";
	Pattern r = Pattern.compile(pattern);

	Matcher m = r.matcher(name);
	this.pName = m.replaceAll("");
}

public void setPlate( String plate )
{
	this.plate = plate;
}
public String getPlate( )
{
	return this.plate;
}

public void setCarName( String carName )
{
	this.carName = carName;
}

public String getCarName( )
{
	return this.carName;
}

public String getUserName() { return uName; }
public String getPlayerName() { return pName; }

public void setGridSpeedOk(boolean gridSpeedOk) { this.gridSpeedOk = gridSpeedOk; }
public boolean getGridSpeedOk() { return gridSpeedOk; }


}
