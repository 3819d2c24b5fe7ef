import java.io.BufferedReader;
import java.io.FileReader;

/*******************************************************************************
 * TVParseTeamFile.java
 * 
 * This program parses the team file and stores the teams
 * 
*******************************************************************************/
public class TVParseTeamFile
{	
	// Registered teams
	static TVteam[] teams = new TVteam[0];
	
	// Pacecar definitions
	String pacecar = "";
	/**
	 * Without a poleside keyword this stays 0, which equals LEFT.
	 */
	int poleside;
	
	static final int LEFT = 0; 
	static final int RIGHT = 1; 
	
    public TVParseTeamFile()
    {
        String line;
        int bEOF = 0, index = 0;
        // Only one of the two block flags is set at a time. A team field is accepted only inside
        // startTeam...endTeam, and a config field only inside startConfig...endConfig.
        int bInTeam = 0;
        int bInConfig = 0;
        
        TVteam team = new TVteam();
        
        try
        {
        	BufferedReader r = new BufferedReader(new FileReader("teams.txt"));    	
    	
        	while(bEOF == 0)
    		{
    			// Read line       
    			line = r.readLine();
    			
    			if(line == null)
    			{    		    
    			    // End of file    		
    			    bEOF=1;
    			} 
    			else
    			{
    				// Empty or comment line
    				if(line.length() == 0 || line.substring(0,1).equals("?"))
    				{ 
    					// Do NOTHING
    				} 
    				else
    				{
    					// Determine keyword and value
    					index = line.indexOf("=");
    					if(index == -1) index=line.length();
    					String keyword = line.substring(0, index);
    					
    					// Keyword startTeam
    					if(keyword.equals("startTeam"))
    					{
    						// A startTeam before endTeam drops the open team without verifying it.
    						team = new TVteam();
    						bInTeam = 1;
    						bInConfig = 0;
    					} else
    					
    					// Keyword teamname
    					if((keyword.equals("teamname"))&(bInTeam != 0))
    					{
    						team.setName(line.substring(index+1, line.length()));
    					} else
    					
    					// Keyword driver
    					if((keyword.equals("driver"))&(bInTeam != 0))
    					{
    						team.addDriver(line.substring(index+1, line.length()));
    					} else
    					
    					// Keyword grid
    					if((keyword.equals("grid"))&(bInTeam != 0))
    					{
    						// A non-numeric grid throws, and parsing stops; the teams read before it
    						// are still sorted.
    						team.setGrid(getIntegerValue(line.substring(index+1, line.length())));
    					} else
    					
    					// Keyword endTeam
    					if(keyword.equals("endTeam"))
    					{
    						if(verifyTeam(team))
    						{
    							addTeam(team);
    						}
    						bInTeam = 0;
    					} else

    					// Keyword startConfig
    					if(keyword.equals("startConfig"))
    					{
    						// Opening a config block also closes any open team without adding it.
    						bInConfig = 1;
    						bInTeam = 0;
    					} else
    					
    					// Keyword pacecar
    					if((keyword.equals("pacecar"))&(bInConfig != 0))
    					{
    						setPacecar(line.substring(index+1, line.length()));
    					} else

    					// Keyword poleside
    					if((keyword.equals("poleside"))&(bInConfig != 0))
    					{
    						// Any value other than the exact text "left" selects RIGHT.
    						if(line.substring(index+1, line.length()).equals("left")) 
    							setPoleside(LEFT);
    						else
    							setPoleside(RIGHT);
    					} else
    					
    					// Keyword endConfig
    					if(keyword.equals("endConfig"))
    					{
    						bInConfig = 0;
    						bInTeam = 0;
    					}    					
    				}
    			} 
    		}
    		
    		// Sorting runs only after the whole file is read, so the final order depends on grid
    		// values, not file order.
    		sortTeams();
    		
    		r.close();
		}
		
		catch (Exception e)
		{
			System.out.println("TVParseTeamFile : "+e.getMessage());
			sortTeams();
		}
    }
    
    private void sortTeams()
    {
    	// Grid values must cover exactly 1..n for n teams. Slot x takes the team with grid x+1.
    	TVteam[] sortedTeams = new TVteam[teams.length];
    	boolean bOK = true;
    	
        for(int x=0;x<teams.length;x++)
        {
            boolean bOKi = false; 
        	for(int y=0;y<teams.length;y++)
        	{
        		// If two teams share a grid value, the later one wins its slot. Another slot is
        		// then left empty and the whole set is discarded. For example, grids 1,2,4 or
        		// 1,1,3 both clear all teams.
        		if(teams[y].getGrid() == x+1)
                {
                	sortedTeams[x] = teams[y];
                	bOKi = true;
                } 
        	}
        	if(bOKi == false) bOK = false;
        }
						
        if(bOK)
        {
        	// Copy the sorted configuration into teams
			for(int x=0;x<teams.length;x++)
    		{
				teams[x] = sortedTeams[x];
    		}

        	for(int x=0;x<teams.length;x++)
        	{
        	}

        } else
        {
        	// Sorting failed (missing grid position), discard all teams
            teams = new TVteam[0];        	
        }
    }
 
    /**
     * Returns the specified String as an Integer value 
     * 
     * @param	strValue	String
     * @return	int			strValue as an integer
     */
    private int getIntegerValue(String strValue)
    {
        return Integer.valueOf(strValue).intValue();
    }
    
    /**
     * This member returns the stored team objects in an
     * array.
     *
     * team[] = team.getTeams();
     * 
     * @return  TVteam[]  An array containing the stored teams
     */
    public TVteam[] getTeams()
    {
        return teams;
    }
    
    /**
     * Adds a TVteam object to the internal array
     * 
     * @param	newTeam  Team to add
     */
    public void addTeam(TVteam newTeam)
    {
    	if(teams != null)
    	{
    		int x=0;
    		TVteam[] tempTeams = teams;
    		
    		teams = new TVteam[teams.length + 1];

    		for(x=0;x<tempTeams.length;x++){
    			teams[x] = tempTeams[x];
    		}
    		teams[x] = newTeam;
    	} else {
    		teams = new TVteam[1];
    		teams[0] = newTeam;
    	}
    }
    
    
    /*
     * Method for verifying input fields. If input is ok return True, else return False.
     */
    public boolean verifyTeam(TVteam team)
    {
    	boolean ok = true;
    	
    	if(team.getName() == null) 			ok = false;
    	else if(team.getName().equals("")) 	ok = false;    	
        // A team needs 1 to 6 drivers and a grid of at least 1. All checks run even after one has
        // failed.
        if((team.getNumDrivers() >= 7) | 
        	(team.getNumDrivers() <= 0)) 	ok = false;
        if(team.getGrid() < 1)				ok = false;
        
        return ok;
    }

    public void setPacecar(String pacecar)
    {
        this.pacecar = pacecar;
    }
    public String getPacecar()
    {
        return pacecar;
    }
    
    public void setPoleside(int poleside)
    {
    	this.poleside = poleside;
    }

    public int getPoleside()
    {
    	return poleside;
    }
        
}
