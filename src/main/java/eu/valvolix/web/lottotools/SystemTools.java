/*
 * Keeps a 7 by 7 grid of marks for a system lotto line and saves it, with a spinner selection, in
 * permanent storage under one key, so it survives pause and resume. A fresh grid is created and
 * saved whenever nothing is stored. fillOutTheLine marks random empty cells until the number of
 * marked cells reaches mNumberOfCrosses, which setNumberOfCrosses must set first, and then flags
 * the grid as filled. getSystemLineNumbers turns the marked cells of a filled grid into numbers 1
 * to 49 through the lookup table and saves them to the service's storage.
 */
package eu.valvolix.web.lottotools;

import android.util.Log;

import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.lottolines.SystemMapHolder;

import java.util.Random;

public class SystemTools
{
	private Random mRandom;
	public SystemMapHolder mSystemMapHolder;
	public boolean mLineIsInitialized;
	public int mNumberOfCrosses;
	public SystemLineNumbers mSystemLineNumbers;
	
	/**
	 * Row j, column i holds 7*j + i + 1; for example the cell at map[2][3] maps to 18.
	 */
	public static final int[][] SYSTEM_LINE_NUMBERS_LOOKUP = { 
		
		{ 1, 2, 3, 4, 5, 6, 7 },
		{ 8, 9, 10, 11, 12, 13, 14 },
		{ 15, 16, 17, 18, 19, 20, 21 },
		{ 22, 23, 24, 25, 26, 27, 28 },
		{ 29, 30, 31, 32, 33, 34, 35 },
		{ 36, 37, 38, 39, 40, 41, 42 },
		{ 43, 44, 45, 46, 47, 48, 49 }
	};

	/**
	 * When storage has a holder, its map and spinner selection are adopted, but mLineIsInitialized
	 * stays false until resume runs.
	 */
	public SystemTools()
	{
		mRandom = new Random( );
		mSystemMapHolder = new SystemMapHolder( );
		mLineIsInitialized = false;
		mNumberOfCrosses = 0;
		
		if ( getSystemMapsFromTheStorage() == false )
		{
			mSystemMapHolder.mSystemMap = new SystemMap( );
			initializeLine( );
		}
	}
	
	/**
	 * Returns the stored spinner selection, or 0 when nothing was stored and a new empty grid was
	 * created and saved.
	 */
	public int resume( )
	{
		int ret = 0;
		
		if ( getSystemMapsFromTheStorage() == false )
		{
			mSystemMapHolder.mSystemMap = new SystemMap( );
			initializeLine( );
		}
		else
		{
			ret = mSystemMapHolder.mSpinnerSelection;
		}
		
		if ( Settings.useLogger ) Log.w( "Lotto:", "SystemTools ---> " + mSystemMapHolder.mSpinnerSelection );
		
		mLineIsInitialized = true;
		return ret;
	}
	
	public void pause( int spinnerSelection )
	{
		mSystemMapHolder.mSpinnerSelection = spinnerSelection;
		
		BaseActivity.getBaseActivity().getService().getPermanentStorage().putToPermanentStorage( "key.lotto.system.map", mSystemMapHolder );
	}
	
	/**
	 * Copies the stored fields into the existing holder instead of replacing it, so
	 * mSystemMapHolder keeps its identity; returns false when the key has no value.
	 */
	private boolean getSystemMapsFromTheStorage( )
	{
		boolean ret = false;	// default return value
		
		SystemMapHolder systemMapHolder = (SystemMapHolder) BaseActivity.getBaseActivity().getService().getPermanentStorage().getFromPermanentStorage( "key.lotto.system.map" ); 

		// set the system maps
		if ( systemMapHolder != null )
		{
			mSystemMapHolder.mSystemMap = systemMapHolder.mSystemMap;
			mSystemMapHolder.mSpinnerSelection = systemMapHolder.mSpinnerSelection;
			ret = true;
		}
		
		return ret;
	}
	
	public void initializeLine( )
	{
		mSystemMapHolder.mSystemMap = new SystemMap( );						// initialize system map
		mLineIsInitialized = true;											// update initialized flag
		
		BaseActivity.getBaseActivity().getService().getPermanentStorage().putToPermanentStorage( "key.lotto.system.map", mSystemMapHolder );
	}
	
	/**
	 * A cell counts as marked when its value is above zero.
	 */
	public int countX( ) 
	{
		int number_of_X = 0;
		
		for ( int i = 0; i < 7; i++ ) 
			for ( int j = 0; j < 7; j++ ) 
				if ( mSystemMapHolder.mSystemMap.map[ i ][ j ] > 0 )
					number_of_X++;  
		return number_of_X;
	}
	
	/**
	 * Each call picks one random cell and leaves an occupied cell as it is, so a call may add
	 * nothing; the recursion keeps trying until enough cells are marked.
	 */
	public void fillOutTheLine( ) 
	{
		Random random = new Random( );
		int map_x = random.nextInt( 7 );
		int map_y = random.nextInt( 7 );
		
		if ( mSystemMapHolder.mSystemMap.map[ map_y ][ map_x ] == 0 )  // Nothing there 
			mSystemMapHolder.mSystemMap.map[ map_y ][ map_x ] = mRandom.nextInt( 10 ) + 1; // 1..10

		if ( countX( ) < mNumberOfCrosses )  
		{
			fillOutTheLine( );
		}  
		else
		{ 
			mSystemMapHolder.mSystemMap.isFilled = true;
			if ( Settings.useLogger ) Log.w( "Lotto:", "LINE IS FILLED!" );
		}
	}
	
	public void setNumberOfCrosses( int supportedCrosses )
	{
		mNumberOfCrosses = supportedCrosses;
	}
	
	public void getSystemLineNumbers( )
	{
		int k = 0;
		
		// The result array has mNumberOfCrosses slots and is filled in row-major scan order, so
		// the numbers come out ascending.
		mSystemLineNumbers = new SystemLineNumbers( mNumberOfCrosses );
		
		// An unfilled grid leaves a fresh, empty SystemLineNumbers in place and stores nothing.
		if ( mSystemMapHolder.mSystemMap.isFilled == true )
		{
			for ( int j = 0; j < 7; j++ )
			{
				int[] ii = mSystemMapHolder.mSystemMap.map[ j ];
				for ( int i = 0; i < 7; i++ )
				{
					if ( ii[ i ] > 0 )
					{
						mSystemLineNumbers.mSystemLineNumbers[ k ] = SYSTEM_LINE_NUMBERS_LOOKUP[ j ][ i ];
						if ( Settings.useLogger ) Log.w( "Lotto:", "SYSTEM LINE NUMBERS: " + mSystemLineNumbers.mSystemLineNumbers[ k ] );
						k++;
					}
				}
			}

			// put to storage
			BaseActivity.getBaseActivity().getService().putToStorage( "key.lotto.system.filled.lines.numbers", mSystemLineNumbers );
		}
	}
}
