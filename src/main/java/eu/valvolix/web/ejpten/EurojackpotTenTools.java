/*
 * Keeps eight Eurojackpot lines in permanent storage. Each line is a map of 50 main cells in a 5
 * by 10 grid plus 10 extra cells. A cell counts as crossed when its value is above zero; the value
 * written is a random 1 to 10, and here it only matters that it is non-zero. Construction or
 * resume loads the map array from storage or builds eight empty maps, and pause writes it back.
 * automaticLinesFill crosses lines at random, and getEurojackpotLinesNumbers turns every filled
 * line into numbers through the lookup tables and puts them into the service storage.
 */
package eu.valvolix.web.ejpten;

import android.util.Log;

import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;

import java.util.Random;

public class EurojackpotTenTools
{
  /**
   * Maps a main-grid cell to its number as row * 10 + column + 1, so mainMap[3][9] stands for 40.
   */
  public static final int[][] EUROJACKPOT_NUMBERS_LOOKUP_MAIN =
  {
    {	1,	2,	3,	4,	5,	6,	7,	8,	9, 10 },
    {  11, 12, 13, 14, 15, 16, 17, 18, 19, 20 },
    {  21, 22, 23, 24, 25, 26, 27, 28, 29, 30 },
    {  31, 32, 33, 34, 35, 36, 37, 38, 39, 40 },
    {  41, 42, 43, 44, 45, 46, 47, 48, 49, 50 }
  };
  /**
   * Extra-row column index to number, so column 0 stands for 1.
   */
  public static final int[] EUROJACKPOT_NUMBERS_LOOKUP_TEN   = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
  
  /**
   * Supplies the 1 to 10 value written into a crossed cell; the cell positions in fillOutTheLine
   * come from a separate Random.
   */
  private       Random                      mRandom = new Random();
  public        EurojackpotTenLinesNumbers  mEurojackpotLinesNumbers;
  public        EurojackpotTenMapArrayHolder mEurojackpotMapArrayHolder = new EurojackpotTenMapArrayHolder();
  public        boolean                     mLinesAreInitialized = false;
  /**
   * Number of lines with isFilled set. updateFilledLinesCounter recounts it from the maps, but
   * automaticLinesFill raises it by the requested count without recounting.
   */
  public        int                         mFilledLinesCounter  = 0;
  
  public EurojackpotTenTools()
  {
    // Falls back to eight empty maps when nothing is stored; initializeLines replaces the array
    // allocated on the next line with a fresh one and persists it.
    if (!getEurojackpotMapsFromTheStorage())
    {
      mEurojackpotMapArrayHolder.mEurojackpotMapArray = new EurojackpotTenMap[ 8 ];
      initializeLines();
    }
  }
  
  public void resume()
  {
    if (!getEurojackpotMapsFromTheStorage())
    {
      mEurojackpotMapArrayHolder.mEurojackpotMapArray = new EurojackpotTenMap[ 8 ];
      initializeLines();
    }
    else
    {
      // Stored maps carry their isFilled flags, so the counter is rebuilt from them rather than
      // kept across a pause.
      updateFilledLinesCounter();
    }
      mLinesAreInitialized = true;
  }
  
  public void pause()
  {
    // Saves under the same key that getEurojackpotMapsFromTheStorage reads, so the next resume
    // gets these maps back.
    BaseActivity.getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.lotto.ejp.ten.maps.array",     mEurojackpotMapArrayHolder );
  }
  
  private boolean getEurojackpotMapsFromTheStorage()
  {
    EurojackpotTenMapArrayHolder maps;
    boolean success = false;
    if ((maps = (EurojackpotTenMapArrayHolder)BaseActivity.getBaseActivity().getService().getPermanentStorage().getFromPermanentStorage( "key.lotto.ejp.ten.maps.array" )) != null)
    {
      // Only the array is taken over; the holder object stays the one this class owns.
      mEurojackpotMapArrayHolder.mEurojackpotMapArray = maps.mEurojackpotMapArray;
      success = true;
    }
    return success;
  }
  
  public void initializeLines()
  {
    mEurojackpotMapArrayHolder.mEurojackpotMapArray = new EurojackpotTenMap[ 8 ];
    for (int i = 0; i < 8; i++)
    {
      mEurojackpotMapArrayHolder.mEurojackpotMapArray[ i ] = new EurojackpotTenMap();
    }
    mFilledLinesCounter = 0;
    mLinesAreInitialized = true;
    // Persists the cleared state at once, so a later load finds empty lines and not earlier ones.
    BaseActivity.getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.lotto.ejp.ten.maps.array",     mEurojackpotMapArrayHolder );
  }
  
  /**
   * Scans all 50 main cells of the line at position and counts every value above zero.
   */
  public int countMainX(int position)
  {
    int numberOfX = 0;
    for (int row = 0; row < 5; row++)
    {
      for (int column = 0; column < 10; column++)
      {
        if (mEurojackpotMapArrayHolder.mEurojackpotMapArray[ position ].mainMap[ row ][ column ] > 0)
        {
          numberOfX++;
        }
      }
    }
    return numberOfX;
  }
  
  /**
   * Counts the crossed cells among the line's ten extra cells.
   */
  public int countEightX(int position)
  {
    int numberOfX = 0;
    
    for (int row = 0; row < 10; row++)
    {
      if (mEurojackpotMapArrayHolder.mEurojackpotMapArray[ position ].tenMap[ row ] > 0)
      {
        numberOfX++;
      }
    }
    return numberOfX;
  }
  
  /**
   * Crosses random cells until the line has five main and two extra crosses, then sets isFilled.
   * Each pass picks one main cell and one extra cell. It crosses each only if that cell is empty
   * and its quota is not yet met, so a pick that hits a crossed cell wastes the pass. The method
   * then calls itself for another pass. Crosses present before the call are kept and count toward
   * the quotas.
   */
  public void fillOutTheLine(int lineIndex)
  {
    Random random = new Random();
    int map_x = random.nextInt( 10 );
    int map_y = random.nextInt( 5 );
    int eight_pos = random.nextInt( 10 );

    if ((countMainX( lineIndex ) < 5) && (mEurojackpotMapArrayHolder.mEurojackpotMapArray[ lineIndex ].mainMap[ map_y ][ map_x ] == 0))
    {
      mEurojackpotMapArrayHolder.mEurojackpotMapArray[ lineIndex ].mainMap[ map_y ][ map_x ] = mRandom.nextInt( 10 ) + 1;
    }

    if ((countEightX( lineIndex ) < 2) && (mEurojackpotMapArrayHolder.mEurojackpotMapArray[ lineIndex ].tenMap[ eight_pos ] == 0))
    {
      mEurojackpotMapArrayHolder.mEurojackpotMapArray[ lineIndex ].tenMap[ eight_pos ] = mRandom.nextInt( 10 ) + 1;
    }
    
    // Both tests use >=, so a line that already holds more crosses than the quotas also ends here
    // as filled.
    if ((countMainX( lineIndex ) >= 5) && (countEightX( lineIndex ) >= 2))
    {
      mEurojackpotMapArrayHolder.mEurojackpotMapArray[ lineIndex ].isFilled = true;
      if (Settings.useLogger){Log.w("Lotto:", "EUROJACKPOTLINE IS FILLED!");}
    }
    else
    {
      fillOutTheLine(lineIndex);//RECURSIVE CALL
    }
  }
  
  /**
   * Returns the lowest index whose line is not filled, or -1 when all eight are.
   */
  private int findFreeLine()
  {
    int freeLineIndex = -1;
    for (int i = 0; i < 8; i++)
    {
      if (!mEurojackpotMapArrayHolder.mEurojackpotMapArray[ i ].isFilled)
      {
        freeLineIndex  = i;
        break;
      }
    }
    return freeLineIndex;
  }
  
  public void updateFilledLinesCounter()
  {
    mFilledLinesCounter = 0;
    for (int i = 0; i < mEurojackpotMapArrayHolder.mEurojackpotMapArray.length; i++)
    {
      if (mEurojackpotMapArrayHolder.mEurojackpotMapArray[i].isFilled)
        mFilledLinesCounter++;
    }
  }  
  
  /**
   * Builds one output row per filled line, in line order, and stores the result. When no line is
   * filled, nothing is built and the previous mEurojackpotLinesNumbers stays as it was.
   */
  public void getEurojackpotLinesNumbers()
  {
    int linesCounter = 0;
    int pos = 0;
    int eightPos = 0;
    updateFilledLinesCounter();

    if (mFilledLinesCounter > 0)
    {
      mEurojackpotLinesNumbers = new EurojackpotTenLinesNumbers( mFilledLinesCounter );
      if (Settings.useLogger){Log.w("Lotto:", "mFilledLinesCounter : " + mFilledLinesCounter);}
      
      for (int i = 0; i < mEurojackpotMapArrayHolder.mEurojackpotMapArray.length; i++)
      {
        pos = 0;
        eightPos = 0;
        if (mEurojackpotMapArrayHolder.mEurojackpotMapArray[ i ].isFilled)
        {
          // Records the 1-based line slot, so line index 2 is stored as 3.
          mEurojackpotLinesNumbers.mEurojackpotLinePosition[ linesCounter ][ 0 ] = i + 1;
          if (Settings.useLogger){Log.w("Lotto:", "mEurojackpotLinesNumbers.mEurojackpotLinePosition[linesCounter][0]: " + mEurojackpotLinesNumbers.mEurojackpotLinePosition[ linesCounter ][ 0 ]);}

          // Main numbers come out in row-major order and therefore ascend: crosses at
          // mainMap[0][4] and mainMap[3][9] give 5, then 40.
          for (int row = 0; row < 5; row++)
          {
            int[] rowArray = mEurojackpotMapArrayHolder.mEurojackpotMapArray[ i ].mainMap[ row ];
            for (int column = 0; column < 10; column++)
            {
              if (rowArray[ column ] > 0)
              {
                mEurojackpotLinesNumbers.mEurojackpotMainNumbers[ linesCounter ][ pos ] = EUROJACKPOT_NUMBERS_LOOKUP_MAIN[ row ][ column ];
                if (Settings.useLogger){Log.w("Lotto:", "EUROJACKPOT MAIN LINE NUMBERS: " + mEurojackpotLinesNumbers.mEurojackpotMainNumbers[ linesCounter ][ pos ]);}
                if (Settings.useLogger){Log.w("Lotto:", "mEurojackpotLineNumbers pos: " + pos);}
                pos++;
              }
            }
          }

          int[] rowTenArray = mEurojackpotMapArrayHolder.mEurojackpotMapArray[ i ].tenMap;
          for (int columnEight = 0; columnEight < 10; columnEight++)
          {
            if (rowTenArray[ columnEight ] > 0)
            {
              mEurojackpotLinesNumbers.mEurojackpotEightNumbers[ linesCounter ][ eightPos ] = EUROJACKPOT_NUMBERS_LOOKUP_TEN[ columnEight ];
              eightPos++;
            }
          }
        }
        
        if (mEurojackpotMapArrayHolder.mEurojackpotMapArray[ i ].isFilled)
        {
          if (Settings.useLogger){Log.w("Lotto:", "mLotto49LineNumbers linesCounter: " + linesCounter);}
          linesCounter++;
        }
      }
      
      mEurojackpotLinesNumbers.printArray("mEurojackpotLinesNumbers STORED:");
      // Goes to the service storage, not to the permanent storage that holds the maps.
      BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.ejp.ten.filled.lines.numbers", mEurojackpotLinesNumbers);
    }
  }
  
  /**
   * Fills numberOfLinesToFill free lines, lowest index first, but only when that many lines are
   * still free. With 3 lines filled, a request for 6 finds only 5 free and does nothing.
   */
  public void automaticLinesFill(int numberOfLinesToFill)
  {
    if ((mFilledLinesCounter != 8) && ((8 - mFilledLinesCounter) >= numberOfLinesToFill))
    {
      for (int i = 0; i < numberOfLinesToFill; i++)
      {
        int lineIndex = findFreeLine();
        if (Settings.useLogger){Log.w("Lotto:", "lineIndex: "+lineIndex );}
        if (lineIndex >= 0) fillOutTheLine( lineIndex );
      }
      mFilledLinesCounter += numberOfLinesToFill;
    }
  }
}
