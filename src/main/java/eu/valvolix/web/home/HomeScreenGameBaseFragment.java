/*
 * Base class for home-screen game teasers. It gives subclasses the screen width for picking font
 * sizes, the countdown arithmetic and its text, and the rendering of that text into a bitmap. The
 * countdown keeps no state: callers pass the remaining seconds and the epoch second when those
 * were read, and each call subtracts the time elapsed since then, so repeated calls from a timer
 * show a running clock.
 */
package eu.valvolix.web.home;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.Display;

import eu.valvolix.web.R;

public class HomeScreenGameBaseFragment extends Fragment {

	public static final int SCREEN_WIDTH_480 = 480;
	public static final int SCREEN_WIDTH_540 = 540;
	public static final int SCREEN_WIDTH_720 = 720;
	public static final int SCREEN_WIDTH_768 = 768;
	public static final int SCREEN_WIDTH_1080 = 1080;
	private final static int SECONDS_IN_THE_MINUTE = 60; 
	private final static int SECONDS_IN_THE_HOUR = SECONDS_IN_THE_MINUTE * 60;
	private final static int SECONDS_IN_THE_DAY = SECONDS_IN_THE_HOUR * 24;

	/**
	 * Width of the default display in pixels; subclasses compare it with the SCREEN_WIDTH
	 * constants for exact matches.
	 */
	public int getScreenWidth(){

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		return display.getWidth();
	}
	
	
	/**
	 * Remaining seconds are the total minus the whole seconds elapsed since startSeconds, floored
	 * at 0; e.g. 100 s read at second 1000 and checked at 1030 gives 70.
	 */
	public double updateTotalSeconds(double totalSeconds,long startSeconds){

		long currentSeconds=System.currentTimeMillis()/1000;
		double totalSecondsActual=totalSeconds-(currentSeconds-startSeconds);
		
		if(totalSecondsActual<0)totalSecondsActual=0;
		return totalSecondsActual;
	}
	
	/**
	 * After the localized "at" prefix, shows days and hours when at least a day remains, hours and
	 * minutes below a day, and minutes and seconds below an hour. For example, 90061 s gives 1 day
	 * 1 hour, 3725 s gives 1 hour 2 min with the 5 s dropped, 125 s gives 2 min 5 sec, and 0 gives
	 * 0 sec.
	 */
	public String buildTimeString(double totalSeconds,long startSeconds){

		String time="";
		double secondsForDays=0;
		double secondsForHours=0;
		double secondsForMinutes=0;		
		double secondsForSeconds=0;
		double hours=0;
		double minutes=0;
		
		double totalSecondsActual=updateTotalSeconds(totalSeconds,startSeconds);
		time=getString(R.string.clock_time_at)+" ";
		
		if(totalSecondsActual>=(double)SECONDS_IN_THE_DAY){

			secondsForDays=(double)totalSecondsActual/(double)SECONDS_IN_THE_DAY;
			// Quotients are truncated by the int casts, so only the leftover seconds carry into
			// the next smaller unit.
			secondsForHours=totalSecondsActual-((int)secondsForDays*(int)SECONDS_IN_THE_DAY);
			time+=(int)secondsForDays+" "+getString(R.string.clock_time_days);
		}else{
			
			secondsForHours=totalSecondsActual;
		}
		
		if(secondsForHours>=(double)SECONDS_IN_THE_HOUR){
			
			hours=(double)secondsForHours/(double)SECONDS_IN_THE_HOUR;
			secondsForMinutes=secondsForHours-((int)hours*(int)SECONDS_IN_THE_HOUR);
			
			if(time.length()>0)time+=" ";						
			time+=(int)hours+" "+getString(R.string.clock_time_hours);
		}else{
			
			secondsForMinutes=secondsForHours;
		}
		
		if(totalSecondsActual<(double)SECONDS_IN_THE_DAY){
			
			if(secondsForMinutes>=(double)SECONDS_IN_THE_MINUTE){
				
				minutes=(double)secondsForMinutes/(double)SECONDS_IN_THE_MINUTE;
				secondsForSeconds=secondsForMinutes-((int)minutes*(int)SECONDS_IN_THE_MINUTE);
				
				if(time.length()>0)time+=" ";				
				time+=(int)minutes+" "+getString(R.string.clock_time_min);
			}else{
				
				secondsForSeconds=secondsForMinutes;
			}
		
			if(totalSecondsActual<(double)SECONDS_IN_THE_HOUR){
			
				if(time.length()>0)time+=" ";
				time+=(int)secondsForSeconds+" "+getString(R.string.clock_time_sec);
			}
		}

		return time;
	}
	
	/**
	 * Renders the text bold at 22 scaled pixels into an ARGB bitmap as wide as the measured text
	 * and as tall as ascent plus descent plus 18 px of padding.
	 */
	public Bitmap drawTextToBitmap(String gText, int color) {
		
		Resources res=getResources();
	
		float scale = res.getDisplayMetrics().scaledDensity;
	    Bitmap.Config conf = Bitmap.Config.ARGB_8888;
	    
	    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	 
	    paint.setColor(color);
	    
	    int fontSize=(int) (22 * scale);
	    paint.setTextSize(fontSize);
	    
	    paint.setFakeBoldText(true);
	    
	    float textWidth = paint.measureText(gText);  
	    
	    float extraPadding=18f;
	    float textHeight=Math.abs(paint.ascent()) + Math.abs(paint.descent())+extraPadding;
	     
	    Bitmap bitmap = Bitmap.createBitmap((int) textWidth, (int) (textHeight), conf);
	    Canvas canvas = new Canvas(bitmap);
	    
	    // center the text inside the bitmap
	    Rect bounds = new Rect();
	    paint.getTextBounds(gText,0, gText.length(),bounds);
	    
	    int x = (bitmap.getWidth() - bounds.width())/2;
	    // y is the baseline that centers the text bounds vertically; e.g. a 48 px tall bitmap and
	    // 20 px tall bounds give 34.
	    int y = (bitmap.getHeight() + bounds.height())/2;
	    
	    canvas.drawText(gText, x, y, paint);

	    return bitmap;
	}
}
