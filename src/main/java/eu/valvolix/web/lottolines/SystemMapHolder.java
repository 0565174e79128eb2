/*
 * Serializable pair of a system cross map and the spinner selection, so both can be stored
 * together.
 */
package eu.valvolix.web.lottolines;

import eu.valvolix.web.lottotools.SystemMap;

import java.io.Serializable;

public class SystemMapHolder implements Serializable {

    public SystemMap mSystemMap;

    public int mSpinnerSelection = 0;

    public SystemMapHolder() {

    }
}
