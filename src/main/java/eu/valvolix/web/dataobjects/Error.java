/*
 * One error: id 0 and an empty title and description by default.
 */
package eu.valvolix.web.dataobjects;

public class Error
{
	public int		ErrorId							=	0;
	public String	ErrorTitle						=	"";
	public String	ErrorDescription				=	"";
}
