/*
 * Line combination: id, equivalent rows, name, a type id kept as a string, and 8 numbers per line
 * by default.
 */
package eu.valvolix.web.dataobjects;

public class LineCombinationsDO
{
	public int LineCombinationID 					= 	0;
	public int EquivalentRowsNumber 				= 	0;
	public String LineCombinationName 				= 	"";
	public String LineCombinationTypeID 			= 	"";
	public int NumbersPerLine						=	8;
}
