/*
 * Rank prize for a draw with a byte rank level, RankPrize and a display string for the winners
 * count.
 */
package eu.valvolix.web.dataobjects;

public class GameDrawsPrize
{
	public int GameDrawID;
	public byte RankLevelID;
	public float WinnersCount;
	public float RankPrize;
	public String RankName = "";
	public String WinningNumbers;
	public String WinnersCountDisplay;
}
