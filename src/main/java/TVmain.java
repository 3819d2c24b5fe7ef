/*
 * Reads the config, opens a UDP socket connected to the configured address and port, sends the
 * init and NLI packets, then builds the control panel and camera control and links them to
 * TVdirector. It then loops: it asks for state while the state flags are zero, waits for a packet,
 * and passes it to the TVdirector process method matching its three-character header. After each
 * received packet it decides which connections the camera control follows, then runs the timed
 * button, grid and keep-alive updates. Every step after the receive runs only when a packet
 * arrived.
 */
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class TVmain {
	final String CONFIG_FILE = "config.txt";

	private byte[] packet;
	private boolean stop = false;
	/**
	 * Recomputed for each received packet; true only when the selected connection was found and is
	 * neither in the pits nor spectating.
	 */
	private boolean primarySucces;
	private boolean secondarySucces;

	private DatagramSocket socket = null;

	private TVParseCamFile tvParseCam;
	private TVParseConfig parseConfig;
	private TVParseTeamFile tvParseTeam;
	private TVin IO_IN;
	private TVout IO_OUT;
	private TV TVdirector;

	private ControlPanel controlPanel;
	private TVCameraControl cameraControl;

	private TVconnection primaryConnection;
	private TVconnection secondaryConnection;

	/**
	 * Read from the control panel each time; -1 means no driver is selected in that slot.
	 */
	private int primaryUniqueID;
	private int secondaryUniqueID;

	/**
	 * Timestamps in milliseconds used by the periodic updates. prevGridStatusUpdate starts at 0,
	 * so the first grid update fires on the first processed packet.
	 */
	private long prevKeepAlive;
	private long prevButtonStatusUpdate;
	private long prevGridStatusUpdate;
	/**
	 * Starts false, so the buttons refresh the first time the game state reports true.
	 */
	private boolean prevStateISSGAME;

	/**
	 * Interruption cuts the sleep short and is only reported on stderr.
	 */
	public static void pauseFor(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			System.err.println("Problems...");
		}
	}

	public TVmain() {
		String ip;
		String pass;
		int port = 0;

		System.out.print("Reading config file...");
		parseConfig = new TVParseConfig(CONFIG_FILE);
		ip = parseConfig.getIP();
		pass = parseConfig.getPass();
		port = parseConfig.getPort();
		System.out.println(" OK");

		// Create socket and assign in- and output class.
		try {
			// connect() limits the socket to this one address. The 5000 ms timeout makes receive()
			// return with the timeout flag set, so the loop keeps turning even when nothing
			// arrives.
			socket = new DatagramSocket();
			InetAddress addr = InetAddress.getByName(ip);
			socket.connect(addr, port);
			socket.setSoTimeout(5000);
		} catch (SocketException e) {
			System.out.println("Error 1: " + e.getMessage());
			System.exit(0);
		} catch (SecurityException e) {
			System.out.println("Error 2: " + e.getMessage());
			System.exit(0);
		} catch (UnknownHostException e) {
			System.out.println("Error 3: " + e.getMessage());
			System.exit(0);
		}

		// The input and output classes share this single socket.
		IO_IN = new TVin(socket);
		IO_OUT = new TVout(socket);
		TVdirector = new TV(IO_IN, IO_OUT);

		// Send ISI packet
		TVdirector.sendInit(0, true, pass);

		// Send NLI packet
		TVdirector.sendNLI(100);

		System.out.print("Reading camera file...");
		tvParseCam = new TVParseCamFile();
		System.out.println(" OK");

		tvParseTeam = new TVParseTeamFile();

		// Initialize control panel
		controlPanel = new ControlPanel(tvParseCam.getSetNames());
		controlPanel.setTV(TVdirector);
		controlPanel.setTeams(tvParseTeam.getTeams());
		TVdirector.setTeams(tvParseTeam.getTeams());
		TVdirector.setPoleside(tvParseTeam.getPoleside());

		// Initialize TVCameraControl
		cameraControl = new TVCameraControl();
		cameraControl.setTV(TVdirector);
		cameraControl.setControlPanel(controlPanel);
		cameraControl.setPriority(6);
		cameraControl.setStaticCams(tvParseCam.getCams());
		controlPanel.setTVCameraControl(cameraControl);
		TVdirector.setTVCameraControl(cameraControl);
		TVdirector.setControlPanel(controlPanel);

		prevKeepAlive = System.currentTimeMillis();
		prevButtonStatusUpdate = System.currentTimeMillis();
		prevStateISSGAME = false;

		cameraControl.start();
		controlPanel.setStatus("Camera control started.");

		while (!stop) {
			// Checked on every turn, including after timeouts, so an STA request goes out on each
			// pass until the flags become nonzero.
			if (TVdirector.getStateFlags() == 0)
				TVdirector.sendSTArequest();

			// Receive information.
			IO_IN.receive();

			// Process it if a packet was received.
			if (!IO_IN.getTimeout()) {
				packet = IO_IN.getRec();
				if (packet.length == 0) {
					continue;
				} else {
					// Headers not matched below are not processed, but they still trigger the
					// camera selection and housekeeping that follow.
					String header = TVdirector.getHeader(packet);

					if (header.equals("NLP")) {
						TVdirector.processNLP(packet);
					}

					if (header.equals("LAP")) {
						TVdirector.processLAP(packet);
					}

					if (header.equals("MCI")) {
						TVdirector.processMCI(packet);
					}

					if (header.equals("NPL")) {
						TVdirector.processNPL(packet);
					}

					if (header.equals("PLL")) {
						TVdirector.processPLL(packet);
					}

					if (header.equals("PLP")) {
						TVdirector.processPLP(packet);
					}

					if (header.equals("CNL")) {
						TVdirector.processCNL(packet);
					}

					if (header.equals("CPR")) {
						TVdirector.processCPR(packet);
					}

					if (header.equals("CLR")) {
						TVdirector.processCLR(packet);
					}

					if (header.equals("REN")) {
						TVdirector.processREN(packet);
					}

					if (header.equals("STA")) {
						TVdirector.processSTA(packet);
					}

					if (header.equals("RST")) {
						TVdirector.processRST(packet);
					}

					if (header.equals("MSO")) {
						TVdirector.processMSO(packet);
					}

					if (header.equals("NCN")) {
						TVdirector.processNCN(packet);
					}

					if (header.equals("SPX")) {
						TVdirector.processSPX(packet);
					}

					if (header.equals("RES")) {
						TVdirector.processRES(packet);
					}

					if (header.equals("REO")) {
						TVdirector.processREO(packet);
					}

					// Update camera control settings

					primaryUniqueID = controlPanel.getPrimaryUniqueID();
					secondaryUniqueID = controlPanel.getSecondaryUniqueID();
					primarySucces = false;
					secondarySucces = false;
					primaryConnection = null;
					secondaryConnection = null;

					if (primaryUniqueID != -1) {
						try {
							primaryConnection = TVdirector.getConnection(primaryUniqueID);

							// Cannot follow someone in the pits or in
							// spectate mode
							if (primaryConnection.getPits() || primaryConnection.getSpectate()) {
								primarySucces = false;
							} else
								primarySucces = true;
						} catch (TVException e) {
							this.primarySucces = false;
						}
					}

					if (secondaryUniqueID != -1) {
						try {
							secondaryConnection = TVdirector.getConnection(secondaryUniqueID);

							// Cannot follow someone in the pits or in
							// spectate mode
							if (secondaryConnection.getPits() || secondaryConnection.getSpectate()) {
								secondarySucces = false;
							} else
								secondarySucces = true;
						} catch (TVException e) {
							this.secondarySucces = false;
						}
					}

					// If both players can be followed, use both connections.
					// If only one can be followed, use it as the primary
					// connection. Otherwise stop the camera control.
					if (primarySucces && secondarySucces) {
						cameraControl.setPrimaryConnection(primaryConnection);
						cameraControl.setSecondaryConnection(secondaryConnection);
						cameraControl.setWork(true);
					} else {
						if (primarySucces && !secondarySucces) {
							cameraControl.setPrimaryConnection(primaryConnection);
							cameraControl.resetSecondary();
							// The panel's secondary is cleared only when one was actually
							// selected; with -1 there is nothing to reset.
							if (secondaryUniqueID != -1) {
								controlPanel.resetSecondary();
							}
							cameraControl.setWork(true);

						} else if (!primarySucces && secondarySucces) {
							cameraControl.setPrimaryConnection(secondaryConnection);
							cameraControl.resetSecondary();
							controlPanel.setPrimaryUniqueID(secondaryUniqueID);
							controlPanel.resetSecondary();
							cameraControl.setWork(true);
						} else {
							cameraControl.setWork(false);
							cameraControl.resetPrimary();
							cameraControl.resetSecondary();
						}
					}

					// Stop the camera control when the game state is not ISS_GAME
					if (!TVdirector.getStateISSGAME()) {
						cameraControl.setWork(false);
						cameraControl.resetPrimary();
						cameraControl.resetSecondary();
					}

					// The buttons are refreshed only when the game state changes, not on every
					// packet.
					if (prevStateISSGAME != TVdirector.getStateISSGAME()) {
						controlPanel.updateButtons();
						prevStateISSGAME = TVdirector.getStateISSGAME();
					}

					// Request player info for a connection without a username.
					checkPlayerNames();

					// Check the grid.
					TVdirector.checkGrid();

					// Update buttons every now and then
					buttonStatusUpdate();

					// Update grid mostly to help the helper
					gridStatusUpdate();

					// KeepAlive.
					keepAlive();
				}
			}
		}
		System.exit(0);
	}

	public void checkPlayerNames() {
		// At most one NPL request goes out per call: the first connection with a null name is
		// requested and set to "", so it is not requested again.
		for (int i = 0; i < TVget.connections.length; i++) {
			if (TVget.connections[i].getUserName() == null) {
				TVdirector.sendNPL(TVget.connections[i].playerNumber);
				TVget.connections[i].setUserName("");
				break;
			}
		}
	}

	public void buttonStatusUpdate() {
		// Let's update the buttons roughly every second
		if (prevButtonStatusUpdate + 1000 < System.currentTimeMillis()) {
			controlPanel.updateButtons();
			prevButtonStatusUpdate = System.currentTimeMillis();
		}
	}

	public void gridStatusUpdate() {
		// Let's update the grid roughly every 200 millisecond
		if (prevGridStatusUpdate + 200 < System.currentTimeMillis()) {
			TVdirector.showHelper();
			controlPanel.updateGrid();
			prevGridStatusUpdate = System.currentTimeMillis();
		}
	}

	public void keepAlive() {
		// Same pattern with a 10000 ms interval; the keep-alive is sent only when a packet has
		// just been processed.
		if (prevKeepAlive + 10000 < System.currentTimeMillis()) {
			IO_OUT.keepAlive();
			prevKeepAlive = System.currentTimeMillis();
		}
	}

	public static void main(String[] args) throws Exception {
		// All work happens inside the constructor, which ends the process with System.exit.
		new TVmain();
	}
}
