/**
 * Holds the last reported game state as plain fields that callers set one at a time and read back,
 * with no checks, conversions or side effects between them. The stateFlags integer packs fourteen
 * single-bit flags, and each getStateISS method masks it with one constant to report whether that
 * bit is set. The input, output, camera-control and control-panel references are stored as public
 * fields, but no method in this class calls them.
 */
public class TVGameStatus {
	/**
	 * replaySpeed starts at 1, numPlayers and raceLaps at 0, and track at the empty string, so
	 * these have defined values before the first update; the other ints start at Java's default 0.
	 */
	private float replaySpeed = 1;
	private int stateFlags;
	private int inGameCam;
	private int viewPlayer;
	private int numPlayers = 0;
	private int numConns;
	private int numFinished;
	private int raceInProgress;
	private int qualMins;
	private int raceLaps = 0;
	private String track = "";
	private int weather;
	private int wind;
	private int numNodes;
	private int finishLineNode;
	
	private boolean updateMenu = false;
	private boolean raceEnd = false;
	
	public TVin IO_IN;
	public TVout IO_OUT;
	
	public TVCameraControl cameraControl;
	public ControlPanel controlPanel;
	
	// instantiation
	public TVGameStatus(TVin theIO_IN, TVout theIO_OUT) {
		IO_IN = theIO_IN;
		IO_OUT = theIO_OUT;
	}
	
	// give references to main managers
	
	public void setTVCameraControl(TVCameraControl theCameraControl) {
		cameraControl = theCameraControl;
	}
	
	public void setControlPanel(ControlPanel theControlPanel) {
		controlPanel = theControlPanel;
	}

	public boolean getUpdateMenu() {
		return updateMenu;
	}
	
	public boolean getRaceEnd() {
		return raceEnd;
	}

	/**
	 * Stored as given with no range check, so zero or negative speeds pass straight through to
	 * getReplaySpeed.
	 */
	public void setReplaySpeed(float newValue) {
		replaySpeed = newValue;
	}
	
	public void setRaceEnd(boolean newValue) {
		raceEnd = newValue;
	}

	/**
	 * Replaces the whole bit set at once, so each getStateISS result reflects only the flags in
	 * the latest value passed here.
	 */
	public void setStateFlags(int newValue) {
		stateFlags = newValue;
	}
	
	public void setInGameCam(int newValue) {
		inGameCam = newValue;
	}
	
	public void setViewPlayer(int newValue) {
		viewPlayer = newValue;
	}
	
	public void setNumPlayers(int newValue) {
		numPlayers = newValue;
	}
	
	public void setNumConns(int newValue) {
		numConns = newValue;
	}
	
	public void setNumFinished(int newValue) {
		numFinished = newValue;
	}
	
	public void setRaceInProgress(int newValue) {
		raceInProgress = newValue;
	}
	
	public void setQualMins(int newValue) {
		qualMins = newValue;
	}
	
	public void setRaceLaps(int newValue) {
		raceLaps = newValue;
	}
	
	/**
	 * The value is kept as given, so passing null here makes getTrack return null despite the
	 * empty-string default.
	 */
	public void setTrack(String newValue) {
		track = newValue;
	}
	
	public void setWeather(int newValue) {
		weather = newValue;
	}
	
	public void setWind(int newValue) {
		wind = newValue;
	}
	
	public void setNumNodes(int newValue) {
		numNodes = newValue;
	}
	
	public void setFinishLineNode(int newValue) {
		finishLineNode = newValue;
	}
	
	// get
	
	public int getStateFlags() {
		return stateFlags;
	}
	
	// state flag bits
	public static final int MASTERFLAGS = 16383;
	public static final int ISS_GAME = 1; // "in game (or MPR)"
	public static final int ISS_REPLAY = 2; // "in SPR"
	public static final int ISS_PAUSED = 4;
	public static final int ISS_SHIFTU = 8; // "in SHIFT+U mode"
	public static final int ISS_SHIFTU_HIGH = 16;
	public static final int ISS_SHIFTU_FOLLOW = 32;
	public static final int ISS_SHIFTU_NO_OPT = 64;
	public static final int ISS_SHOW_2D = 128;
	public static final int ISS_FRONT_END = 256;
	public static final int ISS_MULTI = 512; // "in MPR"
	public static final int ISS_MPSPEEDUP = 1024; // "multiplayer speedup option"
	public static final int ISS_WINDOWED = 2048; // "running in a window"
	public static final int ISS_SOUND_MUTE = 4096; // "sound is switched off"
	public static final int ISS_VIEW_OVERRIDE = 8192;
	
	// booleans for quick access
	public boolean getStateISSGAME() {
		// Each constant is a single bit, so the equality test is true exactly when that bit is
		// set; for example stateFlags 515 (512 + 2 + 1) makes the ISS_GAME, ISS_REPLAY and
		// ISS_MULTI getters true and all the others false.
		return ((stateFlags & ISS_GAME) == ISS_GAME)?true:false;
	} 
	public boolean getStateISSREPLAY() {
		return ((stateFlags & ISS_REPLAY) == ISS_REPLAY)?true:false;
	}
	public boolean getStateISSPAUSED() {
		return ((stateFlags & ISS_PAUSED) == ISS_PAUSED)?true:false;
	}
	public boolean getStateISSSHIFTU() {
		return ((stateFlags & ISS_SHIFTU) == ISS_SHIFTU)?true:false;
	}
	public boolean getStateISSSHIFTU_HIGH() {
		return ((stateFlags & ISS_SHIFTU_HIGH) == ISS_SHIFTU_HIGH)?true:false;
	}
	public boolean getStateISSSHIFTU_FOLLOW() {
		return ((stateFlags & ISS_SHIFTU_FOLLOW) == ISS_SHIFTU_FOLLOW)?true:false;
	}
	public boolean getStateISSSHIFTU_NO_OPT() {
		return ((stateFlags & ISS_SHIFTU_NO_OPT) == ISS_SHIFTU_NO_OPT)?true:false;
	}
	public boolean getStateISSSHOW_2D() {
		return ((stateFlags & ISS_SHOW_2D) == ISS_SHOW_2D)?true:false;
	}
	public boolean getStateISSFRONT_END() {
		return ((stateFlags & ISS_FRONT_END) == ISS_FRONT_END)?true:false;
	}
	public boolean getStateISSMULTI() {
		return ((stateFlags & ISS_MULTI) == ISS_MULTI)?true:false;
	}
	public boolean getStateISSMPSPEEDUP() {
		return ((stateFlags & ISS_MPSPEEDUP) == ISS_MPSPEEDUP)?true:false;
	}
	public boolean getStateISSWINDOWED() {
		return ((stateFlags & ISS_WINDOWED) == ISS_WINDOWED)?true:false;
	}
	public boolean getStateISSSOUND_MUTE() {
		return ((stateFlags & ISS_SOUND_MUTE) == ISS_SOUND_MUTE)?true:false;
	}
	public boolean getStateISSVIEW_OVERRIDE() {
		return ((stateFlags & ISS_VIEW_OVERRIDE) == ISS_VIEW_OVERRIDE)?true:false;
	}
	
	public float getReplaySpeed() {
		return replaySpeed;
	}

	public int getInGameCam() {
		return inGameCam;
	}
	
	public int getViewPlayer() {
		return viewPlayer;
	}
	
	public int getNumPlayers() {
		return numPlayers;
	}
	
	public int getNumConns() {
		return numConns;
	}
	
	public int getNumFinished() {
		return numFinished;
	}
	
	public int getRaceInProgress() {
		return raceInProgress;
	}
	
	public int getQualMins() {
		return qualMins;
	}
	
	public int getRaceLaps() {
		return raceLaps;
	}
	
	public String getTrack() {
		return track;
	}
	
	public int getWeather() {
		return weather;
	}
	
	public int getWind() {
		return wind;
	}
	
	public int getNumNodes() {
		return numNodes;
	}
	
	public int getFinishLineNode() {
		return finishLineNode;
	}

}
