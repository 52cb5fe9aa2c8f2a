/*
 * Keeps plain-text diagnostic logs in the app's private files and copies them to a ZaltatoLogs
 * folder on external storage. Everything is static and depends on the shared context field being
 * set before any call that touches files. There are three logs: the main log, an exercise-activity
 * log and an mPoints log, each named from the app version. Most logging methods first create their
 * file with a device header when it is missing, then format an entry stamped with time and process
 * id. Main-log entries are handed to write, while exercise-activity and mPoints entries are
 * appended directly. The export methods copy a log to external storage and return a file Uri,
 * writing a "No Logs" file instead when the source cannot be opened.
 */
package com.zaltato.client.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.constants.ApplicationConstants;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.TwitterHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class Logger {
    
    /**
     * Must be assigned before any file method runs. Most methods dereference it without a null
     * check, and several of them catch the resulting exception and quietly return a default such
     * as "", false or null.
     */
    public static Context context;
    
    /**
     * File names are fixed at class load from the app version; for example, version 3.2 gives
     * "NexTrackv3.2.log". They are plain names inside the app's private files directory, not full
     * paths.
     */
    private static String filePath = getCompleteFileURI();
    private static String filePathCompressed = getCompleteCompressedFileURI();

    private static String filePathExerciseActivityNameLog = getCompleteFileURIExerciseActivityNameLog();
    private static String filePathmPointsLog = getCompleteFileURImPointsLog();

    /**
     * Labels for activity lifecycle entries. activityStatusChanged concatenates the constant
     * itself, so the entry shows the constant name such as PAUSED, not activityStatusValue.
     */
    public enum ACTIVITY_STATUS {
        OPENING("opening"),
        STARTED("started"),
        PAUSED("paused"),
        RESUMED("resumed"),
        FINISHED("finished"),
        KILLED_BY_OS("killed_by_os");
        
        public final String activityStatusValue;
        
        private ACTIVITY_STATUS(String status) {
            activityStatusValue = status;
        }
    }
    
    /**
     * Labels for service entries. As with activities, serviceStatusChanged prints the constant
     * name, e.g. RUNNING, rather than "started running".
     */
    public enum SERVICE_STATUS {
        RUNNING("started running"),
        FINISHED("finished");
        
        public final String serviceStatusValue;
        
        private SERVICE_STATUS(String status)
        {
            serviceStatusValue = status;
        }
    }
    
    /**
     * Ensures the main log exists with its header, then formats a line such as "<time> >> PID :
     * 1234 >> ACTIVITY -- Main PAUSED" and hands it to write.
     */
    public static void activityStatusChanged(String activity, ACTIVITY_STATUS STATUS)
    {
        createFileIfNotExists();        
        String val = String.valueOf( Funcs.getMyProcessId());        
        write(Funcs.getCurrentDateTimeInFriendlyFormat() + " >> PID : " + val + " >> ACTIVITY -- " + activity + " " + STATUS + "\n");
    }
    
    /**
     * Copies raw bytes in 1 KB chunks until read reports end of stream. Try-with-resources closes
     * both the given input stream and the destination, and FileOutputStream truncates destFile
     * first. Failures are only logged.
     */
    private static void copyfile(InputStream  fileInputStream,File destFile) {
    	try(InputStream in = fileInputStream; OutputStream out = new FileOutputStream(destFile)){

    		byte buf[]=new byte[1024];
    		int len;
    		while((len=in.read(buf))>0)
    			out.write(buf,0,len);

    	}
    	catch(FileNotFoundException ex){
    		Log.e("Logger","File Could Not be copied");
    	}catch(IOException e){
    		Log.e("Logger","File Could Not be copied");
    	}
    }
    
    /**
     * Reads the whole source into memory as lines, so the original line endings are dropped, then
     * rewrites destFile from scratch with each line followed by CRLF. The outer try closes the
     * input stream; errors are only logged.
     */
    private static void copyfilewoOverwrite(InputStream  fileInputStream,File destFile) {
    	try(BufferedReader br = new BufferedReader(new InputStreamReader(fileInputStream))){
    		ArrayList<String> lines = new ArrayList<String>();
    		String line;
    		while((line = br.readLine())!=null){
    			lines.add(line);
    		}
    		
    		try(BufferedWriter bw = new BufferedWriter(new FileWriter(destFile))){
    			for(int i=0;i<lines.size();i++){
    				bw.write(lines.get(i) + "\r\n");    			
    			}
    		}

    	}
    	catch(FileNotFoundException ex){
    		Log.e("Logger","File Could Not be copied");
    	}catch(IOException e){
    		Log.e("Logger","File Could Not be copied");
    	}
    }
    
    /**
     * Writes the device header only when the main log does not exist yet, so it appears once at
     * the top. Exceptions, including one from an unset context, are swallowed and leave no file.
     */
    private static void createFileIfNotExists()
    {
        if(!isFileAlreadyCreated())
        {
            try (FileOutputStream os = context.openFileOutput(filePath, Context.MODE_APPEND | Context.MODE_WORLD_READABLE)) {
                OutputStreamWriter osw = new OutputStreamWriter(os);
    
                                   
                String header = getFileHeader();
                
                osw.write(header);
                osw.flush();
                osw.close();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Same header-once logic for the exercise-activity log, opened private to the app.
     */
    private static void createSubmissionLogFileIfNotExists()
    {
        if(!isSubmissionLogFileAlreadyCreated())
        {
            try (FileOutputStream os = context.openFileOutput(filePathExerciseActivityNameLog, Context.MODE_APPEND | Context.MODE_PRIVATE)) {
                OutputStreamWriter osw = new OutputStreamWriter(os);
    
                String header = getFileHeader();              
                osw.write(header);
                osw.flush();
                osw.close();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Creates the mPoints log with the short device header, using the same append-write-close
     * sequence as the other creators.
     */
    private static void createmPointsLogFileIfNotExists()
    {
        if(!isSubmissionLogFileAlreadyCreated())
        {
            try (FileOutputStream os = context.openFileOutput(filePathmPointsLog, Context.MODE_APPEND | Context.MODE_PRIVATE)) {
                OutputStreamWriter osw = new OutputStreamWriter(os);
    
                String header = getFileHeader();              
                osw.write(header);
                osw.flush();
                osw.close();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Name of the compressed copy; for example, version 3.2 gives "NexTrackv3.2compressed.gzip".
     */
    private static String getCompleteCompressedFileURI()
    {
        return "NexTrackv"+ApplicationConstants.APP_VERSION + "compressed.gzip";
    }
    
    public static String getCompleteFileURI()
    {
        return "NexTrackv"+ApplicationConstants.APP_VERSION + ".log";
    }
    
    public static String getCompleteFileURIExerciseActivityNameLog()
    {
        return "NexTrackv"+ApplicationConstants.APP_VERSION + "LogExerciseActivityName.log";
    }
    
    public static String getCompleteFileURImPointsLog()
    {
        return "NexTrackv"+ApplicationConstants.APP_VERSION + "mPointsDetails.log";
    }
    
    /**
     * Reads the main log line by line and rejoins the lines with "\n", so CRLF endings become LF.
     * Returns "" when the file is missing or cannot be read.
     */
    private static String getCompressedContent()
    {
        String content = "";
            try
            {
                InputStream inputStream = context.openFileInput(filePath);

                if ( inputStream != null ) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String receiveString = "";

                    while ( (receiveString = bufferedReader.readLine()) != null ) {
                        content = content + receiveString + "\n";
                    }

                    inputStream.close();
                }
            }
            catch (Exception e) {}
            
            return content;
    }
    
    /**
     * Returns null instead of throwing when context is unset. The Uri points at the compressed
     * file whether or not it has been written yet, since getFileStreamPath does not create
     * anything.
     */
    public static Uri getCompressedFileURI()
    {
        if(context == null)
        {
            Log.e("Logger","Context is null.");
            return null;
        }

        return Uri.fromFile(context.getFileStreamPath(filePathCompressed));
    }
    
    /**
     * Reads the same way as getCompressedContent: the whole main log with every line ending
     * normalised to "\n", or "" on any failure.
     */
    public static String getContent()
    {
        String content = "";
            try
            {
                InputStream inputStream = context.openFileInput(filePath);

                if ( inputStream != null ) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String receiveString = "";

                    while ( (receiveString = bufferedReader.readLine()) != null ) {
                        content = content + receiveString + "\n";
                    }

                    inputStream.close();
                }
            }
            catch (Exception e) {}
            
            return content;
    }
    
    /**
     * Short header used when a log file is created: app version, a dashed rule, device, OS
     * version, locale and creation time, ending in a blank line.
     */
    public static String getFileHeader(){
    	String NTVersionNo = ApplicationConstants.APP_VERSION;
    	String createdAt = Funcs.getCurrentDateTimeInFriendlyFormat();
    	String locale = Funcs.getLocale();
    	String androidOSversion = Funcs.getOSVersion();

    	return "NexTrack v" + NTVersionNo + "\n" + "-----------------\n\n" + "Device : " + Funcs.getDeviceName() + "\n" +
    			"OS version : " + androidOSversion + "\n" + "Locale : " + locale + "\n" + "Log created at : " + createdAt + "\n\n";
    }
    
    public static String saveGroupName(String emailValue, Context context2)
    {
    	try
    	{
    	String groupName = emailValue.split("@")[1].split("\\.")[0];    	    	
    	savePreferences("GroupName",groupName, context2);
    	return groupName;
    	}
    	catch(Exception ex)
    	{
    	}
    	return "";
    }
    
    /**
     * The context must be an Activity because it is cast before use. commit writes synchronously,
     * and its success flag is ignored.
     */
    public static void savePreferences(String key, String value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences((Activity)context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    
    /**
     * Builds the detailed header from device data, user fields, saved preferences and
     * linked-account checks. Each field starts as a placeholder ("N", "NA" or "") and is replaced
     * only when its source is non-null, so a null user leaves every user field at its placeholder.
     * The context must be an Activity: it is cast for preferences and for TwitterHelper, and the
     * first preference cast sits outside any try.
     */
    public static String getFileHeader(UserInfo user, Context context){
    	String NTVersionNo = ApplicationConstants.APP_VERSION;
    	String createdAt = Funcs.getCurrentDateTimeInFriendlyFormat();
    	String locale = Funcs.getLocale();
    	String androidOSversion = Funcs.getOSVersion();
    	String deviceName = Funcs.getDeviceName();
        String phoneManufacturer = Build.MANUFACTURER;        

        String FBIDStatus = "N";
        String TWScreenNameVal = "N";
        String userCreationDate = "NA";
        String userLastUpdated = "NA";
        String lastExerciseDate = "NA";
        String groupName ="NA";
        String IsCorporateEmailVerified = "";
        // Coworker verification decides the group. When verified, a saved GroupName is used;
        // otherwise one is derived from EmailCoworkers and saved. If neither exists, groupName
        // stays null and prints as "null".
        boolean isCorporateEmailVerified = PreferenceManager.getDefaultSharedPreferences((Activity) context).getBoolean("ShowCoworkersActivity", false);
        if(isCorporateEmailVerified)
        {
        	IsCorporateEmailVerified = "true";
        	groupName = PreferenceManager.getDefaultSharedPreferences((Activity) context).getString("GroupName", null);
        	if(groupName == null)
        	{
        		String emailValue = PreferenceManager.getDefaultSharedPreferences((Activity) context).getString("EmailCoworkers", null);    			
        		if(!(emailValue == null))
        		{
        			groupName = saveGroupName(emailValue, context);
        		}
        	}        	
        }
        else
        	IsCorporateEmailVerified = "false";
        String SZstatus = "N";
        
        if(user != null)
        {
        	// Linked ids are prefixed with "Y-"; for example, fbID "42" becomes "Y-42".
        	if(user.fbID!=null)
        		FBIDStatus = "Y-" + user.fbID;
        	if(user.socializeID!=null){
        		SZstatus = "Y-" + user.socializeID;
        	}
        	if(user.userID!=null)
        	{
        		try {
        			CustomBase64NXRScheme.convertHexUUIDToBase64String(user.userID);
        			
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        	if(user.userCreationDate!=null)
        		userCreationDate = user.userCreationDate;
        	if(user.userLastUpdated!=null)
        		userLastUpdated = user.userLastUpdated;
        	if(user.lastExerciseDate!=null)
        		lastExerciseDate = user.lastExerciseDate;
        }
        
        //Check for TW; failures are only printed
        try
        {
        	// TwitterHelper's static activity is assigned before isLoggedIn is asked. Any failure
        	// leaves TW at "N", because the value changes only after a non-null screen name is
        	// returned.
        	TwitterHelper.activity = (Activity)context;
        	if(TwitterHelper.isLoggedIn()){
        		String twUserName = TwitterHelper.getScreenName();
        		if(twUserName!=null)
        		{
        			TWScreenNameVal = "Y-" + twUserName;
        		}
        	}
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        
        //Check for MP status
        String mpStatus = "";		
		Class myClass = null;
		try 
		{
			// The rewards class is loaded by name through the application's class loader. One
			// instance is constructed with the context and discarded, then getSessionMUserStatus
			// is invoked with a null receiver, which only succeeds for a static method. Any
			// failure, including a missing class or a non-String result, leaves MP empty.
			myClass = ZaltatoApplication.cl.loadClass("com.zaltato.client.android.utils.NXRRewardsManager");
			Constructor<?> ctor = myClass.getDeclaredConstructor(Context.class);
			ctor.newInstance(context);

			Method method = myClass.getDeclaredMethod("getSessionMUserStatus");
			mpStatus = (String) method.invoke(null, null);
		}
		catch (Exception e) {
		}
		
		
		String timeZoneOffset = Funcs.getCurrentTimezoneOffset();
		
		// Layout: manufacturer-device, OS and UTC offset, version, locale, FB/TW/SZ/MP statuses
		// and user dates, followed by the group, the verification flag and the creation time,
		// ending in a blank line.
		String header_i = "\n" + phoneManufacturer + "-" + deviceName + "\n" + "with " + androidOSversion + " at UTC" + timeZoneOffset + "\n" +
				"NexTrack" + " v" + NTVersionNo + "\n" + "Locale : " + locale + "\n" +
				"FB : " + FBIDStatus + "\n" + "TW : " + TWScreenNameVal + "\n" + "SZ : " + SZstatus + "\n" + "MP : " + mpStatus + "\n" +
				"User Creation Date : " + userCreationDate + "\n" + "User Last Updated : " + userLastUpdated + "\n" +
				"Last Exercise Date: " + lastExerciseDate + "\n";
		String header_ii = "Group Name: " + groupName + "\n" + "IsCorporateEmailVerified: " + IsCorporateEmailVerified + "\n" +"Log created at : " + createdAt + "\n\n";

		return header_i+header_ii;
    }
    
    /**
     * Returns null if context is unset. As with getCompressedFileURI, a non-null Uri does not mean
     * the file exists.
     */
    public static Uri getFileURI()
    {
        Uri fileURI = null;
        
        try {
            fileURI = Uri.fromFile(context.getFileStreamPath(filePath));
        } catch (Exception e) {}
        
        return fileURI;
    }

    /**
     * Reports "Off" when there is no connectivity manager, no active network, or the network is
     * neither connected nor connecting; otherwise returns its type name, such as "WIFI" or
     * "MOBILE". Requires a non-null context.
     */
    private static String getInternetType() {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm!=null)
       
        {	
        	NetworkInfo info = cm.getActiveNetworkInfo();
        	if(info!=null)
              {
        	    if (!info.isConnectedOrConnecting())
        	        return "Off";
        	    else
        	        return info.getTypeName();
              }
        }
        return "Off";
    }
    
    /**
     * Any exception, including one from an unset context, counts as not created, so the caller
     * then attempts creation.
     */
    private static boolean isFileAlreadyCreated()
    {
        boolean isFileAlreadyCreated = false;
        
        try {
            if(context.getFileStreamPath(filePath).exists())
                isFileAlreadyCreated = true;
        } catch (Exception e) {}
        
        return isFileAlreadyCreated;
    }
    
    private static boolean isSubmissionLogFileAlreadyCreated()
    {
        boolean isFileAlreadyCreated = false;
        
        try
        {
            if(context.getFileStreamPath(filePathExerciseActivityNameLog).exists())
                isFileAlreadyCreated = true;
        } catch (Exception e) {}
        
        return isFileAlreadyCreated;
    }
    
    /**
     * Ensures the main log exists, then formats a SERVICE line with time and process id for write.
     */
    public static void serviceStatusChanged(String service, SERVICE_STATUS STATUS)
    {
        createFileIfNotExists();  
        String val = String.valueOf( Funcs.getMyProcessId());
        write(Funcs.getCurrentDateTimeInFriendlyFormat() + " >> PID : " + val + " >> SERVICE -- " + service + " " + STATUS + "\n");
    }
    
    /**
     * Formats a TIMER line for write without first ensuring that the log file exists.
     */
    public static void timerValueChanged(String timerName)
    {
        String val = String.valueOf( Funcs.getMyProcessId());
        write(Funcs.getCurrentDateTimeInFriendlyFormat() + " >> PID : " + val + " >> TIMER -- " + timerName + "\n");
    }
    
    // General log output is disabled.
    private static void write(String content) {
    }
    
    /**
     * Appends content as-is to the exercise-activity log, or logs a warning when context is unset.
     * Write failures are swallowed, and callers supply their own leading newline.
     */
    private static void writeToExerciseActivityNameLog(String content) {

        if(context == null)
        {
            Log.w("Logger","Context is null couldn't write log.");
        }
        else
        {
            try (FileOutputStream fileOutputStream = context.openFileOutput(filePathExerciseActivityNameLog, Context.MODE_APPEND | Context.MODE_PRIVATE)) {
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                outputStreamWriter.write(content);
                outputStreamWriter.flush();
                outputStreamWriter.close();
            } catch (Exception e) {
                
            }
        }

    }
    
    /**
     * Same append behaviour for the mPoints log.
     */
    private static void writeTomPointsLog(String content) {

        if(context == null)
        {
            Log.w("Logger","Context is null couldn't write log.");
        }
        else
        {
            try (FileOutputStream fileOutputStream = context.openFileOutput(filePathmPointsLog, Context.MODE_APPEND | Context.MODE_PRIVATE)) {
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                outputStreamWriter.write(content);
                outputStreamWriter.flush();
                outputStreamWriter.close();
            } catch (Exception e) {
                
            }
        }

    }
    
    
    /**
     * The request entry starts on a new line and includes the current network type. The body is
     * added without a trailing newline.
     */
    public static void writeAPIRequestLog(String servletName, String content){
        createFileIfNotExists();  
        String val = String.valueOf( Funcs.getMyProcessId());
        
        write("\n" + Funcs.getCurrentDateTimeInFriendlyFormat() + " >> PID : " + val + " >> REQUEST -- " + servletName + "\nInternet : "+getInternetType()+"\nRequest Body : " + content);
    }
    
    public static void writeAPIResponseLog(String content){
        createFileIfNotExists();
        String val = String.valueOf( Funcs.getMyProcessId());
        write("\n"+Funcs.getCurrentDateTimeInFriendlyFormat() + " >> PID : " + val + " >> RESPONSE :\n" + content + "\n\n");
    }
    
    /**
     * Builds the compressed copy of the main log by passing getCompressedContent through
     * Funcs.compress. The target is opened in append mode, so each call adds after any earlier
     * output. Errors are logged under the NexTrack tag.
     */
    public static void writeCompressedFile() {

        try (FileOutputStream fileOutputStream = context.openFileOutput(filePathCompressed, Context.MODE_APPEND | Context.MODE_WORLD_READABLE)) {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            byte[] compressedTextInBytes = Funcs.compress(getCompressedContent());
            String compressedContent = new String(compressedTextInBytes);
            
            outputStreamWriter.write(compressedContent);
            outputStreamWriter.flush();
            outputStreamWriter.close();
        } catch (Exception e) {
            Log.e("NexTrack", ""+ e.getMessage());
        }

    }
    
    /**
     * Creates the exercise-activity log with its header if needed, then appends an entry with
     * time, process id, activity name, network type and content.
     */
    public static void writeExerciseActivityNameLog(String activity, String content)
    {   
        createSubmissionLogFileIfNotExists();
        String val = String.valueOf( Funcs.getMyProcessId());
        writeToExerciseActivityNameLog("\n" + Funcs.getCurrentDateTimeInFriendlyFormat() + " >> PID : " + val + " >> ACTIVITY -- " + activity + "\nInternet : "+getInternetType()+"\nLog : " + content);
    }
    
    /**
     * Same entry layout for the mPoints log, except that the Internet field is left empty.
     */
    public static void writemPointsLog(String activity, String content)
    {   
        createmPointsLogFileIfNotExists();
        String val = String.valueOf(Funcs.getMyProcessId());
        writeTomPointsLog("\n" + Funcs.getCurrentDateTimeInFriendlyFormat() + " >> PID : " + val + " >> ACTIVITY -- " + activity + "\nInternet : "+ "\nLog : " + content);
    }
    
    /**
     * Besides passing the line to write, echoes it to Logcat at debug level under the Zaltato tag.
     */
    public static void writeLine(String content)
    {   
        String val = String.valueOf( Funcs.getMyProcessId());
        
        String contentWithDateTimeSuffixed = Funcs.getCurrentDateTimeInFriendlyFormat() + " >> PID : " + val + " >> MESSAGE -- " + content + "\n";
        
        write(contentWithDateTimeSuffixed);
        Log.d("Zaltato", contentWithDateTimeSuffixed);
    }
    
    /**
     * Copies the exercise-activity log to ZaltatoLogs/<exerciseSubmissionNumber> on external
     * storage and returns its file Uri. When the log cannot be opened, a file containing "No Logs"
     * is written instead. The Uri is still returned if the copy itself fails, because copyfile
     * only logs errors.
     */
    public static Uri writeExerciseActivityNameLogFileToExternalStorage(String exerciseSubmissionNumber)
    {
        Uri uri = null;
        File root = Environment.getExternalStorageDirectory();
        File outputDir = new File(root, "ZaltatoLogs");
        
        if(!outputDir.exists())
            outputDir.mkdirs();
        
        File file = new File(outputDir, exerciseSubmissionNumber);
        
        FileInputStream fis = null;
        try {
			fis = context.openFileInput(filePathExerciseActivityNameLog);
		} catch (FileNotFoundException e1) {
			Log.e("Logger","Log File does not exists");
		}
        // copyfile closes fis itself, so no separate close is needed here.
        if(fis!=null){
        	copyfile(fis,file);
        	uri = Uri.parse("file://" + file.getAbsolutePath());
        }
        else{
        	uri = writeLogFileToExternalStorage(exerciseSubmissionNumber, "No Logs");
        }

        return uri;
    }
    
    /**
     * Same export for the mPoints log, with the same "No Logs" fallback.
     */
    public static Uri writemPointsLogFileToExternalStorage(String exerciseSubmissionNumber)
    {
        Uri uri = null;
        File root = Environment.getExternalStorageDirectory();
        File outputDir = new File(root, "ZaltatoLogs");
        
        if(!outputDir.exists())
        	outputDir.mkdirs();
        
        File file = new File(outputDir, exerciseSubmissionNumber);
        
        FileInputStream fis = null;
        try {
			fis = context.openFileInput(filePathmPointsLog);
		} catch (FileNotFoundException e1) {
			Log.e("Logger","Log File does not exists");
		}
        if(fis!=null){
        	copyfile(fis,file);
        	uri = Uri.parse("file://" + file.getAbsolutePath());
        }
        else{
        	uri = writeLogFileToExternalStorage(exerciseSubmissionNumber, "No Logs");
        }
                    
        return uri;
    }
    
    /**
     * Exports the main log by raw byte copy to ZaltatoLogs/<uniqueFileId>, replacing any file of
     * that name. Without a main log, the two-argument overload writes "No Logs".
     */
    public static Uri writeLogFileToExternalStorage(String uniqueFileId)
    {
        Uri uri = null;
        File root = Environment.getExternalStorageDirectory();
        File outputDir = new File(root, "ZaltatoLogs");
        
        if(!outputDir.exists())
            outputDir.mkdirs();
        
        File file = new File(outputDir, uniqueFileId);
        
        FileInputStream fis = null;
        try {
			fis = context.openFileInput(filePath);
		} catch (FileNotFoundException e1) {
			Log.e("Logger","Log File does not exists");
		}
        if(fis!=null){
        	copyfile(fis,file);
        	uri = Uri.parse("file://" + file.getAbsolutePath());
        }
        else{
        	uri = writeLogFileToExternalStorage(uniqueFileId, "No Logs");
        }

        return uri;
        
    
    }
    
    // Copies the log line by line with CRLF line endings.
    public static Uri writeLogFileToExternalStorageforFriendsActivity(String uniqueFileId)
    {
        Uri uri = null;
        File root = Environment.getExternalStorageDirectory();
        File outputDir = new File(root, "ZaltatoLogs");
        
        if(!outputDir.exists())
            outputDir.mkdirs();
        
        File file = new File(outputDir, uniqueFileId);
        
        FileInputStream fis = null;
        try {
			fis = context.openFileInput(filePath);
		} catch (FileNotFoundException e1) {
			Log.e("Logger","Log File does not exists");
		}
        // Here the main log goes through copyfilewoOverwrite instead of copyfile; the fallback is
        // the same "No Logs" file.
        if(fis!=null){
        	copyfilewoOverwrite(fis,file);
        	uri = Uri.parse("file://" + file.getAbsolutePath());
        }
        else{
        	uri = writeLogFileToExternalStorage(uniqueFileId, "No Logs");
        }

        return uri;       
    }
    
    /**
     * Writes content to ZaltatoLogs/<uniqueFileId>, truncating any existing file, and returns its
     * file Uri. On an IOException the trace is printed and null is returned, because uri is
     * assigned only after the write succeeds.
     */
    public static Uri writeLogFileToExternalStorage(String uniqueFileId, String content)
    {
        Uri uri = null;
        try {
            File root = Environment.getExternalStorageDirectory();
            File outputDir = new File(root, "ZaltatoLogs");
            
            if(!outputDir.exists())
                outputDir.mkdirs();
            
            File file = new File(outputDir, uniqueFileId);
            
            try (FileWriter out = new FileWriter(file)) {
                out.write(content);
                out.flush();
            }
            uri = Uri.parse("file://" + file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return uri;
    }
}
