// checks the current grid layout
// -----------------------------------------------

public class TVgrid extends TVcontrol{

  /**
   * Team index j lines up with teamConnections[j] in checkOrder and showHelper, and checkRED takes
   * a team's row from this index.
   */
  private TVteam[] teams;
  /**
   * 0 puts odd grid positions on the left in double file, and any other value mirrors the sides.
   */
  private int poleside;
  /**
   * Position units per meter, so a 16 m row gap is 1,048,576 units.
   */
  private final int oneMeterInLfs = 65536;
  /**
   * Remembers that markers were cleared in NOCTRL mode, so "/rcc_all" is sent once and not on
   * every call.
   */
  private boolean isCleared = false;
  
  TVgrid(TVin input, TVout output) {
    super(input, output);
  }

  public void setTeams(TVteam[] teams) {
    this.teams = teams;
  }

  public void setPoleside(int poleside) {
    this.poleside = poleside;
  }
  
  /**
   * An unknown uid gives index -1, and reading that slot throws ArrayIndexOutOfBoundsException,
   * which is turned into TVException here.
   */
  public TVconnection getConnection(int uid) throws TVException {
    try {
      return connections[getCurrentIndex(uid)];
    } catch(IndexOutOfBoundsException e) {
      throw new TVException("uid not found");
    }
  }
  
  public void checkGrid() {
    // Speeds strictly between 70 and 90 count as ok.
    checkSpeed(80,10,10);
    checkOrder();
  }
  
  /**
   * Both bounds are strict and every connection is checked, team member or not; with 80, 10, 10, a
   * whole-number speed passes from 71 to 89.
   */
  public void checkSpeed(int targetSpeed, int upperTolerance, int lowerTolerance) {
    for (int i = 0; i < connections.length; i++) {
      connections[i].setGridSpeedOk(
        (connections[i].getSpeed() > targetSpeed - lowerTolerance) &&
          (connections[i].getSpeed() < targetSpeed + upperTolerance));
    }
  }
  
  public void checkOrder() {
    // teams must be set through setTeams first, since its length is read here.
    if (connections != null && connections.length > 0 && teams.length > 0) {
      int first;
      int teamConnections[] = new int[teams.length];
      for (int i = 0; i < teams.length; i++) teamConnections[i] = -1;
      // create array teamConnections[] which teams start in which order
      for (int i = 0; i < connections.length; i++) {
        // If a team has several connected members, the last one in the list wins; a user matching
        // several teams is stored for each of them.
        for (int j = 0; j < teams.length; j++) {
          if (teams[j].isInTeam(connections[i].getUserName())) {
            teamConnections[j] = i;
          }
        }
      }
      // if no team in grid started, return
      first = 0;
      while (first<teamConnections.length && teamConnections[first] == -1) first++;
      // Returns when no team has a connected member; otherwise first is the lowest team index
      // present, and checkRED uses that car as its reference.
      if (first >= teamConnections.length) return;
      if (teamConnections[first] == -1) return;
      // give first grid and singlefile position to all
      for (int i = 0; i < teamConnections.length; i++) {
        if (teamConnections[i] != -1) {
          // Each present member gets its team's configured grid slot as gridPos.
          connections[teamConnections[i]].gridPos(teams[i].getGrid());
        }
      }
      // give row and all to internet staggered, etc...
      if (controlPanel.getControlMode() == gridButton.DF || controlPanel.getControlMode() == gridButton.RED)
        checkRED(teamConnections, first);
      // give single file position if start goes from red on
      checkSF(teamConnections);
    }
  }
  
  /**
   * Selection sort by node, highest first: each pass picks the unsorted car with the largest node
   * above 0 and not above the last pick. Nodes 50, 120 and 80 give single-file positions 1 (120),
   * 2 (80) and 3 (50); cars at node 0 are never ranked.
   */
  public void checkSF(int[] order) {
    int sorted[] = new int[order.length];
    int min = 0;
    int index = -1;
    int index2 = 0;
    int max = 999;
    for (int i = 0; i < order.length; i++) sorted[i] = -2;
    // Runs at most as many passes as there are teams or connections, whichever is fewer.
    for (int j = 0; j < Math.min(order.length, connections.length); j++) {
      min = 0;
      index = -1;
      for (int i = 0; i < order.length; i++) {
        if (order[i] != -1) {
          // dont take connections twice
          boolean alreadySorted = false;
          for (int k = 0; k < sorted.length; k++) {
            if (sorted[k] == order[i]) {
              alreadySorted = true;
              continue;
            }
          }
          if (alreadySorted == false) {
            if (connections[order[i]].node > min && connections[order[i]].node <= max) {
              min = connections[order[i]].node;
              index = order[i];
            }
          }
        }
      }
      // When a pass finds nothing, max stays the same, so the later passes find nothing too and
      // their slots stay -2.
      if (index != -1) {
        max = min;
        sorted[j] = index;
      }
    }
    // Only slots that were filled get a single-file position; -2 slots are skipped by the check
    // below.
    for (int i = 0; i<order.length; i++) {
      if (sorted[i] > -1 && sorted[i] < connections.length) {
        connections[sorted[i]].sfPos(i + 1);
      }
    }
  }
  
  /**
   * Heading runs 0 to 65535, with 32768 as pi. Positions are moved to the reference car's origin
   * and rotated by its heading, giving gridX across the track and gridY along it.
   */
  public void checkRED(int[] order, int front) {
    // rotate everything so we have the leader in direction 0
    double angle = ((double)connections[order[front]].heading/32768) * Math.PI;
    double cx = connections[order[front]].x;
    double cy = connections[order[front]].y;
    for (int i = 0; i < order.length; i++) {
      if (order[i] != -1) {
        double px = connections[order[i]].x;
 	    double py = connections[order[i]].y;
 	    connections[order[i]].setGridX((int)(Math.cos(angle) * (px - cx) + Math.sin(angle) * (py - cy)));
 	    connections[order[i]].setGridY((int)(-Math.sin(angle) * (px - cx) + Math.cos(angle) * (py - cy)));
      }
    }
    int rowDist = 16 * oneMeterInLfs;
    int tolerance = 3 * oneMeterInLfs;
    // Team i belongs in row i / 2, so for i = 3, desiredY is -1,048,576 and the car is in position
    // within ±196,608 units of that.
    for (int i = 0; i < teams.length; i++) {
      if (order[i] != -1) {
        int desiredY = -(i / 2) * rowDist;
        connections[order[i]].setGridPosition(
          Math.abs(connections[order[i]].getGridY() - desiredY) < tolerance);
        // gridUp is set when the car is below the tolerance window, and gridDown when it is above
        // it.
        connections[order[i]].gridUp(
          desiredY - tolerance > connections[order[i]].getGridY());
        connections[order[i]].gridDown(
          desiredY + tolerance < connections[order[i]].getGridY());
        // Even index i pairs with i + 1 and odd with i - 1 in the same row. With poleside 0 the
        // even car must have the smaller gridX, otherwise it gets gridLeft and its partner
        // gridRight; a nonzero poleside mirrors this, and a car with no partner gets neither flag.
        if (i % 2 == 0) {
          if (i+1 < order.length && order[i+1] != -1) {
            if (poleside == 0) {
              if (connections[order[i]].getGridX() < connections[order[i+1]].getGridX()) {
                connections[order[i]].gridLeft(false);
                connections[order[i]].gridRight(false);
              } else {
                connections[order[i]].gridLeft(true);
                connections[order[i]].gridRight(false);
              }
            } else {
      	      if (connections[order[i]].getGridX() > connections[order[i+1]].getGridX()) {
                connections[order[i]].gridLeft(false);
                connections[order[i]].gridRight(false);
              } else {
                connections[order[i]].gridLeft(false);
                connections[order[i]].gridRight(true);
              }
            }
          } else {
            connections[order[i]].gridLeft(false);
            connections[order[i]].gridRight(false);
          }
        } else {
          if (i-1 > -1 && order[i-1] != -1) {
            if (poleside == 0) {
              if (connections[order[i]].getGridX() > connections[order[i-1]].getGridX()) {
                connections[order[i]].gridLeft(false);
                connections[order[i]].gridRight(false);
              } else {
                connections[order[i]].gridLeft(false);
                connections[order[i]].gridRight(true);
              }
            } else {
      	      if (connections[order[i]].getGridX() < connections[order[i-1]].getGridX()) {
                connections[order[i]].gridLeft(false);
                connections[order[i]].gridRight(false);
              } else {
                connections[order[i]].gridLeft(true);
                connections[order[i]].gridRight(false);
              }
            }
          } else {
            connections[order[i]].gridLeft(false);
            connections[order[i]].gridRight(false);
          }
        }
      }
    }
  }
  
  /**
   * Maps teams to connections as checkOrder does, then sends each team member text for the current
   * control mode. "/rcm" and then "/rcm_ply" are sent only when the text differs from the
   * connection's lastRCM, so repeated calls with no change send nothing.
   */
  public void showHelper() {
    // construct array by team2nr
    int teamConnections[] = new int[teams.length];
    String showStr;
    for (int i = 0; i < teams.length; i++) teamConnections[i] = -1;
    // create array of therm sorted to which team which connection behaves
    for (int i = 0; i < connections.length; i++) {
      for (int j = 0; j < teams.length; j++) {
        if (teams[j].isInTeam(connections[i].getUserName())) {
          teamConnections[j] = i;
        }
      }
    }
    // displays grids 
    for (int i = 0; i < teamConnections.length; i++) {
      if (teamConnections[i] != -1) {
        // Members with a null or empty user name get no marker.
        if (connections[teamConnections[i]].getUserName() != null &&
            !connections[teamConnections[i]].getUserName().equals(""))
        {
          showStr = "";
          int currentControlMode = controlPanel.getControlMode();
          if (currentControlMode == gridButton.NOCTRL) {
            if (!isCleared) {
              // Markers are cleared once on entering mode 5; isCleared is reset when a marker is
              // next sent, so a later return to mode 5 clears again. The last markers are
              // forgotten, so the same markers are sent again after the clear.
              sendMST("/rcc_all");
              for (int k = 0; k < connections.length; k++) connections[k].lastRCM("");
              isCleared = true;
            }
          } else if (currentControlMode == gridButton.SF) {
            showStr = "^4SINGLE FILE" + " - YOUR GRIDPOS: " + connections[teamConnections[i]].gridPos();
          } else if (currentControlMode == gridButton.DF) {
            // Grid position 3 gives row (3 - 1) / 2 + 1 = 2, and since (3 - 1) % 2 is 0 it is LEFT
            // for poleside 0 and RIGHT for poleside 1; position 4 gets the other side.
            showStr = "^5DOUBLE FILE" + " - YOUR ROW: " +
              String.valueOf((connections[teamConnections[i]].gridPos()-1)/2+1);
            if (poleside == 0 && (connections[teamConnections[i]].gridPos()-1)%2 == 0) {  
              showStr += " LEFT";
            }         
            if (poleside == 1 && (connections[teamConnections[i]].gridPos()-1)%2 == 0) {  
              showStr += " RIGHT";
            }
            if (poleside == 0 && (connections[teamConnections[i]].gridPos()-1)%2 == 1) {  
              showStr += " RIGHT";
            }
            if (poleside == 1 && (connections[teamConnections[i]].gridPos()-1)%2 == 1) {  
              showStr += " LEFT";
            }
          } else if (currentControlMode == gridButton.RED) {
            // Each of the four direction flags from checkRED picks the ^7 prefix for its glyph
            // when set and ^0 otherwise; the five glyphs in the middle always carry ^1.
            if (connections[teamConnections[i]].gridLeft()) {
              showStr += "^7\uFF8B";
            } else {
              showStr += "^0\uFF8B";
            }
            if (connections[teamConnections[i]].gridUp()) {
              showStr += "^7\uFF8F";
            } else {
              showStr += "^0\uFF8F";
            }                   
            showStr += "^1\uFF95\uFF95\uFF95\uFF95\uFF95";
            if (connections[teamConnections[i]].gridDown()) {
              showStr += "^7\uFF90";
            } else {
              showStr += "^0\uFF90";
            }      
            if (connections[teamConnections[i]].gridRight()) {
              showStr += "^7\uFF9B";
            } else {
              showStr += "^0\uFF9B";
            }
          } else if (currentControlMode == gridButton.GREEN) {
            showStr = "^2\uFF95\uFF95\uFF95\uFF95\uFF95";      
          } else if (currentControlMode == gridButton.ABORT) {
            showStr = "^1ABORT\uFF95\uFF95\uFF95\uFF95\uFF95START";      
          }
          // show markers
          if (currentControlMode != gridButton.NOCTRL) { 
            if (connections[teamConnections[i]].getSpectate() == false) {
              if (getViewPlayer() == connections[teamConnections[i]].playerNumber) {
              }
              if (showStr.equals(connections[teamConnections[i]].lastRCM()) == false) {
                sendMST("/rcm " + showStr);
                sendMST("/rcm_ply " + connections[teamConnections[i]].getUserName());
                connections[teamConnections[i]].lastRCM(showStr);
              }
              // Reset for every non-spectating member handled in a marker mode, even when nothing
              // was sent.
              isCleared = false;
            }
          }
        }
      }
    }
    // display marker to all other players
    for (int i = 0; i < connections.length; i++) {
      // mark connections that belong to a team
      boolean inTeam = false;
      showStr = "";
      int currentControlMode = controlPanel.getControlMode();
      // A connection counts as a team member when its index appears anywhere in teamConnections.
      for (int j = 0; j < teamConnections.length; j++) {
        if (i == teamConnections[j]) inTeam= true;
      }
      if (inTeam == false) {
        if (connections[i] != null) {
          if (currentControlMode == gridButton.SF) {
            showStr = "^4SINGLE FILE";
          } else if (currentControlMode == gridButton.DF) {
            showStr = "^5DOUBLE FILE";
          } else if (currentControlMode == gridButton.RED) {
            // showStr is empty here, so += acts like plain assignment.
            showStr += "^1\uFF95\uFF95\uFF95\uFF95\uFF95";
          } else if (currentControlMode == gridButton.GREEN) {
            showStr = "^2\uFF95\uFF95\uFF95\uFF95\uFF95";
          } else if (currentControlMode == gridButton.ABORT) {
            showStr = "^1ABORT\uFF95\uFF95\uFF95\uFF95\uFF95START";
          }
          if (currentControlMode != gridButton.NOCTRL) {
            // Spectators get no marker, and unchanged text is not sent again.
            if (connections[i].getSpectate() == false) {
              if (showStr.equals(connections[i].lastRCM()) == false) {
                sendMST("/rcm " + showStr);
                sendMST("/rcm_ply " + connections[i].getUserName());
                connections[i].lastRCM(showStr);
              }
              isCleared = false;
            }
          }
        }
      }
    }
  }
}
