/*
 * Reads map points from the Category table. Each public search builds a SELECT of id and latlon,
 * limited to amerigable leaves of rank 'a' inside a latitude/longitude box and optionally filtered
 * by root_id. It then passes the SQL and the bound values to getArrayListAmerigoFromQuery, which
 * opens the database, turns each cursor row into an AmerigoResult and closes the database again.
 * The box values are always bound in the order south-west latitude, north-east latitude,
 * south-west longitude, north-east longitude.
 */
package com.calteren.wamiAPP.amerigo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.calteren.wamiAPP.db.CategoryDBManager;
import com.calteren.wamiAPP.log.Log;

import java.util.ArrayList;
import java.util.List;

public class AmerigoResult {

	private static final String TAG = "AmerigoResult";

	public short id;
	/**
	 * Starts at -1; none of the query methods here assign it, so every returned result carries -1.
	 */
	public float distance = -1;
	public double latitude;
	public double longitude;


	/**
	 * Column positions set by extractMultipleAmerigoResultFromCursor before it walks the rows;
	 * extractFromCursorAmerigo reads them, so it must only run after they are set for the current
	 * cursor.
	 */
	private static int idColIndex;
	private static int latlonIndex;


	/**
	 * ricerca all'interno del quadrato definito dai 4 parametri le foglie di rango 'a'
	 * marcate come amerigable
	 */
	public static List<AmerigoResult> getAmerigoItemChildren(Context context,double northEastLatitude, double southWestLatitude, double southWestLongitude, double northEastLongitude)
	{	
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder
		.append("SELECT ")
		.append("id")
		.append(", ")
		.append("latlon")
		.append(" FROM ")
		.append("Category")
		.append(" WHERE ")
		.append("leaf")
		.append(" = 1").append(" AND ")
		.append("rank").append(" = ? AND ")
		.append("amerigable").append(" = 1").append(" AND ")
		.append("latitude").append(" BETWEEN ? AND ? AND ")
		.append("longitude").append(" BETWEEN ? AND ?;"); 	

		// The five values fill the placeholders in order: rank, then latitude low and high, then
		// longitude low and high. BETWEEN needs the low bound first, so a box whose
		// southWestLatitude is above northEastLatitude matches no rows.
		String[] params = {new StringBuilder().append('a').toString(), ""+southWestLatitude, ""+northEastLatitude, ""+southWestLongitude, ""+northEastLongitude};

		return getArrayListAmerigoFromQuery(context, queryBuilder.toString(), params);
	}

	/**
	 * Ricerca in base alla categoria prescelta
	 */
	public static List<AmerigoResult> getAmerigoItemChildren(Context context, int rootID, double northEastLatitude, double southWestLatitude, double southWestLongitude, double northEastLongitude)
	{
		// Wraps the single id in an array, so rootID 5 produces the group "(root_id = 5) AND ".
		return getAmerigoItemChildren(context, new int[]{rootID},northEastLatitude, southWestLatitude, southWestLongitude, northEastLongitude);
	}

	/**
	 * Ricerca in base alle categorie indicate tramite rootIDsInclude
	 */
	public static List<AmerigoResult> getAmerigoItemChildren(Context context, int[] rootIDsInclude, double northEastLatitude, double southWestLatitude, double southWestLongitude, double northEastLongitude)
	{
		String[] params = createParams(northEastLatitude, northEastLongitude, southWestLatitude, southWestLongitude);

		StringBuilder queryBuilder = new StringBuilder();

		queryBuilder
		.append("SELECT ")
		.append("id")
		.append(", ")
		.append("latlon")
		.append(" FROM ")
		.append("Category")
		.append(" WHERE ");

		// Builds one parenthesised OR group from literal ids: {3, 7} gives "(root_id = 3 OR
		// root_id = 7) AND ", and a single id gives "(root_id = 3) AND ". An empty array adds
		// nothing, so the query then has no root filter.
		for(int i = 0; i < rootIDsInclude.length; i++)
		{
			if(i == 0)
				queryBuilder.append("(");
			if(i == rootIDsInclude.length-1)
				queryBuilder.append("root_id").append(" = ").append(rootIDsInclude[i]).append(") AND ");
			else
				queryBuilder.append("root_id").append(" = ").append(rootIDsInclude[i]).append(" OR ");

		}

		createQuery(queryBuilder);

		return getArrayListAmerigoFromQuery(context, queryBuilder.toString(), params);
	}

	/**
	 * Ricerca escludendo le categorie indicate tramite rootIDsExclude
	 */
	public static List<AmerigoResult> getAmerigoItemChildrenExcept(Context context, int[] rootIDsExclude, double northEastLatitude, double southWestLatitude, double southWestLongitude, double northEastLongitude)
	{
		String[] params = createParams(northEastLatitude, northEastLongitude, southWestLatitude, southWestLongitude);

		StringBuilder queryBuilder = new StringBuilder();

		queryBuilder
		.append("SELECT ")
		.append("id")
		.append(", ")
		.append("latlon")
		.append(" FROM ")
		.append("Category")
		.append(" WHERE ");

		// Same shape as the include search but joined with AND, so a row is kept only if its
		// root_id differs from every listed id: {3, 7} gives "(root_id != 3 AND root_id != 7) AND
		// ".
		for(int i = 0; i < rootIDsExclude.length; i++)
		{
			if(i == 0)
				queryBuilder.append("(");
			if(i == rootIDsExclude.length-1)
				queryBuilder.append("root_id").append(" != ").append(rootIDsExclude[i]).append(") AND ");
			else
				queryBuilder.append("root_id").append(" != ").append(rootIDsExclude[i]).append(" AND ");

		}

		createQuery(queryBuilder);

		return getArrayListAmerigoFromQuery(context, queryBuilder.toString(), params);
	}



	/**
	 * Appends the conditions shared by the filtered searches. The caller must already have written
	 * WHERE and any trailing AND, and the rank and four BETWEEN placeholders must line up with
	 * createParams.
	 */
	private static void createQuery(StringBuilder qB)
	{
		qB
		.append("leaf")
		.append(" = 1").append(" AND ")
		.append("rank").append(" = ? AND ")
		.append("amerigable").append(" = 1").append(" AND ")
		.append("latitude").append(" BETWEEN ? AND ? AND ")
		.append("longitude").append(" BETWEEN ? AND ?;"); 
	}

	private static String[] createParams(double northEastLatitude,
			double northEastLongitude, double southWestLatitude,
			double southWestLongitude) {
		return new String[]{new StringBuilder().append('a').toString(), ""+southWestLatitude, ""+northEastLatitude, ""+southWestLongitude, ""+northEastLongitude};
	}



	private static List<AmerigoResult> getArrayListAmerigoFromQuery(Context context, String query, String[] params)
	{		
		ArrayList<AmerigoResult> array;			
		try {
			long t = System.currentTimeMillis();

			// A SQLiteException from opening or querying closes the database and yields an empty
			// list, so SQL errors reach the caller as an empty result rather than an exception.
			CategoryDBManager.openReadableDB(context);						
			array = (extractMultipleAmerigoResultFromCursor(CategoryDBManager.rawQuery(query, params)));
			CategoryDBManager.closeDB();

			Log.d(TAG, "TEMPO QUERY AMERIGO: " + (System.currentTimeMillis()-t));

		} catch (SQLiteException e) {
			CategoryDBManager.closeDB();
			array = new ArrayList<AmerigoResult>();
		}  
		return array;
	}


	private static ArrayList<AmerigoResult> extractMultipleAmerigoResultFromCursor(
			Cursor c) {

		ArrayList<AmerigoResult> array;

		// A null or empty cursor gives an empty list; otherwise rows are read from first to
		// past-last and the cursor is then closed.
		if(c == null || c.getCount() == 0)
			array = new ArrayList<AmerigoResult>();
		else{
			c.moveToFirst();
			array = new ArrayList<AmerigoResult>();				
			idColIndex = c.getColumnIndex("id");
			latlonIndex = c.getColumnIndex("latlon");

			while(!c.isAfterLast())
			{
				array.add(extractFromCursorAmerigo(c));						
				c.moveToNext();
			}
			c.close();
		}
		return array;
	}

	private static AmerigoResult extractFromCursorAmerigo(Cursor c) 
	{
		AmerigoResult ar = null;
		if(c != null && c.getCount() != 0){
			ar = new AmerigoResult();
			// The cast keeps only the low 16 bits, so an id of 40000 would come back as -25536.
			ar.id 			= (short) c.getInt(idColIndex);
			// latlon holds "latitude,longitude" text: "45.5,9.2" gives latitude 45.5 and longitude
			// 9.2. A value without a comma makes the second split index throw.
			ar.latitude = Double.parseDouble(c.getString(latlonIndex).split(",")[0]);
			ar.longitude 	= Double.parseDouble(c.getString(latlonIndex).split(",")[1]);
		}
		return ar;
	}
}
