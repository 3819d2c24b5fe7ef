import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Builds and owns the control window: 24 driver buttons, custom and LFS camera buttons, status
 * labels, camera set and username options, and the start grid panel. Mouse adapters below write
 * straight into its private fields.
 */
public class ControlPanel extends Thread {

  private TV TVdirector;
  private TVCameraControl cameraControl;
  private TVteam[] teams;

  // Some additional options
  final String VERSION = "v0.95";
  public final int LFS_CAM = 0;
  public final int CUSTOM_CAM = 1;
  public final int LFS_NUM_CAMS = 5;
  public final int LFS_ARCADE = 0;
  public final int LFS_HELICOPTER = 1;
  public final int LFS_TVCAM = 2;
  public final int LFS_DRIVER = 3;
  public final int LFS_CUSTOM = 4;
  public final int CUSTOM_NUM_CAMS = 1;
  public final int CUSTOM_EXTERNAL = 0;
  public final Color CAMERA_ACTIVE_COLOR = Color.blue;
  public final Color CAMERA_RESERVE_COLOR = Color.cyan;
  public final Color CAMERA_INACTIVE_COLOR = Color.black;
  public final Color PRIMARY_COLOR = Color.red;
  public final Color SECONDARY_COLOR = Color.green;
  public final Color NO_PRIM_OR_SEC_COLOR = Color.lightGray;
    public final Color NOT_ON_TRACK = Color.gray;
  public final Color STATUS_GREEN = Color.green;
  public final Color STATUS_YELLOW = Color.yellow;
  public final Color STATUS_PIT = Color.gray;
  public final Color STATUS_PITLANE = Color.blue;
  public final Color STATUS_NOSTATUS = Color.lightGray;
  public final Color GRID_OK = Color.green;
  public final Color GRID_NOT = Color.red;
  public final Color GRID_MEDIUM = Color.orange;
  public final Color GRID_NEUTRAL = Color.lightGray;
  public final Color SINGLE_FILE = Color.cyan;
  public final Color DOUBLE_FILE = Color.blue;
  public final Color RED = Color.red;
  public final Color GREEN = Color.green;
  public final Color ABORT = Color.orange;
  public final Color NOCTRL = Color.lightGray;

  // Other variables
  private final int MAX_CONNECTIONS = 24;
  private final int MAX_GRID = 18;

  driverButton[] buttonArray;
  /**
   * Each status is shown as a 3-pixel coloured line along the bottom of a driver button.
   */
  Border driverStatusGreen = BorderFactory.createMatteBorder(0, 0, 3, 0, STATUS_GREEN);
  Border driverStatusYellow = BorderFactory.createMatteBorder(0, 0, 3, 0, STATUS_YELLOW);
  Border driverStatusPit = BorderFactory.createMatteBorder(0, 0, 3, 0, STATUS_PIT);
  Border driverStatusPitlane = BorderFactory.createMatteBorder(0, 0, 3, 0, STATUS_PITLANE);
  Border driverStatusNoStatus = BorderFactory.createMatteBorder(0, 0, 3, 0, STATUS_NOSTATUS);

  JFrame frame;
  JPanel mainPanel;
  JPanel driverPanel;
  JPanel customPanel;
  JPanel lfsPanel;
  JPanel statusPanel;
  JPanel optionsPanel;
  JPanel gridPanel;
  JPanel gridControlPanel;
  JLabel status;
  JLabel statusCorner;
  JLabel[] gridTeamOnTrack;
  JLabel[] gridTeamNames;
  JLabel[] gridSpeed;
  JLabel[] gridPosition;
  JLabel[] gridExtra;
  JComboBox cameraSetBox;
  JCheckBox dispUserPly;
  cameraButton[] customCameraButtonArray = new cameraButton[CUSTOM_NUM_CAMS];
  cameraButton[] lfsCameraButtonArray = new cameraButton[LFS_NUM_CAMS];
  gridButton gridButtonSF;
  gridButton gridButtonDF;
  gridButton gridButtonNOCTRL;
  gridButton gridButtonRED;
  gridButton gridButtonGREEN;
  gridButton gridButtonABORT;

  // Can change the control mode
  private int controlMode = gridButton.NOCTRL;

  // Things to remember or relay information
  private int primary = -1;
  private int primaryUniqueID = -1;
  private int secondary = -1;
  private int secondaryUniqueID = -1;
  private String[] cameraSets = new String[0];
  private String currentCameraSet = "";
  private int mainType = LFS_CAM;
  private int subType = LFS_TVCAM;
  private int reserveCam = LFS_TVCAM;
  private boolean endReplay = false;
  private boolean showUserNames = false;
  private boolean initGrid = false;
  private boolean teamsSet = false;
  /**
   * Maps each 0-based grid row to an index in teams. It is filled once by updateGrid.
   */
  int[] gridteams = new int[MAX_GRID];

  driverAdapter driAdap = new driverAdapter(this);

  // Checking variables
  private String guide = "";
  boolean found = false;

  // Constructor of the window
  public ControlPanel(String[] sets) {
    // SETUP MAIN FRAME
    frame = new JFrame("noobTV " + VERSION);
    frame.setResizable(false);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setLocation(100, 100);

    try {
      // If the system look and feel cannot be set, the failure is ignored and the default Swing
      // look stays.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
    }
    frame.getContentPane().setLayout(new BoxLayout(frame.getContentPane(), BoxLayout.Y_AXIS));

    // SETUP DRIVER PANEL, MAIN CONTENT AND DRIVER BUTTONS
    driverPanel = new JPanel(new GridLayout(6, 4, 0, 0), true);

    // SETUP CUSTOM CAMERA PANEL AND BUTTONS
    customPanel = new JPanel(new GridLayout(1, 2, 0, 0), true);
    customCameraButtonArray[CUSTOM_EXTERNAL] = new cameraButton("Custom External", CUSTOM_CAM, CUSTOM_EXTERNAL);
    for (int i = 0; i < CUSTOM_NUM_CAMS; i++) {
      customCameraButtonArray[i].addMouseListener(new cameraControlAdapter(this));
      customPanel.add(customCameraButtonArray[i]);
    }

    // SETUP LFS PANEL AND BUTTONS
    lfsPanel = new JPanel(new GridLayout(1, 5, 0, 0), true);
    lfsCameraButtonArray[LFS_ARCADE] = new cameraButton("Arcade", LFS_CAM, LFS_ARCADE);
    lfsCameraButtonArray[LFS_HELICOPTER] = new cameraButton("Helicopter", LFS_CAM, LFS_HELICOPTER);
    lfsCameraButtonArray[LFS_TVCAM] = new cameraButton("TV", LFS_CAM, LFS_TVCAM);
    lfsCameraButtonArray[LFS_DRIVER] = new cameraButton("Driver", LFS_CAM, LFS_DRIVER);
    lfsCameraButtonArray[LFS_CUSTOM] = new cameraButton("Custom", LFS_CAM, LFS_CUSTOM);
    // Only the starting mode is coloured here: the active LFS camera in blue, or the reserve in
    // cyan when a custom camera starts active.
    if (mainType == LFS_CAM) {
      lfsCameraButtonArray[subType].setForeground(CAMERA_ACTIVE_COLOR);
    } else if (mainType == CUSTOM_CAM) {
      lfsCameraButtonArray[reserveCam].setForeground(CAMERA_RESERVE_COLOR);
    }
    for (int i = 0; i < LFS_NUM_CAMS; i++) {
      lfsCameraButtonArray[i].addMouseListener(new cameraControlAdapter(this));
      lfsPanel.add(lfsCameraButtonArray[i]);
    }

    // SETUP SOME SUBPANELS
    statusPanel = new JPanel(new GridLayout(1, 2, 0, 0), true);
    status = new JLabel("Awaiting information...");
    statusPanel.add(status);
    statusCorner = new JLabel("Current camera: ");
    statusPanel.add(statusCorner);
    optionsPanel = new JPanel(new GridLayout(1, 2, 0, 0), true);
    cameraSets = sets;
    int defaultSet = -1;
    // If several entries equal "default", the last one is chosen. Otherwise the first set is used.
    // An empty array leaves currentCameraSet as "".
    for (int i = 0; i < cameraSets.length; i++) {
      if (cameraSets[i] != null) {
        if (cameraSets[i].equals("default")) {
          defaultSet = i;
        }
      }
    }
    cameraSetBox = new JComboBox(cameraSets);
    // The listener is attached before setSelectedIndex, so the initial selection also passes
    // through dropDownAdapter.
    cameraSetBox.addActionListener(new dropDownAdapter());
    if (defaultSet == -1 && cameraSets.length > 0) {
      defaultSet = 0;
    }
    if (defaultSet != -1 && cameraSets.length > 0) {
      currentCameraSet = cameraSets[defaultSet];
      cameraSetBox.setSelectedIndex(defaultSet);
    }
    optionsPanel.add(cameraSetBox);
    dispUserPly = new JCheckBox("Show usernames");
    dispUserPly.addItemListener(new userOrPlayerList());
    optionsPanel.add(dispUserPly);

    // SETUP GRID STUFF
    gridPanel = new JPanel(new GridLayout(10, 4, 0, 0), true);
    gridControlPanel = new JPanel(new GridLayout(3, 2, 0, 0), true);
    gridControlAdapter adapter = new gridControlAdapter(this);
    gridButtonSF = new gridButton("<html><b>Single file</b></html>");
    gridButtonSF.addMouseListener(adapter);
    gridButtonSF.setOpaque(true);
    gridButtonSF.setBackground(SINGLE_FILE);
    // These type numbers are copied into controlMode by gridControlAdapter and tested in
    // updateGrid, so they must stay in step.
    gridButtonSF.setType(gridButton.SF);
    gridButtonDF = new gridButton("<html><b>Double file</b></html>");
    gridButtonDF.addMouseListener(adapter);
    gridButtonDF.setOpaque(true);
    gridButtonDF.setBackground(DOUBLE_FILE);
    gridButtonDF.setType(gridButton.DF);
    gridButtonRED = new gridButton("<html><b>Red lights</b></html>");
    gridButtonRED.addMouseListener(adapter);
    gridButtonRED.setOpaque(true);
    gridButtonRED.setBackground(RED);
    gridButtonRED.setType(gridButton.RED);
    gridButtonGREEN = new gridButton("<html><b>Green lights</b></html>");
    gridButtonGREEN.addMouseListener(adapter);
    gridButtonGREEN.setOpaque(true);
    gridButtonGREEN.setBackground(GREEN);
    gridButtonGREEN.setType(gridButton.GREEN);
    gridButtonABORT = new gridButton("<html><b>Abort start</b></html>");
    gridButtonABORT.addMouseListener(adapter);
    gridButtonABORT.setOpaque(true);
    gridButtonABORT.setBackground(ABORT);
    gridButtonABORT.setType(gridButton.ABORT);
    gridButtonNOCTRL = new gridButton("<html><b>Stop</b></html>");
    gridButtonNOCTRL.addMouseListener(adapter);
    gridButtonNOCTRL.setOpaque(true);
    gridButtonNOCTRL.setBackground(NOCTRL);
    gridButtonNOCTRL.setType(gridButton.NOCTRL);
    gridControlPanel.add(gridButtonSF);
    gridControlPanel.add(gridButtonDF);
    gridControlPanel.add(gridButtonNOCTRL);
    gridControlPanel.add(gridButtonRED);
    gridControlPanel.add(gridButtonGREEN);
    gridControlPanel.add(gridButtonABORT);
    // ADD MAIN PANELS TO MAIN FRAME
    frame.getContentPane().add(driverPanel);
    frame.getContentPane().add(new JSeparator());
    frame.getContentPane().add(customPanel);
    frame.getContentPane().add(lfsPanel);
    frame.getContentPane().add(new JSeparator());
    frame.getContentPane().add(statusPanel);
    frame.getContentPane().add(new JSeparator());
    frame.getContentPane().add(optionsPanel);
    frame.getContentPane().add(new JSeparator());
    frame.getContentPane().add(gridPanel);
    frame.getContentPane().add(gridControlPanel);

    // DRAW INITIAL MAIN FRAME
    buildButtons();
    updateButtons();
    buildGrid();
    updateGrid();
    frame.pack();
    frame.setVisible(true);
  }

  public void buildGrid() {
    gridTeamOnTrack = new JLabel[MAX_GRID];
    gridTeamNames = new JLabel[MAX_GRID];
    gridSpeed = new JLabel[MAX_GRID];
    gridPosition = new JLabel[MAX_GRID];
    gridExtra = new JLabel[MAX_GRID];
    // Add a row of empty JLabels per grid spot to this JPanel to display the info later
    // Each row has these fields:
    // Grid position which is in red if not ok and green if ok
    // Team name
    // Speed in green if ok and red if not
    gridPanel.removeAll();
    // The GridLayout set in the constructor is replaced here, so each column can have its own
    // preferred width.
    gridPanel.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;
    for (int i = 0; i < MAX_GRID; i++) {
      c.insets = new Insets(1, 1, 1, 1);
      c.gridy = i;
      c.gridx = 0;
      // The first column shows the 1-based grid slot number.
      gridTeamOnTrack[i] = new JLabel(" " + (i + 1));
      gridTeamOnTrack[i].setOpaque(true);
      gridTeamOnTrack[i].setForeground(Color.black);
      gridTeamOnTrack[i].setBackground(GRID_NEUTRAL);
      gridTeamOnTrack[i].setPreferredSize(new Dimension(20, 20));
      gridPanel.add(gridTeamOnTrack[i], c);
      c.gridx = 1;
      gridTeamNames[i] = new JLabel();
      gridTeamNames[i].setOpaque(true);
      gridTeamNames[i].setForeground(Color.black);
      gridTeamNames[i].setBackground(GRID_NEUTRAL);
      gridTeamNames[i].setPreferredSize(new Dimension(150, 20));
      gridPanel.add(gridTeamNames[i], c);
      c.gridx = 2;
      gridSpeed[i] = new JLabel();
      gridSpeed[i].setOpaque(true);
      gridSpeed[i].setForeground(Color.black);
      gridSpeed[i].setBackground(GRID_NEUTRAL);
      gridSpeed[i].setPreferredSize(new Dimension(30, 20));
      gridPanel.add(gridSpeed[i], c);
      c.gridx = 3;
      gridPosition[i] = new JLabel();
      gridPosition[i].setOpaque(true);
      gridPosition[i].setForeground(Color.black);
      gridPosition[i].setBackground(GRID_NEUTRAL);
      gridPosition[i].setPreferredSize(new Dimension(50, 20));
      gridPanel.add(gridPosition[i], c);
      c.gridx = 4;
      gridExtra[i] = new JLabel();
      gridExtra[i].setOpaque(true);
      gridExtra[i].setForeground(Color.black);
      gridExtra[i].setBackground(GRID_NEUTRAL);
      gridExtra[i].setPreferredSize(new Dimension(130, 20));
      gridPanel.add(gridExtra[i], c);
    }
  }

  /**
   * Checks the TV.connection to match the correct label to the correct grid spot
   */
  public void updateGrid() {

    // If it has not been done and we have all the information
    if (initGrid == false && teamsSet == true) {

      // For all the positions on the grid
      for (int i = 0; i < MAX_GRID; i++) {

        // If two teams claim the same grid spot, the later team wins. If no team claims spot i+1,
        // the row keeps its previous value, which starts at 0.
        for (int j = 0; j < teams.length; j++) {

          // If the team's grid spot is the same as the iteration
          if (teams[j].getGrid() == (i + 1)) {
            gridteams[i] = j;
          }
        }
      }
      // Only the first min(teams.length, MAX_GRID) rows get a name, so 20 teams still fill only 18
      // rows.
      for (int i = 0; i < Math.min(teams.length, MAX_GRID); i++) {
        gridTeamNames[i].setText(teams[gridteams[i]].getName());
      }

      // The mapping is fixed from now on. A later setTeams call does not reset initGrid, so the
      // rows are not remapped.
      initGrid = true;
    }

    // If the grid is initialized and all the teams are set
    if (initGrid == true && teamsSet == true & teams != null) {

      // For all the teams that are in team (theoretically)
      for (int i = 0; i < Math.min(teams.length, MAX_GRID); i++) {

        // Set the check / found variable to false to see if a connection was found
        found = false;

        // Every connection is scanned. If several players of one team are connected, the last
        // match sets the displayed speed and position.
        for (int j = 0; j < TV.connections.length; j++) {
          // If the player of this connection is in this team
          if (teams[gridteams[i]].isInTeam(TV.connections[j].getUserName())) {

            found = true;
            // Set the background of the grid team name label to green
            gridTeamOnTrack[i].setBackground(GRID_OK);

            // Set the speed
            gridSpeed[i].setText("" + TV.connections[j].getSpeed());
            // Change color if speed ok or not
            if (TV.connections[j].getGridSpeedOk()) {
              gridSpeed[i].setBackground(GRID_OK);
            } else {
              gridSpeed[i].setBackground(GRID_NOT);
            }

            // If the single file control mode
            if (controlMode == gridButton.SF) {

              // Set the position
              gridPosition[i].setText("" + TV.connections[j].sfPos());
              // Change color to matched or red
              // sfPos is 1-based, so deduct 1 before comparing
              if ((TV.connections[j].sfPos() - 1) == i) {
                gridPosition[i].setBackground(GRID_OK);
              } else {
                gridPosition[i].setBackground(GRID_NOT);
              }
            }

            // Double file or red lights
            if (controlMode == gridButton.DF || controlMode == gridButton.RED) {
              boolean inPlace = false;
              // Set the position to a 2 by UP DOWN button to help get the active drivers into the grid
              // Find if the guy is on his spot or left or right of the spot
              // But only if the guy does exists
              if (i % 2 == 0) {
                if (
                  ((TV.connections[j].sfPos() - 1) == i || (TV.connections[j].sfPos() - 1) == (i + 1)) && !TV.connections[j].gridLeft() && !TV.connections[j].gridRight()
                ) {
                  inPlace = true;
                } else {
                  inPlace = false;
                }
              } else {
                if (
                  ((TV.connections[j].sfPos() - 1) == i || (TV.connections[j].sfPos() - 1) == (i - 1)) && !TV.connections[j].gridLeft() && !TV.connections[j].gridRight()
                ) {
                  inPlace = true;
                } else {
                  inPlace = false;
                }
              }
              // Set the text to up or down
              guide = "<html>";
              // The slot is green only when the driver is inside its pair and neither UP nor DOWN
              // is flagged. Inside the pair with a flag gives orange, and outside the pair gives
              // red.
              if (!inPlace || (TV.connections[j].gridUp() || TV.connections[j].gridDown())) {
                if (inPlace) {
                  gridPosition[i].setBackground(GRID_MEDIUM);
                } else {
                    gridPosition[i].setBackground(GRID_NOT);
                }
                if (TV.connections[j].gridUp()) {
                  guide += "<b>UP</b>";
                }
                if (TV.connections[j].gridDown()) {
                  guide += "<b>DOWN</b>";
                }
              } else {
                gridPosition[i].setBackground(GRID_OK);
              }
              guide += "</html>";
              gridPosition[i].setText(guide);
            }

            // Green lights or abort start
            if (controlMode == gridButton.GREEN || controlMode == gridButton.ABORT) {

              // Set the position
              // Figure out if the guy is up or down on the grid
              if ((TV.connections[j].sfPos() - 1 - i) > 0) {
                // guy is down
                gridPosition[i].setBackground(GRID_NOT);
                gridPosition[i].setText("+" + (TV.connections[j].sfPos() - 1 - i));
              } else if ((TV.connections[j].sfPos() - 1 - i) == 0) {
                // Guy is okay
                gridPosition[i].setBackground(GRID_MEDIUM);
                gridPosition[i].setText("0");
              } else {
                // Guy is up
                gridPosition[i].setBackground(GRID_OK);
                gridPosition[i].setText("" + (TV.connections[j].sfPos() - 1 - i));
              }
            }
          }
        }
        if (!found) {
          // Did not find a corresponding person from the connections loop
          // Mark this team as not on track and reset the speed color
          gridTeamOnTrack[i].setBackground(GRID_NOT);
          gridSpeed[i].setBackground(GRID_NEUTRAL);
        }
      }
    }
  }

  /**
   * Updates the button colors and properties
   */
  public void updateButtons() {

    // For the entire array
    for (int i = 0; i < MAX_CONNECTIONS; i++) {

      // If the max connections is larger (entire array) and if the connections on the TV director are larger
      // Also check to see if we actually have connections in this spot
      if (i < MAX_CONNECTIONS && i < TV.connections.length && TV.connections[i] != null) {

        // The button keeps its array index for colouring and the uniqueID for identity. Clicks
        // store the uniqueID, so a selection survives reordering.
        buttonArray[i].setID(i);
        buttonArray[i].setUniqueID(TV.connections[i].uniqueID);
        buttonArray[i].setIsButton(true);

        // Show a generic player label if the username is empty
        if (TV.connections[i].getUserName() == null) {
          buttonArray[i].setText("Player " + i);
        } else {
          // Otherwise, if showing usernames is on ONLY display user name
          if (showUserNames) {
            buttonArray[i].setText(TV.connections[i].getUserName());
          } else {
            buttonArray[i].setText(TV.connections[i].getPlayerName());
          }
        }

        // Add mouselistener
        // If in pits or spectating make gray
        if (TV.connections[i].getPits()) {
          // Drivers in the pits or spectating lose the click listener, so they cannot be picked as
          // primary or secondary.
          buttonArray[i].removeMouseListener(driAdap);
          buttonArray[i].setBackground(NOT_ON_TRACK);
          buttonArray[i].setBorder(driverStatusPit);
        } else {
          if (TV.connections[i].getSpectate()) {
            buttonArray[i].removeMouseListener(driAdap);
            buttonArray[i].setBackground(NOT_ON_TRACK);
            buttonArray[i].setBorder(driverStatusPit);
          } else {
            // If on track, put the listener back

            // Set red if primary, green if secondary, otherwise light gray
            if (primaryUniqueID == TV.connections[i].uniqueID) {

              // SETUP BUTTON
              if (buttonArray[i].getMouseListeners().length > 0) {
                buttonArray[i].removeMouseListener(driAdap);
              }
              buttonArray[i].addMouseListener(driAdap);
              buttonArray[i].setBackground(PRIMARY_COLOR);
            } else {
              if (secondaryUniqueID == TV.connections[i].uniqueID) {

                // SETUP BUTTON
                if (buttonArray[i].getMouseListeners().length > 0) {
                  buttonArray[i].removeMouseListener(driAdap);
                }
                buttonArray[i].addMouseListener(driAdap);
                buttonArray[i].setBackground(SECONDARY_COLOR);
              } else {
                // SETUP BUTTON
                if (buttonArray[i].getMouseListeners().length > 0) {
                  buttonArray[i].removeMouseListener(driAdap);
                }
                buttonArray[i].addMouseListener(driAdap);
                buttonArray[i].setBackground(NO_PRIM_OR_SEC_COLOR);
                buttonArray[i].setBorder(driverStatusPit);
              }
            }
          }
        }

        // Borders
        if (TV.connections[i].getStatus() == TVconnection.GREEN) {
          buttonArray[i].setBorder(driverStatusGreen);
        } else if (TV.connections[i].getStatus() == TVconnection.YELLOW) {
          buttonArray[i].setBorder(driverStatusYellow);
        } else if (TV.connections[i].getStatus() == TVconnection.PITLANE) {
          buttonArray[i].setBorder(driverStatusPitlane);
        } else if (TV.connections[i].getStatus() == TVconnection.PIT) {
          buttonArray[i].setBorder(driverStatusPit);
        } else {
          buttonArray[i].setBorder(driverStatusNoStatus);
        }

      } else {
        // The driver (connection #i) doesn't exist
        // So the button is cleared
        buttonArray[i].setIsButton(false);
        // Removing the listener makes an empty slot ignore clicks.
        buttonArray[i].removeMouseListener(driAdap);
        buttonArray[i].setBackground(NO_PRIM_OR_SEC_COLOR);
        buttonArray[i].setText("");
        buttonArray[i].setBorder(driverStatusNoStatus);
      }
    }
    drawMenu();
  }

  public void buildButtons() {
    // Create MAX_CONNECTIONS amount of buttons.
    buttonArray = new driverButton[MAX_CONNECTIONS];
    driverPanel.removeAll();
    // 6 x 4 cells hold exactly MAX_CONNECTIONS (24) buttons.
    driverPanel.setLayout(new GridLayout(6, 4, 1, 1));
    for (int i = 0; i < MAX_CONNECTIONS; i++) {
      buttonArray[i] = new driverButton();
      buttonArray[i].setForeground(Color.black);
      buttonArray[i].setBackground(NO_PRIM_OR_SEC_COLOR);
      buttonArray[i].setBorder(driverStatusNoStatus);
      buttonArray[i].setPreferredSize(new Dimension(123, 20));
      driverPanel.add(buttonArray[i]);
    }
  }

  public void drawMenu() {
  }

  /**
   * Allows the control mode to be changed
   */
  public void setControlMode(int mode) {
    controlMode = mode;
  }

  /**
   * Gets the control mode
   */
  public int getControlMode() {
    return controlMode;
  }

  /**
   * Passes the TV director object back to the control panel
   */
  public void setTV(TV theTV) {
    TVdirector = theTV;
  }

  /**
   * Passes the camera control object back to the control panel
   */
  public void setTVCameraControl(TVCameraControl theCamCont) {
    cameraControl = theCamCont;
  }

  /**
   * Sets the teams object for usage with the large grid button and organization
   */
  public void setTeams(TVteam[] theTeams) {
    System.out.println("Setting the teams");
    teams = theTeams;
    // updateGrid does nothing until this flag is set.
    teamsSet = true;
  }

  /**
   * Sets the primary uniqueID
   * 
   * @param id the unique ID of the primary connection
   */
  public void setPrimaryUniqueID(int id) {
    // The index is looked up again from the uniqueID. It is -1 if no connection has that ID.
    primaryUniqueID = id;
    primary = getCurrentIndex(primaryUniqueID);
    updateButtons();
  }

  /**
   * Sets the secondary uniqueID
   * 
   * @param id the unique ID of the secondary connection
   */
  public void setSecondaryUniqueID(int id) {
    secondaryUniqueID = id;
    secondary = getCurrentIndex(secondaryUniqueID);
    updateButtons();
  }

  public void setStatus(String theStatus) {
    status.setText(theStatus);
    drawMenu();
  }

  public void setStatusCorner(String theStatus) {
    statusCorner.setText(theStatus);
    drawMenu();
  }

  public void setEndReplay(boolean value) {
    endReplay = value;
  }

  public void resetPrimary() {
    primaryUniqueID = -1;
    primary = -1;
    updateButtons();
  }

  public void resetSecondary() {
    secondaryUniqueID = -1;
    secondary = -1;
    updateButtons();
  }

  public int getPrimaryUniqueID() {
    return primaryUniqueID;
  }

  public int getSecondaryUniqueID() {
    return secondaryUniqueID;
  }

  /**
   * Linear search returning the first connection with this uniqueID, or -1 if there is none.
   */
  public int getCurrentIndex(int id) {
    int foundNum = -1;
    for (int i = 0; i < TV.connections.length; i++) {
      if (TV.connections[i].uniqueID == id) {
        foundNum = i;
        break;
      }
    }
    return foundNum;
  }

  public String getStatusCorner() {
    return statusCorner.getText();
  }

  public boolean getEndReplay() {
    return endReplay;
  }

  public int getMainType() {
    return mainType;
  }

  public int getSubType() {
    return subType;
  }

  public int getReserveCam() {
    return reserveCam;
  }

  public String getCurrentCameraSet() {
    return currentCameraSet;
  }

  public void run() {

  }

  // Adapters
  static class driverAdapter extends MouseAdapter {
    private final ControlPanel panel;

    driverAdapter(ControlPanel input) {
      panel = input;
    }

    @Override
    public void mousePressed(MouseEvent e) {
      // The cached indexes are refreshed from uniqueIDs first, since connections may have moved
      // since the last update.
      panel.primary = panel.getCurrentIndex(panel.primaryUniqueID);
      panel.secondary = panel.getCurrentIndex(panel.secondaryUniqueID);
      // A right click with no primary set acts like a left click. The right-click block below still
      // runs afterwards and sees the clicked button as primary, so it clears the secondary.
      if (e.getButton() == MouseEvent.BUTTON1 || (e.getButton() == MouseEvent.BUTTON3 && panel.primary == -1)) {
        if (panel.primary != -1) {
          panel.buttonArray[panel.primary].setBackground(panel.NO_PRIM_OR_SEC_COLOR);
        }
        panel.primary = ((driverButton) e.getComponent()).getID();

        panel.buttonArray[panel.primary].setBackground(panel.PRIMARY_COLOR);

        panel.primaryUniqueID = ((driverButton) e.getComponent()).getUniqueID();

        if (panel.primaryUniqueID == panel.secondaryUniqueID) {
          panel.secondary = -1;
          panel.secondaryUniqueID = -1;
        }
      }
      if (e.getButton() == MouseEvent.BUTTON3) {
        if (panel.primary != -1) {
          // A right click on the primary clears the secondary. A right click on the current
          // secondary toggles it off. A right click on any other button makes it the secondary.
          if (panel.primaryUniqueID == ((driverButton) e.getComponent()).getUniqueID()) {
            if (panel.secondary != -1) {
              panel.buttonArray[panel.secondary].setBackground(panel.NO_PRIM_OR_SEC_COLOR);
            }
            panel.secondary = -1;
            panel.secondaryUniqueID = -1;
          } else {
            if (panel.secondaryUniqueID == ((driverButton) e.getComponent()).getUniqueID()) {
              if (panel.secondary != -1) {
                panel.buttonArray[panel.secondary].setBackground(panel.NO_PRIM_OR_SEC_COLOR);
              }
              panel.secondary = -1;
              panel.secondaryUniqueID = -1;
            } else {
              if (panel.secondary != -1) {
                panel.buttonArray[panel.secondary].setBackground(panel.NO_PRIM_OR_SEC_COLOR);
              }

              panel.secondary = ((driverButton) e.getComponent()).getID();
              panel.buttonArray[panel.secondary].setBackground(panel.SECONDARY_COLOR);
              panel.secondaryUniqueID = ((driverButton) e.getComponent()).getUniqueID();
            }
          }
        }
      }
      // Primary and secondary must never be the same connection. Matching is by uniqueID, because
      // button indexes change when connections reorder.
      if (panel.primaryUniqueID == panel.secondaryUniqueID) {
        panel.secondary = -1;
        panel.secondaryUniqueID = -1;
      }
      panel.drawMenu();
    }
  }

  static class stopReplayAdapter extends MouseAdapter {
    private final ControlPanel panel;

    stopReplayAdapter(ControlPanel input) {
      panel = input;
    }

    @Override
    public void mousePressed(MouseEvent e) {
      if (e.getButton() == MouseEvent.BUTTON1) {
        // Only a left click requests the replay to end.
        panel.endReplay = true;
      }
    }
  }

  static class cameraControlAdapter extends MouseAdapter {
    private final ControlPanel panel;

    cameraControlAdapter(ControlPanel input) {
      panel = input;
    }

    @Override
    public void mousePressed(MouseEvent e) {
      if (e.getButton() == MouseEvent.BUTTON1) {
        if (panel.mainType == panel.CUSTOM_CAM) {
          panel.customCameraButtonArray[panel.subType].setForeground(panel.CAMERA_INACTIVE_COLOR);
        }
        if (panel.mainType == panel.LFS_CAM) {
          panel.lfsCameraButtonArray[panel.subType].setForeground(panel.CAMERA_INACTIVE_COLOR);
        }
        panel.mainType = ((cameraButton) e.getComponent()).getMainType();
        panel.subType = ((cameraButton) e.getComponent()).getSubType();
      }
      // The old reserve is cleared before it may change, so only one LFS button ever shows the
      // reserve colour.
      panel.lfsCameraButtonArray[panel.reserveCam].setForeground(panel.CAMERA_INACTIVE_COLOR);
      if (e.getButton() == MouseEvent.BUTTON3) {
        if (((cameraButton) e.getComponent()).getMainType() == panel.LFS_CAM) {
          panel.reserveCam = ((cameraButton) e.getComponent()).getSubType();
        }
      }
      // While the active camera is an LFS one, the reserve follows it and overrides the
      // right-click choice. The reserve only stays separate while a custom camera is active.
      if (panel.mainType == panel.LFS_CAM) {
        panel.reserveCam = panel.subType;
      }
      // The reserve is coloured before the active camera. When both are the same button, the
      // active colour is painted last and shows.
      panel.lfsCameraButtonArray[panel.reserveCam].setForeground(panel.CAMERA_RESERVE_COLOR);

      if (panel.mainType == panel.CUSTOM_CAM) {
        panel.customCameraButtonArray[panel.subType].setForeground(panel.CAMERA_ACTIVE_COLOR);
      }
      if (panel.mainType == panel.LFS_CAM) {
        panel.lfsCameraButtonArray[panel.subType].setForeground(panel.CAMERA_ACTIVE_COLOR);
      }
      panel.drawMenu();
    }
  }

  static class gridControlAdapter extends MouseAdapter {
    private final ControlPanel panel;

    gridControlAdapter(ControlPanel input) {
      panel = input;
    }

    @Override
    public void mousePressed(MouseEvent e) {
      // Only the mode number is stored here. The grid labels change on the next updateGrid call.
      panel.controlMode = ((gridButton) e.getComponent()).getType();
      System.out.println("Changed to " + panel.controlMode);
    }
  }

  class dropDownAdapter implements ActionListener {
    public void actionPerformed(ActionEvent event) {
      JComboBox cb = (JComboBox) event.getSource();
      // The selected set name is kept as currentCameraSet, and the camera control rebuilds its
      // list for it. The first selection, made in the constructor, comes before the camera
      // control is set.
      currentCameraSet = (String) cb.getSelectedItem();
      if (cameraControl != null)
        cameraControl.setTrackAndCameraSet();
    }
  }

  class userOrPlayerList implements ItemListener {
    public void itemStateChanged(ItemEvent event) {
      // The checkbox chooses between username and player name. The buttons are redrawn at once so
      // the new label shows.
      showUserNames = event.getStateChange() == ItemEvent.SELECTED;
      updateButtons();
    }
  }
}
