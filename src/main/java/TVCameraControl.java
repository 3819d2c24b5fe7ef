/**
 * Every 105 ms while work is set, run calls setCamera, which picks a camera for the primary car
 * and aims it. In custom external mode findCam gathers the track's static cameras whose node range
 * or area holds the primary car, and choseNewCam picks one, mostly by weighted chance, when that
 * set changes or a choice is forced. setLinePos and predictPosition then place line cameras and
 * aim at where the car is projected to be. Heading, pitch and field of view are computed toward
 * that point, widened for a nearby secondary car, and sent through TVdirector. Otherwise the
 * game's own views are selected. Fields such as closeCam, closeCams, prevCam, prevPrimary,
 * prevHead and lastChange carry over between calls and decide when commands are sent again.
 */
public class TVCameraControl extends TVCameraControlMethods{

  /**
   * Extra degrees of view added while the aim is pulled toward the secondary car; 0 when there is
   * none or it is 55° or more away.
   */
  double secondaryFOV=0;

  /**
   * Returns an index into staticCamsThisTrack or -1; when the matching set equals closeCams and no
   * choice is forced, the closeCam from an earlier call is returned unchanged.
   */
  public int findCam()
  {

    int camPos=-1;

    // Sized like closeCams, so matches beyond that length are dropped by the checks below.
    int[] tempCloseCams=new int[closeCams.length];

    int numCloseCams=0;

    boolean arrUnchanged=true;

    // With no cameras for the track, closeCams is left as it was.
    if (staticCamsThisTrack.length<1) return camPos;

    if (primaryConnection!=null)
    {
      for (int i=0; i<staticCamsThisTrack.length; i++)
      {

        if (staticCamsThisTrack[i].areaDef==TVcam.DEF_NODE)//node cams
        {
          // Node range is inclusive at both ends.
          if (primaryConnection.node>=staticCamsThisTrack[i].startNode && primaryConnection.node<=staticCamsThisTrack[i].stopNode)
          {
            if (numCloseCams<closeCams.length)
            {
              tempCloseCams[numCloseCams]=i;
              numCloseCams++;
            }
          }
        }
        else if (staticCamsThisTrack[i].areaDef==TVcam.DEF_AREA)
        {
          // Area cameras test only the car's x and y; height is ignored.
          if (staticCamsThisTrack[i].area.contains(primaryConnection.x, primaryConnection.y))
          {
            if (numCloseCams<closeCams.length)
            {
              tempCloseCams[numCloseCams]=i;
              numCloseCams++;
            }
          }

        }

      }

    }
    else
    {
      // The list then stays empty, so the next branch clears closeCams and returns -1.
      System.out.println("No primary connection was set.");
    }

    // An empty list is stored as well, so a car that comes back to the same cameras is given a new
    // choice.
    if (numCloseCams==0)
    {
      for (int i=0; i<closeCams.length; i++) closeCams[i]=-1;
      camPos=-1;
      return camPos;
    }

    // Matches are collected in camera index order, so padding with -1 lets the same set compare
    // equal slot by slot.
    for (int i=numCloseCams; i<closeCams.length; i++) tempCloseCams[i]=-1;

    // arrUnchanged ends up false when the list differs from last time, and that is what triggers a
    // new choice.
    for (int i=0; i<closeCams.length; i++) if (closeCams[i]!=tempCloseCams[i]) {arrUnchanged=false; break;}

    // forceChoseNewCam is a one-shot request and is cleared once used.
    if (arrUnchanged==false || forceChoseNewCam==true)
    {
      closeCam=choseNewCam(tempCloseCams);
      forceChoseNewCam=false;
    }


    closeCams=tempCloseCams;

    return closeCam;

  }

  /**
   * Applies its rules in order: a camera with probability 100 wins at once; the current camera is
   * kept early in its node range or within 3 s of the last change; otherwise it picks by weighted
   * chance.
   */
  public int choseNewCam(int[] cams)
  {

    int[] addCams=reduceCamList(cams);


    if (addCams.length<1) return -1;

    double randomCam;

    int summ=0;

    for (int i=0; i<addCams.length; i++)
    {
      if (staticCamsThisTrack[addCams[i]].getProbability()==100)
      {
        // lastChange is stamped only on a real switch, which starts the 3 s hold below.
        if (addCams[i]!=closeCam) lastChange=System.currentTimeMillis();
        return addCams[i];
      }
    }


    if (isInArray(addCams, closeCam))
    {
      // Node fraction example: startNode 100, stopNode 200, car at node 120 gives 0.2, below 0.25,
      // so the camera is kept.
      if (staticCamsThisTrack[closeCam].areaDef==TVcam.DEF_NODE && (((double)primaryConnection.node-staticCamsThisTrack[closeCam].startNode)/((double)staticCamsThisTrack[closeCam].stopNode-staticCamsThisTrack[closeCam].startNode))<0.25)
      {
        return closeCam;
      }
      else if ((System.currentTimeMillis()-lastChange)<3000)
      {
        return closeCam;
      }

    }

    for (int i=0; i<addCams.length; i++)
    {
      summ+=staticCamsThisTrack[addCams[i]].getProbability();
    }

    // Each camera's share of summ is subtracted until the draw goes below zero; with probabilities
    // 30 and 70 and a draw of 0.5, 0.5−0.3=0.2, then 0.2−0.7<0, so the second camera is picked.
    randomCam=randCam.nextDouble();

    for (int i=0; i<addCams.length; i++)
    {
      randomCam=randomCam-((double)staticCamsThisTrack[addCams[i]].getProbability()/summ);

      if (randomCam<0)
      {
        if (addCams[i]==closeCam) return addCams[i];
        else lastChange=System.currentTimeMillis();
        return addCams[i];
      }
    }

    // Reached only if rounding leaves the draw at or above zero after the last share.
    return addCams[addCams.length-1];
  }

  /**
   * Sets the field pos to a 0..1 fraction along the line from the start point s to the end point
   * e.
   */
  public void setLinePos(int n)
  {
    if (staticCamsThisTrack[n].linePositioning==TVcam.LINE_NEAREST)
    {
      int[] pp=predictPosition(primaryConnection);

      double[] a=new double[3];
      double[] b=new double[3];
      // Vectors are converted to meters; a runs from end to start, b from the predicted car
      // position to start.
      a[0]=(double)(staticCamsThisTrack[n].sX-staticCamsThisTrack[n].eX)/65536;
      a[1]=(double)(staticCamsThisTrack[n].sY-staticCamsThisTrack[n].eY)/65536;
      a[2]=(double)(staticCamsThisTrack[n].sZ-staticCamsThisTrack[n].eZ)/65536;

      b[0]=(double)(staticCamsThisTrack[n].sX-pp[0])/65536;
      b[1]=(double)(staticCamsThisTrack[n].sY-pp[1])/65536;
      b[2]=(double)(staticCamsThisTrack[n].sZ-pp[2])/65536;

      // An angle over 90° at the start point means the car projects before the start, and the same
      // at the end point means past the end.
      double angle_s=getVectorsAngle(a, b);


      double[] ba=new double[3];
      double[] bb=new double[3];
      ba[0]=(double)(staticCamsThisTrack[n].eX-staticCamsThisTrack[n].sX)/65536;
      ba[1]=(double)(staticCamsThisTrack[n].eY-staticCamsThisTrack[n].sY)/65536;
      ba[2]=(double)(staticCamsThisTrack[n].eZ-staticCamsThisTrack[n].sZ)/65536;

      bb[0]=(double)(staticCamsThisTrack[n].eX-pp[0])/65536;
      bb[1]=(double)(staticCamsThisTrack[n].eY-pp[1])/65536;
      bb[2]=(double)(staticCamsThisTrack[n].eZ-pp[2])/65536;

      double angle_e=getVectorsAngle(ba, bb);


      if (angle_s>(Math.PI/2))
      {
        pos=0;
      }
      else if (angle_e>(Math.PI/2))
      {
        pos=1;
      }
      else
      {
        // Projection of b onto the line over its length; with a 10 m line and the car 4 m from
        // start at 60°, 4·0.5/10 gives 0.2.
        pos=(Math.cos(angle_s)*Math.sqrt(b[0]*b[0]+b[1]*b[1]+b[2]*b[2])/Math.sqrt(a[0]*a[0]+a[1]*a[1]+a[2]*a[2]));
      }

      double length=(Math.sqrt(a[0]*a[0]+a[1]*a[1]+a[2]*a[2]));

      // lineOffset, in 65536ths of a meter, moves pos by that distance along the line: 2 m on a 10
      // m line adds 0.2 before clamping.
      pos+=(staticCamsThisTrack[n].lineOffset/(double)65536)/length;

      if (pos>1) pos=1;
      if (pos<0) pos=0;
    }
    else if (staticCamsThisTrack[n].linePositioning==TVcam.LINE_PROPORTIONAL)
    {
      // A zero node range gives 0 rather than dividing by zero.
      if (staticCamsThisTrack[n].stopNode-staticCamsThisTrack[n].startNode!=0) pos=(double)(primaryConnection.node-staticCamsThisTrack[n].startNode)/(staticCamsThisTrack[n].stopNode-staticCamsThisTrack[n].startNode);
      else pos=0;
    }
    else pos=0;
  }

  public int[] predictPosition(TVconnection con)
  {
    int[] result=new int[3];

    // Speed is rescaled as speed/32768·100 and later multiplied by 65536, so the step is in map
    // units per second of time.
    double speed=((double)con.speed/32768)*100;
    double time;
    // Looks 0.3 s ahead plus the replay-scaled seconds since primaryChangeTime; 1 s at replay
    // speed 1 gives 1.3 s.
    if (!TVdirector.getStateISSPAUSED()) time=0.3+TVdirector.getReplaySpeed()*((double)(System.currentTimeMillis()-primaryChangeTime)/1000);
    else time=0.3;

    // direction/10430.378 turns a 0..65535 angle into radians (65536/2π); direction 0 moves along
    // +y, and x is subtracted.
    result[0]=(int)(con.x-Math.sin(con.direction/10430.378)*(speed*65536)*time);
    result[1]=(int)(con.y+Math.cos(con.direction/10430.378)*(speed*65536)*time);
    // Height follows the last z change times time, not speed.
    result[2]=con.z+(int)((con.z-con.z_prev)*time);

    return result;
  }

  public void setCamera()
  {

    boolean isOk=false;

    // Only this mode uses the track cameras; findCam returning -1 sends control to the else
    // branch.
    if (controlPanel.getMainType()==CUSTOM_CAM && controlPanel.getSubType()==CUSTOM_EXTERNAL)
    {
      closeCam=findCam();
      isOk=true;
      if (closeCam==-1) isOk=false;
    }

    if (isOk)
    {
      if (!controlPanel.getStatusCorner().equals(staticCamsThisTrack[closeCam].getName())) controlPanel.setStatusCorner("Current camera: "+staticCamsThisTrack[closeCam].getName());

      if (staticCamsThisTrack[closeCam].type==TVcam.TYPE_LINE)//Line cam
      {

        setLinePos(closeCam);

        // Places the line camera at pos between s and e; the vec fields are its position for all
        // aiming below.
        staticCamsThisTrack[closeCam].vecX=(int)(pos*(staticCamsThisTrack[closeCam].eX-staticCamsThisTrack[closeCam].sX)+staticCamsThisTrack[closeCam].sX);
        staticCamsThisTrack[closeCam].vecY=(int)(pos*(staticCamsThisTrack[closeCam].eY-staticCamsThisTrack[closeCam].sY)+staticCamsThisTrack[closeCam].sY);
        staticCamsThisTrack[closeCam].vecZ=(int)(pos*(staticCamsThisTrack[closeCam].eZ-staticCamsThisTrack[closeCam].sZ)+staticCamsThisTrack[closeCam].sZ);

      }

      int[] pp=predictPosition(primaryConnection);

      double us,ud;
      int aimX=0, aimY=0, aimZ=0;


      if (secondaryConnection!=null)
      {
        int[] ssp=predictPosition(secondaryConnection);

        int dx=(pp[0]-ssp[0])/65536;
        int dy=(pp[1]-ssp[1])/65536;

        int secondaryDist=(int)Math.sqrt(dx*dx+dy*dy);

        double[] aa=new double[3];
        double[] bb=new double[3];

        aa[0]=(staticCamsThisTrack[closeCam].vecX-pp[0])/(double)65536;
        aa[1]=(staticCamsThisTrack[closeCam].vecY-pp[1])/(double)65536;
        aa[2]=(staticCamsThisTrack[closeCam].vecZ-pp[2])/(double)65536;

        bb[0]=(staticCamsThisTrack[closeCam].vecX-ssp[0])/(double)65536;
        bb[1]=(staticCamsThisTrack[closeCam].vecY-ssp[1])/(double)65536;
        bb[2]=(staticCamsThisTrack[closeCam].vecZ-ssp[2])/(double)65536;

        // Angle at the camera between the two predicted car positions.
        double angleas=getVectorsAngle(aa, bb);

        double maxAngle=55;

        if (Math.toDegrees(Math.abs(angleas))<maxAngle)
        {

          // aim between both cars, closer to the middle the smaller the angle
          double temppos=0.5*((maxAngle-Math.toDegrees(Math.abs(angleas)))/maxAngle);

          aimX=(int)(pp[0]+temppos*(ssp[0]-pp[0]));
          aimY=(int)(pp[1]+temppos*(ssp[1]-pp[1]));
          aimZ=(int)(pp[2]+temppos*(ssp[2]-pp[2]));

          double[] aaa=new double[3];
          aaa[0]=(staticCamsThisTrack[closeCam].vecX-aimX)/(double)65536;
          aaa[1]=(staticCamsThisTrack[closeCam].vecY-aimY)/(double)65536;
          aaa[2]=(staticCamsThisTrack[closeCam].vecZ-aimZ)/(double)65536;

          double angleas1=getVectorsAngle(aa, aaa);

          // View widens to twice the angle from the primary car to the aim point plus 5°, capped
          // at 90°.
          secondaryFOV=5+2*Math.toDegrees(angleas1);

          if (secondaryFOV>90) secondaryFOV=90;
        }
        else
        {
          secondaryFOV=0;
          aimX=pp[0];
          aimY=pp[1];
          aimZ=pp[2];
        }
      }
      else
      {
        secondaryFOV=0;
        aimX=pp[0];
        aimY=pp[1];
        aimZ=pp[2];
      }

      double distX=(aimX-staticCamsThisTrack[closeCam].vecX);

      double distY=(aimY-staticCamsThisTrack[closeCam].vecY);

      double distZ=(aimZ-staticCamsThisTrack[closeCam].vecZ);

      double distxy=Math.sqrt(distY*distY+distX*distX);
      double distxyz=Math.sqrt(distY*distY+distX*distX+distZ*distZ);

      // Heading follows the quadrant of the camera-to-aim vector, in 65536 units per turn; when
      // distX or distY is exactly 0 no branch matches and the old heading stays.
      if (staticCamsThisTrack[closeCam].headingFree)
      {
        if (distX<0 && distY>0)//1st square
        {
          us=Math.abs(distX);
          ud=Math.abs(distY);
          staticCamsThisTrack[closeCam].heading=(int)((Math.atan(us/ud)+Math.PI)*10430.378);
        }
        else if (distX<0 && distY<0)//2nd
        {
          us=Math.abs(distX);
          ud=Math.abs(distY);
          staticCamsThisTrack[closeCam].heading=(int)((2*Math.PI-Math.atan(us/ud))*10430.378);
        }
        else if (distX>0 && distY<0)//3rd
        {
          us=Math.abs(distX);
          ud=Math.abs(distY);
          staticCamsThisTrack[closeCam].heading=(int)((Math.atan(us/ud))*10430.378);
        }
        else if (distX>0 && distY>0)//4th
        {
          us=Math.abs(distY);
          ud=Math.abs(distxy);
          staticCamsThisTrack[closeCam].heading=(int)((Math.asin(us/ud)+(Math.PI/2))*10430.378);
        }

      }

      if (staticCamsThisTrack[closeCam].pitchFree)
      {
        // Aim above the camera gives 2π minus the angle, a wrapped negative pitch; distZ of 0
        // leaves pitch unchanged.
        if (distZ>0)
        {
          us=Math.abs(distZ);
          ud=Math.abs(distxy);
          staticCamsThisTrack[closeCam].pitch=(int)((2*Math.PI-Math.atan(us/ud))*10430.378);
        }
        if (distZ<0)
        {
          us=Math.abs(distZ);
          ud=Math.abs(distxy);
          staticCamsThisTrack[closeCam].pitch=(int)((Math.atan(us/ud))*10430.378);
        }
      }

      if (staticCamsThisTrack[closeCam].fovFree)
      {
        // 2·atan(4 m / distance) frames about 8 m around the aim: at 8 m away atan(0.5)≈26.6°,
        // giving about 53° plus secondaryFOV.
        staticCamsThisTrack[closeCam].fov=(float)secondaryFOV+(float)(2*Math.toDegrees(Math.atan(65536*4/distxyz)));
        if (staticCamsThisTrack[closeCam].fov>90) staticCamsThisTrack[closeCam].fov=90;
      }

      // This clamp also covers cameras whose fov is not free.
      if (staticCamsThisTrack[closeCam].fov<5) staticCamsThisTrack[closeCam].fov=5;
      if (staticCamsThisTrack[closeCam].fov>120) staticCamsThisTrack[closeCam].fov=120;

      // camTime is 550 for the same camera but reset to 0 below when the camera or the primary car
      // changed, and then the camera is also sent once before the flags change.
      if (prevCam==closeCam) staticCamsThisTrack[closeCam].camTime=550;

      if (prevCam!=closeCam || prevPrimary!=primaryConnection.uniqueID)
      {
        staticCamsThisTrack[closeCam].camTime=0;
        TVdirector.sendCPP(staticCamsThisTrack[closeCam],LFS_TVCAM,primaryConnection.playerNumber);
      }


      prevCam=closeCam;

      // Clears a set of state flags, then sets ISS_SHIFTU and ISS_VIEW_OVERRIDE before sending the
      // camera position.
      TVdirector.setStateFlags(TVdirector.getStateFlags()&0x3e4f);


      TVdirector.setStateFlags(TVdirector.getStateFlags()|TVGameStatus.ISS_SHIFTU);
      TVdirector.setStateFlags(TVdirector.getStateFlags()|TVGameStatus.ISS_VIEW_OVERRIDE);

      TVdirector.sendCPP(staticCamsThisTrack[closeCam],LFS_TVCAM,primaryConnection.playerNumber);

      prevWasCustom=true;
    }
    else
    {
      if (closeCam==-1 || controlPanel.getMainType()==LFS_CAM || !isOk)
      {

        // Reached for the game's own views or when no track camera matched.
        TVdirector.setStateFlags(TVdirector.getStateFlags()&0x1e07);
        TVdirector.setStateFlags(TVdirector.getStateFlags()|TVGameStatus.ISS_VIEW_OVERRIDE);

        if (primaryConnection!=null)
        {

          if (controlPanel.getMainType()==4 || controlPanel.getReserveCam()==LFS_CUSTOM)
          {

            // Chase view turned toward the secondary car.
            TVdirector.sendSCC(primaryConnection.uniqueID,LFS_CUSTOM);

            if (secondaryConnection!=null)
            {

              int THeading=0;


              // Vector from primary to secondary car in map units, turned into a heading by the
              // same quadrant rule as above.
              double x=secondaryConnection.x-primaryConnection.x;
              double y=secondaryConnection.y-primaryConnection.y;
              double z=secondaryConnection.z-primaryConnection.z;
              double dist=Math.sqrt(x*x+y*y);
              double u;
              double d;

              if (x<0 && y>0)//1st square
              {
                u=Math.abs(x);
                d=Math.abs(y);
                THeading=(int)((Math.atan(u/d)+Math.PI)*10430.378);
              }
              else if (x<0 && y<0)//2nd
              {
                u=Math.abs(x);
                d=Math.abs(y);
                THeading=(int)((2*Math.PI-Math.atan(u/d))*10430.378);
              }
              else if (x>0 && y<0)//3rd
              {
                u=Math.abs(x);
                d=Math.abs(y);
                THeading=(int)((Math.atan(u/d))*10430.378);
              }
              else if (x>0 && y>0)//4th
              {
                u=Math.abs(y);
                d=Math.abs(dist);
                THeading=(int)((Math.asin(u/d)+(Math.PI/2))*10430.378);
              }



              // Made relative to the car's own heading, rotated half a turn, then wrapped into
              // 0..65535.
              THeading=THeading-primaryConnection.heading;

              THeading=THeading+32768;

              if (THeading<0) THeading+=65536;
              if (THeading>65535) THeading-=65536;

              // When the heading crosses 32768 between the 16384..32768 and 32768..49152 ranges,
              // it is sent in three steps via 32766 and 32770 instead of one packet with time 200.
              if ((prevHead>=16384 && prevHead<32768) && (THeading>32768 && THeading<49152))
              {
                TVdirector.sendCPP(0,0,0,32766,0,0,70,20,LFS_CUSTOM,primaryConnection.playerNumber);
                TVdirector.sendCPP(0,0,0,32770,0,0,70,0,LFS_CUSTOM,primaryConnection.playerNumber);
                TVdirector.sendCPP(0,0,0,THeading,0,0,70,20,LFS_CUSTOM,primaryConnection.playerNumber);
              }
              else if ((THeading>=16384 && THeading<32768) && (prevHead>32768 && prevHead<49152))
              {
                TVdirector.sendCPP(0,0,0,32770,0,0,70,20,LFS_CUSTOM,primaryConnection.playerNumber);
                TVdirector.sendCPP(0,0,0,32766,0,0,70,0,LFS_CUSTOM,primaryConnection.playerNumber);
                TVdirector.sendCPP(0,0,0,THeading,0,0,70,20,LFS_CUSTOM,primaryConnection.playerNumber);
              }
              else
              {
                TVdirector.sendCPP(0,0,0,THeading,0,0,70,200,LFS_CUSTOM,primaryConnection.playerNumber);
              }

              prevHead=THeading;
              prevWasCustom=true;
            }
            else TVdirector.sendCPP(0,0,0,0,0,0,70,0,LFS_CUSTOM,primaryConnection.playerNumber);
          }
          else if (controlPanel.getMainType()==CUSTOM_CAM && (prevLFSCam!=controlPanel.getReserveCam() || prevWasCustom || prevPrimary!=primaryConnection.uniqueID))
          {
            TVdirector.sendCPP(0,0,0,0,0,0,70,0,controlPanel.getReserveCam(),primaryConnection.playerNumber);
            TVdirector.sendSCC(primaryConnection.uniqueID,controlPanel.getReserveCam());
            prevWasCustom=false;
            prevLFSCam=controlPanel.getReserveCam();
          }
          else if (controlPanel.getMainType()==LFS_CAM && (prevLFSCam!=controlPanel.getSubType() || prevWasCustom || prevPrimary!=primaryConnection.uniqueID))
          {
            TVdirector.sendCPP(0,0,0,0,0,0,70,0,controlPanel.getSubType(),primaryConnection.playerNumber);
            TVdirector.sendSCC(primaryConnection.uniqueID,controlPanel.getSubType());
            prevWasCustom=false;
            prevLFSCam=controlPanel.getSubType();
          }

        }

      }
    }
    // Updated last so the checks above compare against the previous call's car.
    if (primaryConnection!=null) prevPrimary=primaryConnection.uniqueID;

  }

  /**
   * Polls until stop is set; work gates each setCamera call.
   */
  public void run()
  {
    while (!stop)
    {
      pauseFor(105);

      if (work)
      {
        setCamera();
      }

    }
  }

}
