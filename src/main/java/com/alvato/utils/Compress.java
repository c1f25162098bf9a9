package com.alvato.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Compress {
	  private static final int BUFFER = 2048;
	  private String[] _files;
	  private String _zipFile;

	  public Compress(String[] files, String zipFile) {
	    _files = files;
	    _zipFile = zipFile;
	  }

	  /**
	   * Entry names are the text after the last occurrence of location: "/sdcard/docs/a.txt" with
	   * "/" gives "a.txt". If location is absent, the full path is used.
	   */
	  public void zip(String location) {
	    try  { 
	      BufferedInputStream origin = null;
	      FileOutputStream dest = new FileOutputStream(_zipFile);

	      ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
	                                                    dest));
	      byte data[] = new byte[2048];

	      for(int i=0; i < _files.length; i++){
	        FileInputStream fi = new FileInputStream(_files[i]);
	        origin = new BufferedInputStream(fi, 2048);

	        ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf(location) + 1));
	        out.putNextEntry(entry);
	        int count;

	        while ((count = origin.read(data, 0, 2048)) !=-1){
	          out.write(data, 0, count);
	        }
	        origin.close();
	      }

	      
	      // Closing writes the zip's central directory. Without it the archive cannot be read.
	      out.close();
	    } catch(Exception e) {
	      e.printStackTrace();
	    }
	  }
	
}
