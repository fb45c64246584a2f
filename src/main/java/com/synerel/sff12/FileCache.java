/*
 * Maps image URLs to file paths in one folder under the app's cache directory, and can empty that
 * folder. Names come from String.hashCode of the URL, or of a given name, plus an extension.
 * getFile builds the path but does not create the file.
 */
package com.synerel.sff12;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.synerel.sff12.Application.TixdevApplication;

import java.io.File;

public class FileCache {

	private static String TAG = "FileCache";
	
    private File cacheDir;

    /**
     * Both branches pick the same folder under the internal cache directory, whatever the external
     * storage state.
     */
    public FileCache(Context context) {

    	//if the sdcard is available
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    		
            cacheDir = new File(context.getCacheDir(), TixdevApplication.imageFolderName);
            
    	}else{
    		
    		cacheDir = new File(context.getCacheDir(), TixdevApplication.imageFolderName);
    		
    	}
        
        // mkdirs also creates missing parent folders; its result is not checked.
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public File getFile(String url) {

        String filename="";
        
        try {

        	Log.d(TAG, "url::"+url);
        	Log.d(TAG, "url.substring(url.lastIndexOf('.')::"+url.lastIndexOf('.'));
        	
        	if (url.lastIndexOf('.') >= 0){
        		       		
        		if (url.substring(url.lastIndexOf('.')).toLowerCase().equals(".jpg") || url.substring(url.lastIndexOf('.')).toLowerCase().equals(".png")){
        			
        			filename = String.valueOf(url.hashCode()) + url.substring(url.lastIndexOf('.'));
					
        		}else{
        		
        			filename = String.valueOf(url.hashCode()) + ".png";
        			
        		}
        		
        	}else{
            	
            	filename = String.valueOf(url.hashCode()) + ".png";
        		
        	}
        	
		} catch (Exception e) {
			// A null url ends up here and leaves an empty file name.
			Log.d(TAG, "FileCache::"+e.getMessage());
			filename = "";
			e.printStackTrace();
		}

        
    	Log.d(TAG, "filename::"+filename);
    	
        File f = new File(cacheDir, filename);
        return f;

    }

    public File getFile(String url, String fn) {

        String filename="";
        
        try {

			// A non-null fn wins, and its name always ends in ".png". Without it, a url with no
			// '.' makes substring(-1) throw, which the catch turns into an empty name.
			if (fn != null){
				
				filename = String.valueOf(fn.hashCode()) + ".png";
				
			}else{
	        	
	        	Log.d(TAG, "url2::"+url);
	        	Log.d(TAG, "url2.substring(url.lastIndexOf('.')::"+url.substring(url.lastIndexOf('.')));
	        	Log.d(TAG, "fn::"+url);
			
				 
	        	if (url.substring(url.lastIndexOf('.')).toLowerCase().equals(".jpg") || url.substring(url.lastIndexOf('.')).toLowerCase().equals(".png")){
	        			
	        		filename = String.valueOf(url.hashCode()) + url.substring(url.lastIndexOf('.'));
					
	        	}else{
	        	
	        		filename = String.valueOf(url.hashCode()) + ".png";
	        			
	        	}
	        		
	        	
	        }
        	Log.d(TAG, "filename::"+filename);
        	
		} catch (Exception e) {
			filename = "";
			e.printStackTrace();
		}
        
        File f = new File(cacheDir, filename);
        return f;

    }
    
    public void clear() {
        // Deletes only the folder's direct entries, and the delete results are ignored.
        File[] files = cacheDir.listFiles();
        if (files == null) // no cache folder
            return;
        for (File f : files)
            f.delete();
    }

}
