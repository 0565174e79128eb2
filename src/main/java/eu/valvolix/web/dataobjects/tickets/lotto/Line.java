/*
 * Holds one played line; text fields start empty and position starts at "1".
 */
package eu.valvolix.web.dataobjects.tickets.lotto;

public class Line {

	public String Numbers = "";

	public String LineCombinationID = "";

	public String ExtraNumbers = "";

	public String Position = "1";
}
