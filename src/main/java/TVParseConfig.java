import java.io.BufferedReader;
import java.io.FileReader;

/*******************************************************************************
 * TVParseConfig.java
 * 
 * This program parses the configfile
 * 
*******************************************************************************/
public class TVParseConfig
{
    /**
     * These defaults stay in effect for any keyword that is absent, or that comes after a failing
     * line.
     */
    String ip = "127.0.0.1";
    String pass = "";
    int port = 54321;

    public TVParseConfig(String filename)
    {
        try
        {
        	int bEOF = 0;
        	BufferedReader br = new BufferedReader(new FileReader(filename));
        	        	
        	while(bEOF == 0)
    		{
    			// Read line       
    			String line = br.readLine();
    			
    			if(line == null)
    			{    		    
    			    // End of file    		
    			    bEOF=1;
    			} else        			
    			{
    				// Determine keyword and value
    				int index = line.indexOf("=");
    				// A line without "=" gets a keyword equal to the whole line, and so never
    				// matches any of the three keywords.
    				if(index == -1) index=line.length();
    				String keyword = line.substring(0, index);
    				
    				// Keyword ip
    				if(keyword.equals("ip"))
    				{
    					// Values are taken verbatim, with no trimming, so trailing spaces become
    					// part of the value.
    					ip = line.substring(index+1, line.length());
    				} else    				

    				// Keyword port
    				if(keyword.equals("port"))
    				{
						// A non-numeric port throws, which ends parsing; later lines are not read.
						port = Integer.valueOf(line.substring(index+1, line.length())).intValue();    					
    				} else    				
    				
    				// Keyword pass
    				if(keyword.equals("pass"))
    				{
    					pass = line.substring(index+1, line.length());
    				}
   				}        			
    		}
        	
    		br.close();
        }
          	
        catch (Exception e)
        {
			// The exception is only printed, so a missing file leaves all defaults in place.
			System.out.println(e.getMessage());
        }    	
    }

    /* Returns the IP address of the server
     * 
     * @return IP address of the server
     */
    public String getIP()
    {
    	return ip;    	
    }
    
    /* Returns the password of the server
     * 
     * @return Password of the server
     */
    public String getPass()
    {
    	return pass;    	
    }
    
    /* Returns the port of the server
     * 
     * @return Port of the server
     */
    public int getPort()
    {
    	return port;    	
    }
}
