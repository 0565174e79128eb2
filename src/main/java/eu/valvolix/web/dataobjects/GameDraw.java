/*
 * One game draw: id, date, winning and extra numbers as strings, stakes and parent draw id.
 */
package eu.valvolix.web.dataobjects;

public class GameDraw {
	public int GameDrawID;
	public String DrawDate;
	public String WinningNumbers					=	"";
	public String WinningExtraNumbers				=	"";
	public int GameID;
	public float TotalStakes;
	public int ParentGameDrawID;
}
