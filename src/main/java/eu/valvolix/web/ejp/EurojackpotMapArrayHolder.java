/*
 * Wraps an EurojackpotMap array in one Serializable object.
 */
package eu.valvolix.web.ejp;

import java.io.Serializable;

public class EurojackpotMapArrayHolder implements Serializable {
	public EurojackpotMap[] mEurojackpotMapArray;
	
}
