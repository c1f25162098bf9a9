/*
 * Shows one file's name, symbolic permissions and MD5, and lets the user edit its mode through
 * twelve checkboxes for the setuid, setgid, sticky and read, write and exec bits. On creation it
 * resolves the path from the launching intent, probes for su, and starts two background tasks: one
 * runs an external stat for the octal and symbolic modes and ticks the boxes to match, the other
 * computes the MD5. Each box click recomputes four octal digits into static totals and digit
 * fields. Apply joins these into a mode string and tries a reflective platform call, falling back
 * to chmod in a root shell. The views and totals are static, shared by every instance and by the
 * static helpers.
 */
package com.alvato.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvato.manager.Main;
import com.alvato.usbdrive.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class PermsFx extends Activity {

	/**
	 * Bit weights summed into one octal digit per class: read 4, write 2, exec 1, so read plus
	 * exec gives 5 and all three give 7.
	 */
	static final int rPerm = 4;
	static final int wPerm = 2;
	static final int xPerm = 1;

	private TextView mNameLabel;

    private TextView mPermissionLabel;
    
    private TextView md5Label;
	
	private String infopath;
	
	private File infoFile;
	
	/**
	 * Holds the most recent su process; the probe in onCreate and each changePermsAsRoot call
	 * overwrite it.
	 */
	Process suProcess;

	Main mRefresh;
	
	/**
	 * The four digits of the pending mode (special, user, group, other), each 0 to 7; updateTotals
	 * writes them, Apply reads them and clearValues zeroes them.
	 */
	private static byte specialTotal = 0;
	private static byte userTotal = 0;
	private static byte groupTotal = 0;
	private static byte otherTotal = 0;
	/**
	 * Static view references: each onCreate reassigns them, and the static updateTotals and
	 * clearValues work on whichever views were assigned last.
	 */
	private static Button apply = null;
	private static Button close = null;
	private static CheckBox setuid = null;
	private static CheckBox userRead = null;
	private static CheckBox userWrite = null;
	private static CheckBox userExec = null;
	private static CheckBox setgid = null;
	private static CheckBox groupRead = null;
	private static CheckBox groupWrite = null;
	private static CheckBox groupExec = null;
	private static CheckBox otherRead = null;
	private static CheckBox otherWrite = null;
	private static CheckBox otherExec = null;
	private static CheckBox sticky = null;
	private static EditText specialNumval = null;
	private static EditText userNumval = null;
	private static EditText groupNumval = null;
	private static EditText otherNumval = null;
	
    int permval = 0;


	@Override
	public void onCreate(Bundle savedInstanceState)
	 {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.permz);


		  // Launching su here only checks whether root is available. On failure the screen still
		  // opens, with a warning. changePermsAsRoot starts its own su process for every change.
		  try
		  {
		   suProcess = Runtime.getRuntime().exec("su");
		   // Nothing is sent to this shell: closing its input lets it exit.
		   suProcess.getOutputStream().close();
		  }
		  catch (IOException e)
		  {
		   AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   builder.setTitle("Some files require root access to set permissions!!");
		   builder.setNeutralButton("OK", null);
		   builder.setCancelable(true);
		   builder.setIcon(R.drawable.warning);
		   AlertDialog dialog = builder.create();
		   dialog.show();
		   e.printStackTrace();
		  }

	    	
            
            Intent i = getIntent();
            if (i != null) 
            {
            // A VIEW intent carries the file as a URI, so its path component is used; any other
            // intent must carry the path as the FILE_NAME string extra.
            if (i.getAction() != null && i.getAction().equals(Intent.ACTION_VIEW)) 
            {
                infopath = i.getData().getPath();
                // getPath can return null for a URI without a path; the empty string keeps the
                // File constructor below from receiving null.
                if (infopath == null)
                	infopath = "";
            } 
            else
            {
                infopath = i.getExtras().getString("FILE_NAME");
            }
            }
        	
        	// infoFile is the target for the stat, md5 and chmod calls below, so infopath must be set
        	// before this line.
        	infoFile = new File(infopath);
            mNameLabel = (TextView) findViewById(R.id.name_label);
            mPermissionLabel = (TextView) findViewById(R.id.permission1);
            md5Label = (TextView) findViewById(R.id.md5fiver);
            
     // Both tasks read infoFile rather than their arguments. They are started before the listeners
     // are wired; readNumericMode hands the boxes' update to the UI thread, which runs it only
     // after this method has assigned the checkbox fields below.
     new BackgroundWork().execute(this.infopath);
     new GrabMd5().execute();
            
        	apply = (Button) findViewById(R.id.apply);
        	close = (Button) findViewById(R.id.close);
			setuid = (CheckBox) findViewById(R.id.sucb);
			userRead = (CheckBox) findViewById(R.id.urcb);
			userWrite = (CheckBox) findViewById(R.id.uwcb);
			userExec = (CheckBox) findViewById(R.id.uecb);
			setgid = (CheckBox) findViewById(R.id.sgcb);
			groupRead = (CheckBox) findViewById(R.id.grcb);
			groupWrite = (CheckBox) findViewById(R.id.gwcb);
			groupExec = (CheckBox) findViewById(R.id.gecb);
			otherRead = (CheckBox) findViewById(R.id.orcb);
			otherWrite = (CheckBox) findViewById(R.id.owcb);
			otherExec = (CheckBox) findViewById(R.id.oecb);
			sticky = (CheckBox) findViewById(R.id.sbcb);
			specialNumval = (EditText) findViewById(R.id.specialNumval);
			userNumval = (EditText) findViewById(R.id.userNumval);
			groupNumval = (EditText) findViewById(R.id.groupNumval);
			otherNumval = (EditText) findViewById(R.id.otherNumval);
			

			// Every bit checkbox gets the same listener: any click recomputes all four digits from
			// the current states of all twelve boxes rather than adjusting one digit.
			setuid.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					updateTotals();
				}
			});

			setgid.setOnClickListener(new View.OnClickListener() {
						
				public void onClick(View v) {
					updateTotals();
				}
			});
					
			sticky.setOnClickListener(new View.OnClickListener() {
						
				public void onClick(View v) {
					updateTotals();
				}
			});
					
			userRead.setOnClickListener(new View.OnClickListener() {
						
				public void onClick(View v) {
					updateTotals();
				}
			});
					
			userWrite.setOnClickListener(new View.OnClickListener() {
						
				public void onClick(View v) {
					updateTotals();
				}
			});
					
			userExec.setOnClickListener(new View.OnClickListener() {
						
				public void onClick(View v) {
					updateTotals();
				}
			});
					
			groupRead.setOnClickListener(new View.OnClickListener() {
						
				public void onClick(View v) {
					updateTotals();
				}
			});
					
			groupWrite.setOnClickListener(new View.OnClickListener() {
						
				public void onClick(View v) {
					updateTotals();
				}
			});
					
			groupExec.setOnClickListener(new View.OnClickListener() {
						
				public void onClick(View v) {
					updateTotals();
				}
			});
					
			otherRead.setOnClickListener(new View.OnClickListener() {
						
				public void onClick(View v) {
					updateTotals();
				}
			});
					
			otherWrite.setOnClickListener(new View.OnClickListener() {
						
				public void onClick(View v) {
					updateTotals();
				}
			});
					
			otherExec.setOnClickListener(new View.OnClickListener() {
						
				public void onClick(View v) {
					updateTotals();
				}
			});
					
			// Close ends the screen without applying the pending mode.
			close.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					PermsFx.this.finish();
				}
			});
					
			apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Each total is a single digit, so the concatenation is a four-digit octal mode,
				// e.g. special 0, user 7, group 5, other 5 gives "0755".
				String mode = Byte.toString(specialTotal) + Byte.toString(userTotal) + Byte.toString(groupTotal) + Byte.toString(otherTotal);
				   		
				changePerms(infoFile, mode);
				// The totals and boxes are static, so they are zeroed here rather than carried
				// into the next instance of this screen.
				clearValues();
		    	PermsFx.this.finish();
			}
			});
					
			
	        }
	 
	 /**
	  * Looks up the platform's setPermissions through reflection and invokes it statically with
	  * the absolute path, the mode and -1 for both remaining int arguments, returning its int
	  * result. A failure in the lookup or the call is thrown to the caller.
	  */
	 public static int chmod(File path, String mode) throws Exception
	 {
	     Class fileUtils = Class.forName("android.os.FileUtils");
	     Method setPermissions =
	     fileUtils.getMethod("setPermissions",
	     String.class, int.class, int.class, int.class);
	     return (Integer) setPermissions.invoke(null, path.getAbsolutePath(), mode, -1, -1);
	 }

	 /**
	  * Tries the reflective call first and falls back to a root shell on any exception. The int
	  * returned by chmod is not inspected, so only a thrown exception leads to the fallback.
	  */
	 public void changePerms(File file, String mode)
	  {

	        try {
	       	     chmod(file, mode);
	       	} catch (Exception e1) {
	       		changePermsAsRoot(file, mode);
				e1.printStackTrace();
			}
	  }
	
	 public void changePermsAsRoot(File file, String mode)
	  {
	        // send command to chmod permissions and reset system read only
	        String CMD = "chmod ";
            
            // The trailing space separates the mode from the path on the command line and in the
            // toasts, e.g. "0755 /sdcard/a.txt".
            String modeArg = mode + " ";
            // quote the path so the shell treats it as a single literal argument
            String quotedFile = "'" + file.toString().replace("'", "'\\''") + "'";
	        // Example of the quoting above: /sdcard/it's.txt becomes '/sdcard/it'\''s.txt', which
	        // closes the quote, adds an escaped quote and reopens it.
	        try {

	        // A fresh su shell per change; the whole script is written to its input before
	        // anything is read back.
	        suProcess = Runtime.getRuntime().exec("su");

	        DataOutputStream os = new DataOutputStream(suProcess.getOutputStream());

	        // /system is remounted read-write around the chmod and read-only after it, so files
	        // there can be changed; the exit line ends the shell, which lets waitFor below return.
	        os.writeBytes("mount -o remount rw /system/" + "\n");
	        os.writeBytes(CMD+ modeArg +quotedFile+ "\n");
	        os.writeBytes("mount -o remount ro /system/" + "\n");
	        os.writeBytes("exit\n");
	        // Pushes the buffered lines to the shell before the wait starts.
	        os.flush();

	        // Waits off the UI thread, which a pending root prompt would freeze, until the shell has
	        // run every line before reporting, so the toast follows the actual chmod attempt.
	        final Process shell = suProcess;
	        // Captured as final so the anonymous task can build its toast after this method has
	        // returned.
	        final String done = modeArg + file;
	        new AsyncTask<Void, Void, Void>() {
	        	@Override
	        	protected Void doInBackground(Void... args) {
	        		try {
	        			// Blocks the worker thread until the su shell exits; its exit status is
	        			// not checked, so the toast appears whether or not the chmod took effect.
	        			// An interruption is only logged.
	        			shell.waitFor();
	        		} catch (InterruptedException e) {
	        			e.printStackTrace();
	        		}
	        		return null;
	        	}

	        	@Override
	        	protected void onPostExecute(Void result) {
	        		Toast.makeText(PermsFx.this, done, Toast.LENGTH_LONG).show();
	        	}
	        }.execute();
	        }
	        catch (IOException e)
	        {
	        	// exec throws IOException when su cannot be started, in which case no command was
	        	// sent.
	        	Toast.makeText(this, "Permission denied:"+ modeArg + file, Toast.LENGTH_SHORT).show();
	            e.printStackTrace();
	        }
	  }
	
    /**
     * Recomputes each digit from its three boxes and writes it to both the static total and its
     * text field. Each chain of eight branches covers every combination of its trio, so exactly
     * one branch runs per digit. It touches views, so it runs on the UI thread: from the click
     * listeners and from BackgroundWork.onPostExecute.
     */
    private static final void updateTotals()
    {
    	//
    	//sum up special bits
    	//
    			if (sticky.isChecked() && setgid.isChecked() && setuid.isChecked()) {
    				specialTotal =7;
    	    		specialNumval.setText(Byte.toString(specialTotal));
    			}else 
    			if (sticky.isChecked() && setgid.isChecked() && !setuid.isChecked()) {
    				specialTotal =3;
    	    		specialNumval.setText(Byte.toString(specialTotal));
    			} else
    			if (sticky.isChecked() && !setgid.isChecked() && setuid.isChecked()) {
    				specialTotal =5;
    	    		specialNumval.setText(Byte.toString(specialTotal));
    	    	}else 
    	    	if (sticky.isChecked() && !setgid.isChecked() && !setuid.isChecked()) {  
    				specialTotal =1;
    	    		specialNumval.setText(Byte.toString(specialTotal));
    			}else 
    			if (!sticky.isChecked() && setgid.isChecked() && !setuid.isChecked()) {
    				specialTotal =2; 
    	    		specialNumval.setText(Byte.toString(specialTotal));
    			}else 
    			if (!sticky.isChecked() && setgid.isChecked() && setuid.isChecked()) {
    				specialTotal =6;
    	    		specialNumval.setText(Byte.toString(specialTotal));
    			}else 
    			if (!sticky.isChecked() && !setgid.isChecked() && setuid.isChecked()) {
    				specialTotal =4;
    	    		specialNumval.setText(Byte.toString(specialTotal));
    			}else 
    			if (!sticky.isChecked() && !setgid.isChecked() && !setuid.isChecked()) {
    				specialTotal =0;
    	    		specialNumval.setText(Byte.toString(specialTotal));
    			}
    			
    	
    	//
    	//sum up user bits
    	//
    			if (userExec.isChecked() && userWrite.isChecked() && userRead.isChecked()) {
    				userTotal = rPerm + wPerm + xPerm;
    	    		userNumval.setText(Byte.toString(userTotal));
    			}else 
    			if (userExec.isChecked() && userWrite.isChecked() && !userRead.isChecked()) {
    				userTotal = wPerm + xPerm;
    	    		userNumval.setText(Byte.toString(userTotal));
    			} else
    			if (userExec.isChecked() && !userWrite.isChecked() && userRead.isChecked()) {
    				userTotal = rPerm + xPerm;
    	    		userNumval.setText(Byte.toString(userTotal));
    	    	}else 
    	    	if (userExec.isChecked() && !userWrite.isChecked() && !userRead.isChecked()) {  
    				userTotal = xPerm;
    	    		userNumval.setText(Byte.toString(userTotal));
    			}else 
    			if (!userExec.isChecked() && userWrite.isChecked() && !userRead.isChecked()) {
    				userTotal = wPerm;
    	    		userNumval.setText(Byte.toString(userTotal));
    			}else 
    			if (!userExec.isChecked() && userWrite.isChecked() && userRead.isChecked()) {
    				userTotal = rPerm + wPerm;
    	    		userNumval.setText(Byte.toString(userTotal));
    			}else 
    			if (!userExec.isChecked() && !userWrite.isChecked() && userRead.isChecked()) {
    				userTotal = rPerm;
    	    		userNumval.setText(Byte.toString(userTotal));
    			}else 
    			if (!userExec.isChecked() && !userWrite.isChecked() && !userRead.isChecked()) {
    				userTotal =0;
    	    		userNumval.setText(Byte.toString(userTotal));
    			}

 	
    	//
    	//sum up group bits
    	//
    			if (groupExec.isChecked() && groupWrite.isChecked() && groupRead.isChecked()) {
    				groupTotal = rPerm + wPerm + xPerm;
    	    		groupNumval.setText(Byte.toString(groupTotal));
    			}else 
    			if (groupExec.isChecked() && groupWrite.isChecked() && !groupRead.isChecked()) {
    				groupTotal = wPerm + xPerm;
    	    		groupNumval.setText(Byte.toString(groupTotal));
    			} else
    			if (groupExec.isChecked() && !groupWrite.isChecked() && groupRead.isChecked()) {
    				groupTotal = rPerm + xPerm;
    	    		groupNumval.setText(Byte.toString(groupTotal));
    	    	}else 
    	    	if (groupExec.isChecked() && !groupWrite.isChecked() && !groupRead.isChecked()) {  
    				groupTotal = xPerm;
    	    		groupNumval.setText(Byte.toString(groupTotal));
    			}else 
    			if (!groupExec.isChecked() && groupWrite.isChecked() && !groupRead.isChecked()) {
    				groupTotal = wPerm;
    	    		groupNumval.setText(Byte.toString(groupTotal));
    			}else 
    			if (!groupExec.isChecked() && groupWrite.isChecked() && groupRead.isChecked()) {
    				groupTotal = rPerm + wPerm;
    	    		groupNumval.setText(Byte.toString(groupTotal));
    			}else 
    			if (!groupExec.isChecked() && !groupWrite.isChecked() && groupRead.isChecked()) {
    				groupTotal = rPerm;
    	    		groupNumval.setText(Byte.toString(groupTotal));
    			}else 
    			if (!groupExec.isChecked() && !groupWrite.isChecked() && !groupRead.isChecked()) {
    				groupTotal =0;
    	    		groupNumval.setText(Byte.toString(groupTotal));
    			}
    			
    	//
    	//sum up other bits
    	//
    			if (otherExec.isChecked() && otherWrite.isChecked() && otherRead.isChecked()) {
    				otherTotal = rPerm + wPerm + xPerm;
    	    		otherNumval.setText(Byte.toString(otherTotal));
    			}else 
    			if (otherExec.isChecked() && otherWrite.isChecked() && !otherRead.isChecked()) {
    				otherTotal = wPerm + xPerm;
    	    		otherNumval.setText(Byte.toString(otherTotal));
    			} else
    			if (otherExec.isChecked() && !otherWrite.isChecked() && otherRead.isChecked()) {
    				otherTotal = rPerm + xPerm;
    	    		otherNumval.setText(Byte.toString(otherTotal));
    	    	}else 
    	    	if (otherExec.isChecked() && !otherWrite.isChecked() && !otherRead.isChecked()) {  
    				otherTotal = xPerm;
    	    		otherNumval.setText(Byte.toString(otherTotal));
    			}else 
    			if (!otherExec.isChecked() && otherWrite.isChecked() && !otherRead.isChecked()) {
    				otherTotal = wPerm;
    	    		otherNumval.setText(Byte.toString(otherTotal));
    			}else 
    			if (!otherExec.isChecked() && otherWrite.isChecked() && otherRead.isChecked()) {
    				otherTotal = rPerm + wPerm;
    	    		otherNumval.setText(Byte.toString(otherTotal));
    			}else 
    			if (!otherExec.isChecked() && !otherWrite.isChecked() && otherRead.isChecked()) {
    				otherTotal = rPerm;
    	    		otherNumval.setText(Byte.toString(otherTotal));
    			}else 
    			if (!otherExec.isChecked() && !otherWrite.isChecked() && !otherRead.isChecked()) {
    				otherTotal =0;
    	    		otherNumval.setText(Byte.toString(otherTotal));
    			}
    		
    }
	
    /**
     * setChecked changes a box without running its click listener, so the totals and digit fields
     * are zeroed here directly instead of through updateTotals.
     */
    private static void clearValues()
    {
				setuid.setChecked(false);
				setgid.setChecked(false);
				sticky.setChecked(false);
				userRead.setChecked(false);
				userWrite.setChecked(false);
				userExec.setChecked(false);
				groupRead.setChecked(false);
				groupWrite.setChecked(false);
				groupExec.setChecked(false);
				otherRead.setChecked(false);
				otherWrite.setChecked(false);
				otherExec.setChecked(false);
			    specialTotal = 0;
		    	specialNumval.setText(Byte.toString(specialTotal));
		        userTotal = 0; 
		    	userNumval.setText(Byte.toString(userTotal));
		        groupTotal = 0; 
		    	groupNumval.setText(Byte.toString(groupTotal));
		        otherTotal = 0; 
		    	otherNumval.setText(Byte.toString(otherTotal));
   }
    
	
   /**
    * Streams the file through MD5 and hex-encodes the 16 digest bytes as 32 lowercase characters.
    * Open and read errors propagate as IOException to GrabMd5, which shows its fallback text.
    */
   public String listmd5( File file ) throws IOException
   {	
	FileInputStream fis = new FileInputStream(file);
	byte[] data = DigestUtils.md5(fis);
	fis.close();

   return new String(Hex.encodeHex(data));
   }	
   
   /**
    * Runs md5sum as a child process with the listed arguments and keeps only the last line it
    * prints; with no output the result is the empty string, and an IOException gives the fallback
    * text.
    */
   public String listMd5( File file )
   {
    
    String md5 = "";
    
    try
    {
      ArrayList<String> commandLine = new ArrayList<String>();
      
      commandLine.add("md5sum");
      commandLine.add("check ");
      commandLine.add(file.toString());
      
      Process p = Runtime.getRuntime().exec(commandLine.toArray(new String[0]));
      
      BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
      
      String line;
      
      while((line = in.readLine()) != null) {
      
       md5 = line;
        
      }
    }
    
    catch (IOException e) 
      {
     	md5 = "md5 unavailabe...";
        e.printStackTrace();
      }

    return md5;
   }

    /**
     * Runs on BackgroundWork's worker thread and starts two stat runs: readNumericMode on infoFile
     * first, which schedules the checkbox update, then the symbolic %A format on the given file.
     * Only the last output line is kept as the result.
     */
    public String listperms( File file ) throws IOException
    {
    readNumericMode(infoFile);
    String symbolicMode = "";
    try
      {
       ArrayList<String> commandLine = new ArrayList<String>();
       commandLine.add("/data/data/com.alvato.usbdrive/files/stat");
       commandLine.add("-c %A ");
       commandLine.add(file.toString());
       Process p = Runtime.getRuntime().exec(commandLine.toArray(new String[0]));
       BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
       String line; 
       while((line = in.readLine()) != null) 
       {
        symbolicMode = line;
       }
       p.destroy();
      }
      catch (IOException e) 
       {
     	// Nine dashes, the symbolic form with no permission bits, shown when stat cannot be
     	// started or read.
     	symbolicMode = "---------";
        e.printStackTrace();
       }

    return symbolicMode;
   }	

   /**
    * Runs stat with the octal %a format and hands the last output line to updateCheckBoxes. If
    * stat prints nothing, the empty string reaches updateCheckBoxes and is reported by its toast.
    */
   public void readNumericMode( File file )
    {	

    String octalMode = "";

	try
    {
       ArrayList<String> commandLine = new ArrayList<String>();
       commandLine.add("/data/data/com.alvato.usbdrive/files/stat");
       commandLine.add("-c %a ");
       commandLine.add(file.toString());
       Process p = Runtime.getRuntime().exec(commandLine.toArray(new String[0]));
       BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
       String line; 
       while((line = in.readLine()) != null) 
       {
        octalMode = line;
       }
       p.destroy();
	}
      catch (IOException e) 
      {
     	// Three zeros clear every box when stat cannot be started or read.
     	octalMode = "000";
        e.printStackTrace();
      }
	// Called from the background task: the boxes and the toast must be touched on the UI thread.
	final String digits = octalMode;
	// The update is posted to the main thread's queue before BackgroundWork's result is, so the
	// updateTotals call in its onPostExecute reads the boxes after they follow the file's mode.
	runOnUiThread(new Runnable() {
		public void run() {
			updateCheckBoxes(digits);
		}
	});
 }
 
   
   /**
    * Takes the last three digits as the user, group and other digits, and a digit before them as
    * the special one. An input with fewer than three digits throws here and is reported by the
    * toast in the catch.
    */
   private void updateCheckBoxes(String octalMode)
   {

	  try
      
      {
		String upspecialTotal,upuserTotal,upgroupTotal,upotherTotal;
		// stat writes the mode between spaces: " 644 ", or " 4755 " when a special bit is set.
		octalMode = octalMode.trim();
		// Example: "4755" has length 4, so u = 1 and the digits are special "4", user "7", group
		// "5", other "5". For "644", u = 0 and the special digit defaults to "0". A longer string
		// keeps only the digit just before the last three.
		int u = octalMode.length() - 3;
		upspecialTotal = u > 0 ? octalMode.substring(u - 1, u) : "0";
		upuserTotal = octalMode.substring(u, u + 1);
		upgroupTotal = octalMode.substring(u + 1, u + 2);
		upotherTotal = octalMode.substring(u + 2, u + 3);
		
			// Each matching digit sets all three boxes of its trio; a character outside 0 to 7
			// matches no branch and leaves that trio as it was. Special digit bits: 4 setuid, 2
			// setgid, 1 sticky.
			if (upspecialTotal.equals("0")) {
				setuid.setChecked(false);
				setgid.setChecked(false);
				sticky.setChecked(false);
			}
			if (upspecialTotal.equals("1")) {
				setuid.setChecked(false);
				setgid.setChecked(false);
				sticky.setChecked(true);
			}
			if (upspecialTotal.equals("2")) {
				setuid.setChecked(false);
				setgid.setChecked(true);
				sticky.setChecked(false);
			}
			if (upspecialTotal.equals("3")) {
				setuid.setChecked(false);
				setgid.setChecked(true);
				sticky.setChecked(true);
			}
			if (upspecialTotal.equals("4")) {
				setuid.setChecked(true);
				setgid.setChecked(false);
				sticky.setChecked(false);
			}
			if (upspecialTotal.equals("5")) {
				setuid.setChecked(true);
				setgid.setChecked(false);
				sticky.setChecked(true);
			}
			if (upspecialTotal.equals("6")) {
				setuid.setChecked(true);
				setgid.setChecked(true);
				sticky.setChecked(false);
			}
			if (upspecialTotal.equals("7")) {
				setuid.setChecked(true);
				setgid.setChecked(true);
				sticky.setChecked(true);
			}
			//
			//update user bits checkboxes
			//
			if (upuserTotal.equals("0")) {
				userRead.setChecked(false);
				userWrite.setChecked(false);
				userExec.setChecked(false);
			}
			// Digit bits for this and the next two trios: 4 read, 2 write, 1 exec, so 5 checks
			// read and exec.
			if (upuserTotal.equals("1")) {
				userRead.setChecked(false);
				userWrite.setChecked(false);
				userExec.setChecked(true);
			}
			if (upuserTotal.equals("2")) {
				userRead.setChecked(false);
				userWrite.setChecked(true);
				userExec.setChecked(false);
			}
			if (upuserTotal.equals("3")) {
				userRead.setChecked(false);
				userWrite.setChecked(true);
				userExec.setChecked(true);
			}
			if (upuserTotal.equals("4")) {
				userRead.setChecked(true);
				userWrite.setChecked(false);
				userExec.setChecked(false);
			}
			if (upuserTotal.equals("5")) {
				userRead.setChecked(true);
				userWrite.setChecked(false);
				userExec.setChecked(true);
			}
			if (upuserTotal.equals("6")) {
				userRead.setChecked(true);
				userWrite.setChecked(true);
				userExec.setChecked(false);
			}
			if (upuserTotal.equals("7")) {
				userRead.setChecked(true);
				userWrite.setChecked(true);
				userExec.setChecked(true);
			}
			//
			//update group bits checkboxes
			//
			if (upgroupTotal.equals("0")) {
				groupRead.setChecked(false);
				groupWrite.setChecked(false);
				groupExec.setChecked(false);
			}
			if (upgroupTotal.equals("1")) {
				groupRead.setChecked(false);
				groupWrite.setChecked(false);
				groupExec.setChecked(true);
			}
			if (upgroupTotal.equals("2")) {
				groupRead.setChecked(false);
				groupWrite.setChecked(true);
				groupExec.setChecked(false);
			}
			if (upgroupTotal.equals("3")) {
				groupRead.setChecked(false);
				groupWrite.setChecked(true);
				groupExec.setChecked(true);
			}
			if (upgroupTotal.equals("4")) {
				groupRead.setChecked(true);
				groupWrite.setChecked(false);
				groupExec.setChecked(false);
			}
			if (upgroupTotal.equals("5")) {
				groupRead.setChecked(true);
				groupWrite.setChecked(false);
				groupExec.setChecked(true);
			}
			if (upgroupTotal.equals("6")) {
				groupRead.setChecked(true);
				groupWrite.setChecked(true);
				groupExec.setChecked(false);
			}
			if (upgroupTotal.equals("7")) {
				groupRead.setChecked(true);
				groupWrite.setChecked(true);
				groupExec.setChecked(true);
			}
			//
			//update other bits checkboxes
			//
			if (upotherTotal.equals("0")) {
				otherRead.setChecked(false);
				otherWrite.setChecked(false);
				otherExec.setChecked(false);
			}
			if (upotherTotal.equals("1")) {
				otherRead.setChecked(false);
				otherWrite.setChecked(false);
				otherExec.setChecked(true);
			}
			if (upotherTotal.equals("2")) {
				otherRead.setChecked(false);
				otherWrite.setChecked(true);
				otherExec.setChecked(false);
			}
			if (upotherTotal.equals("3")) {
				otherRead.setChecked(false);
				otherWrite.setChecked(true);
				otherExec.setChecked(true);
			}
			if (upotherTotal.equals("4")) {
				otherRead.setChecked(true);
				otherWrite.setChecked(false);
				otherExec.setChecked(false);
			}
			if (upotherTotal.equals("5")) {
				otherRead.setChecked(true);
				otherWrite.setChecked(false);
				otherExec.setChecked(true);
			}
			if (upotherTotal.equals("6")) {
				otherRead.setChecked(true);
				otherWrite.setChecked(true);
				otherExec.setChecked(false);
			}
			if (upotherTotal.equals("7")) {
				otherRead.setChecked(true);
				otherWrite.setChecked(true);
				otherExec.setChecked(true);
			}
      }
      catch(Exception e)
      {
       // Any exception here is shown as a toast with its message; boxes set before the failure
       // keep their new state.
       Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
       e.printStackTrace();
      }

   }
  
	/**
	 * Loads the file's modes off the UI thread: onPreExecute shows the uppercased file name first,
	 * doInBackground runs both stat calls, and onPostExecute shows the symbolic string.
	 */
	private class BackgroundWork extends AsyncTask<String, Void, String> 
	{

		private String mPermissions;
		
		@Override
		protected void onPreExecute()
		{
            mNameLabel.setText(infoFile.getName().toUpperCase());
		}

		@Override
		protected String doInBackground(final String... args) 
		{
		
			try 
			{
			mPermissions = listperms(infoFile);
			} 
			
			catch (IOException e) 
			{
			// Same placeholder as a failed stat start, so the label always gets a nine-character
			// string on error.
			mPermissions = "---------";
			e.printStackTrace();
			} 
			
			return mPermissions; 
		}

		@Override
		protected void onPostExecute(String result)
		{
			
        // mPermissions holds the same value as result, since doInBackground returns it.
        mPermissionLabel.setText(mPermissions);
        // The boxes now follow the file's mode: bring the totals and digit fields in step.
        updateTotals();
		}
	}		

	/**
	 * Computes the MD5 off the UI thread and puts the hex digest, or the fallback text on an
	 * IOException, into md5Label.
	 */
	private class GrabMd5 extends AsyncTask<String, Void, String> 
	{

		private String mMd5;
		
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected String doInBackground(final String... args) 
		{
		
			try
			{
				mMd5 = listmd5(infoFile);
			} 
			
			catch (IOException e) 
			{
				mMd5 = "md5 unavailabe...";
				e.printStackTrace();
			} 

			return mMd5; 
		}

		@Override
		protected void onPostExecute(String result)
		{
			
			// mMd5 holds the same value as result, since doInBackground returns it.
			md5Label.setText(mMd5);
		}

	}
}
