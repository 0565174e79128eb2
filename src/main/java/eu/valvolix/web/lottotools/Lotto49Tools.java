/*
 * Manages twelve lotto lines, each a 7x7 cross map kept in mLotto49MapArrayHolder and persisted in
 * permanent storage under one key. The constructor and resume load the saved maps, or create and
 * save twelve fresh ones when none can be read, and pause writes them back. Lines are filled with
 * six random crosses, counted, and tracked through isFilled and mFilledLinesCounter.
 * getLotto49FilledLinesNumbers converts every filled line into its 1-to-49 numbers through the
 * lookup table and puts the result into the service storage.
 */
package eu.valvolix.web.lottotools;

import android.util.Log;

import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.lottolines.Lotto49MapArrayHolder;

import java.util.Random;

public class Lotto49Tools {

    private Random mRandom = new Random();

    /**
     * Maps a map cell to its lotto number, row i and column j giving i * 7 + j + 1; for example
     * cell [2][3] is 18.
     */
    public final static int[][] LINE_49_NUMBERS_LOOKUP = {{1, 2, 3, 4, 5, 6, 7}, {8, 9, 10, 11, 12,
            13, 14}, {15, 16, 17, 18, 19, 20, 21},
            {22, 23, 24, 25, 26, 27, 28}, {29, 30, 31, 32, 33, 34, 35},
            {36, 37, 38, 39, 40, 41, 42}, {43,
                    44, 45, 46, 47, 48, 49}};


    /**
     * mLotto49MapArrayHolder is assigned in its field declaration, and Java runs field
     * initializers before the constructor body, so the holder already exists here.
     */
    public Lotto49Tools() {


        if (!getLotto49LinesMapsFromTheStorage()) {


            mLotto49MapArrayHolder.mLottoLine49MapArray = new Lotto49LineMap[12];

            initializeLines();
        }

    }


    public void resume() {

        // Fresh lines start with a zero counter; loaded lines must have their counter recomputed
        // from the isFilled flags.
        if (!getLotto49LinesMapsFromTheStorage()) {

            mLotto49MapArrayHolder.mLottoLine49MapArray = new Lotto49LineMap[12];

            initializeLines();

        } else {

            updateFilledLinesCounter();
        }

        mLinesAreInitialized = true;
    }

    /**
     * Method called onPause
     */
    public void pause() {

        // Saving again the maps of the lines into the permanent storage

        BaseActivity.getBaseActivity().getService().getPermanentStorage()
                .putToPermanentStorage("key.lotto.49.maps.array",
                        mLotto49MapArrayHolder);
    }

    /**
     * Checks if the Lotto49LINES array is in the permanent storage and gets it from there
     *
     * @return true if the array was found in the permanent storage
     */
    private boolean getLotto49LinesMapsFromTheStorage() {

        // Any exception thrown while reading or casting the stored holder is logged and yields
        // false, so the caller builds fresh lines instead.
        boolean successfullyReinitialized = false;

        try {

            // Try to find Lotto49LineMaps array from the storage

            Lotto49MapArrayHolder savedLotto49MapArrayHolder = (Lotto49MapArrayHolder)
                    BaseActivity.getBaseActivity().getService()
                            .getPermanentStorage().getFromPermanentStorage(
                            "key.lotto.49.maps.array");

            // If the Lotto49LineMaps array was found in the permanent storage we set
            // mLotto49MapArrayHolder.mLottoLine49MapArray to the array from the storage

            if (savedLotto49MapArrayHolder != null) {

                // Only the map array is taken over; the local holder object itself is kept.
                mLotto49MapArrayHolder.mLottoLine49MapArray = savedLotto49MapArrayHolder.mLottoLine49MapArray;

                successfullyReinitialized = true;

            }


        } catch (Exception ex) {

            if (Settings.useLogger) {

                Log.w("Lotto:", "getLotto49LinesMapsFromTheStorage() ----> Exception: " + ex.getMessage());
            }

        }

        return successfullyReinitialized;
    }

    /**
     * Makes sure all the lines are empty and saves the array of maps to
     * the permanent storage.
     */
    public void initializeLines() {


        mLotto49MapArrayHolder.mLottoLine49MapArray = new Lotto49LineMap[12];


        // Creating every line separately

        for (int j = 0; j < mLotto49MapArrayHolder.mLottoLine49MapArray.length; j++) {

            mLotto49MapArrayHolder.mLottoLine49MapArray[j] = new Lotto49LineMap();

        }

        // All twelve lines are new, so no line counts as filled.
        mFilledLinesCounter = 0;

        mLinesAreInitialized = true;

        // A storage failure is only logged; the new lines stay in memory.
        try {

            BaseActivity.getBaseActivity().getService().getPermanentStorage()
                    .putToPermanentStorage("key.lotto.49.maps.array",
                            mLotto49MapArrayHolder);

        } catch (Exception ex) {

            if (Settings.useLogger) {
                Log.w("Lotto:",
                        "Lotto49Tools initializeLines() ---> Exception ex: " + ex.getMessage());
            }
        }
    }

    /**
     * Counts the number of crosses in the line
     */
    public int countX(int lineIndex) {

        // A cell counts as crossed when it holds any positive value, not just 1.
        int currentXCounter = 0;

        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 7; j++) {

                if (mLotto49MapArrayHolder.mLottoLine49MapArray[lineIndex].map[i][j] > 0) {

                    currentXCounter++;
                }
            }
        }

        return currentXCounter;
    }

    /**
     * Randomly crosses fields of the line until it has six crosses
     */
    public void fillOutTheLine(int lineIndex) {

        Random random = new Random();

        // Picks a random cell; a pick that is already crossed changes nothing and simply leads to
        // another attempt.
        int map_x = random.nextInt(7);
        int map_y = random.nextInt(7);

        if (mLotto49MapArrayHolder.mLottoLine49MapArray[lineIndex].map[map_y][map_x] == 0) {

            // The stored value is 1 to 10, so it is always positive and countX counts it as a
            // cross.
            mLotto49MapArrayHolder.mLottoLine49MapArray[lineIndex].map[map_y][map_x] = (mRandom.nextInt(10) + 1);
        }

        // Repeats until the line has six crosses and then marks it filled, e.g. a line that
        // already has 4 crosses needs two successful picks.
        if (countX(lineIndex) < 6) {

            fillOutTheLine(lineIndex);
        } else {

            mLotto49MapArrayHolder.mLottoLine49MapArray[lineIndex].isFilled = true;

            if (Settings.useLogger) {

                Log.w("Lotto:", "LINE IS FILLED!");
            }
        }
    }

    /**
     * Finds the next nonfilled line and returns its index, if all the lines are
     * full return -1.
     *
     * @return index of the first nonfilled line or -1
     */
    private int findFreeLine() {

        int freeLineIndex = -1;

        // Scans in index order, so lines are filled from the lowest free index upward.
        for (int i = 0; i < 12; i++) {

            if (!mLotto49MapArrayHolder.mLottoLine49MapArray[i].isFilled) {

                freeLineIndex = i;
                break;
            }
        }

        return freeLineIndex;
    }


    /**
     * Updates the mFilledLinesCounter with current number of filled lines (up to 12)
     */
    public void updateFilledLinesCounter() {

        mFilledLinesCounter = 0;
        for (int i = 0; i < mLotto49MapArrayHolder.mLottoLine49MapArray.length; i++) {

            if (mLotto49MapArrayHolder.mLottoLine49MapArray[i].isFilled) {

                mFilledLinesCounter++;
            }
        }
    }

    /**
     * Prints the table (7 x 7 integers) normaly used for drawing a line.
     *
     * @param map
     */
    public void printLotto49Map(int[][] map) {

        if (Settings.useLogger) {

            Log.w("Lotto:", "PRINT MAP------------------------------------------------");
        }

        for (int i = 0; i < 7; i++) {

            int[] row = map[i];

            // Each row is logged in the form "{a, b, ..., }", with a trailing separator after the
            // seventh value.
            String auxStr = "{";

            for (int j = 0; j < 7; j++) {

                auxStr = auxStr + row[j];
                auxStr = auxStr + ", ";
            }
            auxStr = auxStr + "}";

            if (Settings.useLogger) {

                Log.w("Lotto:", "Row: " + i + " " + auxStr);
            }
        }

        if (Settings.useLogger) {

            Log.w("Lotto:", "PRINT MAP------------------------------------------------");
        }
    }


    public int mFilledLinesCounter = 0;

    public boolean mLinesAreInitialized = false;

    public Lotto49MapArrayHolder mLotto49MapArrayHolder = new Lotto49MapArrayHolder();

    /**
     * Nothing is built or stored when no line is filled, so any earlier value under the storage
     * key stays as it was.
     */
    public void getLotto49FilledLinesNumbers() {

        updateFilledLinesCounter();

        if (mFilledLinesCounter > 0) {

            mLotto49FilledLinesNumbers = new Lotto49FilledLinesNumbers(mFilledLinesCounter);

            if (Settings.useLogger) {

                Log.w("Lotto:", "mFilledLinesCounter : " + mFilledLinesCounter);
            }

            int linesCounter = 0;

            for (int k = 0; k < mLotto49MapArrayHolder.mLottoLine49MapArray.length; k++) {

                // counter is the column within the row; cells are read row by row, so the numbers
                // come out in ascending order.
                int counter = 0;

                if (mLotto49MapArrayHolder.mLottoLine49MapArray[k].isFilled) {

                    // saving the filled linePosition (1,3,7,11,..), first one
                    // (index 0) is position 1
                    mLotto49FilledLinesNumbers.mLotto49LinePositions[linesCounter][0] = (k + 1);

                    if (Settings.useLogger) {

                        Log.w("Lotto:", "mLotto49FilledLinesNumbers.mLotto49LinePositions[linesCounter][0]: "
                                + mLotto49FilledLinesNumbers.mLotto49LinePositions[linesCounter][0]);
                    }

                    for (int i = 0; i < 7; i++) {
                        int[] row = mLotto49MapArrayHolder.mLottoLine49MapArray[k].map[i];

                        for (int j = 0; j < 7; j++) {

                            if (row[j] > 0) {

                                // Saves the line numbers to another line which
                                // is later saved to the storage
                                mLotto49FilledLinesNumbers.mLotto49LineNumbers[linesCounter][counter] = LINE_49_NUMBERS_LOOKUP[i][j];

                                if (Settings.useLogger) {

                                    Log.w("Lotto:", "LINE NUMBERS: "
                                            + mLotto49FilledLinesNumbers.mLotto49LineNumbers[linesCounter][counter]);
                                }

                                counter++;
                            }
                        }
                    }
                }

                if (mLotto49MapArrayHolder.mLottoLine49MapArray[k].isFilled) {

                    if (Settings.useLogger) {

                        Log.w("Lotto:", "mLotto49LineNumbers linesCounter: " + linesCounter);
                    }

                    linesCounter++;
                }
            }

            // The compact lines go into the service storage under their own key, separate from the
            // permanent storage that holds the maps.
            BaseActivity.getBaseActivity()
                    .getService()
                    .putToStorage("key.lotto.49.filled.lines.numbers",
                            mLotto49FilledLinesNumbers);
        }
    }

    public Lotto49FilledLinesNumbers mLotto49FilledLinesNumbers;

    /**
     * Fills only if the request fits into the free lines, e.g. with 9 filled a request for 3 is
     * done and a request for 4 does nothing. The decision relies on mFilledLinesCounter being
     * current, which resume and updateFilledLinesCounter provide.
     */
    public void automaticLinesFill(int fillNLines) {

        if (mFilledLinesCounter != 12) {

            if ((12 - mFilledLinesCounter) >= fillNLines) {

                for (int k = 0; k < fillNLines; k++) {

                    int index = findFreeLine();

                    if (Settings.useLogger) {

                        Log.w("Lotto:", "lineIndex: " + index);
                    }

                    if (index >= 0) {

                        fillOutTheLine(index);
                    }
                }

                mFilledLinesCounter += fillNLines;
            }
        }
    }

}
