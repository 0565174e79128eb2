/*
 * Draws a 7 by 7 lotto grid filled with numbers from Lotto49Tools.LINE_49_NUMBERS_LOOKUP and lets
 * touches mark or unmark cells. The selection lives outside the view, in a 2D map owned either by
 * a SystemCertificateTabFragment or by a LottoTicketNormalTabFragment, indexed there by mPosition.
 * The constructor decides which parent is set and whether the small or big grid resource sizes the
 * view. A touch goes through touchToMap, which writes the parent's map. invalidate then triggers
 * onDraw, which recounts the marked cells for the next touch's limit check and asks the popup or
 * system parent to refresh its count text.
 */
package eu.valvolix.web.lottolines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.lottotools.Lotto49Tools;

import java.util.Random;

public class Lotto49LineView extends View {

	public static final int ROW_AND_COLUMN_NUMBER = 7;
	public static final int CHOSEN_NUMBERS_MAX = 6;
	/**
	 * Reset and recounted on every onDraw. Between a touch and the following draw it still holds
	 * the previous draw's count.
	 */
	private int chosenNumbersCount = 0;
	private boolean doReactToTouch = true;
	/**
	 * This limit applies only to the system certificate map. It stays 0 until setNumberOfCrosses
	 * is called, so no cell can be marked there before that.
	 */
	private int mChosenNumbersMax = 0;
	/**
	 * While false, onDraw skips the grid and only refreshes the parents' count text. It stays
	 * false if the grid resource fails to decode.
	 */
	private boolean isBitmapsReady = false;
	private Random mRandom = new Random();
	private Paint mRedPaint = new Paint();
	private Paint mWhitePaint = new Paint();

	/**
	 * Integer width divided by 7. For example, a 352 px grid gives 50 px cells, and the 2 spare
	 * pixels map to column 7, which touchToMap clamps.
	 */
	private int cellSize = 0;

	private float largeFontSize = 24f;
	private float smallFontSize = 8f;
	private float fontSizeInUse = 0f;
	/**
	 * Font sizes are multiplied by this value. For example, 24f at density 2.0 gives 48 px text.
	 */
	private float mScaledDensity = 1f;

	public int mFieldWidth = 0;
	public int mFieldHeight = 0;

	// Sets up the view size once the field bitmap is available
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (field != null) {
				cellSize = mFieldWidth / ROW_AND_COLUMN_NUMBER;
				setMinimumWidth(mFieldWidth);
				setMinimumHeight(mFieldHeight);
				setWillNotDraw(false);
				isBitmapsReady = true;
				invalidate();
			}
		}
	};

	private Lotto49LinesPopupDialogFragment mPopup;
	private SystemCertificateTabFragment mSystemCertificateParent;
	private LottoTicketNormalTabFragment mLottoNormalParent;
	/**
	 * Decoded only to read the grid's dimensions, then set back to null.
	 */
	private Bitmap field;
	public Lotto49LineView mLotto49LineView;

	/**
	 * Index into the normal parent's mLottoLine49MapArray. It is fixed at 0 for the system
	 * certificate.
	 */
	public int mPosition;

	public Lotto49LineView(Context ctx, LottoTicketNormalTabFragment parent, int position) {
		super(ctx);

		mLottoNormalParent = parent;
		mPosition = position;

		mLotto49LineView = this;

		mRedPaint.setColor(Color.rgb(220, 0, 31));
		mRedPaint.setAntiAlias(true);

		mWhitePaint.setColor(0xffffffff);
		mWhitePaint.setAntiAlias(true);

		loadSmallFieldsBitmaps();
	}

	public Lotto49LineView(Context ctx, LottoTicketNormalTabFragment parent, Lotto49LinesPopupDialogFragment popup, int position) {
		super(ctx);

		mLottoNormalParent = parent;
		mPosition = position;
		mPopup = popup;

		mLotto49LineView = this;

		// The big grid is loaded before the paints are configured. The text size it sets survives,
		// because setColor and setAntiAlias do not reset it.
		loadBigFieldsBitmaps();

		mRedPaint.setColor(Color.rgb(220, 0, 31));
		mRedPaint.setAntiAlias(true);

		mWhitePaint.setColor(0xffffffff);
		mWhitePaint.setAntiAlias(true);
	}

	public Lotto49LineView(Context ctx, SystemCertificateTabFragment parent) {
		super(ctx);
		mSystemCertificateParent = parent;

		mPosition = 0;
		mLotto49LineView = this;

		mRedPaint.setColor(Color.rgb(220, 0, 31));
		mRedPaint.setAntiAlias(true);

		mWhitePaint.setColor(0xffffffff);
		mWhitePaint.setAntiAlias(true);

		loadBigFieldsBitmaps();
	}

	/**
	 * Sets the mark limit that touchToMap checks for the system certificate map.
	 */
	public void setNumberOfCrosses(int numberOfCrosses) {
		mChosenNumbersMax = numberOfCrosses;
	}

	private void loadBigFieldsBitmaps() {
		mScaledDensity = getResources().getDisplayMetrics().scaledDensity;

		field = BitmapFactory.decodeResource(mLotto49LineView.getResources(), R.drawable.grid_big_lotto_6_49, null);
		if (field != null) {
			cellSize = field.getWidth() / 7;
			mFieldWidth = field.getWidth();
			mFieldHeight = field.getHeight();

			setMinimumWidth(mFieldWidth);
			setMinimumHeight(mFieldHeight);

			// Only the size is kept; the grid itself is drawn by drawField.
			field = null;

			setWillNotDraw(false);

			fontSizeInUse = largeFontSize * mScaledDensity;
			mRedPaint.setTextSize(fontSizeInUse);
			mWhitePaint.setTextSize(fontSizeInUse);

			isBitmapsReady = true;

			if (Settings.useLogger) {
				Log.w("Lotto:", "loadBigFieldsBitmaps() ---> mFieldHeight: " + mFieldHeight);
			}
		}
	}

	private void loadSmallFieldsBitmaps() {
		mScaledDensity = getResources().getDisplayMetrics().scaledDensity;

		field = BitmapFactory.decodeResource(getResources(), R.drawable.grid_small_lotto_6_49, null);

		if (field != null) {
			mFieldWidth = field.getWidth();
			mFieldHeight = field.getHeight();
			cellSize = mFieldWidth / 7;
			fontSizeInUse = smallFontSize * mScaledDensity;
			mRedPaint.setTextSize(fontSizeInUse);
			mWhitePaint.setTextSize(fontSizeInUse);
			setMinimumWidth(mFieldWidth);
			setMinimumHeight(mFieldHeight);
			setWillNotDraw(false);
			isBitmapsReady = true;
			field = null;
		}
	}

	private void touchToMap(int x, int y) {
		// Integer division already floors non-negative values. For example, x = 120 with 50 px
		// cells gives column 2.
		int column = (int) Math.floor(x / cellSize);
		int row = (int) Math.floor(y / cellSize);
		// The system parent is checked first, and no constructor sets both parents.
		if (mSystemCertificateParent != null) {
			// Up to down
			if (row < 0) {
				row = 0;
			}
			else if (row > mSystemCertificateParent.mSystemTools.mSystemMapHolder.mSystemMap.map.length - 1) {
				row = mSystemCertificateParent.mSystemTools.mSystemMapHolder.mSystemMap.map.length - 1;
			}
			// Left to right
			if (column < 0) {
				column = 0;
			}
			else if (column > mSystemCertificateParent.mSystemTools.mSystemMapHolder.mSystemMap.map[0].length - 1) {
				column = mSystemCertificateParent.mSystemTools.mSystemMapHolder.mSystemMap.map[0].length - 1;
			}
			// Tapping an empty cell stores a random value from 1 to 10, but only while under the
			// limit. Tapping a marked cell clears it whatever the count. onDraw treats any
			// positive value as marked.
			if (mSystemCertificateParent.mSystemTools.mSystemMapHolder.mSystemMap.map[row][column] == 0) {
				if (chosenNumbersCount < mChosenNumbersMax) {
					mSystemCertificateParent.mSystemTools.mSystemMapHolder.mSystemMap.map[row][column] = mRandom.nextInt(10) + 1;
				}
			}
			else {
				mSystemCertificateParent.mSystemTools.mSystemMapHolder.mSystemMap.map[row][column] = 0;
			}
		}
		else if (mLottoNormalParent != null) {
			// Up to down
			if (row < 0) {
				row = 0;
			}
			else if (row > mLottoNormalParent.mLotto49Tools.mLotto49MapArrayHolder.mLottoLine49MapArray[mPosition].map.length - 1) {
				row = mLottoNormalParent.mLotto49Tools.mLotto49MapArrayHolder.mLottoLine49MapArray[mPosition].map.length - 1;
			}
			// Left to right
			if (column < 0) {
				column = 0;
			}
			else if (column > mLottoNormalParent.mLotto49Tools.mLotto49MapArrayHolder.mLottoLine49MapArray[mPosition].map[0].length - 1) {
				column = mLottoNormalParent.mLotto49Tools.mLotto49MapArrayHolder.mLottoLine49MapArray[mPosition].map[0].length - 1;
			}
			if (mLottoNormalParent.mLotto49Tools.mLotto49MapArrayHolder.mLottoLine49MapArray[mPosition].map[row][column] == 0) {
				// Normal tickets use the fixed limit of 6 rather than mChosenNumbersMax.
				if (chosenNumbersCount < CHOSEN_NUMBERS_MAX) {
					mLottoNormalParent.mLotto49Tools.mLotto49MapArrayHolder.mLottoLine49MapArray[mPosition].map[row][column] = mRandom.nextInt(10) + 1;
				}
			}
			else {
				mLottoNormalParent.mLotto49Tools.mLotto49MapArrayHolder.mLottoLine49MapArray[mPosition].map[row][column] = 0;
			}
		}
	}

	public void enableReactToTouch(boolean enable) {
		doReactToTouch = enable;
	}

	private void drawField(Canvas c) {
		// Border for viewfield
		c.drawRect(0, 0, mFieldWidth, mFieldHeight, mRedPaint);
		c.drawRect(2, 2, mFieldWidth - 2, mFieldHeight - 2, mWhitePaint);

		// Draw grid
		float cellY = 0;
		float cellX = 0;

		// Rows
		mRedPaint.setStrokeWidth(1);
		// Seven lines are drawn at y = 0 up to 6 cells. The bottom edge comes from the border.
		for (int i = 0; i < ROW_AND_COLUMN_NUMBER; i++) {
			c.drawLine(cellX, cellY, mFieldWidth, cellY, mRedPaint);
			cellY += cellSize;
		}
		// Columns
		cellY = 0;
		cellX = 0;
		for (int i = 0; i < ROW_AND_COLUMN_NUMBER; i++) {
			c.drawLine(cellX, cellY, cellX, mFieldHeight, mRedPaint);
			cellX += cellSize;
		}

		// For Text...
		cellY = fontSizeInUse;
		cellX = 0;

		// Draw Text
		String numStr;
		float textWidth;
		float textHeight;
		for (int row = 0; row < ROW_AND_COLUMN_NUMBER; row++) {
			for (int column = 0; column < ROW_AND_COLUMN_NUMBER; column++) {
				numStr = "" + Lotto49Tools.LINE_49_NUMBERS_LOOKUP[row][column];
				textWidth = mRedPaint.measureText(numStr);
				textHeight = Math.abs(mRedPaint.ascent()) + Math.abs(mRedPaint.descent());
				// The text is centred with integer cellSize / 2. For example, with 50 px cells and
				// 20 px wide text, x = 25 - 10 + cellX.
				c.drawText(numStr, cellSize / 2 - textWidth / 2 + cellX, cellSize / 2 - textHeight / 2 + cellY, mRedPaint);

				cellX += cellSize;
			}

			cellX = 0;
			cellY += cellSize;
		}
	}

	@Override
	protected void onDraw(Canvas c) {

		if (isBitmapsReady) {
			drawField(c);
			// The count is rebuilt from the map by the loops below.
			chosenNumbersCount = 0;

			if (mSystemCertificateParent != null) {
				float cellX;
				float cellY = fontSizeInUse;
				cellX = 0;

				String numStr;
				float textWidth;
				float textHeight;
				for (int row = 0; row < ROW_AND_COLUMN_NUMBER; row++) {
					for (int column = 0; column < ROW_AND_COLUMN_NUMBER; column++) {
						if (mSystemCertificateParent.mSystemTools.mSystemMapHolder.mSystemMap.map[row][column] > 0) {
							// RED
							c.drawRect(cellSize * column, cellSize * row, cellSize * column + cellSize, cellSize * row + cellSize, mRedPaint);
							// WHITE
							numStr = "" + Lotto49Tools.LINE_49_NUMBERS_LOOKUP[row][column];
							textWidth = mWhitePaint.measureText(numStr);
							textHeight = Math.abs(mWhitePaint.ascent()) + Math.abs(mWhitePaint.descent());
							c.drawText(numStr, cellSize / 2 - textWidth / 2 + cellX, cellSize / 2 - textHeight / 2 + cellY, mWhitePaint);
							// Count picked numbers
							chosenNumbersCount++;
						}
						// For text
						cellX += cellSize;
					}
					// For text
					cellX = 0;
					cellY += cellSize;
				}

			}
			else if (mLottoNormalParent != null) {

				float cellX;
				float cellY = fontSizeInUse;
				cellX = 0;

				String numStr;
				float textWidth;
				float textHeight;
				for (int row = 0; row < ROW_AND_COLUMN_NUMBER; row++) {
					for (int column = 0; column < ROW_AND_COLUMN_NUMBER; column++) {
						if (mLottoNormalParent.mLotto49Tools.mLotto49MapArrayHolder.mLottoLine49MapArray[mPosition].map[row][column] > 0) {
							// RED
							c.drawRect(cellSize * column, cellSize * row, cellSize * column + cellSize, cellSize * row + cellSize, mRedPaint);
							// WHITE
							numStr = "" + Lotto49Tools.LINE_49_NUMBERS_LOOKUP[row][column];
							textWidth = mWhitePaint.measureText(numStr);
							textHeight = Math.abs(mWhitePaint.ascent()) + Math.abs(mWhitePaint.descent());
							c.drawText(numStr, cellSize / 2 - textWidth / 2 + cellX, cellSize / 2 - textHeight / 2 + cellY, mWhitePaint);
							// Count picked numbers
							chosenNumbersCount++;
						}
						// For text
						cellX += cellSize;
					}
					// For text
					cellX = 0;
					cellY += cellSize;
				}
			}
		}

		// Show picked numbers
		if (mPopup != null) {
			mPopup.setNumberOfCrossesText(mPosition);
		}
		if (mSystemCertificateParent != null) {
			mSystemCertificateParent.setNumberOfCrossesText();
		}

	}// End of onDraw()

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (doReactToTouch) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Touches outside the field are ignored, not clamped
				if ((int) event.getX() > 0 && (int) event.getY() > 0) {
					if ((int) event.getX() < mFieldWidth && (int) event.getY() < mFieldHeight) {
						touchToMap((int) event.getX(), (int) event.getY());
						invalidate();

						// Normal tickets ask their parent to refresh every line view after each
						// change.
						if (mSystemCertificateParent == null && mLottoNormalParent != null) {
							mLottoNormalParent.updateAllLineViews();
						}
						// Returning false on ACTION_DOWN means the rest of the gesture is not
						// delivered to this view.
						return false;
					}
				}
			}
		}
		return false;
	}
}
