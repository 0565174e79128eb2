package eu.valvolix.web.ejp;

import java.io.Serializable;

/**
 * The crosses of one Eurojackpot line: the main numbers as a 5x10 grid and the extra numbers
 * (1..8) in a row. A cell value of 0 means empty, a value above 0 means crossed.
 */
public class EurojackpotMap implements Serializable {

    public int[][] mainMap = new int[5][10];

    public int[] eightMap = new int[8];

    public boolean isFilled = false;

    public EurojackpotMap() {
    }
}
