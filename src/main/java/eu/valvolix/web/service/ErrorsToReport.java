/*
 * Holds a numeric error code constant used for reporting.
 */
package eu.valvolix.web.service;

public class ErrorsToReport 
{
	public static final int ERROR_GAME_DO_IS_NOT_COMPLETE = 1001;
}
