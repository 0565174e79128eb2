/*
 * Keeps the marks for eight Eurojackpot lines and moves them to and from the activity's permanent
 * storage under one key. Each line is a 5×10 main grid plus an 8-cell strip, and any cell value
 * above zero counts as a mark. Lines come from storage or are rebuilt blank; resume() recounts the
 * filled lines and pause() writes them back. Random filling marks cells until a line reaches the
 * view's limits, and getEurojackpotLinesNumbers() turns the marks into draw numbers for the
 * service's storage.
 */
package eu.valvolix.web.ejp;

import android.util.Log;

import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;

import java.util.Random;

public class EurojackpotTools{
	/**
	 * Maps a main grid cell to its number as row*10+column+1, so cell [2][3] reads 24; the 5×10
	 * shape matches the view's row and column counts.
	 */
	public static final int [][] EUROJACKPOT_NUMBERS_LOOKUP_MAIN = {{1,2,3,4,5,6,7,8,9,10},
		                                                            {11,12,13,14,15,16,17,18,19,20},
		                                                            {21,22,23,24,25,26,27,28,29,30},
		                                                            {31,32,33,34,35,36,37,38,39,40},
		                                                            {41,42,43,44,45,46,47,48,49,50}};

	/**
	 * Maps strip cell x to the number x+1.
	 */
	public static final int [] EUROJACKPOT_NUMBERS_LOOKUP_EIGHT = 	   {1,2,3,4,5,6,7,8};
	
	
	private Random mRandom = new Random();
	
	/**
	 * Holds the eight lines that views reach by position through this field. Loading from storage
	 * and initializeLines() swap in a new array rather than editing the cells in place.
	 */
	public EurojackpotMapArrayHolder mEurojackpotMapArrayHolder = new EurojackpotMapArrayHolder();	

	public boolean mLinesAreInitialized = false;
	
	/**
	 * Number of lines flagged filled. updateFilledLinesCounter() recomputes it and
	 * automaticLinesFill() advances it.
	 */
	public int mFilledLinesCounter = 0;
	
	public EurojackpotTools()
	{
		// A stored holder wins; only when none exists are eight blank lines built, and they are
		// saved at once.
		if(getEurojackpotMapsFromTheStorage())
		{
			
		}
		else
		{
			mEurojackpotMapArrayHolder.mEurojackpotMapArray = new EurojackpotMap[8];
			initializeLines();		
		}
	}
	
	public void resume()
	{
		// After a stored load, the filled count is recounted from the flags so that it matches the
		// restored lines.
		if(getEurojackpotMapsFromTheStorage())
		{
			updateFilledLinesCounter();
		}
		else
		{
			mEurojackpotMapArrayHolder.mEurojackpotMapArray = new EurojackpotMap[8];
			initializeLines();	
		}
		
		mLinesAreInitialized = true;
	}
	
	public void pause()
	{
		// Saves the whole holder under the same key that the constructor and resume() read.
		BaseActivity.getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.lotto.ejp.maps.array", mEurojackpotMapArrayHolder);
	}
	
	private boolean getEurojackpotMapsFromTheStorage()
	{
		boolean success = false;
		
		EurojackpotMapArrayHolder maps = (EurojackpotMapArrayHolder)BaseActivity.getBaseActivity().getService().getPermanentStorage().getFromPermanentStorage("key.lotto.ejp.maps.array");
		
		// A null read means nothing was stored yet, and the caller falls back to blank lines; a
		// non-null holder's array is adopted as it stands.
		if(maps != null)
		{
			mEurojackpotMapArrayHolder.mEurojackpotMapArray = maps.mEurojackpotMapArray;		
			success = true;
		}
		
		return success;
	}		
	
	public void initializeLines()
	{
		mEurojackpotMapArrayHolder.mEurojackpotMapArray = new EurojackpotMap[8];
		for(int i = 0; i < 8; i++){
			mEurojackpotMapArrayHolder.mEurojackpotMapArray[i] = new EurojackpotMap();
		}
		
		mFilledLinesCounter = 0;
		mLinesAreInitialized = true;
		
		// Saving right away means a later resume() finds these blank lines instead of rebuilding
		// them.
		BaseActivity.getBaseActivity().getService().getPermanentStorage().putToPermanentStorage("key.lotto.ejp.maps.array", mEurojackpotMapArrayHolder);
	}
	
	/**
	 * Counts the marked main cells of one line; position must be 0–7.
	 */
	public int countMainX(int position)
	{
		int numberOfX = 0;
		
		for(int y = 0; y < EurojackpotView.MAIN_ROW_NUMBER; y++)
		{
			for(int x = 0; x < EurojackpotView.MAIN_COLUMN_NUMBER; x++)
			{
				if(mEurojackpotMapArrayHolder.mEurojackpotMapArray[position].mainMap[y][x] > 0)
				{
					numberOfX++;
				}
			}
		}
		
		return numberOfX;
	}
	
	public int countEightX(int position)
	{
		int numberOfX = 0;
		
		for(int x = 0; x < EurojackpotView.EIGHT_COLUMN_NUMBER; x++)
		{
			if(mEurojackpotMapArrayHolder.mEurojackpotMapArray[position].eightMap[x] > 0)
			{
				numberOfX++;
			}
		}
		
		return numberOfX;
	}
	
	// Marks random cells, recursing until the line holds five main and two eight numbers
	public void fillOutTheLine(int lineIndex)
	{		
		Random random = new Random();
		
		// Each call tries one random cell in each area. A cell that is already marked is skipped,
		// so a call may mark nothing.
		int map_x = random.nextInt(EurojackpotView.MAIN_COLUMN_NUMBER);
		int map_y = random.nextInt(EurojackpotView.MAIN_ROW_NUMBER);
		int eight_pos = random.nextInt(EurojackpotView.EIGHT_COLUMN_NUMBER);
		
		if(countMainX(lineIndex) < EurojackpotView.CHOSEN_NUMBERS_MAIN_MAX){
			if(mEurojackpotMapArrayHolder.mEurojackpotMapArray[lineIndex].mainMap[map_y][map_x] == 0)
			{
				mEurojackpotMapArrayHolder.mEurojackpotMapArray[lineIndex].mainMap[map_y][map_x] = mRandom.nextInt(10)+1;
			}
		}
			
		if(countEightX(lineIndex) < EurojackpotView.CHOSEN_NUMBERS_EIGHT_MAX){
			if(mEurojackpotMapArrayHolder.mEurojackpotMapArray[lineIndex].eightMap[eight_pos] == 0)
			{
				mEurojackpotMapArrayHolder.mEurojackpotMapArray[lineIndex].eightMap[eight_pos] = mRandom.nextInt(10)+1;
			}
		}			
			
		// Recursion continues until both limits are met, five main marks and two strip marks,
		// using the view's constants. Every try that lands on a marked cell adds one more level of
		// depth.
		if(countMainX(lineIndex) >= EurojackpotView.CHOSEN_NUMBERS_MAIN_MAX && countEightX(lineIndex) >= EurojackpotView.CHOSEN_NUMBERS_EIGHT_MAX){
			mEurojackpotMapArrayHolder.mEurojackpotMapArray[lineIndex].isFilled = true;
			
			if(Settings.useLogger){Log.w("Lotto:","EUROJACKPOTLINE IS FILLED!");}
			
		}
		else{
			fillOutTheLine(lineIndex);
		}
	}
	
	private int findFreeLine()
	{
		int freeLineIndex = -1;
		
		// Returns the first unfilled index, or -1 when all eight lines are filled.
		for(int i = 0; i < 8; i++)
		{
			if(mEurojackpotMapArrayHolder.mEurojackpotMapArray[i].isFilled == false)
			{
				freeLineIndex = i;
				break;
			}
		}
		
		return freeLineIndex;
	}	
	
	public void updateFilledLinesCounter()
	{
		mFilledLinesCounter = 0;
		
		for(int i = 0; i < mEurojackpotMapArrayHolder.mEurojackpotMapArray.length; i++)
		{
			if(mEurojackpotMapArrayHolder.mEurojackpotMapArray[i].isFilled)
			{
				mFilledLinesCounter++;
			}
		}
	}

	public EurojackpotLinesNumbers mEurojackpotLinesNumbers;
	
	public void getEurojackpotLinesNumbers()
	{	
		int pos = 0;
		int eightPos = 0;
		
		updateFilledLinesCounter();
		
		if(mFilledLinesCounter > 0)
		{			
			// Sized by the filled count, so each filled line takes one slot in order and unfilled
			// lines are skipped.
			mEurojackpotLinesNumbers = new EurojackpotLinesNumbers(mFilledLinesCounter);
			
			if(Settings.useLogger){Log.w("Lotto:","mFilledLinesCounter : "+mFilledLinesCounter);}
			
			int linesCounter = 0;
			
			for(int i = 0; i < mEurojackpotMapArrayHolder.mEurojackpotMapArray.length; i++)
			{
				pos = 0;
				eightPos = 0;
				
				if(mEurojackpotMapArrayHolder.mEurojackpotMapArray[i].isFilled == true)
				{		
					mEurojackpotLinesNumbers.mEurojackpotLinePosition[linesCounter][0] = i+1;	
					
					if(Settings.useLogger){Log.w("Lotto:","mEurojackpotLinesNumbers.mEurojackpotLinePosition[linesCounter][0]: "+mEurojackpotLinesNumbers.mEurojackpotLinePosition[linesCounter][0]);}					
				
					//MAIN
					for(int y = 0; y < EurojackpotView.MAIN_ROW_NUMBER; y++)
					{
						int [] rowArray = mEurojackpotMapArrayHolder.mEurojackpotMapArray[i].mainMap[y];
						
						for(int x = 0; x < EurojackpotView.MAIN_COLUMN_NUMBER; x++)
						{			
							if(rowArray[x] > 0)
							{
								// Numbers are collected in row-then-column order, so they come out
								// ascending.
								mEurojackpotLinesNumbers.mEurojackpotMainNumbers[linesCounter][pos] = EUROJACKPOT_NUMBERS_LOOKUP_MAIN[y][x];
								
								if(Settings.useLogger){Log.w("Lotto:","EUROJACKPOT MAIN LINE NUMBERS: "+mEurojackpotLinesNumbers.mEurojackpotMainNumbers[linesCounter][pos]);}
								
								if(Settings.useLogger){Log.w("Lotto:","mEurojackpotLineNumbers pos: "+pos);}
								
								pos++;
							}
						}			
					}

					int [] rowEightArray = mEurojackpotMapArrayHolder.mEurojackpotMapArray[i].eightMap;
					
					for(int x = 0; x < EurojackpotView.EIGHT_COLUMN_NUMBER; x++)
					{
						if(rowEightArray[x] > 0)
						{
							mEurojackpotLinesNumbers.mEurojackpotEightNumbers[linesCounter][eightPos] = EUROJACKPOT_NUMBERS_LOOKUP_EIGHT[x];
							eightPos++;
						}
					}

				}
				
				if(mEurojackpotMapArrayHolder.mEurojackpotMapArray[i].isFilled == true)
				{
					if(Settings.useLogger){Log.w("Lotto:","mLotto49LineNumbers linesCounter: "+linesCounter);}
					
					linesCounter++;
				}
			}
			
			mEurojackpotLinesNumbers.printArray("mEurojackpotLinesNumbers STORED:");
			
			// Written only when at least one line is filled; with none, the previously stored
			// value and this field stay as they were.
			BaseActivity.getBaseActivity().getService().putToStorage("key.lotto.ejp.filled.lines.numbers", mEurojackpotLinesNumbers);	
		}
	}
	
	public void automaticLinesFill(int numberOfLinesToFill)
	{
		// Fills only when enough free lines remain: with 6 filled, asking for 2 runs and asking
		// for 3 does nothing.
		if((mFilledLinesCounter != 8) && ((8 - mFilledLinesCounter) >= numberOfLinesToFill ))
		{	
			for(int i = 0; i < numberOfLinesToFill; i++)
			{
				int lineIndex = findFreeLine();
				
				if(Settings.useLogger){Log.w("Lotto:","lineIndex: "+lineIndex);}
				
				if(lineIndex >= 0)
				{
					fillOutTheLine(lineIndex);
				}
			}
			
			// The counter is advanced by the requested amount rather than recounted from the
			// flags.
			mFilledLinesCounter = mFilledLinesCounter + numberOfLinesToFill;
		}
	}	
}
