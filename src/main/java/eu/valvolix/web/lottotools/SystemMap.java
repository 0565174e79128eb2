package eu.valvolix.web.lottotools;

import java.io.Serializable;

/**
 * The crosses of the system line as a 7x7 grid. A cell value of 0 means empty, a value above 0
 * means crossed.
 */
public class SystemMap implements Serializable {

    public int[][] map = new int[7][7];

    public boolean isFilled = false;

    public SystemMap() {
    }
}
