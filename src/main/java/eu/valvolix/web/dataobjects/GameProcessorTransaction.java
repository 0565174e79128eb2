/*
 * Processor transaction status and reference for one game id.
 */
package eu.valvolix.web.dataobjects;

public class GameProcessorTransaction
{
	public int GameID;
	public String Status							=	"";
	public String ProcessorReference				=	"";
}
