/*
 * Decodes incoming binary packets by fixed byte offsets and keeps a static array of TVconnection
 * records in step with them, keyed by a one-byte unique ID. Each processXXX method reads its
 * fields and then updates the inherited game status setters or the matching connection, and most
 * of them echo two of the packet's bytes to IO_OUT.keepAlive. Multi-byte integers are built
 * little-endian from masked bytes, and floats are read through a little-endian ByteBuffer. The
 * connections array grows by one for an unknown ID, shrinks when a user leaves and is replaced by
 * an empty array on race end or clear, with controlPanel.updateButtons called after most of these
 * changes.
 */
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// handles incoming packets
// -------------------------------------------------------

class TVget extends TVGameStatus {

  /**
   * Static, so every instance shares one list; it starts empty so loops over it run zero times
   * before the first packet, and it is replaced by a new array rather than resized.
   */
  public static TVconnection[] connections = new TVconnection[0];
  /**
   * Holds the previous array while entries are copied into a resized one; it is static, so it
   * still points at the last old array between calls.
   */
  public static TVconnection[] tempconnections; // helper persistant 
  
  int MCI_NUM = 0; // constants
  long mcitime;

  /**
   * Scratch values for processMCI, overwritten for each car record, so they only have meaning
   * within one call.
   */
  private int mci_x; // local work variables
  private int mci_y;
  private int mci_z;
  private int mci_speed;
  private int mci_head;
  private int mci_direction;
  private int mci_angVel;
  private int mci_firstPlayer;
    
  /**
   * Stride of one car record in an MCI packet: car i's fields start at offset 12 + i * 24.
   */
  private int PACKET_SIZE = 24; // constants
  private int mci_uniqueID; 
    
  private int mci_playerNode;
  private int mci_playerLap;
  private int mci_iterations;
  /**
   * Set when processMCI has just added a connection, so the buttons are rebuilt for that car.
   */
  private boolean refreshButtons;    
  
  public TVget (TVin input, TVout output) {
    super(input, output);
  }

  /**
   * Casts bytes 0 to 2 straight to char, so it assumes single-byte characters; a buffer shorter
   * than three bytes throws ArrayIndexOutOfBoundsException.
   */
  public String getHeader(byte[] buffer) {
    // doc: identification
    String header = "";
    header = header + (char)buffer[0];
    header = header + (char)buffer[1];
    header = header + (char)buffer[2];
    return header;
  }
  
  /**
   * The end index is exclusive and clipped to the buffer length, and zero bytes are skipped rather
   * than ending the text, so the bytes 'A', 0, 'B' give "AB".
   */
  public String byteToString(byte[] buffer, int start, int end) {
    String text = "";
    for (int i = start; i<Math.min(buffer.length, end); i++) {
      if (buffer[i] != 0) text = text + (char)buffer[i];
    }
    return text;
  }

  /**
   * Copies the old entries into an array one longer and puts a blank TVconnection in the last
   * slot; the returned index is the old length, so growing from 2 entries returns 2, and the
   * caller must set the ID.
   */
  public int addConnectionSpot() {
    tempconnections = connections;
    connections = new TVconnection[tempconnections.length + 1];
    int i = 0;
    for (i = 0; i < tempconnections.length; i++) {
      connections[i] = tempconnections[i];
    }
    connections[i] = new TVconnection();
    return i;
  }
  
  /**
   * Linear search returning the first match or -1. Callers pass signed packet bytes, so an ID is
   * compared in its sign-extended form, the same form it is stored in.
   */
  public int getCurrentIndex(int uniqueId) {
    int index = -1;
    for (int i = 0; i < connections.length; i++) {
      if (connections[i].uniqueID == uniqueId) {
        index = i;
        break;
      }
    }
    return index;
  }
  
  /**
   * The search does not break, so if two entries share the user name, the last one is removed;
   * only one entry is removed per call, and an unknown name leaves the array unchanged.
   */
  public void removeConnectionSpot(String userName) {
    // copy everything in new array except for the connection the took leave
    int index = -1;
    // search element
    for (int i = 0; i < connections.length; i++) {
      if (connections[i].getUserName().equals(userName)) {
        index = i;
      }
    }
    // copy others
    if (index != -1) {
      // Entries after the removed index shift down by one, so indices held from before this call
      // can point at a different connection.
      tempconnections = connections;
      connections = new TVconnection[tempconnections.length - 1];
      // copy anything above remove element
      for (int i = 0; i < index; i++) {
        connections[i] = tempconnections[i];
      }
      // copy anything below remove element
      for (int i = index + 1; i<tempconnections.length; i++) {
        connections[i-1] = tempconnections[i];
      }
    }
  }

  /**
   * Reads the user name from bytes 4 to 26, the player name from 28 to 50 and the ID from byte 89.
   * Names are only written, and buttons only rebuilt, when one of them differs; an unknown ID is
   * ignored, but keepAlive is still sent.
   */
  public void processLAP(byte[] buffer) {
    // doc: player lap completed
    String currentUserName = byteToString(buffer, 4, 27);
    String currentPlayerName = byteToString(buffer, 28, 51);
    int index = getCurrentIndex(buffer[89]);
    if (index != -1) {
      if (connections[index].getUserName().equals(currentUserName) == false ||
          connections[index].getPlayerName().equals(currentPlayerName) == false)
      {   
        connections[index].setUserName(currentUserName);
        connections[index].setPlayerName(currentPlayerName);
        controlPanel.updateButtons();
      }
    }
    IO_OUT.keepAlive(buffer[90], buffer[91]);
  }
  
  /**
   * Reads nothing and sends no keepAlive.
   */
  public void processMSO(byte[] buffer) {
    // doc: message sent from the host 
  }
  
  /**
   * The replay speed is a little-endian float in bytes 4 to 7; the single-byte fields after it are
   * passed as signed bytes.
   */
  public void processSTA(byte[] buffer) {
    // doc: state to live
    setReplaySpeed((ByteBuffer.wrap(buffer, 4, 4).order(ByteOrder.LITTLE_ENDIAN)).getFloat());
    // Byte 8 is the low half and byte 9 the high half, so 0x01 and 0x02 give 0x0201, which is 513.
    setStateFlags(((buffer[9] & 0xFF) << 8) | (buffer[8] & 0xFF));
    setInGameCam(buffer[10]);
    setViewPlayer(buffer[11]);
    setNumPlayers(buffer[12]);
    setNumConns(buffer[13]);
    setNumFinished(buffer[14]);
    setRaceInProgress(buffer[15]);
    setQualMins(buffer[16]);
    setRaceLaps(buffer[17]);
    // reserved bytes not set
    setTrack(byteToString(buffer, 20, 25));
    setWeather(buffer[25]);
    setWind(buffer[26]);
    // Only this handler checks for null panels, so STA can arrive before they exist; the other
    // handlers assume they are set.
    if (controlPanel != null)
      controlPanel.setStatus("Number of players : " + getNumPlayers());
    if (cameraControl != null)
      cameraControl.setTrackAndCameraSet();
  }
  
  /**
   * Lap count, qualifying minutes and player count are at bytes 4 to 6, and the track is at bytes
   * 8 to 12.
   */
  public void processRST(byte[] buffer) {
    // doc : restart
    setRaceLaps(buffer[4]);
    setQualMins(buffer[5]);
    setNumPlayers(buffer[6]);
    // 1 reserved optimal not set
    setTrack(byteToString(buffer, 8, 13));
    setWeather(buffer[14]);
    setWind(buffer[15]);
    // elapsed time not set
    IO_OUT.keepAlive(buffer[18], buffer[19]);
  }
  
  /**
   * Assumes controlPanel and cameraControl are set. It stops camera work, clears primary and
   * secondary on both panels and then empties the list, so the last updateButtons sees no
   * connections.
   */
  public void processREN(byte[] buffer) {
    // doc : race end
    System.out.println("REN : Removing all connections...");
    setNumPlayers(0);
    setRaceEnd(true);
    IO_OUT.keepAlive(buffer[6], buffer[7]);
    controlPanel.resetPrimary();
    controlPanel.resetSecondary();
    cameraControl.setWork(false);
    cameraControl.resetPrimary();
    cameraControl.resetSecondary();
    connections = new TVconnection[0];
    // update buttons
    controlPanel.updateButtons();
  }
  
  /**
   * Only answers keepAlive; connections are created by NPL or MCI, not here.
   */
  public void processNCN(byte[] buffer) {
    // doc : new connection 
    IO_OUT.keepAlive(buffer[58], buffer[59]);
  }
  
  /**
   * The leaving connection is found by user name (bytes 4 to 26), not by ID, before the buttons
   * are rebuilt.
   */
  public void processCNL(byte[] buffer) {
    System.out.println("CNL : Connection leave...");
    String currentUserName = byteToString(buffer, 4, 27);
    IO_OUT.keepAlive(buffer[54], buffer[55]);
    removeConnectionSpot(currentUserName);
    controlPanel.updateButtons();
  }

  /**
   * Creates a connection for an unknown ID at byte 95, then overwrites the names, plate (bytes 52
   * to 58) and car name (60 to 62). It clears pits and spectate so a returning player shows as on
   * track again.
   */
  public void processNPL(byte[] buffer) {
    // doc : new player goes to track 
    String currentUserName = byteToString(buffer, 4, 27);
    String currentPlayerName = byteToString(buffer, 28, 51);
    String currentPlate = byteToString(buffer, 52, 59);
    String currentCarName = byteToString(buffer, 60, 63);
    byte currentUniqueId = buffer[95];
    IO_OUT.keepAlive(buffer[98], buffer[99]);
    // get connection
    int index = getCurrentIndex(currentUniqueId);
    if (index == -1) {
      index = addConnectionSpot();
      connections[index].setUniqueID(currentUniqueId);
    }
    // set parameters
    connections[index].setUserName(currentUserName);
    connections[index].setPlayerName(currentPlayerName);
    connections[index].setPlate(currentPlate);
    connections[index].setCarName(currentCarName);
    connections[index].setPits(false);
    connections[index].setSpectate(false);
    // update buttons
    controlPanel.updateButtons();
  }

  /**
   * Marks the connection with the ID at byte 52 as in the pits; an unknown ID changes nothing, but
   * buttons are still rebuilt.
   */
  public void processPLP(byte[] buffer) {
    // doc : player to pits
    byte currentUniqueId = buffer[52];
    int index = getCurrentIndex(currentUniqueId);
    System.out.println("PLP : Player to pits (" + currentUniqueId + ")");
    if (index != -1) {
      connections[index].setPits(true);
    }
    IO_OUT.keepAlive(buffer[58], buffer[59]);
    controlPanel.updateButtons();
  }
  
  /**
   * Same lookup as PLP, but it sets spectate; the entry stays in the list.
   */
  public void processPLL(byte[] buffer) {
    // doc : player leave (spectate)
    System.out.println("PLL : Player spectating...");
    int index = getCurrentIndex(buffer[52]);
    if (index != -1) {
      connections[index].setSpectate(true);
    }
    IO_OUT.keepAlive(buffer[58], buffer[59]);
    controlPanel.updateButtons();
  }
  
  /**
   * Only the player name (bytes 52 to 74) changes for the ID at byte 84; the user name is kept.
   */
  public void processCPR(byte[] buffer) {
    // doc : rename a player
    System.out.println("CPR : Renaming a player...");
    String currentPlayerName = byteToString(buffer, 52, 75);
    int index = getCurrentIndex(buffer[84]);
    if (index != -1) {
      connections[index].setPlayerName(currentPlayerName);
    }
    IO_OUT.keepAlive(buffer[86], buffer[87]);
    controlPanel.updateButtons();
  }
  
  /**
   * Resets the player count and connections like REN, but it leaves the control and camera panels
   * as they are.
   */
  public void processCLR(byte[] buffer) {
    // doc : all cars go back to pits
    setNumPlayers(0);
    setRaceEnd(true);
    System.out.println("CLR : Removing all connections...");
    connections = new TVconnection[0];
    IO_OUT.keepAlive(buffer[6], buffer[7]);
    controlPanel.updateButtons();
  }
  
  public void processNLP(byte [] buffer) {
    // NLP(4)+num_nodes(2)+finish_line_node(2)+num_players(1)+node(2)+lap(1)+plid(1)+...
    setNumNodes((buffer[5] & 0xFF) << 8 | (buffer[4] & 0xFF));
    setFinishLineNode(((buffer[7] & 0xFF) << 8) | (buffer[6] & 0xFF));
    setNumPlayers(buffer[8]);
    // Pads the array with blank connections up to the reported player count; it never shrinks it
    // here, and the blanks get no ID in this method.
    if (getNumPlayers() > connections.length) {
      // copy previous connections
      tempconnections = connections;
      connections = new TVconnection[getNumPlayers()];
      for (int i = 0; i < tempconnections.length; i++) {
        connections[i] = tempconnections[i];
      }
      // initialize the rest
      for (int i = tempconnections.length; i < getNumPlayers(); i++) {
        connections[i] = new TVconnection();
      }
    }
    // update player parameters
    int currentNode;
    byte currentLap;
    byte currentUniqueID;
    int currentIndex;
    // Stops early when a record's ID byte would lie past the end of the buffer, so a short packet
    // updates fewer players.
    for (int i = 0; i < getNumPlayers() && 15 + i * 4 < buffer.length; i++) {
      currentNode = (buffer[13 + i * 4] & 0xFF) << 8 | (buffer[12 + i * 4] & 0xFF);
      currentLap = buffer[14 + i * 4];
      currentUniqueID = buffer[15 + i * 4];
      // Rebases the node so the finish line is node 0; with 300 nodes and the finish at 250, node
      // 10 gives -240 and then 60.
      currentNode -= getFinishLineNode(); 
      if (currentNode < 0) {
        currentNode = getNumNodes() + currentNode;
      }
      // get index of current connection
      currentIndex = getCurrentIndex(currentUniqueID);
      // set connection
      if (currentIndex != -1) {
        // Only lap and node are updated, so names, plate and pit state set earlier are kept.
        connections[currentIndex].lap = currentLap;
        connections[currentIndex].node = currentNode;
      }
    }
  }
  
  /**
   * Handles at most 8 car records of 24 bytes each, starting at player number firstPlayer; with 11
   * players and firstPlayer 8, three records are read. Records with ID 0 are skipped, and an
   * unknown ID gets a new connection.
   */
  public void processMCI(byte[] buffer) {
    // loop: MCI(4)+num_nodes(2)+finish_line_node(2)+num_players(1)+first_player(1)+iterations+node_id_lap_nb(2)+plid(1)+X,Y,Z(3x4)+Speed(2)+posDirection(2)+Dir(2)+AngVel(2)
    setNumNodes((buffer[5] & 0xFF) << 8 | (buffer[4] & 0xFF));
    setFinishLineNode(((buffer[7] & 0xFF) << 8) | (buffer[6] & 0xFF));
    setNumPlayers(buffer[8]);
    mci_firstPlayer = buffer[9];
    mci_iterations = getNumPlayers() - mci_firstPlayer;
    // The bound on offset 35 keeps the record's last byte inside the buffer.
    for (int i = 0; i<Math.min(mci_iterations, 8) && 35 + i * PACKET_SIZE < buffer.length; i++) {
      mci_uniqueID    =   buffer[15 + i * PACKET_SIZE];
      if (mci_uniqueID != 0) {
        // The low 13 bits of the 16-bit little-endian field are the node; its top 3 bits are the
        // lap's bits 8 to 10, above the unsigned byte at offset 14.
        mci_playerNode  = ((buffer[13 + i * PACKET_SIZE] & 0xFF) << 8 | (buffer[12 + i * PACKET_SIZE] & 0xFF)) & 0x1FFF;
        // With byte 13 = 0x20 and byte 14 = 0x05, the lap is 5 | 0x100, which is 261.
        mci_playerLap   = (buffer[14 + i * PACKET_SIZE] & 0xFF) | ((buffer[13 + i * PACKET_SIZE] & 0xE0) << 3);
        
        // Masking every byte and shifting the top one into bits 24 to 31 gives a signed 32-bit
        // little-endian coordinate; y and z follow the same pattern.
        mci_x           = (((buffer[19 + i * PACKET_SIZE] & 0xFF) << 24) |
                          ((buffer[18 + i * PACKET_SIZE] & 0xFF) << 16) |
                          ((buffer[17 + i * PACKET_SIZE] & 0xFF) << 8) |
                          ((buffer[16 + i * PACKET_SIZE] & 0xFF)));
        
        mci_y           = (((buffer[23 + i * PACKET_SIZE] & 0xFF) << 24) |
                          ((buffer[22 + i * PACKET_SIZE] & 0xFF) << 16) |
                          ((buffer[21 + i * PACKET_SIZE] & 0xFF) << 8) |
                          ((buffer[20 + i * PACKET_SIZE] & 0xFF)));
        
        mci_z           = (((buffer[27 + i * PACKET_SIZE] & 0xFF) << 24) |
                          ((buffer[26 + i * PACKET_SIZE] & 0xFF) << 16) |
                          ((buffer[25 + i * PACKET_SIZE] & 0xFF) << 8) |
                          ((buffer[24 + i * PACKET_SIZE] & 0xFF)));
        
        // These 16-bit fields are not sign-extended, so they range from 0 to 65535.
        mci_speed       = (buffer[29 + i * PACKET_SIZE] & 0xFF) << 8 | (buffer[28 + i * PACKET_SIZE] & 0xFF);
        mci_direction   = (buffer[31 + i * PACKET_SIZE] & 0xFF) << 8 | (buffer[30 + i * PACKET_SIZE] & 0xFF);
        mci_head        = (buffer[33 + i * PACKET_SIZE] & 0xFF) << 8 | (buffer[32 + i * PACKET_SIZE] & 0xFF);
        mci_angVel      = (buffer[35 + i * PACKET_SIZE] & 0xFF) << 8 | (buffer[34 + i * PACKET_SIZE] & 0xFF);
        // Same finish-line rebasing as in processNLP.
        mci_playerNode  -= getFinishLineNode(); 
        if (mci_playerNode < 0) {
          mci_playerNode = getNumNodes() + mci_playerNode;
        }
        // get index of current connection
        int index = getCurrentIndex(mci_uniqueID);
        // create new connection 
        if (index == -1) {
          // A new spot gets the default ID of TVconnection, so the check below differs from the
          // car's ID and triggers a button rebuild.
          index = addConnectionSpot();
        }
        // A found index always has a matching ID, so this is only true for a connection added just
        // above.
        if (connections[index].uniqueID != mci_uniqueID) {
          refreshButtons = true;
        }
        // save z_prev
        connections[index].z_prev = connections[index].z;
        // set data of connection
        connections[index].set(mci_playerLap, mci_playerNode, mci_uniqueID, mci_x, mci_y, mci_z, mci_speed, mci_direction, mci_head, mci_angVel);
        // The player number is the record's position plus firstPlayer, so records from a later
        // packet continue the numbering.
        connections[index].setPlayerNumber(i + mci_firstPlayer);
        // refreshButtons is an instance field, so it is cleared after each car to keep one car's
        // refresh from carrying into the next.
        if (refreshButtons)
          controlPanel.updateButtons();
        refreshButtons = false;
      }
    }
  }
  
  /**
   * SPX, RES and REO only answer keepAlive, each from the two bytes at its own offset.
   */
  public void processSPX(byte[] buffer) {
    // doc : split x time (time stamp for a split)
    IO_OUT.keepAlive(buffer[10], buffer[11]);
  }
  
  public void processRES(byte[] buffer) {
    // doc : result of the the race 
    IO_OUT.keepAlive(buffer[106], buffer[107]);
  }
  
  public void processREO(byte[] buffer) {
    // doc : result of race offline
    IO_OUT.keepAlive(buffer[62], buffer[63]);
  }
  
  /**
   * Builds a new TVcam from the packet without changing any connection or status: x, y and z are
   * signed 32-bit, heading, pitch and roll are unsigned 16-bit, the field of view is a float in
   * bytes 24 to 27, and the view mode is in bytes 28 and 29.
   */
  public TVcam processCPP(byte[] buffer) {
    // doc : Camera pos inf 
    int x = (buffer[7] & 0xFF) << 24 | (buffer[6] & 0xFF) << 16 | (buffer[5] & 0xFF) << 8 | (buffer[4] & 0xFF);
    int y = (buffer[11] & 0xFF) << 24 | (buffer[10] & 0xFF) << 16 | (buffer[9] & 0xFF) << 8 | (buffer[8] & 0xFF);
    int z = (buffer[15] & 0xFF) << 24 | (buffer[14] & 0xFF) << 16 | (buffer[13] & 0xFF) << 8 | (buffer[12] & 0xFF);
    int heading = (buffer[17] & 0xFF) << 8 | (buffer[16] & 0xFF);
    int pitch = (buffer[19] & 0xFF) << 8 | (buffer[18] & 0xFF);
    int roll = (buffer[21] & 0xFF) << 8 | (buffer[20] & 0xFF);
    float fov = (ByteBuffer.wrap(buffer, 24, 4).order(ByteOrder.LITTLE_ENDIAN)).getFloat();
    int viewMode = (buffer[29] & 0xFF) << 8 | (buffer[28] & 0xFF);
    
    return new TVcam(x, y, z, heading, pitch, roll, fov, viewMode, 0, 0, true);    
  }
}
