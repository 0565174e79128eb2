/*
 * Serializable holder for the Lotto49LineMap array, indexed by ticket line.
 */
package eu.valvolix.web.lottolines;

import eu.valvolix.web.lottotools.Lotto49LineMap;

import java.io.Serializable;

public class Lotto49MapArrayHolder 
implements Serializable
{
	public Lotto49LineMap[] mLottoLine49MapArray;
}
