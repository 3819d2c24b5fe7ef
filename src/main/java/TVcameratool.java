import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class TVcameratool implements ClipboardOwner, ActionListener
{

	// clipboard for copying camera properties
	Clipboard clipboard;
	
// configuration settings
	static final String CONFIG_FILE = "config.txt";
	static final String CAMERA_FILE = "cams.txt";	

// key control settings
	static final int POSITIVE_X = 0;
	static final int NEGATIVE_X = 1;
	static final int POSITIVE_Y = 2;
	static final int NEGATIVE_Y = 3;
	static final int POSITIVE_Z = 4;
	static final int NEGATIVE_Z = 5;
	/**
	 * One step of camera movement in the game's fixed-point units; the chat "up" command uses the
	 * same 65536.
	 */
	static final int STEP= 65536;
	/**
	 * Set by the GUI thread and read by the receive loop, so a move asks for a camera packet on
	 * the next pass.
	 */
	public static volatile boolean forceRequest = false;

// camera attributes
	public int x=0;
	public int y=0;
	public int z=0;
	public int heading=0;
	public int pitch=0;
	public int roll=0;
	public float fov=0;

// network and communication
	static DatagramSocket socket	= null;
	static TVin IO_IN 		= null;
	static TVout IO_OUT		= null;
	static TV TVdirector 		= null;

// camera object
    static volatile TVcam camera=null;

//GUI components
	JPanel infoPanel;
	JTextArea textArea;
    String cameraText = "";
    
// car coordinates
    int carX;
    int carY;
    int carZ;
    
    int numNodes;
    int finishLineNode;
    int playerNode;

/**
 * nothing to do when clipboard ownership is lost
 */
public void lostOwnership( Clipboard aClipboard, Transferable aContents)
  {
	  
}

/**
 * utility function to sleep for a given period
 * 
 * @param unit Amount of time to sleep in milliseconds
 */
public static void pauseFor( int unit )
	{
		// An interruption is only reported; the method then returns early without re-setting the
		// interrupt flag.
		try
		{
			Thread.sleep( unit );
		}
		catch( InterruptedException e )
		{
			System.err.println( "Problems..." );
		}
	}

public static void displayCameraProperties( TVcam camera )
    {
        System.out.println("\n");
        System.out.println("X : " + camera.vecX);
        System.out.println("Y : " + camera.vecY);
        System.out.println("Z : " + camera.vecZ);
        System.out.println("H : " + camera.heading);
        System.out.println("P : " + camera.pitch);
        System.out.println("R : " + camera.roll);
        System.out.println("FOV : " + camera.fov);
        System.out.println("\n");
    }

/**
 * builds the menu using swing components;
 * mouse listeners are attached to buttons
 * for control of camera position
 */
public void buildMenu()
{
	JFrame frame = new JFrame("LFS Director Camera Tool");
		
	frame.setResizable( false );
	frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
	frame.setLocation(100, 100);
							
	try {
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName() );
	}
	catch (Exception e) { }


	frame.getContentPane().setLayout(new BoxLayout(frame.getContentPane(),BoxLayout.Y_AXIS));

	infoPanel = new JPanel(new GridLayout (1,1,0,0));
	// Twelve blank lines make pack size the frame for the full info text before real data arrives.
	textArea = new JTextArea("\n\n\n\n\n\n\n\n\n\n\n\n");	
	textArea.setFont(new Font("Courier New", Font.PLAIN, 12) );
	textArea.setLineWrap(true);
	textArea.setWrapStyleWord(true);
	infoPanel.add(textArea);

	JPanel copyPanel = new JPanel(new GridLayout (1,1,0,0));
	JButton copyButton = new JButton("Copy data");
	copyButton.addActionListener(this);
	copyPanel.add(copyButton);

	// 4x3 grid filled row by row; the empty labels place the buttons as a cross with Z- and Z+ on
	// the top row.
	JPanel controlPanel = new JPanel(new GridLayout (4,3,0,0));

	JButton xPlusButton = new JButton("X+");
	xPlusButton.addMouseListener(new controlAdapter(this, POSITIVE_X) );

	JButton xMinusButton = new JButton("X-");
	xMinusButton.addMouseListener(new controlAdapter(this, NEGATIVE_X) );

	JButton yPlusButton = new JButton("Y+");
	yPlusButton.addMouseListener(new controlAdapter(this, POSITIVE_Y) );
	
	JButton yMinusButton = new JButton("Y-");
	yMinusButton.addMouseListener(new controlAdapter(this, NEGATIVE_Y) );
	
	JButton zPlusButton = new JButton("Z+");
	zPlusButton.addMouseListener(new controlAdapter(this, POSITIVE_Z) );
	
	JButton zMinusButton = new JButton("Z-");
	zMinusButton.addMouseListener(new controlAdapter(this, NEGATIVE_Z) );
		
	
	controlPanel.add(zMinusButton);
	controlPanel.add(new JLabel());
	controlPanel.add(zPlusButton);
	controlPanel.add(new JLabel());
	controlPanel.add(yPlusButton);
	controlPanel.add(new JLabel());
	controlPanel.add(xMinusButton);
	controlPanel.add(new JLabel());
	controlPanel.add(xPlusButton);	
	controlPanel.add(new JLabel());
	controlPanel.add(yMinusButton);
	controlPanel.add(new JLabel());


	frame.getContentPane().add(controlPanel );
	frame.getContentPane().add(infoPanel );
	frame.getContentPane().add(copyPanel );

	frame.pack();
	frame.setVisible(true);

}


/**
 * Mouse listener for one direction button; acts on press rather than click, so holding the button
 * still sends a single move.
 */
static class controlAdapter extends MouseAdapter
{
	private final TVcameratool owner; // reference to the outer tool instance
	public int control;

	public controlAdapter(TVcameratool param, int control)
	{
		this.owner=param;
		// control holds one of the POSITIVE_/NEGATIVE_ constants.
		this.control=control;
	}

	public void mousePressed(MouseEvent e)
	{
		// Each press moves one axis by STEP; camera is the last one from a CPP packet, so a press
		// before the first CPP arrives finds camera null and does nothing.
		if (camera == null) return;
		if (control == POSITIVE_X)
			camera.vecX += STEP;
		else if (control == NEGATIVE_X)
			camera.vecX -= STEP;
		else if (control == POSITIVE_Y)
			camera.vecY += STEP;
		else if (control == NEGATIVE_Y)
			camera.vecY -= STEP;
		else if (control == POSITIVE_Z)
			camera.vecZ += STEP;
		else if (control == NEGATIVE_Z)
			camera.vecZ -= STEP;

		// Keeps only the bits of 0x3e4f, so bit 0x10 and bits 0x80 and 0x100 are cleared before
		// the relative and override bits are set; the three calls must stay in this order, since
		// the OR steps rely on the AND having run first.
		TVdirector.setStateFlags( TVdirector.getStateFlags() & 0x3e4f ); // clear flags
		TVdirector.setStateFlags( TVdirector.getStateFlags() | TVGameStatus.ISS_SHIFTU ); // set relative flag
		TVdirector.setStateFlags( TVdirector.getStateFlags() | TVGameStatus.ISS_VIEW_OVERRIDE); // override user
		// Sends the camera with the step already applied, then forceRequest makes the main loop
		// ask for a fresh camera packet at once instead of waiting up to a second.
		TVdirector.sendCPP(camera,0,0);
		forceRequest = true;
    	}
}



/**
 * Constructor for the main class; establishes connection to the game and responds to all traffic;
 * copy & paste of camera data is also handled here
 */
public TVcameratool()
{

	clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

// load configuration file and get connection information
	System.out.print("Reading config file...");
	TVParseConfig config = new TVParseConfig(CONFIG_FILE);
	String ip=config.getIP();
	String pass=config.getPass();
	int port=config.getPort();
	System.out.println(" OK");
		
//connect to the running game instance with the user specified settings
	try
	{
		socket = new DatagramSocket();
		InetAddress ip_address = InetAddress.getByName( ip);
		socket.connect(ip_address, port );
		// A 10 second receive timeout bounds how long the loop can block in receive.
		socket.setSoTimeout(10000);
		IO_IN = new TVin( socket );
		IO_OUT = new TVout( socket );
		TVdirector = new TV( IO_IN, IO_OUT );
		TVdirector.sendInit( 0, true , pass );
		TVdirector.sendNLI( 1000 );
	}
	catch( SocketException se )
	{
		// Any socket or address error ends the program silently with status 0.
		System.exit(0);
	}
	catch( UnknownHostException uhe )
	{
		System.exit(0);
	}

	buildMenu();

// packet request timer
	long lastCamRequest=0;

// program ends when done=1
	int done=0;
	
	
	while ( done == 0 )
	{	
		// Requests camera data at most once a second unless a button or chat command forced it;
		// lastCamRequest starts at 0 so the first pass always requests.
		if ( lastCamRequest+1000<System.currentTimeMillis() || forceRequest==true )
          {
            TVdirector.requestCamPacket();
            lastCamRequest=System.currentTimeMillis();
            forceRequest=false;
          }

		// Blocks until a packet or the timeout; everything below handles whichever type arrived.
		IO_IN.receive(); // get next UDP packet and figure out its IS type
		byte[] rec = IO_IN.getRec();
		String header = TVdirector.getHeader( rec );

		if (header.equals( "STA" ) )
		{
			TVdirector.processSTA( rec );			
		}
		if (header.equals( "CPP" ))
		{
			camera = TVdirector.processCPP(rec);

			x = camera.vecX;
			y = camera.vecY;
			z = camera.vecZ;
			heading = camera.heading;
			pitch = camera.pitch;
			roll = camera.roll;
			fov = camera.fov;
			updateMenu();
			
		}
		if ( header.equals( "MSO" ))
		{

		    // a chat message containing "stop java" ends the program
			if (TVdirector.byteToString(rec, 3, 128).indexOf("stop java")>-1) done=1;

			// a chat message containing "up" moves the camera up on the Z axis, once a camera is known
			if (camera != null && TVdirector.byteToString(rec, 3, 128).indexOf("up")>-1) 
			 {
				// increase z coordinate by 65536, which is the magnitude of a single game unit (meter)
				 camera.vecZ += STEP; 
				 TVdirector.setStateFlags( TVdirector.getStateFlags() & 0x3e4f ); // clear flag bits
			     TVdirector.setStateFlags( TVdirector.getStateFlags() | TVGameStatus.ISS_SHIFTU ); // set relative flag
			     TVdirector.setStateFlags( TVdirector.getStateFlags() | TVGameStatus.ISS_VIEW_OVERRIDE); // override user
				 TVdirector.sendCPP(camera,0,0);
				 
				// force to request camera props and update the menu
				 forceRequest=true;
			 }			
		}

		if ( header.equals( "MCI" ))
		{

		        // 16-bit little-endian fields: low byte first, each masked with 0xff so sign
		        // extension of Java bytes cannot leak in.
		        numNodes           =  ((rec[ 5]&0xff)<<8)|(rec[ 4]&0xff);
		        finishLineNode     =  ((rec[ 7]&0xff)<<8)|(rec[ 6]&0xff);
		        
		        playerNode     =  ((rec[13]&0xff)<<8)|(rec[12]&0xff);
	        playerNode&=0x1ffff;
	        // Makes the node relative to the finish line; a negative result wraps, e.g. numNodes
	        // 500, finish 400, player 100 gives -300 + 500 = 200.
	        playerNode-=finishLineNode;
	        
	        if (playerNode<0) playerNode=numNodes+playerNode;
	        
	        // 32-bit little-endian signed coordinate assembled from four bytes, lowest byte at the
	        // lowest offset.
	        carX=(((rec[19]&0xff)<<24)|((rec[18]&0xff)<<16)|((rec[17]&0xff)<<8)|(rec[16]&0xff));
	        carY=(((rec[23]&0xff)<<24)|((rec[22]&0xff)<<16)|((rec[21]&0xff)<<8)|(rec[20]&0xff));
	        carZ=(((rec[27]&0xff)<<24)|((rec[26]&0xff)<<16)|((rec[25]&0xff)<<8)|(rec[24]&0xff));
				
			updateMenu();
		}	


		// Called on every packet; updateMenu only redraws when the text differs, so repeats are
		// cheap.
		updateMenu();
		// Sent each pass so the game keeps seeing traffic from this tool.
		IO_OUT.keepAlive(); // lest the game thinks we are asleep and update our last packet received timer
	}

	// Reached only after a "stop java" chat message set done.
	System.exit(0);
}

/**
 * main method
 */
public static void main(String args[])
{
	new TVcameratool();
}

/**
 * updates camera data debugging menu
 */
public void updateMenu()
	{

	    String text =   "track="   + TVdirector.getTrack()+"\n";
	    text =   text +  "x="       + x+"\n";
	    text =   text +  "y="       + y+"\n";
	    text =   text +  "z="       + z+"\n";
	    text =   text +  "heading=" + heading+"\n";
	    text =   text +  "pitch="   + pitch+"\n";
	    text =   text +  "roll="    + roll+"\n";
	    text =   text +  "fov="     + fov+"\n";
	    text =   text +"\n";
	    text =   text +  "node="   + playerNode+"\n";
	    text =   text +  "carX="   + carX+"\n";
	    text =   text +  "carY="   + carY+"\n";
	    
	    // only touch the text area when the text has changed
	    if ( !text.equals(cameraText) )
	    {
			textArea.setText(text);
	    	cameraText = text;
	    }
	 }

	public void actionPerformed(ActionEvent e)
	{
		// Copies the text as last displayed, not a fresh read of the camera fields.
		StringSelection stringSelection = new StringSelection(cameraText);

		clipboard.setContents( stringSelection, this );
	}
}
