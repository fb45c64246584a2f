/*
 * Loads an image from a URL as a Drawable and copies a stream into a PNG file in a fixed external
 * storage folder.
 */
package com.synerel.sff12;

import android.graphics.drawable.Drawable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ImageController {
 
 /**
  * Any failure, such as a bad URL, a network error or content that is not an InputStream, prints
  * the exception and returns null, so callers must check for null.
  */
 public static Drawable LoadImageFromWeb(String url)
 {
  Drawable d;
  
  try {
   
   InputStream is = (InputStream) new URL(url).getContent();
   d = Drawable.createFromStream(is, "src name");
   is.close();
   
  } catch (Exception e){
   
   System.out.println("Exc=" + e);
   d = null;
  }
  
  return d;
 }
 
	/**
	 * Writes to /sdcard/barcode/<imageName>.png, so that folder must already exist. Copies until
	 * read returns -1 and closes only the output; the caller still owns the input stream.
	 */
	public void saveImage(InputStream is, String imageName) throws IOException {
		OutputStream output = new FileOutputStream("/sdcard/barcode/" + imageName + ".png");
		try {
		    byte[] buffer = new byte[124*1000];
		    int read;
		 
		    while ((read = is.read(buffer, 0, buffer.length)) >= 0) {
		        output.write(buffer, 0, read);
		    }
		} finally {
		    output.close();
		}
	}
}
