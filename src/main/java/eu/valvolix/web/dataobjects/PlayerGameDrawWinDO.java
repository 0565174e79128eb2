/*
 * Record of one ticket line's win in a game draw: its rank level and winnings count.
 */
package eu.valvolix.web.dataobjects;

public class PlayerGameDrawWinDO {
    public int GameDrawID;
    public int PlayerBetTicketLineID;
    public int RankLevelID;
    public int WinningsCount;
}
