/*
 * Static text checks: one reports whether a password contains any whitespace, the other whether a
 * non-empty string fully matches Android's e-mail address pattern.
 */
package eu.valvolix.web.commonutils;

import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextValidationTools {
	
	//----------------------------------------------------------------------------
	public static boolean passwordCharactersEvaluator( String pass )
	{
		Pattern pattern = Pattern.compile("[\\s]");
		Matcher matcher = pattern.matcher(pass);
		
		// find() succeeds on the first whitespace anywhere, so "ab c" gives true and "abc" gives
		// false.
		return matcher.find();
	}
	
	//----------------------------------------------------------------------------
	public static boolean emailAddressEvaluator( String txtMail )
	{
		if (txtMail == null || txtMail.equals(""))
			return false;
		
		return Patterns.EMAIL_ADDRESS.matcher(txtMail).matches();

	}
	
}
