package eu.valvolix.web.ejpten;

import java.io.Serializable;

/*
 * Serializable holder for an array of EurojackpotTenMap fields.
 */
public class EurojackpotTenMapArrayHolder implements Serializable {

	/**
	 * Java serialization succeeds only if EurojackpotTenMap elements are serializable.
	 */
	public EurojackpotTenMap[] mEurojackpotMapArray;
	
	
}
