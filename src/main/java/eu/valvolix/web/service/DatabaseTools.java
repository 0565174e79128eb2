/*
 * Keeps client log events in a private SQLite database with one table, dump. createDB must run
 * first, because it assigns the db field that the insert, select and delete methods all use. The
 * row id and the timestamp are generated by SQLite, not taken from the caller. Rows can be read
 * back as LogEvent objects and pruned by age.
 */
package eu.valvolix.web.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.LogEvent;

import java.util.ArrayList;
import java.util.List;

public class DatabaseTools
{
	SQLiteDatabase db;

	public void createDB(Context context)
	{
		// openOrCreateDatabase reuses the existing file, and CREATE TABLE IF NOT EXISTS makes
		// repeated calls harmless.
		db = context.openOrCreateDatabase("DumpDB", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS dump(EventID INTEGER PRIMARY KEY AUTOINCREMENT,ClientVersion VARCHAR(10),EventDateTime DATETIME NOT NULL,EventType VARCHAR(50),ActionUrl VARCHAR(200),ClientIPAddress VARCHAR(15),EventData VARCHAR)");
        
        if(Settings.useLogger)
    		Log.w("Lotto:", "DatabaseTools ---> createDB ---> DB created or opened");
	}
	
	public void insertDataToDB(LogEvent logEvent)
	{
		// SQLite fills in EventDateTime as the current UTC time with fractional seconds, so
		// logEvent.EventDateTime is ignored. The five placeholders bind in the order of the column
		// list.
		db.execSQL("INSERT INTO dump (ClientVersion, EventDateTime, EventType, ActionUrl, ClientIPAddress, EventData) VALUES("
        		+ "?,strftime('%Y-%m-%d %H:%M:%f', 'now'),?,?,?,?)",
        		new Object[] {
        		logEvent.ClientVersion,
        		logEvent.EventType,
        		logEvent.ActionUrl,
        		logEvent.ClientIPAddress,
        		logEvent.EventData
        		});
			
		if(Settings.useLogger)
    		Log.w("Lotto:", "DatabaseTools ---> insertDataToDB ---> Data inserted ClientVersion: " + logEvent.ClientVersion);
	}
	
	public List<LogEvent> selectAllFromDB()
	{
		// When the table is empty the method returns null, not an empty list, so callers must
		// check for null.
		List<LogEvent> logEvents = null;
		
		final String SelectQuery = "SELECT * FROM dump";
		Cursor c = db.rawQuery(SelectQuery, null);
		if (c.getCount() != 0)
        {
			logEvents = new ArrayList<LogEvent>();
			
        	// The buffer only collects text for the debug log.
        	StringBuffer buffer = new StringBuffer();
        	
        	while (c.moveToNext())
        	{
        		LogEvent logEvent = new LogEvent();
        		
        		// Index 0 is EventID and is skipped. The indices follow the column order of the
        		// CREATE TABLE, which SELECT * returns.
        		logEvent.ClientVersion = c.getString(1);
        		logEvent.EventDateTime = c.getString(2);
        		logEvent.EventType = c.getString(3);
        		logEvent.ActionUrl = c.getString(4);
        		logEvent.ClientIPAddress = c.getString(5);
        		logEvent.EventData = c.getString(6);
        		
        		buffer.append("ClientVersion: " + logEvent.ClientVersion + "\n");
        		buffer.append("EventDateTime: " + logEvent.EventDateTime + "\n");
        		buffer.append("EventType: " + logEvent.EventType + "\n");
        		buffer.append("ActionUrl: " + logEvent.ActionUrl + "\n");
        		buffer.append("ClientIPAddress: " + logEvent.ClientIPAddress + "\n");
        		buffer.append("EventData: " + logEvent.EventData + "\n");
        		
        		logEvents.add(logEvent);
        	}
        	if(Settings.useLogger)
        		Log.w("Lotto:", "DatabaseTools ---> selectAllFromDB ---> logEvents: \n" + buffer.toString());
        }
		
		c.close();
		return logEvents;
	}
	
	public void deleteOldEntriesFromDB()
	{
		// date('now','-14 day') has no time part, and the comparison is a string compare. A row
		// from that boundary day sorts after the bare date because the date is its prefix, so it
		// is kept; only rows from earlier days are deleted.
		db.execSQL("DELETE FROM dump WHERE EventDateTime < date('now', '-14 day')");
		if(Settings.useLogger)
    		Log.w("Lotto:", "DatabaseTools ---> deleteOldEntriesFromDB ---> Called");
	}
}
