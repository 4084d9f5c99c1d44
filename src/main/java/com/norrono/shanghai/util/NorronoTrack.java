/*
 * Manages one device's track files under home/deviceId. The static part holds the shared home and
 * uuid. It builds the "<id>.fit" and "<id>-data.json" paths, lists and deletes tracks, and POSTs a
 * FIT file as multipart form data. setDataDirectory must run before setDeviceId, because
 * setDeviceId creates its directory under home. An instance loads one track through read; the
 * summary and lap getters and saveAsSampleData then work on that FitActivity, and they return null
 * or 0 until a read succeeds.
 */
package com.norrono.shanghai.util;

import android.util.Log;

import com.norrono.shanghai.io.file.converter.FitActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NorronoTrack {
    private static final String TAG = NorronoTrack.class.getSimpleName();

    /**
     * Id of the last track that was read successfully; saveAsSampleData names its output after it.
     */
    private long importTrackId;
    private FitActivity fitActivity = null;

    public boolean read(long trackId) {
        boolean ok;
        try {
            fitActivity = new FitActivity();
            fitActivity.readFile(getTrackFile(trackId));
            importTrackId = trackId;
            ok = true;
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed reading " + getTrackFile(trackId));
            fitActivity = null;
            ok = false;
        }
        return ok;
    }

    public Map<String, Object> getTrackSummary(){
    	return fitActivity!=null ? fitActivity.getSummary():null;
    }

    public int getLapCount() {
    	return fitActivity!=null ? fitActivity.getLapCount(): 0;
    }

    public Map<String,Object> getLapSummary(int index) {
        return fitActivity!=null ? fitActivity.getLapSummary(index): null;
    }

    public String saveAsSampleData() {
        String path = null;
        if (fitActivity != null) {
            // Output goes beside the FIT file as "<id>-data.json" and replaces any earlier copy.
            File file = new File(getTrackSampleDataFile(importTrackId));
            try {
                FileOutputStream fop = new FileOutputStream(file);
                try {
                    fitActivity.saveAsJson(fop);
                    fop.flush();
                } finally {
                    fop.close();
                }
                path = file.getAbsolutePath();
            } catch (IOException e) {
                Log.e(TAG, "Failed save sample data" + getTrackSampleDataFile(importTrackId));
            }
        }
        return path;
    }

    // static part
    private static String uuid;
    private static String home;

    public static void setDeviceId(String deviceId) {
        // ensure directory exists for this device
        ensureDirectoryExists(new File(getPathDisplayName(home, deviceId)));
        uuid = deviceId;
    }

    public static void setDataDirectory(String dataDirectory) {
        home = dataDirectory;
    }

    public static String getTrackSampleDataFile(long trackId) {
        return getPathDisplayName(home, uuid, Long.toString(trackId) + "-data.json");
    }

    public static String getTrackFile(long trackId) {
        return getPathDisplayName(home, uuid, Long.toString(trackId) + ".fit");
    }

    public static List getTrackList() {
        List<Long> list = new ArrayList<Long>();
        File[] files = new File(getPathDisplayName(home, uuid)).listFiles();
        if (files != null) {
            for (File file : files) {
                // Takes names made of digits, then any one character, then "fit", such as 42.fit;
                // the -data.json files are left out.
                if (file.isFile() && file.getName().matches("[0-9]+.fit")) {
                    // Removing the last extension leaves the numeric id; repeated ids are skipped.
                    Long id = Long.parseLong(file.getName().replaceFirst("[.][^.]+$", ""));
                    if (!list.contains(id)) {
                        list.add(id);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Removes every file whose name is the id's digits, alone or followed by a non-digit, e.g.
     * both 42.fit and 42-data.json.
     */
    public static void deleteTrackFiles(long trackId) {
        // listFiles gives null when the directory is missing or unreadable, and then there is
        // nothing to delete.
        File[] files = new File(getPathDisplayName(home, uuid)).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // The id must be followed by a non-digit or by nothing, so deleting track 4 leaves
            // 42.fit alone.
            if (file.isFile() && file.getName().matches(Long.toString(trackId) + "(\\D.*)?")) {
                file.delete();
            }
        }
    }

    private static String getPathDisplayName(String... directories) {
        StringBuilder dirNameBuilder = new StringBuilder();
        for (String dir : directories) {
            // Each part gets a separator in front of it, so ("data", "abc", "42.fit") yields
            // "/data/abc/42.fit".
            dirNameBuilder.append(File.separatorChar);
            dirNameBuilder.append(dir);
        }
        return dirNameBuilder.toString();
    }

    private static boolean ensureDirectoryExists(File dir) {
        // True if the directory already exists or mkdirs created it together with any missing
        // parents.
        return isDirectory(dir) || dir.mkdirs();
    }

    private static boolean isDirectory(File dir) {
        return dir.exists() && dir.isDirectory();
    }

    /**
     * Sends trackId's FIT file to url with a "user" text part and a "track" file part named
     * filename. It returns the response body on HTTP 200, and null on any other status or on any
     * exception.
     */
    public static String uploadBdx(long trackId, String user, String url, String filename){
   	    String uploadFile = NorronoTrack.getTrackFile(trackId);
	    try{ 
	         String end = "\r\n"; 
	         String twoHyphens = "--"; 
	         String boundary =  "+++MuLTi-PaRTs-FOrM-dATA-bOUnDARY"; 
	           
	         URL urlObj = new URL(url);
	         HttpURLConnection conn = (HttpURLConnection)urlObj.openConnection(); 
	         conn.setDoInput(true); 
	         conn.setDoOutput(true); 
	         conn.setUseCaches(false); 
	         conn.setRequestMethod("POST"); 
	         conn.setRequestProperty("Charset", "UTF-8");
	         // The delimiters written below must use this boundary. Each part opens with "--" plus
	         // the boundary, and the body closes with "--", the boundary and "--".
	         conn.setRequestProperty("Content-Type", "multipart/form-data;"+"boundary=" + boundary); 

	         DataOutputStream ds = null;
	         try{
	        	 ds = new DataOutputStream(conn.getOutputStream()); 
	         }catch(Exception e){
	        	 e.printStackTrace();
	        	 return null;
	         }

	         ds.writeBytes(twoHyphens + boundary + end);
	         ds.writeBytes("Content-Disposition: form-data; name=\"user\""+end+end);
	         // Only the user value is encoded as UTF-8. writeBytes keeps just the low byte of each
	         // char, so the header text and filename go out one byte per char.
	         ds.write((user +end).getBytes("UTF-8"));
	         ds.writeBytes(twoHyphens + boundary + end); 
	         ds.writeBytes("Content-Disposition: form-data; name=\"track\";filename=\"" +filename + "\"" + end); 
	           
	         // A blank line ends the part headers; the raw file bytes follow, with no Content-Type
	         // for the part.
	         ds.writeBytes(end); 
	           
	         int bufferSize = 1024; 
	         FileInputStream fStream = null;
	         try {
	        	 fStream = new FileInputStream(uploadFile);
	        	 byte[] buffer = new byte[bufferSize]; 
	        	 int length = -1; 
	        	 while((length = fStream.read(buffer)) != -1){
	        		 ds.write(buffer, 0, length);
	        	 } 
	        	 ds.writeBytes(end); 
	        	 ds.writeBytes(twoHyphens + boundary + twoHyphens + end); 
	        	 ds.flush(); 
	         } catch (IOException e) {
	        	 conn.disconnect();
	        	 // Disconnects, then rethrows; the outer catch logs the error and the method
	        	 // returns null.
	        	 throw e;
	         } finally {
	        	 if (fStream != null) {
	        		 fStream.close();
	        	 }
	        	 ds.close();
	         }

	         if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
	             ByteArrayOutputStream b = new ByteArrayOutputStream();
	             InputStream is = conn.getInputStream();
	             int leng;
	             byte[] data = new byte[bufferSize]; 
	             while((leng = is.read(data)) != -1){
	                  b.write(data, 0, leng);
	             }
	             // The response bytes are decoded with the platform's default charset.
	             String result = b.toString();
	             Log.d("POST",result);
	             return result;
	         }else{
	             Log.e("POST",conn.getResponseMessage());
	         }
	    }catch(Exception e){
    	     e.printStackTrace();
	    } 
	    return null;
  }
}
