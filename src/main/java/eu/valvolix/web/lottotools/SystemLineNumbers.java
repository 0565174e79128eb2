package eu.valvolix.web.lottotools;

/**
 * Holds the numbers crossed in a system line.
 */
public class SystemLineNumbers {

	public int mSystemNumberOfCrosses;

	public int[] mSystemLineNumbers;

	/**
	 * The array length equals the cross count, and its entries start at zero.
	 */
	public SystemLineNumbers(int numberOfCrosses) {

		mSystemLineNumbers = new int[numberOfCrosses];
		mSystemNumberOfCrosses = numberOfCrosses;

	}
}
