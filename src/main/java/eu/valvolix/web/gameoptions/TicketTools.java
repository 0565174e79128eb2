/*
 * Turns the player's stored number picks and LottoSettingsState into XML ticket strings for
 * Eurojackpot, a second Eurojackpot variant, Lotto 6 of 49 and Glucksspirale orders, and fetches
 * or creates the persisted shopping cart. Each creator builds a Ticket holding Game and Line
 * objects, then serializes it with XStream, where the aliases name the XML elements and
 * useAttributeFor writes the listed fields as attributes. Picks are read from the BaseActivity
 * service's storage under fixed keys. FirstGameDrawID comes from the static helpers, which pick
 * the GameDrawParticipation entry matching the chosen term length and draw days. The Spiel 77,
 * Super 6 and Glucksspirale add-on games take their numbers from mTicketNumber, so it must be set
 * before any creator is called.
 */
package eu.valvolix.web.gameoptions;

import android.util.Log;

import com.thoughtworks.xstream.XStream;

import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.GameDO;
import eu.valvolix.web.dataobjects.GameDrawParticipationDO;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.dataobjects.LottoSettingsState;
import eu.valvolix.web.dataobjects.SessionData;
import eu.valvolix.web.dataobjects.ShoppingCartBetData;
import eu.valvolix.web.dataobjects.ShoppingCartData;
import eu.valvolix.web.dataobjects.tickets.lotto.Game;
import eu.valvolix.web.dataobjects.tickets.lotto.Line;
import eu.valvolix.web.dataobjects.tickets.lotto.Ticket;
import eu.valvolix.web.ejp.EurojackpotLinesNumbers;
import eu.valvolix.web.ejp.EurojackpotMapArrayHolder;
import eu.valvolix.web.ejpten.EurojackpotTenLinesNumbers;
import eu.valvolix.web.ejpten.EurojackpotTenMapArrayHolder;
import eu.valvolix.web.lottotools.Lotto49FilledLinesNumbers;
import eu.valvolix.web.lottotools.SystemLineNumbers;

import java.util.ArrayList;

public class TicketTools 
{
	/**
	 * Passing this as drawDays to getGameDrawParticipationDO makes any entry with the right
	 * RecurringWeek match, whatever its own DrawDays value is.
	 */
	public static final String ANY_DRAW_DAYS = "any";
	
	/**
	 * Returns null when the map holder, the filled lines, gameDO or its GameDrawParticipation list
	 * is missing. Otherwise it returns one Game holding one Line per stored row of main numbers.
	 */
	public String createEurojackpotTicket(GameDO gameDO, LottoSettingsState lottoSettingsState) 
	{
		// The map holder is read here only for the log line below, but the null check further down
		// still requires it before a ticket is built.
		EurojackpotMapArrayHolder mapHolder = (EurojackpotMapArrayHolder) BaseActivity.getBaseActivity().getService().getPermanentStorage().getFromPermanentStorage("key.lotto.ejp.maps.array");
		EurojackpotLinesNumbers eurojackpotLinesNumbers = (EurojackpotLinesNumbers) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.ejp.filled.lines.numbers");

		// All logging is gated on Settings.useLogger, and each line checks its own nulls, so
		// logging cannot throw when the data is absent.
		if (Settings.useLogger && mapHolder != null) Log.w("Lotto:", "GameOptionsEurojackpotActivity ---> 1 map  "+mapHolder.mEurojackpotMapArray[0].eightMap[0]);
		if (Settings.useLogger && eurojackpotLinesNumbers != null) Log.w("Lotto:", "GameOptionsEurojackpotActivity ---> 2 eurojackpotLinesNumbers "+eurojackpotLinesNumbers.mFilledLinesCounter);
		if (Settings.useLogger && gameDO != null) Log.w("Lotto:", "GameOptionsEurojackpotActivity ---> 3 GameDO "+gameDO.DrawDays);
		if (Settings.useLogger && gameDO != null && gameDO.GameDrawParticipation != null && !gameDO.GameDrawParticipation.isEmpty()) Log.w("Lotto:", "GameOptionsEurojackpotActivity ---> 4 gameDO.GameDrawParticipation "+gameDO.GameDrawParticipation.get(0).DrawDays);

		String ticketXML = null;
		
		// Only this guard protects the ticket build. lottoSettingsState is used without a null
		// check, through getTermsWeeksChose and mTicketNumber.
		if(mapHolder != null && eurojackpotLinesNumbers != null && gameDO != null && gameDO.GameDrawParticipation != null)
		{
			if (Settings.useLogger) Log.w("Lotto:", "createEurojackpotTicket GOT ALL");
			//create ticket
			XStream xStream = new XStream();
			xStream.alias("Ticket", Ticket.class);
			// Attribute fields appear on the Ticket element itself, e.g. <Ticket
			// RecurringWeeks="2" TicketTypeID="3" ...>, and the other fields stay child elements.
			xStream.useAttributeFor(Ticket.class, "RecurringWeeks");
			xStream.useAttributeFor(Ticket.class, "TicketTypeID");
			xStream.useAttributeFor(Ticket.class, "TicketNumber");

			xStream.alias("Game", Game.class);
			xStream.useAttributeFor(Game.class, "GameName");
			xStream.useAttributeFor(Game.class, "GameID");			
			xStream.useAttributeFor(Game.class, "FirstGameDrawID");	

			xStream.alias("Line", Line.class);
			xStream.useAttributeFor(Line.class, "Numbers");
			xStream.useAttributeFor(Line.class, "ExtraNumbers");
			xStream.useAttributeFor(Line.class, "Position");

			//create ticket objects
			Ticket ticket = new Ticket();
			ticket.TicketTypeID = 3;
			// Stored as text, so a term choice of 1 gives "2" (see getTermsWeeksChose).
			ticket.RecurringWeeks = ""+getTermsWeeksChose(lottoSettingsState);
			ticket.TicketNumber = lottoSettingsState.mTicketNumber;

			ticket.Games = new ArrayList<Game>();
			Game game = new Game();
			game.GameID = gameDO.GameID;
			game.GameName = gameDO.GameName;
			// Eurojackpot ignores the user's draw-day choice and takes the first participation
			// entry for the term length. If no entry matches, this becomes "-1".
			game.FirstGameDrawID = ""+getFirstDrawID(gameDO, getTermsWeeksChose(lottoSettingsState), ANY_DRAW_DAYS);
			game.Lines = new ArrayList<Line>();

			// Without main numbers the Game is never added, so the XML holds a Ticket with an
			// empty Games list.
			if(eurojackpotLinesNumbers.mEurojackpotMainNumbers != null)
			{
				for(int i = 0; i < eurojackpotLinesNumbers.mEurojackpotMainNumbers.length; i++)
				{
					Line line = new Line();
					for(int j = 0; j < eurojackpotLinesNumbers.mEurojackpotMainNumbers[i].length; j++)
					{
						int number = eurojackpotLinesNumbers.mEurojackpotMainNumbers[i][j];
						String stringNum = ""+number;
						line.Numbers +=  stringNum;
						// A comma follows each of the first four numbers only, so five numbers 3,
						// 11, 19, 27, 45 become "3,11,19,27,45".
						if(j < 4) line.Numbers += ",";
						// Reassigned on every pass with the same value, the first element of this
						// row's position entry.
						line.Position = ""+eurojackpotLinesNumbers.mEurojackpotLinePosition[i][0];
					}

					// Assumes the extra-number array has a row for every main-number row, since it
					// is indexed by the same i.
					for(int k = 0; k < eurojackpotLinesNumbers.mEurojackpotEightNumbers[i].length; k++)
					{
						int number = eurojackpotLinesNumbers.mEurojackpotEightNumbers[i][k];
						String stringNum = ""+number;
						line.ExtraNumbers += stringNum;
						// Only the first extra number gets a trailing comma, so two extras 4 and 9
						// give "4,9".
						if(k < 1) line.ExtraNumbers += ",";
						// Left null. XStream omits null fields, and this field is not registered
						// as an attribute here.
						line.LineCombinationID = null;
					}
					game.Lines.add(line);
					if (Settings.useLogger) Log.w("Lotto:", "GameOptionsEurojackpotActivity ---> EurojackpotLine Numbers: "+line.Numbers);
					if (Settings.useLogger) Log.w("Lotto:", "GameOptionsEurojackpotActivity ---> EurojackpotLine ExtraNumbers: "+line.ExtraNumbers);
				}
				ticket.Games.add(game);
			}
			//end of create ticket
			ticketXML = xStream.toXML(ticket);			


		}
		return ticketXML;

	}	
	
	/**
	 * Builds the same XML layout as createEurojackpotTicket, but reads its map holder and filled
	 * lines from the storage keys with "ten" in them. The ticket type, game fields and number
	 * formatting are all the same.
	 */
	public String createEurojackpotTenTicket(GameDO gameDO, LottoSettingsState lottoSettingsState) 
	{
		EurojackpotTenMapArrayHolder mapHolder = (EurojackpotTenMapArrayHolder) BaseActivity.getBaseActivity().getService().getPermanentStorage().getFromPermanentStorage("key.lotto.ejp.ten.maps.array");
		EurojackpotTenLinesNumbers eurojackpotLinesNumbers = (EurojackpotTenLinesNumbers) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.ejp.ten.filled.lines.numbers");

		// This dereferences element 0 of the map array and its tenMap, so a present but empty
		// holder would fail here when logging is on.
		if (Settings.useLogger && mapHolder != null) Log.w("Lotto:", "GameOptionsEurojackpotActivity ---> 1 map  "+mapHolder.mEurojackpotMapArray[0].tenMap[0]);
		if (Settings.useLogger && eurojackpotLinesNumbers != null) Log.w("Lotto:", "GameOptionsEurojackpotActivity ---> 2 eurojackpotLinesNumbers "+eurojackpotLinesNumbers.mFilledLinesCounter);
		if (Settings.useLogger && gameDO != null) Log.w("Lotto:", "GameOptionsEurojackpotActivity ---> 3 GameDO "+gameDO.DrawDays);
		if (Settings.useLogger && gameDO != null && gameDO.GameDrawParticipation != null && !gameDO.GameDrawParticipation.isEmpty()) Log.w("Lotto:", "GameOptionsEurojackpotActivity ---> 4 gameDO.GameDrawParticipation "+gameDO.GameDrawParticipation.get(0).DrawDays);

		String ticketXML = null;
		
		if(mapHolder != null && eurojackpotLinesNumbers != null && gameDO != null && gameDO.GameDrawParticipation != null)
		{
			if (Settings.useLogger) Log.w("Lotto:", "createEurojackpotTicket GOT ALL");
			//create ticket
			XStream xStream = new XStream();
			xStream.alias("Ticket", Ticket.class);
			xStream.useAttributeFor(Ticket.class, "RecurringWeeks");
			xStream.useAttributeFor(Ticket.class, "TicketTypeID");
			xStream.useAttributeFor(Ticket.class, "TicketNumber");

			xStream.alias("Game", Game.class);
			xStream.useAttributeFor(Game.class, "GameName");
			xStream.useAttributeFor(Game.class, "GameID");			
			xStream.useAttributeFor(Game.class, "FirstGameDrawID");	

			xStream.alias("Line", Line.class);
			xStream.useAttributeFor(Line.class, "Numbers");
			xStream.useAttributeFor(Line.class, "ExtraNumbers");
			xStream.useAttributeFor(Line.class, "Position");

			//create ticket objects
			Ticket ticket = new Ticket();
			ticket.TicketTypeID = 3;
			ticket.RecurringWeeks = ""+getTermsWeeksChose(lottoSettingsState);
			ticket.TicketNumber = lottoSettingsState.mTicketNumber;

			ticket.Games = new ArrayList<Game>();
			Game game = new Game();
			game.GameID = gameDO.GameID;
			game.GameName = gameDO.GameName;
			game.FirstGameDrawID = ""+getFirstDrawID(gameDO, getTermsWeeksChose(lottoSettingsState), ANY_DRAW_DAYS);
			game.Lines = new ArrayList<Line>();

			// The line object exposes the same field names as the Eurojackpot one, so the loop
			// below formats numbers in the same way.
			if(eurojackpotLinesNumbers.mEurojackpotMainNumbers != null)
			{
				for(int i = 0; i < eurojackpotLinesNumbers.mEurojackpotMainNumbers.length; i++)
				{
					Line line = new Line();
					for(int j = 0; j < eurojackpotLinesNumbers.mEurojackpotMainNumbers[i].length; j++)
					{
						int number = eurojackpotLinesNumbers.mEurojackpotMainNumbers[i][j];
						String stringNum = ""+number;
						line.Numbers +=  stringNum;
						if(j < 4) line.Numbers += ",";
						line.Position = ""+eurojackpotLinesNumbers.mEurojackpotLinePosition[i][0];
					}

					for(int k = 0; k < eurojackpotLinesNumbers.mEurojackpotEightNumbers[i].length; k++)
					{
						int number = eurojackpotLinesNumbers.mEurojackpotEightNumbers[i][k];
						String stringNum = ""+number;
						line.ExtraNumbers += stringNum;
						if(k < 1) line.ExtraNumbers += ",";
						line.LineCombinationID = null;
					}
					game.Lines.add(line);
					if (Settings.useLogger) Log.w("Lotto:", "GameOptionsEurojackpotActivity ---> EurojackpotLine Numbers: "+line.Numbers);
					if (Settings.useLogger) Log.w("Lotto:", "GameOptionsEurojackpotActivity ---> EurojackpotLine ExtraNumbers: "+line.ExtraNumbers);
				}
				ticket.Games.add(game);
			}
			//end of create ticket
			ticketXML = xStream.toXML(ticket);			


		}
		return ticketXML;

	}	
	
	/**
	 * crossNumbers chooses the line source. A positive value with a system line set builds one
	 * system line; otherwise each stored filled row becomes a line. Add-on games are appended
	 * afterwards from the settings flags. Returns null when gameDO or its participation list is
	 * missing.
	 */
	public String createLotto6of49Ticket(int crossNumbers, GameDO gameDO, 
			SystemLineNumbers systemLineNumbers,GameDO glucksspiraleGame,
			LottoSettingsState lottoSettingsState) 
	{
		// Fetched before the guard. It is only needed on the non-system path, where its absence
		// just leaves the main game out.
		Lotto49FilledLinesNumbers lotto49FilledLinesNumbers = (Lotto49FilledLinesNumbers) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.49.filled.lines.numbers");

		String ticketXML = null;
		if(gameDO != null && gameDO.GameDrawParticipation != null)
		{
			XStream xStream = new XStream();
			xStream.alias("Ticket", Ticket.class);
			xStream.useAttributeFor(Ticket.class, "TicketTypeID");
			xStream.useAttributeFor(Ticket.class, "RecurringWeeks");
			xStream.useAttributeFor(Ticket.class, "TicketNumber");
			// Unlike Eurojackpot, this ticket carries DrawDays as an attribute, and Line also
			// exposes LineCombinationID.
			xStream.useAttributeFor(Ticket.class, "DrawDays");

			xStream.alias("Game", Game.class);
			xStream.useAttributeFor(Game.class, "GameID");
			xStream.useAttributeFor(Game.class, "GameName");			
			xStream.useAttributeFor(Game.class, "FirstGameDrawID");	

			xStream.alias("Line", Line.class);
			xStream.useAttributeFor(Line.class, "ExtraNumbers");
			xStream.useAttributeFor(Line.class, "Numbers");
			xStream.useAttributeFor(Line.class, "LineCombinationID");
			xStream.useAttributeFor(Line.class, "Position");

			//create ticket objects
			Ticket ticket = new Ticket();
			ticket.TicketTypeID = 1;
			ticket.TicketNumber = lottoSettingsState.mTicketNumber;
			ticket.DrawDays = lottoSettingsState.mDrawDays;
			ticket.RecurringWeeks = ""+getTermsWeeksChose(lottoSettingsState);

			ticket.Games = new ArrayList<Game>();
			Game game = new Game();
			game.GameID = gameDO.GameID;
			game.GameName = gameDO.GameName;
			// The user's draw days take part in the lookup here, so a term length with no entry
			// for those days gives "-1".
			game.FirstGameDrawID = ""+getFirstDrawID(gameDO, getTermsWeeksChose(lottoSettingsState), lottoSettingsState.mDrawDays);

			if (Settings.useLogger) Log.w("Lotto:", "FIRST DRAW ID FEE: "+getFirstDrawID(gameDO, getTermsWeeksChose(lottoSettingsState), lottoSettingsState.mDrawDays));

			if(crossNumbers > 0 && systemLineNumbers != null)
			{
				if(systemLineNumbers.mSystemLineNumbers != null)
				{
					game.Lines = new ArrayList<Line>();
					Line line = new Line();
					line.Numbers = "";
					int counter = 0;
					// Joins the first mSystemNumberOfCrosses picks. The comma test uses the array
					// length, so with 8 crosses in an 8-slot array the result is "1,5,...,44" with
					// no trailing comma.
					while (counter < systemLineNumbers.mSystemNumberOfCrosses) 
					{
						int number = systemLineNumbers.mSystemLineNumbers[counter];
						line.Numbers += number;

						if(counter < systemLineNumbers.mSystemLineNumbers.length - 1) line.Numbers += ",";
						counter ++;
					}
					// The combination id is read from storage as an object and turned into text by
					// string concatenation.
					line.LineCombinationID = ""+BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.system.line.combination.id");
					// the last digit of the ticket number is used as the extra number
					line.ExtraNumbers = lottoSettingsState.mTicketNumber.substring(lottoSettingsState.mTicketNumber.length() - 1);
					game.Lines.add(line);
					// The main game is added only inside these branches. If no lines could be
					// built, the ticket still gets any add-on games selected below.
					ticket.Games.add(game);
				}
			}
			else
			{
				// A counter of zero means no filled lines, so the main game is left out of the
				// ticket.
				if(lotto49FilledLinesNumbers != null && lotto49FilledLinesNumbers.mFilledLinesCounter > 0)
				{
				if (Settings.useLogger) Log.w("Lotto:", "state.mDrawDays: "+lottoSettingsState.mDrawDays);
				game.Lines = new ArrayList<Line>();

				if(lotto49FilledLinesNumbers.mLotto49LineNumbers != null)
				{
					for(int i = 0; i < lotto49FilledLinesNumbers.mLotto49LineNumbers.length; i++)
					{
						Line line = new Line();
						line.Numbers = "";
						for(int j = 0; j < lotto49FilledLinesNumbers.mLotto49LineNumbers[i].length; j++)
						{
							int number = lotto49FilledLinesNumbers.mLotto49LineNumbers[i][j];
							line.Numbers += number;
							// A comma follows each of the first five numbers only, so a six-number
							// row gives "2,8,15,23,31,42".
							if(j < 5) line.Numbers += ",";
						}
						// Filled lines always send combination id "0". The system path sends the
						// stored id instead.
						line.LineCombinationID = "0";
						line.ExtraNumbers = lottoSettingsState.mTicketNumber.substring(lottoSettingsState.mTicketNumber.length() - 1);
						// The row's position is taken from the first element of its position
						// entry, as on the Eurojackpot path.
						line.Position = ""+lotto49FilledLinesNumbers.mLotto49LinePositions[i][0];
						game.Lines.add(line);
					}
					ticket.Games.add(game);
				}					
				}

			}

			// Add-ons go after the main game in a fixed order: Spiel 77, Super 6, then
			// Glucksspirale. Passing null as the first argument makes the builders read
			// lottoSettingsState.
			if(lottoSettingsState.mGameSeventySeven) ticket.Games.add(makeSpiel77Game(null, lottoSettingsState));
			if(lottoSettingsState.mSuperSix) ticket.Games.add(makeSuperSixGame(null, lottoSettingsState));

			// Glucksspirale also needs its own GameDO, because its first draw id comes from that
			// game's participation list.
			if(lottoSettingsState.mHappySpiral && glucksspiraleGame != null) ticket.Games.add(makeGlucksspiraleGame(null, lottoSettingsState, glucksspiraleGame));
			//end of create ticket

			ticketXML = xStream.toXML(ticket);			
		}
		return ticketXML;
	}

	/**
	 * The Glucksspirale game always comes first. Spiel 77 and Super 6 follow when selected.
	 * Returns null without a game or participation list.
	 */
	public String createGlucksspiraleTicket(GameDO gluckgpiraleGame, LottoSettingsState lottoSettingsState) 
	{
		String ticketXML = null;
		if(gluckgpiraleGame != null && gluckgpiraleGame.GameDrawParticipation != null)
		{
			XStream xStream = new XStream();
			xStream.alias("Ticket", Ticket.class);
			xStream.useAttributeFor(Ticket.class, "TicketTypeID");
			xStream.useAttributeFor(Ticket.class, "RecurringWeeks");
			xStream.useAttributeFor(Ticket.class, "TicketNumber");
			// DrawDays is registered as an attribute, but it is never set on this ticket, so
			// nothing is written for it.
			xStream.useAttributeFor(Ticket.class, "DrawDays");

			xStream.alias("Game", Game.class);
			xStream.useAttributeFor(Game.class, "GameID");
			xStream.useAttributeFor(Game.class, "GameName");			
			xStream.useAttributeFor(Game.class, "FirstGameDrawID");	

			xStream.alias("Line", Line.class);
			xStream.useAttributeFor(Line.class, "ExtraNumbers");
			xStream.useAttributeFor(Line.class, "Numbers");
			xStream.useAttributeFor(Line.class, "LineCombinationID");
			xStream.useAttributeFor(Line.class, "Position");

			//create ticket objects
			Ticket ticket = new Ticket();
			ticket.TicketTypeID = 2;
			ticket.TicketNumber = lottoSettingsState.mTicketNumber;
			ticket.RecurringWeeks = ""+getTermsWeeksChose(lottoSettingsState);

			ticket.Games = new ArrayList<Game>();

			// The settings object is passed in the first parameter slot, so makeGlucksspiraleGame
			// takes its else-if branch. The result is the same as in the Lotto path.
			ticket.Games.add(makeGlucksspiraleGame(lottoSettingsState, null, gluckgpiraleGame));
			if(lottoSettingsState.mGameSeventySeven) ticket.Games.add(makeSpiel77Game(lottoSettingsState, null));
			if(lottoSettingsState.mSuperSix) ticket.Games.add(makeSuperSixGame(lottoSettingsState, null));

			//end of create ticket

			ticketXML = xStream.toXML(ticket);			
		}
		return ticketXML;
	}

	/**
	 * Exactly one of the two settings arguments is expected to be non-null. If the first one is
	 * null, the second is used without a check.
	 */
	private Game makeSpiel77Game(LottoSettingsState glucksspiraleSettingsState, LottoSettingsState lottoSettingsState)
	{
		Game spiel77 = new Game();
		spiel77.GameID = 2;
		spiel77.GameName = "Spiel 77";
		spiel77.Lines = new ArrayList<Line>();
		Line spiel77Line = new Line();
		spiel77Line.ExtraNumbers = null;
		spiel77Line.LineCombinationID = null;
		if(glucksspiraleSettingsState == null)
		{
			// Spiel 77 plays the full ticket number, e.g. "1234567".
			spiel77Line.Numbers = lottoSettingsState.mTicketNumber;
		}
		else
		{
			spiel77Line.Numbers = glucksspiraleSettingsState.mTicketNumber;
		}
		spiel77.Lines.add(spiel77Line);
		return spiel77;
	}

	/**
	 * Uses the same argument convention as makeSpiel77Game.
	 */
	private Game makeSuperSixGame(LottoSettingsState glucksspiraleSettingsState, LottoSettingsState lottoSettingsState)
	{
		Game superSix = new Game();
		superSix.GameID = 3;
		superSix.GameName = "Super 6";
		superSix.Lines = new ArrayList<Line>();
		Line superSixLine = new Line();
		superSixLine.ExtraNumbers = null;
		superSixLine.LineCombinationID = null;
		if(glucksspiraleSettingsState == null)
		{
			// Super 6 drops the first character of the ticket number, so "1234567" becomes
			// "234567".
			superSixLine.Numbers = lottoSettingsState.mTicketNumber.substring(1);
		}
		else
		{
			superSixLine.Numbers = glucksspiraleSettingsState.mTicketNumber.substring(1);
		}
		superSix.Lines.add(superSixLine);
		return superSix;
	}

	/**
	 * The lottoSettingsState argument is checked first. If both settings arguments are null, the
	 * game is returned with no lines and no FirstGameDrawID.
	 */
	private Game makeGlucksspiraleGame(LottoSettingsState glucksspiraleSettingsState, LottoSettingsState lottoSettingsState, GameDO gluckspiraleGameDO)
	{
		Game glucksspirale = new Game();
		glucksspirale.GameID = 4;
		glucksspirale.GameName = "Glucksspirale";
		
		if(lottoSettingsState != null)
		{
			// Glucksspirale ignores the user's draw days and matches any participation entry for
			// the term length.
			glucksspirale.FirstGameDrawID = ""+getFirstDrawID(gluckspiraleGameDO, getTermsWeeksChose(lottoSettingsState), ANY_DRAW_DAYS);
			glucksspirale.Lines = new ArrayList<Line>();
			Line glucksspiraleLine = new Line();
			glucksspiraleLine.ExtraNumbers = null;
			glucksspiraleLine.LineCombinationID = null;
			glucksspiraleLine.Numbers = lottoSettingsState.mTicketNumber;
			glucksspirale.Lines.add(glucksspiraleLine);
		}
		else if(glucksspiraleSettingsState != null)
		{
			glucksspirale.FirstGameDrawID = ""+getFirstDrawID(gluckspiraleGameDO, getTermsWeeksChose(glucksspiraleSettingsState), ANY_DRAW_DAYS);
			glucksspirale.Lines = new ArrayList<Line>();
			Line glucksspiraleLine = new Line();
			glucksspiraleLine.ExtraNumbers = null;
			glucksspiraleLine.LineCombinationID = null;
			glucksspiraleLine.Numbers = glucksspiraleSettingsState.mTicketNumber;
			glucksspirale.Lines.add(glucksspiraleLine);
		}

		return glucksspirale;
	}
	
	/**
	 * Returns the first participation entry whose RecurringWeek equals termsWeek and whose
	 * DrawDays matches drawDays, ignoring case, or any entry when drawDays is "any". Returns null
	 * if nothing matches. A null drawDays or participation list throws NullPointerException.
	 */
	public static GameDrawParticipationDO getGameDrawParticipationDO(GameDO game, int termsWeek, String drawDays)
	{
		GameDrawParticipationDO gameDrawParticipationDO = null;
		
		for(int i = 0; i < game.GameDrawParticipation.size(); i++)
		{
			if(termsWeek == game.GameDrawParticipation.get(i).RecurringWeek && (drawDays.equalsIgnoreCase(game.GameDrawParticipation.get(i).DrawDays) || drawDays.equalsIgnoreCase(ANY_DRAW_DAYS)))
			{
				gameDrawParticipationDO = game.GameDrawParticipation.get(i);
				// Stops at the first match, so when several entries match, the one earlier in the
				// list wins.
				break;
			}
		}
			
		return gameDrawParticipationDO;
	}
	
	/**
	 * Returns -1 when no participation entry matches. Callers must treat a negative result as "no
	 * price" rather than as a fee.
	 */
	public static float getFee(GameDO game, int termsWeek, String drawDays)
	{
		float fee = -1;
		GameDrawParticipationDO gameDrawParticipationDO = getGameDrawParticipationDO(game, termsWeek, drawDays);
		
		if(gameDrawParticipationDO != null)
		{
			fee = gameDrawParticipationDO.Fee;
		}
			
		return fee;
	}
	
	/**
	 * Returns -1 when nothing matches. The ticket creators then write "-1" as the first draw id.
	 */
	public static int getFirstDrawID(GameDO game, int termsWeek, String drawDays)
	{
		int firstDrawID = -1;
		GameDrawParticipationDO gameDrawParticipationDO = getGameDrawParticipationDO(game, termsWeek, drawDays);
		
		if(gameDrawParticipationDO != null)
		{
			firstDrawID = gameDrawParticipationDO.FirstGameDrawID;
		}
			
		return firstDrawID;
	}
	
	/**
	 * The zero-based menu choice becomes a term of weeks, capped at 4. Choice 0 gives 1, 2 gives
	 * 3, and 6 gives 4.
	 */
	public static int getTermsWeeksChose(LottoSettingsState state)
	{
		int termsWeeks = state.mTermsWeekChoice + 1;
		if (termsWeeks > 4) 
		{
			termsWeeks = 4;
		}
		
		return termsWeeks;
	}

	/**
	 * If no cart is in permanent storage, this builds an empty one. It holds the session ids when
	 * a logged-in player is found, and a new empty ticket list.
	 */
	public ShoppingCartBetData getShoppingCardBetData() 
	{
		ShoppingCartBetData cartBetData = BaseActivity.getBaseActivity().getService().getPermanentStorage().getShoppingCart();
		if (cartBetData == null) 
		{
			cartBetData = new ShoppingCartBetData();
			cartBetData.sessionData = new SessionData();
			LoginInfoDO loginInfoDO = BaseActivity.getBaseActivity().checkForLoginState();
			// Without a logged-in player, the new cart keeps a SessionData object whose ids are
			// left unset.
			if (loginInfoDO != null && loginInfoDO.Player != null) 
			{
				cartBetData.sessionData.internalSessionId = loginInfoDO.Player.InternalSessionID;
				cartBetData.sessionData.playerExternalId = loginInfoDO.Player.PlayerExternalID;
			}
			cartBetData.shoppingCart = new ShoppingCartData();
			cartBetData.shoppingCart.tickets = new ArrayList<>();
		}

		// save back the shopping cart (all times)
		BaseActivity.getBaseActivity().getService().getPermanentStorage().saveShoppingCart(cartBetData);

		// The cart is saved before it is returned, so a cart created here is already stored when
		// the caller receives it.
		return cartBetData;
	}
	

}
