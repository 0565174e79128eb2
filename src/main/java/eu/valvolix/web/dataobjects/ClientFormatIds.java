/*
 * Currency, date and date-time format ids, each defaulting to 1.
 */
package eu.valvolix.web.dataobjects;

public class ClientFormatIds
{
	public int FormatCurrencyId	=	1;
	public int FormatDateId		=	1;
	public int FormatDateTimeId	=	1;	
}
