/**
 * Looks up a connection by unique ID through the inherited index lookup, and turns an out-of-range
 * array index into a TVException "uid not found".
 */
public class TV extends TVgrid{

  TV(TVin tvReader,TVout tvWriter)
  {
    super(tvReader, tvWriter);
  }

  public TVconnection getConnection(int uniqueID) throws TVException {
    TVconnection con = null;
    try {
      con = connections[getCurrentIndex(uniqueID)];
    }
    catch (IndexOutOfBoundsException iex) {
      throw new TVException("uid not found");
    }
    return con;
  }
 

}
