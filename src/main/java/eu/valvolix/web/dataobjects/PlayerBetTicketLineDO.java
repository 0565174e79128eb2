/*
 * One bet ticket line: id, position, game, combination name, and line and extra numbers as
 * strings.
 */
package eu.valvolix.web.dataobjects;

public class PlayerBetTicketLineDO
{
	public int PlayerBetTicketLineID;
	public int Position;
	public String LineNumbers						=	"";
	public String ExtraNumbers						=	"";
	public int GameID;
	public String LineCombinationName				=	"";
}
