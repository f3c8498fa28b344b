/*
 * Stores content fetched by the update service, or bundled as raw resources, as private files or
 * database rows, and marks each finished kind with a boolean flag in the shared preferences editor
 * it is given. saveDownloadedContent picks the saver by comparing the URL, and most savers copy
 * the stream through saveToFile. Zipped category data is unpacked and written to the category
 * database, and zipped map nodes are extracted into the files dir. saveDownloadedContent stores
 * the editor and service in static fields, and downloadAttachments and downloadWamiGuidesImages
 * read that editor, so it must have run first.
 */
package com.calteren.wamiAPP.update;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.db.CategoryDBManager;
import com.calteren.wamiAPP.json.Attachment;
import com.calteren.wamiAPP.json.ItemChildrenImage;
import com.calteren.wamiAPP.json.WamiGuide;
import com.calteren.wamiAPP.json.WamiGuideFileName;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

import settings.General;

/* 
 * 
 * DataManager is a class that provides methods to save data coming from the server / asset into files or database.
 * 
 */



public class DataManager {

	
	private static final String TAG="DataManager";
	/**
	 * Set by saveDownloadedContent and used by the image download loops, which take no editor
	 * parameter; null until that call.
	 */
	private static Editor editor;
	public static Service service;
	
	
	/**
	 * Does nothing for a null stream; otherwise branches run in order and the first matching URL
	 * wins, so a category URL that also contained app_info.json would still go to saveJSONZIP.
	 */
	public static void saveDownloadedContent(Service service, InputStream is_json, String url, String json_fileName, Editor editor){
		
		
		if(is_json!=null){




			DataManager.editor=editor;
			DataManager.service=service;



			General general=(General) service.getApplication();
			StringBuilder urlLocaleDefaultLang=new StringBuilder();
			// Builds root/<device language>/<zip packet name>, one of the three URLs accepted as
			// the category zip.
			urlLocaleDefaultLang.append(general.getRootURL()).append("/").append(Locale.getDefault().getLanguage()).append("/").append(general.getJsonZipPacketName());

			StringBuilder urlDefaultLanguage=new StringBuilder();
			urlDefaultLanguage.append(general.getRootURL()).append("/").append(general.getDefaultLanguage()).append("/").append(general.getJsonZipPacketName());




			try {

				// per la categoria utilizziamo il ZIP (pacchetto localizzato o di default)
				if(url.equals( general.getJsonCategoryURLZIP())||url.equals(urlLocaleDefaultLang.toString())||url.equals(urlDefaultLanguage.toString())){
					saveJSONZIP(is_json, json_fileName, editor, service); 


					// accessorio

				}else if(url.equals(general.getJsonAttachmentURL())){
					saveJSONAttachment(is_json, json_fileName, service,editor) ;
				}// mappa nodi
				else if(url.equals(general.getMapNodesURL())){
					Log.e(TAG, "salvo i nodi della mappa: "+url);
					saveMapNodes(is_json, json_fileName, editor, service.getApplicationContext());

				}// informazioni CMS
				else if(url.contains("app_info.json")){
					// A substring match rather than equality, so any URL containing this name goes
					// to saveInfoFile.
					saveInfoFile(is_json, editor, json_fileName, service);
				}
				// linee guida
				else if(url.equals("http://www.guides-host.example/guides.json")){
					saveJSONWamiGuides(is_json, editor, json_fileName, service.getApplicationContext());
				}
				else if(url.equals( general.getJsonMarkerURL())){

					saveJSONMarker(is_json, json_fileName, service,editor);


				} // altri contenuti
				else{
					saveOtherApplicationContent(is_json, url, json_fileName, service,editor);

				}
			} catch (FileNotFoundException e1) {

				e1.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * Writes the downloaded archive to a private file, then unpacks every entry into the files
	 * dir.
	 */
	private static void saveMapNodes(InputStream input,String json_fileName, Editor editor, Context context){
		
				FileOutputStream fos = null;
				try { 
					fos = context.openFileOutput(json_fileName, Context.MODE_PRIVATE);
					boolean done=saveToFile(fos, input);
					if (done){
						ZipInputStream zipInput=null;
						boolean hasBeenExtracted=false;
						try{

							File arc=new File(context.getFilesDir(), json_fileName);

							// Extraction reopens the archive from disk by name, so it relies on
							// openFileOutput having stored it under getFilesDir().
							if(arc.exists())
							{
								extractAndSaveFile(context, arc);
							}

						} catch ( ZipException e){
							Log.e(TAG, e.getMessage());

						} catch (IOException e) {
							Log.e(TAG, e.getMessage());
						}
						finally{
							if(hasBeenExtracted)
								try {
									zipInput.close();
								} catch (IOException e) {
									Log.e(TAG,"Errore nella chiusura dell'input stream \n" + e.getMessage());
								}
						}

						// Set whenever the archive was saved, even if extraction threw and was
						// only logged above.
						editor.putBoolean("nodes_ok", true).commit();
						System.gc();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
				
	}
	
	 // Extracts the content of the given zip file into the files dir.
	private static void extractAndSaveFile(android.content.Context context, File arc) throws ZipException, IOException{
		
			ZipFile zipfile = new ZipFile(arc);
         Enumeration e = zipfile.entries();

         while (e.hasMoreElements()) {
             ZipEntry entry = (ZipEntry) e.nextElement();
             // scartiamo le voci che uscirebbero dalla cartella dei file
             File target = new File(context.getFilesDir(), entry.getName());
             // Skips any entry whose canonical path does not start with the files dir plus a
             // separator, e.g. "../x" or an entry resolving to the files dir itself.
             if (!target.getCanonicalPath().startsWith(context.getFilesDir().getCanonicalPath() + File.separator))
             	continue;
             if (entry.isDirectory()) {
             
             	// Directory entries only create folders; file entries below write straight into
             	// their target, so a file listed before its folder needs that folder to exist
             	// already.
             	createDirectory(context, entry.getName());
             	
             	

             } else {
             
                 File outputFile = new File( context.getFilesDir(), entry.getName());

                	BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
                 BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
                 try  {
                     // The finally block closes both streams even if the copy fails, and the
                     // exception then propagates to saveMapNodes.
                     IOUtils.copy(inputStream, outputStream);
                 } finally {
                     outputStream.close();
                     inputStream.close();
                 }
                 
                 
             }
         }
         
         zipfile.close();
         
	}
	
	
	private static void createDirectory(Context context, String zipName){
   	 File f = new File(context.getFilesDir(), zipName);
        if (!f.exists()) {
        	f.mkdirs();
        }
	}
	
	
	
	
	
	/**
	 * Copies the zip to a private file and reads it back, so the category data is parsed from the
	 * stored copy, not the network stream.
	 */
	public static void saveJSONZIP(InputStream inpu,String json_fileName, Editor editor, Service service) throws FileNotFoundException{



		// salviamo il file 
		Context context=service.getApplicationContext();
		FileOutputStream fos = null;
		fos = context.openFileOutput(json_fileName, Context.MODE_PRIVATE);
		boolean done=saveToFile(fos, inpu);


		if (done){

			FileInputStream input=context.openFileInput(json_fileName);

			// Only the first zip entry is read, so the archive must hold the category JSON as its
			// first entry.
			InputStream is=decompressZIP(input, context);
			//for just one file
			saveCategory(is, service, context);

			// cat_ok is committed only after the categories are in the database; a failed copy
			// leaves the flag untouched.
			editor.putBoolean("cat_ok", true).commit();
			System.gc();
		}
	}
	
	
	
	/**
	 * Parses a JSON array of ItemChildren and replaces the category database with it.
	 */
	public static void saveCategory(InputStream input,Service service, Context context){
		BufferedReader inputReader = null;
		if(input!=null){
			inputReader = new BufferedReader(new InputStreamReader(input));
		}

		WeakReference <Gson> gs=new WeakReference<Gson>(new Gson());

		ItemChildren[] categories=gs.get().fromJson(inputReader, ItemChildren[].class);

		try {
			inputReader.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
		//categories vengono salvate nel db

		CategoryDBManager.dropAllTables(context);
		

		ItemChildren.saveCategoryToDb(context, service, categories);
		
		gs.clear();
		System.gc();
		
		
	}
	
	/**
	 * Moves the zip stream to its first entry and returns it, so reads yield that entry's bytes
	 * and end where it ends; if moving fails the stream is still returned.
	 */
	private static InputStream decompressZIP(InputStream input, Context context) {
		Log.d(TAG, "decompressZIPtoIS");
		ZipInputStream zi=new ZipInputStream(input);
		try {
			zi.getNextEntry();
		} catch (IOException e) {
			Log.e(TAG , "decompressZIPtoIS file non trovato");
			e.printStackTrace();
		}
		return zi;
	}
	
	
	

	/**
	 * Saves the attachment list unchanged; downloadAttachments later parses it and fetches the
	 * images.
	 */
	public static void saveJSONAttachment(InputStream inpu,String json_fileName, Context context, Editor editor) throws FileNotFoundException{


		// salviamo il file 
		FileOutputStream fos = null;
		fos = context.openFileOutput(json_fileName, Context.MODE_PRIVATE);
		if (saveToFile(fos, inpu)){
			editor.putBoolean("att_ok", true).commit();
		}
	}


	// informazioni per i marker
		public static void saveJSONMarker(InputStream inpu,String json_fileName, Context context, Editor editor) throws FileNotFoundException{


			// salviamo il file 
			FileOutputStream fos = null;
			fos = context.openFileOutput(json_fileName, Context.MODE_PRIVATE);
			if (saveToFile(fos, inpu)){
				editor.putBoolean("mrk_ok", true).commit();
			}
		}

	
	/*
	 * 
	 * Salvataggio delle immagini
	 * 
	 * 
	 */


	public static void saveImage(InputStream inpu, Editor editor,String file_name, Context context) throws FileNotFoundException{

	//il terzo elemento è la cartella, il quarto l'immagine
		String[] temp=file_name.split("/");
		// Expects at least four "/"-separated parts: e.g. "/img/dir/x.png" splits to "", "img",
		// "dir", "x.png", giving folder "dir" and file "x.png".
		File outputDir = new File(context.getFilesDir(), temp[2]);
		File outputFile = new File(outputDir, temp[3]);
		// Refuses a folder outside the files dir or a file outside that folder by throwing, so
		// nothing is written.
		if(!isInsideDir(context.getFilesDir(), outputDir) || !isInsideDir(outputDir, outputFile))
			throw new FileNotFoundException(file_name);

		if(!outputDir.exists())
			outputDir.mkdirs();

		OutputStream fos = null;
		fos= new FileOutputStream(outputFile);  
		if(saveToFile(fos, inpu))
			editor.putString("last_img", file_name);

	}
	
	//USATO PER LE LINEE GUIDA NON IN LOCALE
	public static void saveWamiGuideImage(InputStream inpu, Editor editor,String file_name, Context context) throws FileNotFoundException{

			// Guide images go flat into other_guides, the same folder that holds guides.json.
			File outputDir = new File(context.getFilesDir(), "other_guides");
		
			if(!outputDir.exists())
				outputDir.mkdirs();

			File outputFile = new File(outputDir, file_name);
			// Unlike saveImage, the parent folder is fixed, so only the file name is checked.
			if(!isInsideDir(outputDir, outputFile))
				throw new FileNotFoundException(file_name);
			OutputStream fos = null;
			fos= new FileOutputStream(outputFile);  
			Log.d(TAG, "saveWamiGuideImage: "+ outputFile.getAbsolutePath());
			saveToFile(fos, inpu);

		}
	
	/*
	 * 
	 * Salvataggio informazioni custom dal CMS
	 * 
	 */
	
	
	public static void saveInfoFile(InputStream inpu, Editor editor,String file_name, Context context) throws FileNotFoundException{

		Log.d(TAG, "saveInfoFile");
		// Files land in info/, e.g. app_info.json becomes files/info/app_info.json.
		File outputDir = new File(context.getFilesDir(), "info");
		
		if(!outputDir.exists())
			outputDir.mkdirs();

		File outputFile = new File(outputDir, file_name);
		OutputStream os = null;
		os= new FileOutputStream(outputFile);  
		if(saveToFile(os, inpu))
		editor.putBoolean("info_ok", true).commit();
	}
	
	
	
	/**
	 * Writes into other_guides, where downloadWamiGuidesImages reads guides.json.
	 */
	public static void saveJSONWamiGuides(InputStream inpu, Editor editor,String file_name, Context context) throws FileNotFoundException{

		Log.d(TAG, "saveWamiGuidesJson");
		File outputDir = new File(context.getFilesDir(), "other_guides");
		
		if(!outputDir.exists())
			outputDir.mkdirs();

		File outputFile = new File(outputDir, file_name);
		OutputStream os = null;
		os= new FileOutputStream(outputFile);  
		if(saveToFile(os, inpu))
		    editor.putBoolean("guides_ok", true).commit();
	}
	
	
public static void saveOtherApplicationContent(InputStream inpu, String url, String json_fileName, Context context, Editor editor) throws FileNotFoundException{

		
		// salviamo il file 
		FileOutputStream fos = null;
		// The name is used as a path as given, not resolved against the app's files dir.
		fos = new FileOutputStream(json_fileName);
		saveToFile(fos, inpu); 
		
		
		}
	
	
	
	
	
	
	
	private static boolean isInsideDir(File dir, File file){
		try {
			// Appending the separator keeps a sibling such as /files2 from passing as inside
			// /files.
			return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Copies in 1 KB chunks until read returns -1; both streams are closed and true returned only
	 * when no IOException occurs, otherwise the error is printed and false returned.
	 */
	private static boolean saveToFile(OutputStream out, InputStream inputStream){
		boolean result=false;
		byte[] buffer = new byte[1024];
		int bytesRead;
		try {

			while((bytesRead = inputStream.read(buffer)) != -1) {

				out.write(buffer, 0, bytesRead);

			}

			out.close();
			inputStream.close();
			result=true;
		} catch (IOException e) {


			e.printStackTrace();

		}
		return result;
	}
	
	
	
	/**
	 * Reads the attachment JSON saved under json_fileName, downloads each listed image not already
	 * present, and reports progress after each item.
	 */
	public static void downloadAttachments(Service service, Bundle resultData, ResultReceiver receiver, String json_fileName){
		
		FileInputStream is_json = null;
		General general=(General) service.getApplication();
		try {
			is_json = service.openFileInput(json_fileName);
			
		} catch (FileNotFoundException e) {


			e.printStackTrace();
			return;
		}
		InputStreamReader reader = new InputStreamReader(is_json);
		Gson gson = new Gson();
		// A null attachment or item list would throw here, since neither is checked.
		Attachment attachment = gson.fromJson(reader, Attachment.class);
		List<ItemChildrenImage> item = attachment.getItemChildren();
		int imgQuantity=item.size();
		int x = 0;

		SharedPreferences sharedPreferences=((General)service.getApplication()).getSharedPreferences("down_at_prefs", Context.MODE_PRIVATE);
		
		
		for(ItemChildrenImage f : item){
			InputStream inputStream = null;
			String data = f.getFile_name();
			
			// A file found in the assets or in local storage is skipped but still counts toward
			// progress.
			if(!isFileAlreadyPresent(service, data)){

				Log.d(TAG, "updating " + data);
				// When the update is cancelled, each remaining item calls stopSelf, and progress
				// messages keep being sent.
				if(!FileUpdateService.cancelled){
					inputStream = FileUpdateService.downloadWithRetry(service,((General)service.getApplication()).getImgURL() + data);
				
				if(inputStream!=null)
					try {

						saveImage(inputStream, editor,data, service);

					} catch (FileNotFoundException e) {


						e.printStackTrace();
					}
				}
				else{
					service.stopSelf();
				}
			}
				
				else
					Log.d(TAG, data +" already exists");
			
			//aggiorniamo la barra di progresso
			x++;
			//con il salvataggio condizionale dei marker le immagini vanno dal 35% al 50%
			if(json_fileName.equals(general.getJsonMarkerFileName()) && sharedPreferences.getBoolean("download_attachments", false)){
			// Marker file with conditional attachment download: progress runs from 35 to 50; e.g.
			// 10 of 20 items gives (int)(0.5*15)=7, plus 35 gives 42.
			resultData.putInt("progress", (int) ((x/(float)imgQuantity)*15) + 35);
			receiver.send(FileUpdateService.UPDATE_PROGRESS, resultData);
			continue;
			}
			
			//per i marker le immagini vanno dal 35% al 100%, altrimenti dal 50% al 100%
			
			if(json_fileName.equals(general.getJsonMarkerFileName())){
			// Marker file otherwise: 35 to 100; 10 of 20 gives (int)32.5=32, plus 35 gives 67.
			resultData.putInt("progress", (int) (((x/(float)imgQuantity)*65)) + 35);
			receiver.send(FileUpdateService.UPDATE_PROGRESS, resultData);
			continue;
			}
			
			
			
			// Any other file: 50 to 100; 10 of 20 gives 25+50=75. An empty list sends nothing.
			resultData.putInt("progress", (int) (((x/(float)imgQuantity)*50)) + 50);
			receiver.send(FileUpdateService.UPDATE_PROGRESS, resultData);
	
		}
		
		System.gc();
	}
	
	
	/**
	 * Reads other_guides/guides.json as a list of WamiGuide and downloads each guide's images into
	 * other_guides.
	 */
	public static void downloadWamiGuidesImages(Service service, Bundle resultData, ResultReceiver receiver){
		
		File jsonCMSFile=null;
		File outputDir = new File(service.getFilesDir(), "other_guides");
	
		if(!outputDir.exists())
			outputDir.mkdirs();

		 jsonCMSFile = new File(outputDir, "guides.json");
		
		FileInputStream is_json = null;
		
		try {
			is_json = new FileInputStream(jsonCMSFile);
			
		} catch (FileNotFoundException e) {


			e.printStackTrace();
			return;
		}
		
		InputStreamReader reader = new InputStreamReader(is_json);
		
		// A TypeToken is needed because Gson cannot learn the element type of a generic ArrayList
		// from the class alone.
		final Type wamiGuideType = new TypeToken<ArrayList<WamiGuide>>() {}.getType();
		ArrayList<WamiGuide> wamiGuides = new Gson().fromJson(reader, wamiGuideType);
		
		
		//prendiamo il JSON con le info e immagini da salvare, organizzati in oggetti WamiGuide,
		//e per ogni elemento della lista scarichiamo le relative immagini
		
		
		int imgQuantity=wamiGuides.size();
		int x = 0;
		
		for(WamiGuide guide : wamiGuides){
			Log.d(TAG, guide.toString());
			InputStream inputStream = null;
		
			//per ogni WamiGuide trovato nel JSON, identifichiamo le immagini da scaricare
			for (WamiGuideFileName fileName : guide.guide_images){
				
				
				String [] temp;
				
				// Both names present means two downloads; only the disabled name means that one;
				// otherwise the enabled name alone is used.
				if(fileName.hasBothImages()){
					temp = new String[] {fileName.other_guide_file_name, fileName.other_guide_disable_file_name};
				}
				else if(fileName.other_guide_disable_file_name!=null){
					//se ENABLE MANCA
					
					temp = new String[] {fileName.other_guide_disable_file_name};
				}
				//se DISABLE o ENABLE sono uguali ed esistono (indifferente quale)
				else{
					temp = new String[] {fileName.other_guide_file_name};
				}
				
				for (String data : temp){
					
					resultData.putInt("progress", (int) Math.floor((x/(float)imgQuantity)*5));
					receiver.send(FileUpdateService.UPDATE_PROGRESS, resultData);
					// Built only for the log line; saveWamiGuideImage places the file itself.
					String fileNamePath=File.separator + "other_guides" + File.separator + data;
					Log.d(TAG, "+++ " + fileNamePath);
					x++;
					Log.d(TAG, "updating " + data);
					
					if(!FileUpdateService.cancelled){
						
						String wamiImgURLPath = "http://www.app-vendor.example/system/other_guides/";
						inputStream = FileUpdateService.downloadWithRetry(service,wamiImgURLPath + data);
					
						
						if(inputStream!=null)
							try {

								saveWamiGuideImage(inputStream, editor , data, service);

							} catch (FileNotFoundException e) {


								e.printStackTrace();
							}
						}
						else{
							service.stopSelf();
						}
					
				}
				
			}
			
			x++;
			
		}
		
		wamiGuides.clear();
		
		System.gc();
		
	}
	
	
	/**
	 * Checks the assets at "<part 2>/<part 3>" of the name first, then the same path under the
	 * files dir, with the same four-part layout as saveImage.
	 */
	private static boolean isFileAlreadyPresent(Context context, String file_name ){
		  boolean result = false;
		AssetManager am = context.getAssets();
		String [] temp=file_name.split("/");
		try {
			// openFd throws IOException for a missing asset, which drives the fallback to the
			// local file check.
			AssetFileDescriptor afd = am.openFd(temp[2] +"/"+ temp[3]);
			  if (afd != null)
		         result = true;
				
				
			Log.d(TAG, file_name +" found in asset");
			afd.close();
			
		} catch (IOException e) {
			Log.d(TAG, file_name +" file not found in asset, trying in locale data...");
			File outputDir = new File(context.getFilesDir(), temp[2]);
			File i= new File(outputDir, temp[3]);
			result=i.exists();

		}
		
		return result;
	}


	
	//OFFLINE RETRIEVING

public static void retrieveOfflineCategoryJSON(Context context){
		
		// Offline path: the bundled category zip goes through the same unzip and database save as
		// a download.
		InputStream in = context.getResources().openRawResource(R.raw.category_json_zip);
		InputStream in2=decompressZIP(in, context);
		// The context is cast to Service, so this must be called with a Service.
		saveCategory(in2, (Service) context, context);
		
		
		try {
			in.close();
			in2.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
/**
 * Copies the bundled CMS info into info/app_info.json, where saveDownloadedContent also writes the
 * downloaded copy.
 */
public static void retrieveCMSInfoJSON(Context context, Editor editor){
	
	InputStream in = context.getResources().openRawResource(R.raw.cms_info);
	try {
		saveInfoFile(in, editor, "app_info.json", context);
	} catch (FileNotFoundException e) {

	}
	
	try {
		// Covers the case where saveToFile failed before closing the resource stream.
		in.close();
	} catch (IOException e) {
		e.printStackTrace();
	}
}

/**
 * Seeds other_guides/guides.json from the bundled resource, so downloadWamiGuidesImages has a file
 * to read.
 */
public static void retrieveWamiGuidesJSON(Context context, Editor editor){
	
	InputStream in = context.getResources().openRawResource(R.raw.guides);
	try {
		saveJSONWamiGuides(in, editor, "guides.json", context);
	} catch (FileNotFoundException e) {
		
	}
	
	try {
		in.close();
	} catch (IOException e) {
		e.printStackTrace();
	}
}
	
}
