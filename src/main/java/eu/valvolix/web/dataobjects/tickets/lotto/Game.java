/*
 * Holds one ticket game: its lines, numeric id, name and first draw id.
 */
package eu.valvolix.web.dataobjects.tickets.lotto;

import java.util.List;

public class Game {

    public List<Line> Lines;

    public int GameID;

    public String GameName;

    public String FirstGameDrawID;
}
