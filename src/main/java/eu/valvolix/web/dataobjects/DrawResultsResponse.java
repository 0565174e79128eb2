/*
 * Draw results: a success flag, errors, game draws and their prizes.
 */
package eu.valvolix.web.dataobjects;

import java.util.List;

public class DrawResultsResponse {
	public boolean IsSucceeded = false;
	public List<ErrorMessage> Errors;
	public List<GameDraw> GameDraws;
	public List<GameDrawsPrize> GameDrawsPrizes;

}
