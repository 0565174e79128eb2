/*
 * Holds the numbers of a set of filled lines in parallel arrays sized by the line count: five main
 * numbers per line, two numbers per line in mEurojackpotEightNumbers, and one position value per
 * line.
 */
package eu.valvolix.web.ejp;

import android.util.Log;

import eu.valvolix.web.baseactivity.Settings;

public class EurojackpotLinesNumbers {
    
    /* Static variables ---------------------------------------------------- */
    public static final int EUROJACKPOT_MAIN_LINE_LENGTH = 5;
    public static final int EUROJACKPOT_EIGHT_LINE_LENGTH = 2;
    
    /* Public variables ---------------------------------------------------- */
    public int mFilledLinesCounter;
    public int[][] mEurojackpotMainNumbers;
    public int[][] mEurojackpotEightNumbers;
    public int[][] mEurojackpotLinePosition;
    
    
    /**
     * The count both sets mFilledLinesCounter and sizes every array; a count of 0 gives empty
     * arrays, and a negative count throws NegativeArraySizeException.
     */
    public EurojackpotLinesNumbers(int numberOfFilledLines){
        mFilledLinesCounter = 0;
        
        mFilledLinesCounter = numberOfFilledLines;
        
        mEurojackpotMainNumbers = new int[numberOfFilledLines][EUROJACKPOT_MAIN_LINE_LENGTH];
        mEurojackpotEightNumbers = new int[numberOfFilledLines][EUROJACKPOT_EIGHT_LINE_LENGTH];
        mEurojackpotLinePosition = new int[numberOfFilledLines][1];
    }
    
    /* ------------------------------------------------------------------------- */    
    public void printArray(String textBefore){
        
        for (int i = 0; i < mFilledLinesCounter; i++) {
            for (int j = 0; j < EUROJACKPOT_MAIN_LINE_LENGTH; j++ ) {
                if (Settings.useLogger) {
                    Log.w("Lotto:", textBefore + " " + mEurojackpotMainNumbers[i][j]);
                }
            }
            for (int j = 0; j < EUROJACKPOT_EIGHT_LINE_LENGTH; j++ ) {
                if (Settings.useLogger) {
                    Log.w("Lotto:", textBefore + " " + mEurojackpotEightNumbers[i][j]);
                }
            }
        }
        
        if (Settings.useLogger) {
            Log.w("Lotto:", "------------------------------------------------------");
        }
    }
}
