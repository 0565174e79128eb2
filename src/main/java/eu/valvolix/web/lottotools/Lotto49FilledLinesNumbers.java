package eu.valvolix.web.lottotools;

import java.lang.reflect.Array;

/**
 * Compact copy of the filled lotto lines. Row r holds that line's six crossed numbers and its
 * 1-based line position, e.g. 3 filled lines give a 3x6 numbers array and a 3x1 positions array.
 */
public class Lotto49FilledLinesNumbers {

	public int[][] mLotto49LineNumbers;

	public int[][] mLotto49LinePositions;

	public int mFilledLinesCounter = 0;

	public final static int LOTTO_49_LINE_LENGTH = 6;
	
	public Lotto49FilledLinesNumbers(int linesNumbers) {

		mFilledLinesCounter = linesNumbers;

		// One line has 6 numbers
		int[] lineDimensions = new int[2];
		lineDimensions[0] = linesNumbers;
		lineDimensions[1] = LOTTO_49_LINE_LENGTH;

		// Array.newInstance with the dimension array {lines, 6} builds a zero-filled
		// int[lines][6].
		mLotto49LineNumbers = (int[][]) Array.newInstance(Integer.TYPE,
				lineDimensions);

		// One line position is just one number
		int[] linePositionsDimension = new int[2];
		linePositionsDimension[0] = linesNumbers;
		linePositionsDimension[1] = 1;

		mLotto49LinePositions = (int[][]) Array.newInstance(Integer.TYPE,
				linePositionsDimension);
	}
	
	
}
