import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/*******************************************************************************
 * TVParseCamFile.java
 * 
 * This program parses the camera definition files and stores their 
 * camera objects in an array.
 * 
*******************************************************************************/
public class TVParseCamFile
{
    // All cams of all camera sets
    static TVcam[] cams;    
    // Names of the camera sets
    String[] cameraSets = new String[0];

    FileFilter onlyDirectories = new FileFilter() {
        public boolean accept(File file) {
            return file.isDirectory();
        }
    };
    
    FileFilter noDirectories = new FileFilter() {
        public boolean accept(File file) {
            return !file.isDirectory() &&
            	   !file.getName().startsWith(".") &&
            	    file.getName().endsWith(".txt");
        }
    };
    
    private BufferedWriter camLog;
    
    public TVParseCamFile()
    {    	    	
    	try
    	{
    	    File[] files;
    	    File[] camerafiles;
    	    // Only subdirectories of "cams" are read, and each one is a camera set. A null result
    	    // means "cams" is missing or unreadable; the set-name array then stays empty.
    	    files = new File("cams").listFiles(onlyDirectories);
			// The log is created before any parsing so every later message has a target. An
			// existing log is overwritten on each run.
			camLog = new BufferedWriter(new FileWriter("cameralog.txt"));

    	    if (files == null) {
    	        camLog.write("No directories found.\n");
    	    } else {
    	        cameraSets = new String[files.length];
    	        for (int i = 0; i < files.length; i++)
    	        {
    	        	cameraSets[i] = files[i].getName();
    				// Only visible .txt files directly inside the set directory are parsed. Nested
    				// directories are not searched.
    				camerafiles = new File("cams/"+files[i].getName()).listFiles(noDirectories);
    				if (camerafiles != null)
    				{
		    			for (int j=0;j<camerafiles.length;j++)
		    			{   			
					    	// Each file is parsed separately, line by line, until readLine returns
					    	// null.
					    	int bEOF = 0;
					    	BufferedReader br = new BufferedReader(new FileReader(camerafiles[j]));
					    	// Each file starts with a fresh camera, so fields never carry over
					    	// from one file to the next.
					    	TVcam cam = new TVcam();
							// bStopCam is true outside a startCam...stopCam block. Every value
							// keyword below also tests it, so lines outside a block are ignored.
							boolean bStopCam=true;
							
					    	while (bEOF == 0)
							{
								String line = br.readLine();
			
								if(line == null) 
								{
									bEOF=1;
								} else
								{
									// Blank lines and lines starting with "?" are skipped. The
									// length check must come first, because substring(0,1) throws
									// on an empty line.
									if(line.length() != 0)
									if(!line.substring(0,1).equals("?"))
									{
										// Determine keyword and value
										int index = line.indexOf("=");
										// A line without "=" uses the whole line as its keyword,
										// as for startCam and stopCam. For such a line index+1
										// passes the line length, so a value keyword written this
										// way throws and parsing stops.
										if(index == -1) index=line.length();
										String keyword = line.substring(0, index);
						
										// Keyword startCam
										if(keyword.equals("startCam"))
										{
											// A second startCam inside an open block drops the
											// unfinished camera. Only a log line records this.
											if(bStopCam==false)
												camLog.write("'startCam' found before 'stopCam' of "+camerafiles[j]+"\\"+cam.getName()+"\n");

											cam = new TVcam();
						
											// For management of the 'stopCam' command
											bStopCam = false;
										} else
			
										// Keyword name
										if((keyword.equals("name"))&(bStopCam==false))
										{
											cam.setName(getStringNormal(line.substring(index+1, line.length())));
										} else
			
										// Keyword track
										if((keyword.equals("track"))&(bStopCam==false))
						    			{
											cam.setTrack(getStringNormal(line.substring(index+1, line.length())));
						    			} else
						    			
										// Keyword-set type
										if((keyword.equals("type"))&(bStopCam==false))
						    			{
											// type is normalised before the comparison, so "po
											// int" still matches "point". Any other value leaves
											// type at -1, and verifyCamera rejects the camera.
											if(getStringNormal(line.substring(index+1, line.length())).equals("point")) 
												cam.type = TVcam.TYPE_POINT;
											else if(getStringNormal(line.substring(index+1, line.length())).equals("line"))
												cam.type = TVcam.TYPE_LINE;
						    			} else
						    			
										// Coordinate x
										if((keyword.equals("x"))&(bStopCam==false))
						    			{
											// A non-numeric value throws NumberFormatException.
											// The catch at the end of the constructor then ends
											// parsing of every remaining file and set.
											cam.vecX = getIntegerValue(line.substring(index+1, line.length()));
											
						    			} else
			
										// Coordinate y
										if((keyword.equals("y"))&(bStopCam==false))
				    					{
											cam.vecY = getIntegerValue(line.substring(index+1, line.length()));
				    					} else
				    					
										// Coordinate z
										if((keyword.equals("z"))&(bStopCam==false))
				    					{
											cam.vecZ = getIntegerValue(line.substring(index+1, line.length()));
				    					} else
				    	
										// Startpoint X
										if((keyword.equals("startPointX"))&(bStopCam==false))
				    					{
											cam.sX = getIntegerValue(line.substring(index+1, line.length()));
						    			} else
						    			
										// Startpoint Y
										if((keyword.equals("startPointY"))&(bStopCam==false))
			    						{
											cam.sY = getIntegerValue(line.substring(index+1, line.length()));					
			    						} else
			    						
										// Startpoint Z
										if((keyword.equals("startPointZ"))&(bStopCam==false))
			    						{
											cam.sZ = getIntegerValue(line.substring(index+1, line.length()));
			   	 						} else

										// Endpoint X
										if((keyword.equals("endPointX"))&(bStopCam==false))
			    						{
											cam.eX = getIntegerValue(line.substring(index+1, line.length()));
						    			} else
			
										// Endpoint Y
										if((keyword.equals("endPointY"))&(bStopCam==false))
				    					{
											cam.eY = getIntegerValue(line.substring(index+1, line.length()));
										} else
										
										// Endpoint Z
										if((keyword.equals("endPointZ"))&(bStopCam==false))
				    					{
											cam.eZ = getIntegerValue(line.substring(index+1, line.length()));
										} else
										
										// Line positioning algorithm
										if((keyword.equals("linePositioning"))&(bStopCam==false))
				    					{
											// Unlike type, this value is compared raw, so
											// surrounding spaces or other characters make it
											// unmatched. linePositioning then stays -1.
											if(line.substring(index+1, line.length()).equals("nearestPoint")) 
												cam.linePositioning = TVcam.LINE_NEAREST;
											else if(line.substring(index+1, line.length()).equals("nodeProportional"))
												cam.linePositioning = TVcam.LINE_PROPORTIONAL;
										} else

										// Line offset
										if((keyword.equals("lineOffset"))&(bStopCam==false))
				    					{
											cam.lineOffset = getIntegerValue(line.substring(index+1, line.length()));
										} else
										
										// Keyword heading
										if((keyword.equals("heading"))&(bStopCam==false))
			    						{
											// Only the exact text "free" sets the free flag.
											// Anything else must parse as an integer.
											if(line.substring(index+1, line.length()).equals("free"))
											{
												cam.headingFree = true;
											} else 
											{
												cam.heading = getIntegerValue(line.substring(index+1, line.length()));
												cam.headingFree = false;
											}
			    						} else
			    	
			    						
										// Keyword pitch
			    						if((keyword.equals("pitch"))&(bStopCam==false))
			    						{
			    							if(line.substring(index+1, line.length()).equals("free"))
			    							{
			    								cam.pitchFree = true;
			    							} else
			    							{
			    								cam.pitchFree = false;
			    								cam.pitch = getIntegerValue(line.substring(index+1, line.length()));
			    							}
			    						} else
			    						
										// Keyword roll
			    						if((keyword.equals("roll"))&(bStopCam==false))
			    						{
											if(line.substring(index+1, line.length()).equals("free"))
											{
												cam.rollFree = true;
											} else 
											{
												cam.rollFree = false;
												cam.roll = getIntegerValue(line.substring(index+1, line.length()));
											}
			    						} else
			
										// Keyword fov
			    						if((keyword.equals("fov"))&(bStopCam==false))
			    						{
			    							if(line.substring(index+1, line.length()).equals("free"))
			    							{
			    								cam.fovFree = true;
			    							} else
			    							{
			    								cam.fovFree = false;
			    								cam.fov = getIntegerValue(line.substring(index+1, line.length()));
			    							}
			    						} else

			    						// Keyword areaDef
			    						if((keyword.equals("areaDef"))&(bStopCam==false))
			    						{
											 if(line.substring(index+1, line.length()).equals("area"))
											 	cam.areaDef = TVcam.DEF_AREA;
			    							 else if(line.substring(index+1, line.length()).equals("node"))
											 	cam.areaDef = TVcam.DEF_NODE;
			    						} else
			    						
										// Keyword startNode
			    						if((keyword.equals("startNode"))&(bStopCam==false))
			    						{
			    							cam.startNode = getIntegerValue(line.substring(index+1, line.length()));					
			    						} else

										// Keyword stopNode
			    						if((keyword.equals("stopNode"))&(bStopCam==false))
			    						{
			    							cam.stopNode = getIntegerValue(line.substring(index+1, line.length()));					
			    						} else

										// Keyword Ax
			    						if((keyword.equals("Ax"))&(bStopCam==false))
			    						{
											cam.Ax = getIntegerValue(line.substring(index+1, line.length()));
			    						} else

										// Keyword Ay
			    						if((keyword.equals("Ay"))&(bStopCam==false))
			    						{
											cam.Ay = getIntegerValue(line.substring(index+1, line.length()));
			    						} else

										// Keyword Bx
			    						if((keyword.equals("Bx"))&(bStopCam==false))
			    						{
											cam.Bx = getIntegerValue(line.substring(index+1, line.length()));
			    						} else

										// Keyword By
			    						if((keyword.equals("By"))&(bStopCam==false))
			    						{
											cam.By = getIntegerValue(line.substring(index+1, line.length()));
										} else

										// Keyword Cx
			    						if((keyword.equals("Cx"))&(bStopCam==false))
			    						{
											cam.Cx = getIntegerValue(line.substring(index+1, line.length()));
			    						} else

										// Keyword Cy
			    						if((keyword.equals("Cy"))&(bStopCam==false))
			    						{
											cam.Cy = getIntegerValue(line.substring(index+1, line.length()));
			    						} else

										// Keyword Dx
			    						if((keyword.equals("Dx"))&(bStopCam==false))
			    						{
											cam.Dx = getIntegerValue(line.substring(index+1, line.length()));
			    						} else

										// Keyword Dy
			    						if((keyword.equals("Dy"))&(bStopCam==false))
			    						{
											cam.Dy = getIntegerValue(line.substring(index+1, line.length()));
			    						} else
			    						
										// Keyword probability
			    						if((keyword.equals("probability"))&(bStopCam==false))
				    					{
											cam.setProbability(getIntegerValue(line.substring(index+1, line.length())));
										} else

										// Keyword stopCam
			    						if(keyword.equals("stopCam"))
			    						{
			    							// A camera is added only at stopCam and only if
			    							// verification passes. Cameras in a block with no
			    							// stopCam are lost at end of file.
			    							if(verifyCamera(cam))
											{
												// The polygon is built after verification, so the
												// four corner points are known to be non-zero here.
												if(cam.areaDef == TVcam.DEF_AREA)
													cam.setPolygon();
												// The set name comes from the directory, so it is
												// the same for every camera in that directory.
												cam.setSetName(files[i].getName());
												camLog.write("Adding camera "+camerafiles[j]+"\\"+cam.getName()+"\n");
												addCam(cam);
											} else
											{
												camLog.write("Error while reading camera "+camerafiles[j]+"\\"+cam.getName()+"\n");
											}

											// For management of the 'stopCam' command
											bStopCam = true;
			    						}
									}
								}
							}
			
							// If an exception occurs, this close is skipped, because the catch is
							// outside the loops; the catch closes the log.
							br.close();
		    			}
    				}
    	        }
    	    }
    	    camLog.close();
    	}
    	
    	catch (Exception e)
    	{
			// Exceptions are only printed. Cameras added before the failure stay in the static
			// array, and the log keeps what was written before it.
			System.out.println(e.getMessage());
			try { camLog.close(); } catch (Exception ce) { }
    	}
    }
    
        
    
    /**
     * Returns the specified String as an Integer value with 
     * everything after a decimal point cut off. A value of 0
     * is returned as 1.
     * 
     * @param	strValue	String
     * @return	int			strValue as an integer
     */
    public int getIntegerValue(String strValue)
    {
        // Example: "12.7" becomes 12, "-3.9" becomes -3 and " 5 " becomes 5. A value starting with
        // "." leaves an empty first part, and Integer.valueOf throws on it.
        strValue = strValue.replaceAll("[^0123456789.-]","");
        
        // Cut off everything after a decimal point
        String[] split = strValue.split("[.]");
        strValue = split[0];
    	
        // Non-numeric text and values outside the int range throw NumberFormatException.
        int iValue = Integer.valueOf(strValue).intValue();
        
        // 0 is the "not set" marker checked in verifyCamera, so a written 0 is stored as 1 and
        // still counts as defined.
        if(iValue == 0)
        	iValue = 1;
        
        return iValue;
    }
    
    
    
    /**
     * Returns the specified String with a normalized value 
     * (no blanks, no special characters)
     * 
     * @param	strValue	String
     * @return	String		Normalized strValue
     */
    public String getStringNormal(String strValue)
    {
    	// \W removes everything except letters, digits and underscore. For example, "Main Cam-1"
    	// becomes "MainCam1".
    	if (strValue != null)
    		return strValue.replaceAll("[\\W]","");
    	else
    		return "";
    }


    
    /**
     * This member returns the stored cam objects in an
     * array.
     *
     * cams[] = cams.getCams();
     * 
     * @return  TVcam[]  An array containing the stored cams
     */
    public TVcam[] getCams()
    {
        // cams is static, so every instance shares it. Cameras from repeated construction
        // accumulate, and the array is null until the first camera is added.
        return cams;
    }

    
    
    /**
     * This member returns the stored cam set names in an
     * array.
     *
     * sets[] = cams.getSetNames();
     * 
     * @return  String[]  An array containing the set names
     */
    public String[] getSetNames()
    {
        return cameraSets;
    }

    /**
     * Adds a TVcam object to the array
     * 
     * @param	cam  Camera to add
     */
    public void addCam(TVcam cam)
    {
    	if(cams != null)
    	{
    		int x=0;
    		TVcam[] temp = cams;
    		
    		// The array grows by one element on each add and copies every existing element, so n
    		// adds cost about n²/2 copies.
    		cams = new TVcam[cams.length + 1];

    		for(x=0;x<temp.length;x++){
    			cams[x] = temp[x];
    		}
    		cams[x] = cam;
    	} else {
    		cams = new TVcam[1];
    		cams[0] = cam;
    	}
    }

    
    /**
     * Method for verifying the input fields for a camera
     *
     * @param cam  TV-camera object
     * @return false - not all necessary fields have been filled in
     *         true  - the input is in order
     */
    public boolean verifyCamera(TVcam cam) throws IOException
    {
    	// Checks run in order, and the first failure logs one message and rejects the camera. The
    	// null check must come before equals.
    	if(cam.getName() == null) 			 {camLog.write("No name specified.\n"); return false;}
    	if(cam.getName().equals(""))         {camLog.write("No name specified.\n"); return false;}
    	
    	if(cam.getTrack() == null)            {camLog.write("No track specified.\n"); return false;}
    	if(cam.getTrack().equals(""))         {camLog.write("No track specified.\n"); return false;}

    	if(cam.type == -1) {camLog.write("Incorrect camera type definition. Must be 'point' or 'line'.\n"); return false;}
    	if(cam.type == TVcam.TYPE_POINT)
    	{
    		// 0 means "not given" because of the defaults in TVcam. A coordinate of 0 cannot be
    		// set through the parser, which stores it as 1.
    		if((cam.vecX == 0) | (cam.vecY == 0) | (cam.vecZ == 0)) {camLog.write("Not all camera coordinates were defined (must be x, y, z).\n"); return false;}
    	}
    	else if(cam.type == TVcam.TYPE_LINE)
    	{
    		if((cam.sX == 0) | (cam.sY == 0) | (cam.sZ == 0) | (cam.eX == 0) | (cam.eY == 0) | (cam.eZ == 0)) 
    		{camLog.write("Not all camera coordinates were defined (must be startPointX, startPointY, startPointZ, endPointX, endPointY, endPointZ).\n"); return false;}
    		if(cam.linePositioning == -1) {camLog.write("Linepositioning not specified (must be 'nearestPoint' or 'nodeProportional').\n"); return false;}
    	}
    	else {camLog.write("Line type not specified (must be 'point' or 'line').\n"); return false;}
    	
    	// The offset is clamped, not rejected: 1280*1024 = 1310720, so 2000000 becomes 1310720 and
    	// -2000000 becomes -1310720.
    	if (cam.lineOffset > 1280*1024) cam.lineOffset = 1280*1024;
    	else if (cam.lineOffset < -1280*1024) cam.lineOffset = -1280*1024;    	
    	
    	// 0 means "not given" here as well, so a fixed angle of 0 cannot be expressed.
    	if(!cam.headingFree)
    		if (cam.heading == 0) {camLog.write("Heading was not specified (must be 'free' or an integer value).\n"); return false;}
    	
    	if(!cam.pitchFree)
    		if (cam.pitch == 0) {camLog.write("Pitch was not specified (must be 'free' or an integer value).\n"); return false;}
    	
    	if(!cam.rollFree)
    		if (cam.roll == 0) {camLog.write("Roll was not specified (must be 'free' or an integer value).\n"); return false;}
    	
    	if(!cam.fovFree)
    		if (cam.fov == 0) {camLog.write("FOV was not specified (must be 'free' or an integer value).\n"); return false;}

    	if(cam.areaDef == -1) {camLog.write("areaDef was not specified (must be 'area' or 'node').\n"); return false;}

    	if(cam.areaDef == TVcam.DEF_NODE)
    	{
    		// Both missing nodes are logged before rejection, not just the first.
    		if((cam.startNode == -1) | (cam.stopNode == -1)) 
    		{   
    			if(cam.startNode == -1)
    				camLog.write("startNode was not specified (must be integer value).\n");
    			if(cam.stopNode == -1)
    				camLog.write("stopNode was not specified (must be integer value).\n");
    			return false;
    		}
    	}
    	else if(cam.areaDef == TVcam.DEF_AREA)
    	{
    		if( (cam.Ax == 0) | 
    			(cam.Ay == 0) | 
    			(cam.Bx == 0) |
    			(cam.By == 0) |
    			(cam.Cx == 0) | 
    			(cam.Cy == 0) | 
    			(cam.Dx == 0) | 
    			(cam.Dy == 0))
    		{
    			camLog.write("Not all area points were defined (must be Ax, Ay, Bx, By, Cx, Cy, Dx, Dy).\n");
    			return false;
    		}
 		} else
		{
    		camLog.write("areaDef was incorrectly defined (must be 'area' or 'node').\n");
    		return false;
		}

        return true;

    }
    

}
