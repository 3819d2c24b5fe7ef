import java.awt.Polygon;

/*******************************************************************************
 * TVcam.java
 * 
 * Represents a camera view
 * 
 *******************************************************************************/

class TVcam
{
    // Basic camera definition
    private String name;
    private String track;
    private String setName;
    
    // Camera type (point or line)
    public static final int TYPE_POINT = 0;
    public static final int TYPE_LINE = 1;
    /**
     * -1 means "not given". verifyCamera rejects a camera whose type, linePositioning or areaDef
     * is still -1.
     */
    public int type = -1;
    
    // Point type vector
    public int vecX = 0;
    public int vecY = 0;
    public int vecZ = 0;

    // Line type vector
    // Startpoint
    public int sX = 0;
    public int sY = 0;
    public int sZ = 0;
    // Endpoint
    public int eX = 0;
    public int eY = 0;
    public int eZ = 0;
    
    // Line positioning algorithm
    public static final int LINE_NEAREST = 0;
    public static final int LINE_PROPORTIONAL = 1;
    public int linePositioning = -1;
    
    // Line offset
    public int lineOffset = 0;

    // Heading, pitch, roll and fov
    public int heading; public boolean headingFree = false;
    public int pitch;   public boolean pitchFree = false;
    public int roll;    public boolean rollFree = false;
    /**
     * fov is a float, but the parser only stores whole numbers in it.
     */
    public float fov = 0f;    public boolean fovFree = false;
    
    // Switch probability in percent
    public int probability = 50;
    
    // Definition of activation area
    public static final int DEF_NODE = 0;
    public static final int DEF_AREA = 1;
    public int areaDef = -1;
    
    // Start node and stop node
    public int startNode = -1;
    public int stopNode = -1;
    
    // Area definition
    public int Ax = 0; public int Ay = 0;
    public int Bx = 0; public int By = 0;
    public int Cx = 0; public int Cy = 0;
    public int Dx = 0; public int Dy = 0;
    
    // Area for activity
    public java.awt.Polygon area;

    // Timer info
    public int camTime;
    
    // Constructor
    TVcam()
	{
    		
    }
    
    /**
     * Fields not listed here keep their defaults, so type and areaDef stay -1.
     */
    TVcam(int x, int y, int z, int heading, int pitch, int roll, float fov, int camTime, int startNode, int stopNode, boolean active)
	{
		this.vecX = x;
		this.vecY = y;
		this.vecZ = z;
		this.heading = heading;
		this.pitch = pitch;
		this.roll = roll;
		this.fov = fov;
		this.camTime = camTime;
		this.startNode = startNode;
		this.stopNode = stopNode;
    }
    
    // Generate the activation area as a polygon 
    public void setPolygon()
    {
    	// The polygon is built only when all eight values are non-zero. Otherwise area stays null.
    	if( (Ax != 0) && 
			(Ay != 0) && 
			(Bx != 0) &&
			(By != 0) &&
			(Cx != 0) && 
			(Cy != 0) && 
			(Dx != 0) && 
			(Dy != 0) )
    	{
    		int[] xPoints = new int[4]; xPoints[0] = Ax; xPoints[1] = Bx; xPoints[2] = Cx; xPoints[3] = Dx; 
    		int[] yPoints = new int[4]; yPoints[0] = Ay; yPoints[1] = By; yPoints[2] = Cy; yPoints[3] = Dy; 
    		// The corners are joined in the order A, B, C, D, so swapping points can produce a
    		// self-crossing shape.
    		area = new java.awt.Polygon(xPoints,yPoints,4);
		}
    }
    
    /*******************
    /* Set functions
    /*******************/
    
    /**
     * Set the name of the camera
     * 
     * @param	name	Name of the camera
     */
    public void setName(String name)
    {
        this.name = name;
    }
    
    
    /**
     * Set the track that this camera can be activated in.
     * 
     * @param	track	Name of the track
     */
    public void setTrack(String track)
    {
        this.track = track;
    }
    
    /**
     * Set the name of the camera-set the camera belongs to
     * 
     * @param	setName	Name of the camera-set
     */
    public void setSetName(String setName)
    {
        this.setName = setName;
    }
    
    /*******************
    /* Get functions
    /*******************/
    
    /**
     * Get the name of the camera
     * 
     * @return  String   Name of the camera
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * Get the track that this camera can be activated in.
     * 
     * @return  String   Name of the track
     */
    public String getTrack()
    {
        return track;
    }

    /**
     * Get the name of the camera-set the camera belongs to
     * 
     * @return  String   Name of the camera-set
     */
    public String getSetName()
    {
        return setName;
    }
    
    public int getProbability()
    {
        return probability;
    }
    
    public void setProbability(int probability)
    {
    	// Values are clamped to 0..100: 150 is stored as 100 and -5 as 0.
    	if(probability > 100) probability = 100;
    	if(probability < 0) probability = 0;   	
        this.probability = probability;
    }

}
