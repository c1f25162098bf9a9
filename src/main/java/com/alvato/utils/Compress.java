package com.alvato.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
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
	   * "/" gives "a.txt". If location is absent, the full path is used. Returns false, leaving no
	   * archive, when a file can't be read or the archive can't be written.
	   */
	  public boolean zip(String location) {
	    BufferedInputStream origin = null;
	    ZipOutputStream out = null;
	    try  { 
	      FileOutputStream dest = new FileOutputStream(_zipFile);

	      out = new ZipOutputStream(new BufferedOutputStream(
	                                                    dest));
	      byte data[] = new byte[BUFFER];

	      for(int i=0; i < _files.length; i++){
	        FileInputStream fi = new FileInputStream(_files[i]);
	        origin = new BufferedInputStream(fi, BUFFER);

	        int at = _files[i].lastIndexOf(location);
	        ZipEntry entry = new ZipEntry(at < 0 ? _files[i] : _files[i].substring(at + location.length()));
	        out.putNextEntry(entry);
	        int count;

	        while ((count = origin.read(data, 0, BUFFER)) !=-1){
	          out.write(data, 0, count);
	        }
	        origin.close();
	      }

	      
	      // Closing writes the zip's central directory. Without it the archive cannot be read.
	      out.close();
	      return true;
	    } catch(Exception e) {
	      e.printStackTrace();
	      // An archive cut short can't be read: close what is open and remove it.
	      try {
	        if (origin != null) origin.close();
	        if (out != null) out.close();
	      } catch(Exception closing) {
	      }
	      if (out != null) new File(_zipFile).delete();
	      return false;
	    }
	  }
	
}
