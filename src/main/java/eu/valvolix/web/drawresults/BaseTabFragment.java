/*
 * Base class for tab fragments that request draw results and read them back from the service's
 * storage. startGetDrawResults shows a progress indicator, then sends a request through the
 * gateway API. The request carries the device's date format, language code, UTC offset and the
 * draw id. The two lookup helpers only read lists stored under fixed keys, so they find data only
 * after those lists have been stored.
 */
package eu.valvolix.web.drawresults;

import android.support.v4.app.Fragment;
import android.util.Log;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.DrawResultsRequestData;
import eu.valvolix.web.dataobjects.GameDraw;
import eu.valvolix.web.dataobjects.GameDrawsPrize;
import eu.valvolix.web.dataobjects.PlayerData;

import java.util.List;
import java.util.Vector;

public class BaseTabFragment extends Fragment {

    public void startGetDrawResults(int gameDrawId, int action, int sender) {

        if (Settings.useLogger) { Log.w("Lotto:", "startGetDrawResults(int gameDrawId, int action, int sender) ---> "+sender); }
        BaseActivity.getBaseActivity().startProgressIndicator(getString(R.string.loading));

        // set up the request object
        DrawResultsRequestData drawResultsRequestData = new DrawResultsRequestData();

        // add the player data to the request
        drawResultsRequestData.playerData = new PlayerData();

        // add device info
        drawResultsRequestData.playerData.dateFormat = BaseActivity.getBaseActivity().getDateFormat();
        drawResultsRequestData.playerData.languageCode = BaseActivity.getBaseActivity().getLanguageCode();
        drawResultsRequestData.playerData.utcOffset = BaseActivity.getBaseActivity().getTimeZoneOffsetUTC();
        // Only these three PlayerData fields and the draw id are filled in; everything else keeps
        // the values a new object has.
        drawResultsRequestData.gameDrawId = gameDrawId;

        // The action and sender values are passed to the gateway unchanged, alongside the request.
        BaseActivity.getBaseActivity().getService().getGatewayAPI().startDrawResults(drawResultsRequestData, action, sender);
    }

	/**
	 * Inflate a Vector with Prizes out of the storage.
	 * 
	 * @param id The id from the id column.
	 * 
	 * @return prizes The vector.
	 */
	public Vector<GameDrawsPrize> fillGameDrawsPrizesVectorByID(int id) {
		
		// The method returns an empty vector, never null, when storage holds nothing or no prize
		// matches.
		Vector<GameDrawsPrize> prizes = new Vector<GameDrawsPrize>();
		
        // fetchFromStorage yields an untyped object, and the unchecked cast is not checked per
        // element. A list of another element type fails only when an element is read as
        // GameDrawsPrize.
        @SuppressWarnings("unchecked")
		List<GameDrawsPrize> response = 
		(List<GameDrawsPrize>)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.draw.results.game.draws.prizes");
        if(response != null) {
        	for (int i = 0; i < response.size(); i++) {
        		GameDrawsPrize p = response.get(i);
        		// The linear scan keeps every match in storage order. For example, stored
        		// GameDrawIDs 7, 9, 7 with id 7 return the first and third prize.
        		if(p.GameDrawID == id) {
        			prizes.add(p);
        		}
        	}
    	}	
        
		return prizes;
	}
	
	public GameDraw findGameByGameDrawId(int gameId, int parentGameId) {
        // Returns the first draw whose GameID and ParentGameDrawID both match the given ids, or null.
        GameDraw drawresult = null;
        @SuppressWarnings("unchecked")
        List<GameDraw> response = (List<GameDraw>)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.draw.results.game.draws");

        for (int i = 0; i < response.size(); i++) {
            // Both ids must match. A draw with the right GameID but a different ParentGameDrawID
            // is skipped.
            if ((response.get(i).GameID == gameId) && (response.get(i).ParentGameDrawID == parentGameId)) {
                drawresult = response.get(i);
                break;
            }
        }

        return drawresult;
	}

}
