/*
 * Keeps small string values in named files under the app's private files directory, one value per
 * file. The static names select the files, loadValue reads a whole file back and saveValue
 * overwrites it.
 */
package eldorado.mobile.wallet;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;

public class FileHandler
{
  public static String PATH_ROULETTE_BLANK = "roulette_blank.dat";
  public static String pathAppName = "appname.dat";
  public static String pathCoupon = "fail_coupon.dat";
  public static String pathRewardCnt = "reward_cnt.dat";
  public static String pathTV_ID = "eldorado_id.dat";
  public static String pathProg = "cur_prog.dat";
  public static String pathHatchTime = "pathHatchTime.dat";
  public static String pathHatchedEgg = "hatched_egg.dat";
  public static String pathID = "user_id.dat";
  public static String pathNoMore = "no_more_notice.dat";
  public static String pathVer11 = "ver_11.dat";
  public static String paymentLog = "pay_log.dat";
  private static FileHandler fileHandler;
  public MainActivity activity;
  public File file;
  public InputStream is;
  
  public FileHandler(MainActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * Reads one character at a time until -1. Any failure, including a missing file, is printed and
   * yields whatever was read so far, so a file that was never written gives "".
   */
  public String loadValue(String path)
  {
    File f = new File(activity.getFilesDir(), path);
    StringBuilder result = new StringBuilder();
    FileReader fr;
    try
    {
      fr= new FileReader(f);
      for (;;)
      {
        int i = fr.read();
        if (i == -1) {
          break;
        }
        char ch = (char)i;
        result.append(ch);
      }
      fr.close();
    }
    catch (Exception fe)
    {
      fe.printStackTrace();
    }
    
    return result.toString();
  }
  
  /**
   * FileWriter without append mode replaces the file's previous contents. The writer is closed
   * even when write throws, as long as it was opened; an open failure only prints.
   */
  public void saveValue(String path, String value)
  {
    File file = new File(activity.getFilesDir(), path);
    FileWriter writer = null;
    try
    {
      writer = new FileWriter(file);
      writer.write(value);
    }
    catch (Exception fe)
    {
      fe.printStackTrace();
    }
    
    if (writer != null) {
      try
      {
        writer.close();
      }
      catch (Exception fe)
      {
        fe.printStackTrace();
      }
    }
  }
  
  public void init() {}
}
