/**
 * Prints fifteen tab-separated rows of position and size in units of 65536 per meter: rows with
 * even i take x 0, odd rows x 6.3 m, y falls 16 m every two rows, size fixed at 1.25 by 8.5 m.
 */
public class CheckGrid {

  public static void main(String args[])
  {
    int j=0;
    int oneMeterInLfs=65536;

    int[] a=new int[3];
    a[0]=0;
    a[1]=(int)(6.3*oneMeterInLfs);
    a[2]=-(int)(6.3*oneMeterInLfs);
    
    int sizex=(int)(1.25*oneMeterInLfs);
    int sizey=(int)(8.5*oneMeterInLfs);
    

    for (int i=1; i<16; i++)
    {          
      int posx=a[i%2==0?0:j==0?1:2];
      int posy=(-(i/2))*(int)(16.0*oneMeterInLfs);

      System.out.println(posx+"\t"+posy+"\t"+sizex+"\t"+sizey); 
    }
      
  }  

}
