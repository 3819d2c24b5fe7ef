import java.util.Random;

/**
 * Base for the camera control thread, holding the shared state for choosing cameras. The run
 * method here only prints a line, so subclasses are expected to override it.
 */
public class TVCameraControlMethods extends Thread {
	// cameras
	protected final int LFS_CAM = 0; // LFS internal camera
	protected final int CUSTOM_CAM = 1; // custom camera
	// LFS cameras
	protected final int LFS_ARCADE = 0; // arcade or cockpit camera
	protected final int LFS_HELICOPTER = 1; // helicopter or chase camera
	protected final int LFS_TVCAM = 2; // LFS TV mode
	protected final int LFS_DRIVER = 3; // driver cam
	protected final int LFS_CUSTOM = 4; // custom (right, left, front, back, ...)
	// custom cameras
	protected final int CUSTOM_EXTERNAL = 0; // external closeup std.
	
	// Connection to TVdirector
	// connection to program data
	protected TV TVdirector; // this is in fact a pointer to theTV object
	protected ControlPanel controlPanel; // dito
	protected TVconnection primaryConnection;
	protected TVconnection secondaryConnection;
	protected long primaryChangeTime;
	protected long secondaryChangeTime;
	
	// static camera data
	protected TVcam[] staticCams = new TVcam [0]; // default is empty
	protected TVcam[] staticCamsThisTrack = new TVcam [0]; // cameras for current track and set, default is empty
	protected String statusCorner;
	
	protected boolean stop = false;
	protected boolean work = false;
	protected boolean prevWasCustom = true;
	protected boolean forceChoseNewCam = true; // whenever this is set true, a new camera is chosen
	
	int closeCam;
	int prevCam = 0;
	int prevLFSCam = -1;
	int prevPrimary = -1; // -1 if none
	double pos = 0;
	protected String track = ""; // to save track and cameraset for caching
	protected String cameraSet = "";
	
	protected int []closeCams = new int [5]; // n closest cams, -1 if unused
	
	// random number generator for camera choice
	protected Random randCam = new Random();
	
	long lastChange;
	int prevHead = 0;
	
	// angle between two 3-dim vectors: acos((a1*b1+a2*b2+a3*b3)/(|a|*|b|))
	public double getVectorsAngle(double avec[], double bvec[]) {
		// The result is in radians, from 0 to PI. It is NaN if either vector has zero length,
		// since the divisor is then 0.
		return Math.acos(
				(avec[0]*bvec[0]+avec[1]*bvec[1]+avec[2]*bvec[2])/(Math.sqrt(avec[0]*avec[0]+avec[1]*avec[1]+avec[2]*avec[2])*Math.sqrt(bvec[0]*bvec[0]+bvec[1]*bvec[1]+bvec[2]*bvec[2])));
	}
	// this converts the values to LFS format: 32768 == PI
	public int radToLfs(double rad) {
		// For example, PI/2 gives 16384 and PI gives 32768. The cast truncates toward zero, so
		// negative angles round up.
		return (int)((rad/Math.PI)*32768d);
	}
	
	// Constructor
	public TVCameraControlMethods() {
		// initialise array with -1 (no camera)
		for (int n = 0; n < closeCams.length; n++) {
			// -1 marks a slot as unused, which is what reduceCamList and isInArray rely on.
			closeCams[n] = -1;
		}
	}
	
	public void setTV(TV theTV) {
		TVdirector = theTV;
	}

	public void setControlPanel(ControlPanel theControlPanel) {
		controlPanel = theControlPanel;
	}	
	
	// operational
	
	// work or stop!
	public void setStop(boolean newValue) {
		stop = newValue;
	}

	public void setWork(boolean newValue) {
		work = newValue;
	}
	
	// writing methods
	public void setPrimaryConnection(TVconnection newValue) {
		// A null value is only logged and is still stored, so readers of primaryConnection must
		// handle null.
		if (newValue == null) {
			System.out.println("Got a nullpointer - Primary");
		}
		primaryConnection = newValue;
		primaryChangeTime = System.currentTimeMillis();
		work = true;
		// Any change of the watched connection forces a new camera choice on the next pass.
		forceChoseNewCam = true;
	}
	
	public void setSecondaryConnection(TVconnection newValue) {
		if (newValue == null) {
			System.out.println("Got a nullpointer - Secondary");
		}
		secondaryConnection = newValue;
		secondaryChangeTime = System.currentTimeMillis();
		work = true;
		forceChoseNewCam = true;
	}
	
	// Reset methods
	public void resetPrimary() {
		primaryConnection = null;
		forceChoseNewCam = true;
	}
	
	public void resetSecondary() {
		secondaryConnection = null;
		forceChoseNewCam = true;
	}
	
	// sets cameras above if track or cameraset changed
	public void setTrackAndCameraSet() {
		// rebuild the camera list only if track or cameraset have changed
		String trackTesting = TVdirector.getTrack();
		String cameraSetTesting = controlPanel.getCurrentCameraSet();
		// The comparison runs on the cached track and camera set, so track and cameraSet must
		// never be null. They start as "" for that reason.
		if (!track.equals(trackTesting) || !cameraSet.equals(cameraSetTesting)) {
			// If staticCams is null, the cached track and set stay as they were and the filtered
			// list is not rebuilt.
			if (staticCams != null) {
				track = trackTesting;
				cameraSet = cameraSetTesting;
				// The first pass only counts matches so that the array can be sized exactly. The
				// second pass fills it, so both passes must use the same condition.
				int n = 0;
				for (int i = 0; i < staticCams.length; i++) {
					// Every element of staticCams must be non-null, and so must its track and set
					// name, or this line throws.
					if (staticCams[i].getTrack().equals(track) && staticCams[i].getSetName().equals(cameraSet)) {
						n++;
					}
				}
				staticCamsThisTrack = new TVcam[n];
				n = 0; // count again
				for (int i = 0; i < staticCams.length; i++) {
					if (staticCams[i].getTrack().equals(track) && staticCams[i].getSetName().equals(cameraSet)) {
						staticCamsThisTrack[n] = staticCams[i];
						n++;
					}
				}
			} // if != null
		}
		// whatever the reason for calling this, a new camera must be chosen
		forceChoseNewCam = true;
	}
	
	// staticcam handling
	
	// sets a new set of staticCams
	public void setStaticCams(TVcam [] newCams) {
		// The cached track and set are not cleared here. The filtered list is rebuilt only once
		// the track or camera set changes.
		staticCams = newCams;

		forceChoseNewCam = true;
	}
	
	// array handling
	
	// true if value is contained in camList
	public boolean isInArray(int[] camList, int value) {
		for (int i = 0; i < camList.length; i++) {
			if (camList[i] == value) {
				return true;
			}
		}
		return false;
	}
	
	// returns a copy of camList without the unused (-1) entries
	public int[] reduceCamList(int[] camList) {
		int count = 0;
		for (int i = 0; i < camList.length; i++) {
			if (camList[i] != -1) {
				count++;
			}
		}
		int[] reduced = new int[count];
		int n = 0;
		// The n < count guard stops the copy once every used entry has been taken. For example,
		// {3,-1,7,-1,-1} gives {3,7}.
		for (int i = 0; i < camList.length && n < count; i++) {
			if (camList[i] != -1) {
				reduced[n] = camList[i];
				n++;
			}
		}
		return reduced;
	}
	
	// lets the thread sleep for millis ms
	public void pauseFor(int millis) {
		try {
			sleep(millis);
		} catch (InterruptedException e) {
			// The interrupt is only logged, so the interrupted status is lost and the caller goes
			// on as if the pause had finished.
			System.out.println("I was interrupted.");
		}
	}

	// this thread only reports that it is working
	public void run() {
		System.out.println("Working!");
	}
}
