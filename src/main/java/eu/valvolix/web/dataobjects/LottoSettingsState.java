/*
 * Serializable lotto ticket options: six boolean choices, with only Saturday checked by default,
 * plus draw days, price, term week choice and a ticket number that starts null.
 */
package eu.valvolix.web.dataobjects;

import java.io.Serializable;

public class LottoSettingsState implements Serializable{		

	public boolean mGameSeventySeven = false;
	public boolean mSuperSix = false;
	public boolean mHappySpiral = false;
	public boolean mSaturdayChecked = true;
	public boolean mWednesdayChecked = false;
	public boolean mAboGoodChecked = false;
	
	public String mDrawDays;
	public float mPrice = 0;
	public int mTermsWeekChoice = 0;
	
	public String mTicketNumber = null;
	
	public LottoSettingsState()
	{		
	}
}
