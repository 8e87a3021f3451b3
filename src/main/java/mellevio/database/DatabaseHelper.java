package mellevio.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves a prebuilt SQLite file shipped in the assets as Mellevio.db. It is copied once into
 * the app's database directory and then opened read-only.
 */
public class DatabaseHelper extends SQLiteOpenHelper{
	
	private static final String DB_NAME = "Mellevio.db";
	private static String DB_PATH = "/data/data/com.solnotro.mellevio/databases/";
	private static final int DB_VERSION = 1;
	private final Context myContext;
	private SQLiteDatabase myDatabase;
	
	public DatabaseHelper(Context context){
		super(context,DB_NAME,null,DB_VERSION);
		this.myContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}
	
	public void createDatabase() throws IOException{
		boolean dbexist = databaseIsExist();
		
		if(!dbexist){
			// Creates the databases directory and an empty file so the copy below has a place to
			// land. The copy then overwrites that file, once the helper has let go of it.
			this.getReadableDatabase();
			this.close();
			
			try{
				copyDatabase();
			}catch (IOException e){
				throw new Error("Error copying database");
			}
		}
	}
	
	private boolean databaseIsExist(){
	
		SQLiteDatabase db = null;
		
		try{
			String myPath = DB_PATH + DB_NAME;
			// Opening succeeds only when the file exists and is readable as SQLite. Any
			// SQLiteException counts as not present.
			db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		}catch (SQLiteException e){
			//database does'nt exist yet.
		}
		
		if(db != null){
			db.close();
		}
		
		return db != null ? true : false;
	}
	private void copyDatabase() throws IOException{
		
		InputStream myinput = myContext.getAssets().open(DB_NAME);
		String outFileName = DB_PATH + DB_NAME;
		OutputStream myoutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop.
		while ((length = myinput.read(buffer)) > 0){
			myoutput.write(buffer, 0, length);
		}
		
		myoutput.flush();
		myoutput.close();
		myinput.close();
	}
	
	public void openDatabase() throws SQLException{
		String myPath = DB_PATH + DB_NAME;
		myDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
	}
	
	@Override
	public synchronized void close(){
		if(myDatabase != null){
			myDatabase.close();
		}
		
		super.close();
	}
	
	/**
	 * Empty because the schema and rows come from the copied asset.
	 */
	@Override
	public void onCreate(SQLiteDatabase db){}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){}
	

}
