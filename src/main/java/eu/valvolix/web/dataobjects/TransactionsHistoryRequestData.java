package eu.valvolix.web.dataobjects;

/**
 * Paged history request with defaults of scope "SLIM", page 1 and 10 rows per page.
 */
public class TransactionsHistoryRequestData {
    public SessionData sessionData;

    public String resultScope;
    public int pageNumber;
    public int pageSize;

    public TransactionsHistoryRequestData() {
        resultScope = "SLIM";
        // pageNumber starts at 1 here, while PlayerTicketsListRequestData leaves it at 0.
        pageNumber = 1;
        pageSize = 10;
    }
}
