package eu.valvolix.web.dataobjects;

/**
 * Carries one player transaction id, which starts at 0.
 */
public class PlayersTransactionIDData {
    public int playerTransactionId;
    public PlayersTransactionIDData() {
        playerTransactionId = 0;
    }
}
