/*
 * A success flag together with a list of Error entries.
 */
package eu.valvolix.web.dataobjects;

import java.util.List;

public class ErrorMessage
{
	public boolean IsSucceeded;
	public List<Error> Errors;
}
