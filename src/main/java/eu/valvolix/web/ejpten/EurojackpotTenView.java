/*
 * Draws one Eurojackpot line as a 5 by 10 grid of main numbers above a row of ten extra numbers,
 * and toggles crosses in that line's map when it is touched. Every read and write goes through
 * mParent.mEurojackpotTools for the line at mPosition, so views of the same line share one map.
 * One constructor sizes a small view from a small grid image; the other sizes a large view inside
 * a popup from a big grid image. In both, the image is only measured and then dropped, and the
 * grid itself is painted. Each draw recounts the crosses, and those counts cap new crosses on the
 * next touch.
 */
package eu.valvolix.web.ejpten;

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

public class EurojackpotTenView extends View
{
  public static final int   EUROJACKPOT_FIELD_Y_CORRECTION  = 132;
  public static final int   MAIN_ROW_NUMBER                 = 5;
  public static final int   MAIN_COLUMN_NUMBER              = 10;
  public static final int   TEN_COLUMN_NUMBER               = 10;
  /**
   * Cross limits applied by touchToMap: five main cells and two extra cells per line.
   */
  public static final int   CHOSEN_NUMBERS_MAIN_MAX         = 5;
  public static final int   CHOSEN_NUMBERS_EIGHT_MAX        = 2;

  public        int         mPosition;
  /**
   * Side of a main cell in pixels. It equals tenCellSize, since both come from the grid image
   * width divided by ten, so all cells are square.
   */
  private       float       mainCellSize                    = 0;
  private       float       tenCellSize                     = 0;

  private       EurojackpotTenActivity  	mParent;
  private       EurojackpotTenPopupDialogFragment    mPopup;
  public        EurojackpotTenView       	mEurojackpotView;

  /**
   * Counted during the last onDraw rather than kept live; touchToMap reads them to refuse crosses
   * beyond the limits.
   */
  private       int         mainChosenNumbersCount          = 0;
  private       int         eightChosenNumbersCount         = 0;

  private       boolean     doReactToTouch                  = true;
  private       boolean     isBitmapsReady                  = false;
  private       boolean     isSmall                         = false;
  
  private       Random      mRandom                         = new Random();
  private       Paint       mRedPaint                       = new Paint();
  private       Paint       mWhitePaint                     = new Paint();
  private       Paint       mRosePaint                      = new Paint();
  /**
   * Grid image, held only long enough to read its size.
   */
  private       Bitmap      field;
  
  private       float       largeFontSize                   = 20;
  private       float       smallFontSize                   = 8;
  /**
   * Text size in pixels: the small or large size times the screen's scaled density, so 20 at
   * density 2.0 gives 40.
   */
  private       float       fontSizeInUse                   = 0;
  private       float       mScaledDensity                  = 1.0f;
  
  /**
   * The field size bounds the touch area; onTouchEvent ignores points outside it.
   */
  public        int         mFieldWidth                     = 0;
  public        int         mFieldHeight                    = 0;
  
  /**
   * Builds the small view, which has no popup, so onDraw skips the cross-count text update.
   */
  public EurojackpotTenView(Context ctx, EurojackpotTenActivity parent, int position)
  {
    super(ctx);

    mParent          = parent;
    mPosition        = position;
    mEurojackpotView = this;

    mRedPaint.setColor(Color.rgb( 220, 0, 31 ));
    mRedPaint.setAntiAlias(true);
    mRosePaint.setColor( Color.rgb(255,228,227) );
    mRosePaint.setAntiAlias(true);
    mWhitePaint.setColor(Color.WHITE);
    mWhitePaint.setAntiAlias(true);

    loadSmallFieldsBitmaps();
  }
  
  public EurojackpotTenView(Context ctx, EurojackpotTenActivity parent, EurojackpotTenPopupDialogFragment superParent, int position)
  {
    super(ctx);

    mParent         = parent;
    mPosition       = position;
    mPopup          = superParent;
    mEurojackpotView = this;

    // Decoded only to take its size; the view never draws this bitmap.
    field = BitmapFactory.decodeResource(getResources(), R.drawable.grid_big_ten_eurojackpot, null);
    mFieldWidth     =  field.getWidth();
    // The large view's height is the image height less twelve pixels (TEN_COLUMN_NUMBER + 2).
    mFieldHeight    =  field.getHeight()-TEN_COLUMN_NUMBER-2;

    if (Settings.useLogger) {Log.w("Lotto:","mFieldHeight BIG HEIGHT -----> " + field.getHeight() ); }
    field           =  null;

    // The division is done in integers before the float assignment, so a width of 305 gives
    // 30.0-pixel cells and leaves 5 pixels unused at the right.
    mainCellSize    =  mFieldWidth/TEN_COLUMN_NUMBER;
    tenCellSize    =  mFieldWidth/TEN_COLUMN_NUMBER;

    mRedPaint.setColor(Color.rgb( 220, 0, 31 ));
    mRedPaint.setAntiAlias(true);
    mRosePaint.setColor( Color.rgb(255,228,227) );
    mRosePaint.setAntiAlias(true);
    mWhitePaint.setColor(Color.WHITE);
    mWhitePaint.setAntiAlias(true);
    
    mScaledDensity = getResources().getDisplayMetrics().scaledDensity;
    
    fontSizeInUse = largeFontSize * mScaledDensity;
    mRedPaint.setTextSize(fontSizeInUse);
    mWhitePaint.setTextSize(fontSizeInUse);
  
    // Lets onDraw run, then requests the first draw.
    setWillNotDraw(false);
    isBitmapsReady = true;
    invalidate();
    isSmall = false;
  }
  
  private void loadSmallFieldsBitmaps()
  {
    mScaledDensity = getResources().getDisplayMetrics().scaledDensity;
    
    fontSizeInUse = smallFontSize * mScaledDensity;
    mRedPaint.setTextSize(fontSizeInUse);
    mWhitePaint.setTextSize(fontSizeInUse);
    
    field = BitmapFactory.decodeResource(getResources(), R.drawable.grid_small_ten_eurojackpot, null);
    
    // If decoding fails, the sizes stay 0 and isBitmapsReady stays false. onDraw then paints no
    // grid, and onTouchEvent rejects every touch because mFieldWidth is 0.
    if (field != null)
    {
      mFieldWidth     =  field.getWidth();
      mFieldHeight = field.getHeight();

      if (Settings.useLogger) { Log.w("Lotto:", "mFieldHeight SMALL HEIGHT -----> " + field.getHeight()); }
      if (Settings.useLogger) { Log.w("Lotto:", "mFieldHeight SMALL WIDTH -----> " + field.getWidth()); }

      mainCellSize = mFieldWidth / TEN_COLUMN_NUMBER;
      tenCellSize  = mFieldWidth / TEN_COLUMN_NUMBER;

      // Makes the layout reserve room for the whole grid.
      setMinimumWidth(mFieldWidth);
      setMinimumHeight(mFieldHeight);
      setWillNotDraw(false);
      isBitmapsReady = true;
      isSmall        = true;
      
      field = null;
    }
  }
  
  /**
   * Turns a touch point into a cell and toggles it. An empty cell gets a cross if the limit
   * allows, and a crossed cell is cleared. With 30-pixel cells, a touch at (95, 40) hits row 1,
   * column 3, which is number 14. A touch at (95, 160) lies below the five main rows and hits
   * extra column 3, which is number 4.
   */
  private void touchToMap(int x, int y)
  {
    int column        = (int) Math.floor(x / mainCellSize);
    int eight_column  = (int) Math.floor(x / tenCellSize);
    int row           = (int) Math.floor(y / mainCellSize);
    
    if (Settings.useLogger) {Log.w("Lotto:","EurojackpotView -----> touchToMap(int x, int y) mainChosenNumbersCount: " + mainChosenNumbersCount );}
    // Rows 0 to 4 are the main grid. A y exactly on the bottom edge of row 4, such as 150 with
    // 30-pixel cells, gives row 5 here and also fails the strict test further down, so it toggles
    // nothing.
    if (row < MAIN_ROW_NUMBER)
    {
      // Keeps row and column within the map's bounds before indexing.
      if (row < 0)
      {
        row = 0;
      }
      else if (row > mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].mainMap.length-1)
      {
        row = mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].mainMap.length-1;
      }
      
      if (eight_column < 0)
      {
        column = 0;
      }
      else if (column > mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].mainMap[0].length-1)
      {
        column = mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].mainMap[0].length-1;
      }
      
      if (mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].mainMap[row][column] == 0)
      {
        // Relies on the count from the last draw, which the invalidate after each toggle brings up
        // to date.
        if (mainChosenNumbersCount < CHOSEN_NUMBERS_MAIN_MAX)
        {
          mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].mainMap[row][column] = mRandom.nextInt( 10 ) + 1;  // 1-10
        }
      }
      else
      {
        // Clearing is allowed even when the limit is reached.
        mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].mainMap[row][column] = 0;
      }
    }
    
    // Any y below the main grid maps to the extra row, and only the column is used there.
    if (y > mainCellSize * MAIN_ROW_NUMBER)
    {
      if (eight_column < 0)
      {
        eight_column = 0;
      }
      else if (eight_column > mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].tenMap.length-1)
      {
        eight_column = mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].tenMap.length-1;
      }

      if (mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].tenMap[eight_column] == 0)
      {
        if (eightChosenNumbersCount < CHOSEN_NUMBERS_EIGHT_MAX)
        {
          mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].tenMap[eight_column] = mRandom.nextInt( 10 ) + 1;
        }
      }
      else
      {
        mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[mPosition].tenMap[eight_column] = 0;
      }
    }
  }

  /**
   * While disabled, onTouchEvent ignores every event.
   */
  public void enableReactToTouch(boolean enable)
  {
    doReactToTouch = enable;
  }

  /**
   * Paints the empty grid. A red rectangle with a white one 2 pixels inside forms the border of
   * the main area. Row and column lines and the 50 numbers follow. Last comes a red-bordered rose
   * band, one cell high, at the bottom with the ten extra numbers.
   */
  private void drawField(Canvas canvas)
  {
    canvas.drawRect(0,  0,  MAIN_COLUMN_NUMBER*mainCellSize, mFieldHeight - (TEN_COLUMN_NUMBER+1) - tenCellSize, mRedPaint);
    canvas.drawRect(2, 2, (mainCellSize*MAIN_COLUMN_NUMBER)-2, mFieldHeight - ((TEN_COLUMN_NUMBER+1)+2) - tenCellSize, mWhitePaint);

    mRedPaint.setStrokeWidth(1);
    
    float cellX = 0;
    float cellY = 0;

    for (int y=0;y<MAIN_ROW_NUMBER;y++)
    {
      canvas.drawLine(cellX, cellY, MAIN_COLUMN_NUMBER*mainCellSize, cellY, mRedPaint);
      cellY += mainCellSize;
    }

    cellY=0;
    cellX=0;
    
    for (int x=0;x<MAIN_COLUMN_NUMBER;x++)
    {
      canvas.drawLine(cellX, cellY, cellX, mFieldHeight - TEN_COLUMN_NUMBER-2 - tenCellSize, mRedPaint);
      cellX += mainCellSize;
    }
    
    // Text baselines start one font size below the cell top and are then shifted by half the cell
    // less half the text height, to sit near the middle.
    cellY = fontSizeInUse;
    cellX = 0;

    for (int y=0;y<MAIN_ROW_NUMBER;y++)
    {
      for (int x=0;x<MAIN_COLUMN_NUMBER;x++)
      {
        String numStr = "" + EurojackpotTenTools.EUROJACKPOT_NUMBERS_LOOKUP_MAIN[y][x];
        float textWidth  = mRedPaint.measureText(numStr);
        float textHeight = Math.abs( mRedPaint.ascent() ) + Math.abs( mRedPaint.descent() );
        
        canvas.drawText(numStr, cellX + (mainCellSize/2 - textWidth/2), cellY + (mainCellSize/2-textHeight/2), mRedPaint);
        cellX += mainCellSize;
      }
      cellX=0;
      cellY += mainCellSize;
    }

    /////////////////////////////AB HIER 10 ROSA///////////////////////////////////////////////
    canvas.drawRect(0, mFieldHeight - tenCellSize - 2, MAIN_COLUMN_NUMBER*mainCellSize, mFieldHeight, mRedPaint);
    canvas.drawRect(2, mFieldHeight - tenCellSize, (mainCellSize*MAIN_COLUMN_NUMBER)-2, mFieldHeight -2 , mRosePaint);

    // The extra row takes the last tenCellSize pixels of mFieldHeight.
    cellY = mFieldHeight - tenCellSize;

    cellX = 0;
    for (int x=0;x<TEN_COLUMN_NUMBER;x++)
    {
      canvas.drawLine(cellX, cellY, cellX, mFieldHeight, mRedPaint);
      cellX += tenCellSize;
    }
    
    cellX = 0;
    cellY = mFieldHeight - tenCellSize + fontSizeInUse;

    for (int x=0;x<TEN_COLUMN_NUMBER;x++)
    {
      String numStr = "" + EurojackpotTenTools.EUROJACKPOT_NUMBERS_LOOKUP_TEN[x];
      float textWidth  = mRedPaint.measureText(numStr);
      float textHeight = Math.abs( mRedPaint.ascent() ) + Math.abs( mRedPaint.descent() );
      float textY      = cellY + ((tenCellSize/2-textHeight/2));

      canvas.drawText(numStr, cellX + (tenCellSize/2 - textWidth/2), textY , mRedPaint);
      cellX += tenCellSize;
    }
  }
  
  /**
   * Draws the empty grid, then covers each crossed cell with a red square and a white number. The
   * counts are reset first and rebuilt during this pass, so after each draw they match the map
   * exactly and feed the limits in touchToMap.
   */
  @Override
  protected void onDraw(Canvas canvas)
  {
    if (isBitmapsReady)
    {
      drawField(canvas);
      mainChosenNumbersCount = 0;
      eightChosenNumbersCount= 0;

      float cellY = fontSizeInUse;
      float cellX = 0;
      
      for (int row = 0; row < MAIN_ROW_NUMBER; row++)
      {
        for (int column = 0; column < MAIN_COLUMN_NUMBER; column++)
        {
          if (mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[ mPosition ].mainMap[ row ][ column ] > 0 )
          {
            canvas.drawRect(mainCellSize*column, mainCellSize*row, (mainCellSize*column)+mainCellSize, (mainCellSize*row)+mainCellSize, mRedPaint);

            String numStr    = "" + EurojackpotTenTools.EUROJACKPOT_NUMBERS_LOOKUP_MAIN[ row ][ column ];
            float  textWidth  = mWhitePaint.measureText( numStr );
            float  textHeight = Math.abs( mWhitePaint.ascent() ) + Math.abs( mWhitePaint.descent() );
            canvas.drawText(numStr,  cellX + (mainCellSize/2 - textWidth/2), cellY + (mainCellSize/2-textHeight/2), mWhitePaint);
            mainChosenNumbersCount++;
          }
          cellX += mainCellSize;
        }
        cellX =0;
        cellY += mainCellSize;
      }
      
      cellX =0;
      cellY = mFieldHeight - tenCellSize;
      
      for (int column = 0; column < TEN_COLUMN_NUMBER; column++)
      {
        if (mParent.mEurojackpotTools.mEurojackpotMapArrayHolder.mEurojackpotMapArray[ mPosition ].tenMap[ column ] > 0 )
        {
          canvas.drawRect(tenCellSize*column, cellY, (tenCellSize*column)+tenCellSize, cellY+tenCellSize, mRedPaint);
          String numStr    = "" + EurojackpotTenTools.EUROJACKPOT_NUMBERS_LOOKUP_TEN[ column ];
          float  textWidth  = mWhitePaint.measureText( numStr );
          float  textHeight = Math.abs( mWhitePaint.ascent() ) + Math.abs( mWhitePaint.descent() );
          // Unlike the main grid, the font size is added after centring, because cellY here is the
          // top of the extra row.
          float  textY      = (tenCellSize/2 - textHeight/2) + cellY + fontSizeInUse;

          canvas.drawText(numStr,  cellX + (tenCellSize/2 - textWidth/2), textY , mWhitePaint);
          eightChosenNumbersCount++;
        }
        cellX+=tenCellSize;
      }
        
    }

    // Only the large view has a popup, whose cross-count text is refreshed after every draw.
    if (mPopup != null)
    {
      mPopup.setNumberOfCrossesText(mPosition);
    }
  }

  /**
   * Acts only on ACTION_DOWN strictly inside the field, so points at x or y zero are ignored.
   * After a toggle it redraws itself and calls mParent.updateAllLineViews, so the parent can
   * refresh the other views of the shared map.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    if (doReactToTouch)
    {
      if (event.getAction() == MotionEvent.ACTION_DOWN)
      {
        if (((int)event.getX() > 0) && ((int)event.getY() > 0) && ((int)event.getX() < mFieldWidth) && ((int)event.getY() < mFieldHeight))
        {
          touchToMap((int) event.getX(), (int) event.getY());
          invalidate();

          mParent.updateAllLineViews();
        }
      }
    }

    // Returning false for ACTION_DOWN means Android sends no further events of this gesture to
    // this view, so each tap toggles at most one cell per area.
    return false;
  }
}
