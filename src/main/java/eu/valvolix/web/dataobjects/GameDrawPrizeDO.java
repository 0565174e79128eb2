/*
 * Prize for one rank of a draw: winners count, prize, rank name and numbers.
 */
package eu.valvolix.web.dataobjects;

public class GameDrawPrizeDO
{
	public int GameDrawID;
	public int RankLevelID;
	public float WinnersCount;
	public float Prize;
	public String RankName							=	"";
	public String WinningNumbers					=	"";
}
