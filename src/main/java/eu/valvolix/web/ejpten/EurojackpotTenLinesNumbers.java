/*
 * Holds the numbers of a set of filled lines in three arrays with one row per line: five main
 * numbers, two numbers in the "eight" array, and one position value. printArray writes the main
 * and eight numbers to the log, but only when Settings.useLogger is on.
 */
package eu.valvolix.web.ejpten;

import android.util.Log;

import eu.valvolix.web.baseactivity.Settings;

import java.lang.reflect.Array;

public class EurojackpotTenLinesNumbers {
	
	public static final int EUROJACKPOT_MAIN_LINE_LENGTH = 5;
	
	public static final int EUROJACKPOT_EIGHT_LINE_LENGTH = 2;

	
	public int[][] mEurojackpotMainNumbers;
	
	public int[][] mEurojackpotEightNumbers;
	
	public int[][] mEurojackpotLinePosition;
	
	public int mFilledLinesCounter = 0;
	
		
	/**
	 * Array.newInstance with dimensions {n, 5} yields a zero-filled int[n][5]; n = 0 gives empty
	 * arrays, and a negative n throws NegativeArraySizeException.
	 */
	public EurojackpotTenLinesNumbers(int numberOfFilledLines) {
		mFilledLinesCounter = numberOfFilledLines;
		
		int[] dim1Eurojackpot = { numberOfFilledLines, EUROJACKPOT_MAIN_LINE_LENGTH };
		mEurojackpotMainNumbers = (int[][]) Array.newInstance(int.class, dim1Eurojackpot);
		
		int[] dim2Eurojackpot = { numberOfFilledLines, EUROJACKPOT_EIGHT_LINE_LENGTH };
		mEurojackpotEightNumbers = (int[][]) Array.newInstance(int.class, dim2Eurojackpot);
		
		int[] dim3Eurojackpot = { numberOfFilledLines, 1 };
		mEurojackpotLinePosition = (int[][]) Array.newInstance(int.class, dim3Eurojackpot);
	}	
	
	public void printArray(String string) {
		// Loops over mFilledLinesCounter rather than the arrays' length, so the two must agree.
		for (int i = 0; i < mFilledLinesCounter; i++) {

			for (int j = 0; j < EUROJACKPOT_MAIN_LINE_LENGTH; j++) {
				if (Settings.useLogger)
				{
					Log.w("Lotto:", string + " " + mEurojackpotMainNumbers[i][j]);
				}
			}

			for (int j = 0; j < EUROJACKPOT_EIGHT_LINE_LENGTH; j++) {
				if (Settings.useLogger)
				{
					Log.w("Lotto:", string + " " + mEurojackpotEightNumbers[i][j]);
				}
			}			
		}
		if (Settings.useLogger)
		{
			Log.w("Lotto:", "------------------------------------------------------");
		}
	}
	
}
