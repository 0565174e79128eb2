/*
 * Draws one Eurojackpot line as a red-framed 5×10 grid of main numbers above a rose strip of eight
 * numbers. Taps become marks in that line's maps, which are held by the parent activity's tools.
 * The three-argument constructor sizes the view from a small grid image with small text; the popup
 * constructor reads a large grid image's size and uses large text. onDraw paints the grid, fills
 * marked cells in red and recounts the marks, and those counts cap how many cells the next tap can
 * add. Each accepted tap redraws the view and asks the parent to refresh all line views.
 */
package eu.valvolix.web.ejp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.Settings;

import java.util.Random;

public class EurojackpotView extends View{
	public static final int EUROJACKPOT_FIELD_Y_CORRECTION = 132;

	public static final int MAIN_ROW_NUMBER = 5;
	public static final int MAIN_COLUMN_NUMBER = 10;

	public static final int EIGHT_COLUMN_NUMBER = 8;

	/**
	 * Mark limits for one line, also used by the tools' random fill.
	 */
	public static final int CHOSEN_NUMBERS_MAIN_MAX = 5;
	public static final int CHOSEN_NUMBERS_EIGHT_MAX = 2;

	/**
	 * Cell sizes come from the image width by integer division, so a 405-pixel image gives
	 * 40-pixel main cells and 50-pixel strip cells.
	 */
	private float mainCellSize = 0;
	private float eightCellSize = 0;

	/**
	 * Marks counted in the latest onDraw. touchToMap() compares against these, so a tap relies on
	 * a redraw having run since the previous tap.
	 */
	private int mainChosenNumbersCount = 0;
	private int eightChosenNumbersCount = 0;

	private EurojackpotActivity mParent;
	public EurojackpotView mEurojackpotView;
	private EurojackpotPopupDialogFragment mPopup;

	private boolean doReactToTouch = true;
	private boolean isBitmapsReady = false;
	private boolean isSmall = false;

	/**
	 * Index 0–7 into the tools' eight lines.
	 */
	public int mPosition;

	private Random mRandom = new Random();
	private Paint mRedPaint = new Paint();
	private Paint mWhitePaint = new Paint();
	private Paint mRosePaint = new Paint();

	private float largeFontSize = 20f;
	private float smallFontSize = 8f;

	/**
	 * Text size in pixels, the chosen size times the scaled density; it is also used as the first
	 * baseline offset when drawing.
	 */
	private float fontSizeInUse = 0;

	private float mScaledDensity = 1;

	private Bitmap field;

	public int mFieldWidth = 0;
	public int mFieldHeight = 0;

	/**
	 * Small-grid view. If the small image can't be decoded, isBitmapsReady stays false and onDraw
	 * paints no grid.
	 */
	public EurojackpotView(Context context, EurojackpotActivity parent, int position) {
		super(context);

		mParent = parent;
		mPosition = position;

		mEurojackpotView = this;

		mRedPaint.setColor(Color.rgb(220, 0, 31));
		mRedPaint.setAntiAlias(true);

		mRosePaint.setColor(Color.rgb(255, 228, 227));
		mRosePaint.setAntiAlias(true);

		mWhitePaint.setColor(Color.WHITE);
		mWhitePaint.setAntiAlias(true);

		loadSmallFieldsBitmaps();
	}

	/**
	 * Popup view: the large image is decoded only to read its size and is then released; unlike
	 * the small variant, it sets no minimum size.
	 */
	public EurojackpotView(Context context, EurojackpotActivity parent, EurojackpotPopupDialogFragment popup, int position) {
		super(context);

		mParent = parent;
		mPosition = position;
		mPopup = popup;

		mEurojackpotView = this;

		field = BitmapFactory.decodeResource(getResources(), R.drawable.grid_big_eurojackpot, null);

		mFieldWidth = field.getWidth();
		mFieldHeight = field.getHeight();

		field = null;

		mainCellSize = mFieldWidth/MAIN_COLUMN_NUMBER;
		eightCellSize = mFieldWidth/EIGHT_COLUMN_NUMBER;

	    mRedPaint.setColor(Color.rgb(220, 0, 31));
		mRedPaint.setAntiAlias(true);

		mRosePaint.setColor(Color.rgb(255, 228, 227));
		mRosePaint.setAntiAlias(true);

		mWhitePaint.setColor(Color.WHITE);
		mWhitePaint.setAntiAlias(true);

		mScaledDensity = this.getResources().getDisplayMetrics().scaledDensity;
		fontSizeInUse = largeFontSize*mScaledDensity;

		mRedPaint.setTextSize(fontSizeInUse);
		mWhitePaint.setTextSize(fontSizeInUse);

		setWillNotDraw(false);

		isBitmapsReady = true;

		invalidate();

		isSmall = false;
	}

	private void loadSmallFieldsBitmaps()
	{
		mScaledDensity = this.getResources().getDisplayMetrics().scaledDensity;
		fontSizeInUse = smallFontSize*mScaledDensity;

		mRedPaint.setTextSize(fontSizeInUse);
		mWhitePaint.setTextSize(fontSizeInUse);

		field = BitmapFactory.decodeResource(getResources(), R.drawable.grid_small_eurojackpot, null);

		if(field != null)
		{
			mFieldWidth = field.getWidth();
			mFieldHeight = field.getHeight();

			mainCellSize = mFieldWidth/MAIN_COLUMN_NUMBER;
			eightCellSize = mFieldWidth/EIGHT_COLUMN_NUMBER;

			setMinimumWidth(mFieldWidth);
			setMinimumHeight(mFieldHeight);

			setWillNotDraw(false);

			isBitmapsReady = true;
			isSmall = true;

			field = null;
		}
	}

	private void touchToMap(int x, int y)
	{
		if(Settings.useLogger){Log.w("Lotto:","EurojackpotView -----> touchToMap(int x, int y) mainChosenNumbersCount: "+mainChosenNumbersCount);}

		int row = 0;
		// Column and row come from dividing by the cell size: with 40-pixel main cells and
		// 50-pixel strip cells, a tap at (130, 95) gives column 3, row 2 and strip column 2.
		int column = (int)Math.floor(x/mainCellSize);
		int eight_column = (int)Math.floor(x/eightCellSize);

		row = (int)Math.floor(y/mainCellSize);

		// The main grid is touched only for rows 0–4; the clamps below then keep the indices
		// inside the map.
		if(row < MAIN_ROW_NUMBER)
		{
			if(row < 0)
			{
				row = 0;
			}
			else if(row > mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].mainMap.length-1)
			{
				row = mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].mainMap.length-1;
			}

			if(eight_column < 0)
			{
				column = 0;
			}
			else if(column > mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].mainMap[0].length-1)
			{
				column = mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].mainMap[0].length-1;
			}

			// Tapping an empty cell marks it with a value from 1 to 10 while the last drawn count
			// is below five. Tapping a marked cell clears it, with no limit.
			if(mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].mainMap[row][column] == 0)
			{
				if(mainChosenNumbersCount < CHOSEN_NUMBERS_MAIN_MAX)
				{
					mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].mainMap[row][column] = mRandom.nextInt(10)+1;
				}
			}
			else
			{
				mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].mainMap[row][column] = 0;
			}
		}

		// Strip taps are those below the five main rows; with 40-pixel cells, that means y above
		// 200.
		if(y > mainCellSize*MAIN_ROW_NUMBER)
		{
			if(eight_column < 0)
			{
				eight_column = 0;
			}
			else if(eight_column > mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].eightMap.length-1)
			{
				eight_column = mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].eightMap.length-1;
			}

			// Same toggle as the main grid, capped at two marks.
			if(mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].eightMap[eight_column] == 0)
			{
				if(eightChosenNumbersCount < CHOSEN_NUMBERS_EIGHT_MAX)
				{
					mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].eightMap[eight_column] = mRandom.nextInt(10)+1;
				}
			}
			else
			{
				mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].eightMap[eight_column] = 0;
			}
		}
	}

	/**
	 * When false, onTouchEvent ignores taps and never changes the maps.
	 */
	public void enableReactToTouch(boolean enable)
	{
		doReactToTouch = enable;
	}

	/**
	 * Paints the static background: a 2-pixel red frame around a white main area, grid lines and
	 * every number in red, then the same for the strip on rose. onDraw draws the marks over this.
	 */
	private void drawField(Canvas canvas)
	{
		/*MAIN*/
		canvas.drawRect(0, 0, mainCellSize*MAIN_COLUMN_NUMBER, mFieldHeight-11-eightCellSize, mRedPaint);
		canvas.drawRect(2, 2, mainCellSize*MAIN_COLUMN_NUMBER-2, mFieldHeight-2-11-eightCellSize, mWhitePaint);

		mRedPaint.setStrokeWidth(1);

		float cellX = 0;
		float cellY = 0;

		for(int y = 0; y < MAIN_ROW_NUMBER; y++)
		{
			canvas.drawLine(cellX, cellY, mainCellSize*MAIN_COLUMN_NUMBER, cellY, mRedPaint);
			cellY = cellY + mainCellSize;
		}

		cellY = 0;
		cellX = 0;

		for(int x = 0; x < MAIN_COLUMN_NUMBER; x++)
		{
			canvas.drawLine(cellX, cellY, cellX, mFieldHeight-12-eightCellSize, mRedPaint);
			cellX = cellX + mainCellSize;
		}

		cellY = fontSizeInUse;
    	cellX = 0;

		for(int y = 0; y < MAIN_ROW_NUMBER; y++)
		{
			for(int x = 0; x < MAIN_COLUMN_NUMBER; x++)
			{
				String numStr = ""+EurojackpotTools.EUROJACKPOT_NUMBERS_LOOKUP_MAIN[y][x];
		        float textWidth = mRedPaint.measureText(numStr);
		        float textHeight = Math.abs(mRedPaint.ascent()) + Math.abs(mRedPaint.descent());

		        // The x offset centres the text. With 40-pixel cells, the baseline sits 20 minus
		        // half the text height, plus the text size, below the row's top.
		        canvas.drawText(numStr, ((mainCellSize/2) - (textWidth/2))+cellX, ((mainCellSize/2) - (textHeight/2))+cellY, mRedPaint);
		        cellX = cellX + mainCellSize;
			}

			cellX = 0;
			cellY = cellY + mainCellSize;
		}

		/*EIGHT*/
		canvas.drawRect(0, mFieldHeight-eightCellSize-2, mainCellSize*MAIN_COLUMN_NUMBER, mFieldHeight, mRedPaint);
		canvas.drawRect(2, mFieldHeight-eightCellSize, mainCellSize*MAIN_COLUMN_NUMBER-2, mFieldHeight-2, mRosePaint);

		if(isSmall)
		{

		}

		// The strip occupies the bottom eightCellSize pixels of the field height.
		cellY = mFieldHeight-eightCellSize;
		cellX = 0;

		for(int x = 0; x < EIGHT_COLUMN_NUMBER; x++)
		{
			canvas.drawLine(cellX, cellY, cellX, mFieldHeight, mRedPaint);
			cellX = cellX + eightCellSize;
		}

		cellX = 0;
		cellY = mFieldHeight-eightCellSize+fontSizeInUse;

		for(int x = 0; x < EIGHT_COLUMN_NUMBER; x++)
		{
			String numStr = ""+EurojackpotTools.EUROJACKPOT_NUMBERS_LOOKUP_EIGHT[x];
	        float textWidth = mRedPaint.measureText(numStr);
	        float textHeight = Math.abs(mRedPaint.ascent()) + Math.abs(mRedPaint.descent());

	        float textY = cellY + ((eightCellSize/2) - (textHeight/2));

	        canvas.drawText(numStr, ((eightCellSize/2) - (textWidth/2))+cellX, textY, mRedPaint);

	        cellX = cellX + eightCellSize;
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {

		if(isBitmapsReady)
		{
			drawField(canvas);

			// Counts restart on each draw and are rebuilt from the maps below, so they reflect
			// taps and random fills alike.
			mainChosenNumbersCount = 0;
			eightChosenNumbersCount = 0;

			if(!isSmall)
			{

			}

			float cellY = fontSizeInUse;
	    	float cellX = 0;

			for(int y = 0; y < MAIN_ROW_NUMBER; y++)
			{
				for(int x = 0; x < MAIN_COLUMN_NUMBER; x++)
				{
					if(mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].mainMap[y][x] > 0)
					{
						// Marked cells are filled red and relabelled in white over the background.
						canvas.drawRect(x*mainCellSize, y*mainCellSize,(x*mainCellSize)+mainCellSize, (y*mainCellSize)+mainCellSize, mRedPaint);

						String numStr = ""+EurojackpotTools.EUROJACKPOT_NUMBERS_LOOKUP_MAIN[y][x];
						float textWidth = mWhitePaint.measureText(numStr);
				        float textHeight = Math.abs(mWhitePaint.ascent()) + Math.abs(mWhitePaint.descent());

				        canvas.drawText(numStr, ((mainCellSize/2) - (textWidth/2))+cellX, ((mainCellSize/2) - (textHeight/2))+cellY, mWhitePaint);

						mainChosenNumbersCount++;
					}

					cellX = cellX + mainCellSize;
				}

				cellX = 0;
				cellY = cellY + mainCellSize;
			}

			cellX = 0;
			cellY = mFieldHeight-eightCellSize;


			for(int x = 0; x < EIGHT_COLUMN_NUMBER; x++)
			{
				if(mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].eightMap[x] > 0)
				{
					canvas.drawRect(x*eightCellSize, cellY, (x*eightCellSize)+eightCellSize,  cellY+eightCellSize, mRedPaint);

					String numStr = ""+EurojackpotTools.EUROJACKPOT_NUMBERS_LOOKUP_EIGHT[x];
					float textWidth = mWhitePaint.measureText(numStr);
			        float textHeight = Math.abs(mWhitePaint.ascent()) + Math.abs(mWhitePaint.descent());

			        // Adds fontSizeInUse here because cellY is the strip's top edge, not a
			        // baseline as in the main loop.
			        float textY = ((eightCellSize/2) - (textHeight/2))+cellY+fontSizeInUse;

					canvas.drawText(numStr, ((eightCellSize/2) - (textWidth/2))+cellX, textY, mWhitePaint);
					eightChosenNumbersCount++;
				}
				cellX = cellX + eightCellSize;
			}
		}

		// The popup's cross-count text is refreshed on every draw, even before the bitmaps are
		// ready.
		if(mPopup != null)
		{
			mPopup.setNumberOfCrossesText(mPosition);
		}
	}

	@Override
    public boolean onTouchEvent(MotionEvent event)
    {
		if(doReactToTouch)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// Only taps strictly inside the field size count; points on an edge or outside it
				// are dropped.
				if( ((int)event.getX() > 0) && ((int)event.getY() > 0) && ((int)event.getX() < mFieldWidth) && ((int)event.getY() < mFieldHeight) )
				{
					touchToMap((int)event.getX(), (int)event.getY());
					invalidate();

					// Lets the parent refresh every line view after the maps change.
					mParent.updateAllLineViews();
				}
			}
		}

		// Returning false on the down event means Android sends this view no further events of
		// that gesture.
		return false;
    }
}
