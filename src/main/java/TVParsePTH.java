import java.io.FileInputStream;

/*******************************************************************************
 * TVParsePTH.java
 * 
 * This program parses the .pth file that stores the path of the track
 * 
*******************************************************************************/
public class TVParsePTH
{
	
	public static void main(String[] args)
	{
		try
		{
			// The file name is fixed and resolved against the working directory.
			FileInputStream stream = new FileInputStream("as5.pth");
            int X = 0, Y = 0, N = 0;

			int header = 16;
			int chunk = 40;
			byte[] bData   = new byte[chunk];
			byte[] bHeader = new byte[header];

			stream.read(bHeader,0,header);
			// Bytes 8-11 of the 16-byte header hold the record count as a little-endian int. For
			// example, bytes 03 00 00 00 give N = 3.
			N = ((bHeader[11] & 0xFF) << 24) | ((bHeader[10] & 0xFF) << 16) | 
				((bHeader[9] & 0xFF) << 8) | ((bHeader[8] & 0xFF));
			
			for(int i=0;i<N;i++)
			{
				// Each record is 40 bytes. Only the first 8 bytes are decoded here. A short file
				// ends the list at its last whole record.
				if (stream.read(bData,0,chunk) < chunk) break;

                // Little-endian int: bytes 01 02 00 00 give 1 + 2*256 = 513. A set top byte gives
                // a negative value.
                X = ((bData[3] & 0xFF) << 24) + ((bData[2] & 0xFF) << 16) + ((bData[1] & 0xFF) << 8) + ((bData[0] & 0xFF));
                Y = ((bData[7] & 0xFF) << 24) + ((bData[6] & 0xFF) << 16) + ((bData[5] & 0xFF) << 8) + ((bData[4] & 0xFF));

				System.out.println(i+"\t"+X+"\t"+Y);
				
			}            

            stream.close();
			
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
		
	}
	
    /**
     * Returns the specified String as an Integer value 
     * 
     * @param	strValue	String
     * @return	int			strValue as an integer
     */
    private static int getIntegerValue(String strValue)
    {
        return Integer.valueOf(strValue).intValue();
    }
    
	private static void printCharArray(char[] chars)
	{
		System.out.print("\"");
		for (int i=0; i<chars.length; i++)
			System.out.print(chars[i]);
		System.out.print("\"");
	}
	
}
