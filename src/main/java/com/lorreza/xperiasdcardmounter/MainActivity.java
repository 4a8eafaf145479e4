/*
 * Detects which listed device model the app runs on, stores the result in the activity's private
 * preferences, and switches the phone's USB connection between mass storage (internal or external
 * card) and MTP by writing kernel USB gadget files through a root shell. On first start
 * identifyDevice reads three system properties and matches them against deviceTable; later starts
 * reuse the stored name. The detection, model-change and main screens are all swapped into this
 * one activity with setContentView, and the listener objects they use are given this activity.
 * Each mode switch looks up the row for deviceName again and takes the partition path and USB
 * product id from that row.
 */
package com.lorreza.xperiasdcardmounter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

public class MainActivity extends Activity {
	
	// deviceCount & deviceTable : DEVICE DB STORAGE
	public final int deviceCount = 31;	
	/**
	 * Each row holds: display name, four identifiers matched against system properties, product id
	 * suffix, internal partition path, external card path or "false", then "false" for a FAT
	 * internal card or "warn" for EXT. Only the first deviceCount rows are searched and listed.
	 * The last row is the unknown-device fallback, reached by index deviceCount.
	 */
	public final String[][] deviceTable = {
						{"Xperia J","jlo","st26i","st26a","st26","188","/dev/block/mmcblk0p16","/dev/block/mmcblk1p1","false"},
						{"Xperia Miro","mesona","st23i","st23a","st23","180","/dev/block/mmcblk0p16","/dev/block/mmcblk1p1","false"},
						{"Xperia Tipo","tapioca_ss","st21i","st21a","st21","170","/dev/block/mmcblk0p16","/dev/block/mmcblk1p1","false"},
						{"Xperia Tipo Dual","tapioca_ds","st21i2","st21a2","st21x2","170","/dev/block/mmcblk0p16","/dev/block/mmcblk1p1","false"},
						{"Xperia E","nanhu","c1504","c1505","c150","18c","/dev/block/mmcblk0p17","/dev/block/mmcblk1p1","false"},
						{"Xperia E Dual","nanhu","c1604","c1605","c160","18c","/dev/block/mmcblk0p17","/dev/block/mmcblk1p1","false"},
						{"Xperia S/SL/NX","nozomi","lt26i","lt26ii","so-02d","169","/dev/block/mmcblk0p15","false","false"}, 
						{"Xperia Acro S/HD","hikari","lt26w","so-03d","soi12","176","/dev/block/mmcblk0p15","/dev/block/mmcblk1p1","false"}, 
						{"Xperia Ion","aoba","lt28i","lt28a","lt28h","177","/dev/block/mmcblk0p18","/dev/block/mmcblk1p1","false"}, 
						{"Xperia P","nypon","lt22i","lt22","lt22x","172","/dev/block/mmcblk0p14","false","false"},
						{"Xperia U","kumquat","st25i","st25a","st25","171","/dev/block/mmcblk0p14","false","false"},
						{"Xperia GO","lotus","st27i","st27a","st27","17e","/dev/block/mmcblk0p14","/dev/block/mmcblk1p1","false"},
						{"Xperia Sola","pepper","mt27i","mt27a","mt27","173","/dev/block/mmcblk0p14","/dev/block/mmcblk1p1","false"},
						{"Xperia T/TL","mint","lt30p","lt30a","lt30at","182","/dev/block/mmcblk0p15","/dev/block/mmcblk1p1","warn"},
						{"Xperia TX","hayabusa","lt29i","lt29","lt29i","178","/dev/block/mmcblk0p15","/dev/block/mmcblk1p1","warn"},
						{"Xperia V","tsubasa","lt25i","lt25","lt25i","186","/dev/block/mmcblk0p15","/dev/block/mmcblk1p1","warn"},
						{"Xperia Z","yuga","c6602","c6603","c6606","193","/dev/block/platform/msm_sdcc.1/by-name/userdata","/dev/block/mmcblk1p1","warn"},
						{"Xperia ZL","odin","c6502","c6503","c6506","189","/dev/block/platform/msm_sdcc.1/by-name/userdata","/dev/block/mmcblk1p1","warn"},
						{"Xperia Tablet Z","pollux","sgp312","sgp311","sgp321","194","/dev/block/platform/msm_sdcc.1/by-name/userdata","/dev/block/mmcblk1p1","warn"},
						{"Xperia Arc/Arc S","anzu","lt15i","lt18i","lt15a","14f","/dev/block/mmcblk0p1","false","false"},
						{"Xperia Play","zeus","r800i","r800a","r800x","15d","/dev/block/mmcblk0p1","false","false"},
						{"Xperia Neo","hallon","mt11i","mt11a","mt11","156","/dev/block/mmcblk0p1","false","false"},
						{"Xperia Pro","iyokan","mk16i","mk16a","mk16","15a","/dev/block/mmcblk0p1","false","false"},
						{"Xperia Ray","urushi","st18i","st18a","st18","161","/dev/block/mmcblk0p1","false","false"},
						{"Xperia Mini","smultron","st15i","st15a","st15","167","/dev/block/mmcblk0p1","false","false"},
						{"Xperia Mini Pro","mango","sk17i","sk17a","sk17","166","/dev/block/mmcblk0p1","false","false"},
						{"Xperia Live Walkman","coconut","wt19i","wt19a","wt19","16d","/dev/block/mmcblk0p1","false","false"},
						{"Xperia Active","satsuma","st17i","st17a","st17","168","/dev/block/mmcblk0p1","false","false"},
						{"Xperia Neo V","haida","mt11i","mt11a","mt11","156","/dev/block/mmcblk0p1","false","false"},
						{"Xperia Neo L","phoenix","mt25i","mt25a","mt25","15d","/dev/block/mmcblk0p1","false","false"},
						{"Xperia SP","huashan","c5302","c5303","c5306","195","/dev/block/platform/msm_sdcc.1/by-name/Userdata","/dev/block/mmcblk1p1","warn"},
						{"不支持","nozomi","lt26i","lt26ii","lt26i","169","/dev/block/mmcblk0p15","false","false"}};

	/**
	 * Static, so the checkupFailed flag it carries is shared by every instance of this activity in
	 * the same process.
	 */
	public static GlobalState globalState = new GlobalState();
	
	// global stuff
	final private int menuAboutId = 1;
	/**
	 * Menu item ids; onOptionsItemSelected switches on these same values.
	 */
	final private int menuHelpId = 0;
	/**
	 * Starts as the fallback row's display name, so the row lookups land on the fallback row until
	 * a model is identified or restored.
	 */
	public String deviceName = "不支持";
	/**
	 * Read only by enableMassStorage: true selects column 7 (external card path), false selects
	 * column 6 (internal partition).
	 */
	public boolean externalMode = false;
	
	
	/**
	 * Adds the two menu entries; returning true makes the menu show.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	// Arguments are group, item id, order and title; the order values 1 and 0 put help above
    	// about.
    	menu.add(1,menuAboutId,1,"关于");
    	menu.add(0,menuHelpId,0,"帮助");
     
    	return true;
     }
     
     /**
      * Returning true marks the item as handled here.
      */
     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
    	 
         switch (item.getItemId()) {
 
         case menuHelpId:
         showHelpDialog();
         return true;
         
         case menuAboutId:
         showAboutDialog();
         return true;
         
         // Unknown ids return false so the framework's default handling still runs.
         default: 
         return false;
         }
     }

     
    @Override
    protected void onDestroy(){
    	
    	super.onDestroy();
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
       
    	super.onCreate(savedInstanceState);

		// The toast uses the base context because the layout has not been chosen yet at this
		// point.
		Toast.makeText(this.getBaseContext(), "欢迎!", Toast.LENGTH_SHORT).show();
		
		Log.i(this.getPackageName(), " Xperia SDCARD Mounter: Loaded");
    	
   	    // Picks the first screen: device detection on a first run, otherwise detection or the main
   	    // screen depending on the stored flags.
   	    loadPreferences();  
    };
    
    /**
     * The shellResult argument is not read; only msg is logged, at info level, under the package
     * name tag.
     */
    public void logInfo(CommandResult shellResult, String msg){
    	String TAG = this.getPackageName();
   		Log.i(TAG, " Xperia SDCARD Mounter INFO: "+msg );
   	}
       
    /**
     * Same as logInfo but logs at error level.
     */
    public void logError(CommandResult shellResult, String msg){
    	String TAG = this.getPackageName();
   		Log.e(TAG, " Xperia SDCARD Mounter ERROR: "+msg );
   	}
    
    // EVENT METHODS
    private boolean showAlert(String title, String msg) {
        
    	// Not cancelable, so the user has to press OK; DismissListener gets this activity. The
    	// method returns true whether or not the dialog is later dismissed.
    	new AlertDialog.Builder(this)
    	.setIcon(android.R.drawable.ic_dialog_alert)
    	.setTitle(title)
    	.setCancelable(false)
    	.setMessage(msg)
  		.setPositiveButton(android.R.string.ok, new DismissListener(this))
  		.show();

    	return true;
    	
    };
    
    /**
     * Cancel and OK each get their own listener object holding this activity; the dialog cannot be
     * closed with back or by touching outside it.
     */
    private boolean showConfirm(String title, String msg) {
    	new AlertDialog.Builder(this)
     	.setIcon(android.R.drawable.ic_dialog_alert)
     	.setTitle(title)
     	.setCancelable(false)
     	.setMessage(msg)
   		.setNegativeButton(android.R.string.no,new CancelListener(this))
   		.setPositiveButton(android.R.string.ok,new ConfirmListener(this))
   		.show();

    	return true;
    };
    
    public void onModeChanged(){
    };

    /**
     * Logs, shows a long toast, then finish() closes this activity.
     */
    final void exitApp() {
        String TAG = this.getPackageName();
        Log.i(TAG, "Xperia SDCARD Mounter INFO: TERMINATING!");
        Toast.makeText(this.getBaseContext(), "Bye Bye!", Toast.LENGTH_LONG).show();
        finish();
        
    };
         
    public void showAboutDialog(){
    	String msg ="";
    	Log.i(this.getPackageName(),"About Dialog");
    	// NameNotFoundException is the checked exception declared by AboutDialog.create. The trace
    	// is printed, and its text becomes the message logged below.
    	try {
			AboutDialog.create(this).show();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			msg = e.getStackTrace().toString();
		} 
    	// Logs at error level in both paths; when no exception occurred the message is empty.
    	Log.e(this.getPackageName(), msg);
    };
    
    public void showHelpDialog(){
    	String msg = "";
    	Log.i(this.getPackageName(),"Help Dialog");
    	try {
			HelpDialog.create(this).show();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			msg = e.getStackTrace().toString();
		}
    	Log.e(this.getPackageName(), msg);
    };
    
    public void showExtWarning() {
    	Log.i(this.getPackageName(),"EXT Warning Dialog");
    	// Shown only for rows whose column 8 is not "false". The confirm dialog's OK and Cancel
    	// buttons decide what happens next.
    	showConfirm("警告!", "\n内部 SDCARD 存在 EXT4 系统文件!\r\n\n\n仅支持原生基于LINUX的PC !!!.\n\n如果正在使用 Windows PC 可能会收到提示 '格式化的磁盘驱动器', 请不要点击格式因为这会损坏设备的内存储存!\n\n点击确认继续挂载内部 SDCARD\n\n点击取消返回");    	
    	Log.e(this.getPackageName(),"" );
    };
    
    /**
     * Reads three stored keys. If deviceFound is missing, this is treated as a first run: the
     * device is identified, deviceFound and the name are stored, and the detection screen is
     * shown. Any exception along the way is caught and logged, not rethrown.
     */
    public final void loadPreferences(){

        // getPreferences keys the file by this activity, so only this activity reads these values.
        SharedPreferences appPreferences = getPreferences(MODE_PRIVATE); 
        boolean deviceFound = true; 
        String deviceIdentified ="";
        boolean deviceIdentifiedScreenCancelled = false;
   
        try {
        	
        	Log.i(this.getPackageName()," Xperia SDCARD Mounter: searching for stored preferences");
        	
        	// Default false, so a fresh install takes the first-run branch even though the local
        	// variable started as true.
        	deviceFound = appPreferences.getBoolean("deviceFound", false);  
        	deviceIdentifiedScreenCancelled = appPreferences.getBoolean("deviceIdentifiedScreenCancelled", false);
        	deviceIdentified = appPreferences.getString("deviceIdentified", "不支持");
        	
        	// Stored preferences exist: restore the name saved on an earlier run instead of
        	// detecting it again.
        	if(deviceFound){
        	// FOUND PREFERENCES, CHECK FOR VALUES
        		
        			Log.i(this.getPackageName()," Xperia SDCARD Mounter: preference [deviceFound] :"+deviceFound);
        			Log.i(this.getPackageName()," Xperia SDCARD Mounter: preference [deviceIdentified] :"+deviceIdentified);        			
        			Log.i(this.getPackageName()," Xperia SDCARD Mounter: preference [deviceIdentifiedScreenCancelled] :"+deviceIdentifiedScreenCancelled);
        			
        	// The stored name is trusted as is; when it matches no searched row, the later lookups
        	// fall back to the last row.
        	this.deviceName = deviceIdentified;
        		
        		// With deviceIdentifiedScreenCancelled set, the detection screen is skipped and
        		// the main controls load directly.
        		if(deviceIdentifiedScreenCancelled){
   			 			  			
            	this.showMainScreen();
            	
        		}else{

        	this.showDeviceDetection();

        		}
        	
        	}else{
        	// FIRST TIME - NO PREFERENCES
        	
        		this.identifyDevice();
        		
        	Log.i(this.getPackageName()," Xperia SDCARD Mounter: preference [deviceFound] was not declared.. declaring now..");
        	
        	// identifyDevice has already filled deviceName, so the detected name (or the fallback
        	// name) is what gets persisted.
        	SharedPreferences.Editor prefsEditor = appPreferences.edit();
        	
        		prefsEditor.putBoolean("deviceFound",true); 
       			prefsEditor.putString("deviceIdentified",this.deviceName);
                	
            // commit writes synchronously, so the value read back a few lines below already
            // reflects the write.
            prefsEditor.commit();
        			
        	// Shown after saving, so the user can confirm the detected model or change it.
        	this.showDeviceDetection();

        	// Read back only to log the newly stored value.
        	deviceFound = appPreferences.getBoolean("deviceFound", false);
        	Log.i(this.getPackageName(), " Xperia SDCARD Mounter: {NEW} preference [deviceFound] :"+deviceFound);
        	
        	}
        
        }catch(Exception e){ 
        	Log.e(this.getPackageName()," Xperia SDCARD Mounter: preferences were NOT found!!");
        };       
    };

    /** Show about dialog */
    public void createShowMenuAboutView(View v) {
    	// Takes a View so it has the signature a layout's onClick attribute needs; the body
    	// matches showAboutDialog.
    	String msg ="";
    	Log.i(this.getPackageName(),"About Dialog");
    	try {
			AboutDialog.create(this).show();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			msg = e.getStackTrace().toString();
		} 
    	Log.e(this.getPackageName(), msg);
    }

    
    /**
     * Reads ro.product.board, ro.product.model and ro.product.device, lowercased and trimmed, and
     * compares each against columns 1 to 4 of every searched row in table order. The first row
     * with any exact match wins; for example, a model value "c1505" matches column 3 of the row at
     * index 4. When rows share an identifier, the earlier row is chosen. With no match, deviceName
     * is set to the fallback row's name.
     */
    public void identifyDevice(){
    	// FIND TARGET DEVICE
      	 String tempDevprops[] = {"","",""};
       	 // Set on every inner comparison, so after the inner loop it is true only if that loop
       	 // ended by break on a match.
       	 boolean found = false;
        	  	 
	   Log.i(this.getPackageName(), " Identifying device");       	  	     
	   //ro.product.board
		   RootShell tempshell = new RootShell();
		   // Each property is read by a fresh RootShell through its shell member; the mode switch
		   // methods use the rootShell member instead.
		   CommandResult result0 = tempshell.shell.execute("getprop ro.product.board");
		   Log.i(this.getPackageName()," Checking [ ro.product.board ]");
		   
		   if (result0.isSuccess()){
			   logInfo(result0," [ ro.product.board ]"); 
			   // Lowercased so that uppercase model strings compare equal to the lowercase
			   // identifiers in the table.
			   tempDevprops[0] = result0.output.toLowerCase().trim();   
			   	
		   }else{
			   logError(result0," [ ro.product.board ] unavailable!");
			   tempDevprops[0] = "";
		   };
		   //ro.product.model
		   RootShell tempshell2 = new RootShell();
	   	   CommandResult result1 = tempshell2.shell.execute("getprop ro.product.model");
           Log.i(this.getPackageName()," Checking [ ro.product.model ]");
           
           if (result1.isSuccess()){
        	   logInfo(result1," [ ro.product.model ]");
        	   tempDevprops[1] = result1.output.toLowerCase().trim();  
           }else{
        	   logError(result1," [ ro.product.model ] unavailable!");
        	   tempDevprops[1] = "";
           };
           //ro.product.device
           RootShell tempshell3 = new RootShell();
		   CommandResult result2 = tempshell3.shell.execute("getprop ro.product.device");
		   Log.i(this.getPackageName(), " Checking [ ro.product.device ]" );
            if (result2.isSuccess()){
            	 logInfo(result2," [ ro.product.device ]");
            	 tempDevprops[2] = result2.output.toLowerCase().trim();
            }else{
            	logError(result2," [ ro.product.device ] unavailable!");
            	tempDevprops[2] = "";
            };
          
          // Row-major search: for each row, each identifier column c+1 (1 to 4) is compared
          // against all three property values before moving on.
          for(int i=0;i<this.deviceCount;i++){
        	  try 
	          {       	 
	        	  for(int c=0;c<4;c++){
		        	
		                Log.i(this.getPackageName(), "--> Checking against : ["+this.deviceTable[i][c+1]+"]");
		                
		                for(int j=0;j<3;j++){	
		                	// compareTo returns 0 only for identical strings, so this is an exact,
		                	// case-sensitive match on the already lowercased value.
		                	if(tempDevprops[j].compareTo(this.deviceTable[i][c+1]) == 0){
				                found = true;
				                break;
		                }else{
				                found = false;
				               
		                };
		               
		                };
	                
	                // Stops checking the remaining identifier columns of this row once one
	                // matched.
	                if(found)break;
	        	  }
	                if(found){
	                	Log.i(this.getPackageName()," device identified as : "+this.deviceTable[i][0]);
	                	this.deviceName = this.deviceTable[i][0];
	                	break;
	                	
	                };	                
	        	               
	          }catch (Exception ex){
	            // On an exception the method returns at once, deviceName keeps whatever it held
	            // before, and the fallback assignment below does not run.
	            Log.e(this.getPackageName(),"Xperia SDCARD Mounter error: detect device!");	
	            return;	
          
	          };
          
          };        
          
          if(!found){
	          try 
	          {       	 	        	   
		                    Log.i(this.getPackageName()," UNKNOWN device ");
		                    // Index deviceCount addresses the fallback row, which is outside the
		                    // searched range.
		                    this.deviceName = this.deviceTable[this.deviceCount][0];		                
		                	
	          }catch (Exception ex){
	            Log.e(this.getPackageName(),"Xperia SDCARD Mounter error: detect device!");
          	};
              
          };
          
     }
    
     /**
      * Replaces the current content with the detection layout. It shows deviceName and wires both
      * buttons to listeners holding this activity; those listeners decide whether the main screen
      * or the model picker comes next.
      */
     public void showDeviceDetection(){
         
    	Log.i(this.getPackageName(),"Xperia SDCARD Mounter: Showing Device Detection screen");
        
    	setContentView(R.layout.device_detection_dialog);
        
    	TextView tv = (TextView) findViewById(R.id.textdeviceid);
		tv.setText(this.deviceName);
		
		tv = (TextView) findViewById(R.id.textinfo);
		tv.setText("\n\r\n\r请验证设备是否被正确检测.\n\r\n\r");
		
		Button buttonOk = (Button) findViewById(R.id.buttonOk);
        buttonOk.setVisibility(View.VISIBLE);
        // Visibility is set explicitly so the buttons appear even if the layout declares them
        // hidden.
        buttonOk.setOnClickListener(new DetectionOkListener(this));
        
        Button buttonNo = (Button) findViewById(R.id.buttonNo);
        buttonNo.setVisibility(View.VISIBLE);
        buttonNo.setOnClickListener(new DetectionNoListener(this));
        
       };
 
	/** Mounts the external sdcard */
    public void enableMSC_ext(View v){

    	
    	// Must be set before enableMassStorage, which reads it to pick column 7 as the card path.
    	this.externalMode = true;
    	this.enableMassStorage();
	
    }
     
    /** Mounts the internal sdcard, warning first if it is EXT formatted */
    public void enableMSC_int(View v){
    	
  		// Boxed Integer holding the fallback index until the loop finds the row whose name equals
  		// deviceName.
  		Integer i= this.deviceCount;
  		
    	this.externalMode = false;
    	
    	// If deviceName matches none of the searched rows, including the fallback name, i stays at
    	// the fallback row. The same lookup appears in enableMTP, checkExternalStorage and
    	// enableMassStorage.
    	for(int c=0; c < this.deviceCount ; c++){
        
            if(deviceName.compareTo(this.deviceTable[c][0]) == 0){
              i = c;
            	break;
            };
            
        };

        // Column 8 "false" means a FAT internal card, which can be exported directly; for example,
        // the "Xperia Z" row holds "warn", so it goes to the warning dialog instead.
        if(this.deviceTable[i][8].compareTo("false") == 0){
	     	Log.i(this.getPackageName()," Xperia SDCARD Mounter: internal SDCARD is FAT FS");
	     	this.enableMassStorage();	     	
        }else{
	     	Log.i(this.getPackageName()," Xperia SDCARD Mounter: internal SDCARD is EXT FS");
	     	// Nothing is mounted in this branch; only the confirm dialog is shown.
	     	showExtWarning();
        }
	    	
    };

	/** Switches the USB connection to MTP mode */
    public void enableMTP(View v){
     
        boolean b1 = true;
        boolean b2 = true;
        boolean b3 = true;
	    boolean b4 = true;
	    boolean b5 = true;
	    
        // Same name-to-row lookup as in enableMSC_int: no match leaves index deviceCount.
        Integer i= this.deviceCount;

        for(int c=0; c < this.deviceCount ; c++){
	        
            if(deviceName.compareTo(this.deviceTable[c][0]) == 0){
              i = c;
	            	break;
            };
	            
        };
        
        // The USB product id is "5" followed by the row's column 5 suffix; for the "Xperia E" row,
        // "18c" gives "518c". enableMassStorage appends "f" to the same value.
        String product_id0 ="5"+this.deviceTable[i][5];
	     
    	 // Built before any shell runs; it is executed as the second step, while the gadget is
    	 // disabled.
    	 String commID0 ="busybox echo '"+product_id0+"' > /sys/devices/virtual/android_usb/android0/idProduct";
     
        RootShell shell0 = new RootShell();
        // The five root writes run in order: disable the gadget, set idProduct, clear the mass
        // storage LUN file, set the functions to mtp,adb, and enable again. The gadget settings
        // are changed only between the disable and enable writes. Each step runs even if an
        // earlier one failed, and b1 to b5 record which failed.
        CommandResult cresult0 = shell0.rootShell.execute("busybox echo '0' > /sys/devices/virtual/android_usb/android0/enable");
        
        Log.i(this.getPackageName(),"disabling MSC mode");
        if (cresult0.isSuccess()){
        	logInfo(cresult0,"SUCCESS");	    
        }else{
     	   logError(cresult0,"失败");
     	   b1 = false;
        };
                    
        RootShell shell1 = new RootShell();
        CommandResult cresult1 = shell1.rootShell.execute(commID0);
        
        Log.i(this.getPackageName(),"disabling MSC mode");
        if (cresult1.isSuccess()){
        	logInfo(cresult1,"SUCCESS");	    
        }else{
     	   logError(cresult1,"失败");
     	   b2 = false;
        };
        
    	
        RootShell shell2 = new RootShell();
        // Writing an empty value detaches the partition that mass storage mode had exported.
        CommandResult cresult2 = shell2.rootShell.execute("busybox echo '' > /sys/devices/virtual/android_usb/android0/f_mass_storage/lun/file");
        
        Log.i(this.getPackageName(),"disabling MSC mode");
        if (cresult2.isSuccess()){
        	logInfo(cresult2,"SUCCESS");	    
        }else{
     	   logError(cresult2,"失败");
     	   b3 = false;
        };
    	    
        RootShell shell3 = new RootShell();
        // This write goes through /sys/class/android_usb rather than
        // /sys/devices/virtual/android_usb.
        CommandResult cresult3 = shell3.rootShell.execute(
        		"busybox echo 'mtp,adb' > /sys/class/android_usb/android0/functions");
        
        Log.i(this.getPackageName(),"disabling MSC mode");
        
        if (cresult3.isSuccess()){
        	logInfo(cresult3,"SUCCESS");
        }else{
      	   logError(cresult3,"失败");
      	   b4 = false  ;
        };
                  
        RootShell shell4 = new RootShell();
        CommandResult cresult4 = shell4.rootShell.execute("busybox echo '1' > /sys/devices/virtual/android_usb/android0/enable");

        Log.i(this.getPackageName(),"disabling MSC mode");
        
        if ( cresult4.isSuccess()){
        	logInfo(cresult4,"SUCCESS");
        }else{
        	logError(cresult3,"失败");
        	b5 = false;
        };
        
        // The success toast needs all five writes to succeed; any single failure shows the failure
        // toast, and no earlier step is undone.
        if(b1 && b2 && b3 && b4 && b5){
        		//SUCCESS CYCLE! NO ERROR!
        		Toast.makeText(this.getApplicationContext(), "媒体传输模式!!!", Toast.LENGTH_SHORT).show();
        
	        }else{
	            //ERROR FOUND, DROP WARNING!
	        	Toast.makeText(this.getApplicationContext(), "失败!!!", Toast.LENGTH_SHORT).show();
	    };
        
        // Called after every MTP attempt, whether it succeeded or failed.
        this.onModeChanged();
    };
    
    // LET THE USER PICK THE CORRECT DEVICE MODEL
    public void showDeviceChange(){
        // Builds the model picker: the spinner lists only the first deviceCount names, so the
        // fallback name is never offered. DeviceChangeListener receives the spinner to read the
        // chosen model.
        Log.i(this.getPackageName(),"Xperia SD卡挂载器: 显示设备更换界面");
        setContentView(R.layout.device_change_dialog);
        
        TextView tv = (TextView) findViewById(R.id.textinfo2);
		tv.setText("\n如果检测到的设备型号不正确,请选择正确的设备型号:");
		
		tv = (TextView) findViewById(R.id.textinfo3);
		tv.setText("[此提示只会在 Xperia SD卡挂载器第一次运行时显示]");
		
    	Spinner spinnerdevices = (Spinner) findViewById(R.id.spinner1);
    	
    	// Sized to deviceCount so that only the searchable rows are copied in.
    	String[] deviceArray = new String[this.deviceCount];
    	
        for(int i=0;i<this.deviceCount;i++)deviceArray[i] = this.deviceTable[i][0];
        
        ArrayAdapter <String> adapterSpinner = new ArrayAdapter<String>(this,
        android.R.layout.simple_spinner_item, deviceArray);

        Log.i(this.getPackageName(),"Xperia SDCARD Mounter: Device Detection screen : found > " + this.deviceName); 
        Log.i(this.getPackageName(),"Xperia SDCARD Mounter: Device Detection screen : applying > " + Arrays.binarySearch(deviceArray, this.deviceName));
    	spinnerdevices.setAdapter(adapterSpinner);
    	
    	// The spinner listener gets both this activity and the spinner it is attached to.
    	spinnerdevices.setOnItemSelectedListener(new DeviceSpinnerListener(this,spinnerdevices));
    	
    	// Selection starts at index 0, the first table row, whatever deviceName holds.
    	spinnerdevices.setSelection(0);
       
    	Button buttonOk = (Button) findViewById(R.id.buttonChange);
        buttonOk.setVisibility(View.VISIBLE);      
        buttonOk.setOnClickListener(new DeviceChangeListener(this,spinnerdevices));

       };
       
       /**
        * Shows the main layout, then runs the root and busybox checks and hides the external
        * button when needed. checkExternalStorage must run after setContentView, because it looks
        * up b_mnt_external in the main layout.
        */
       public void showMainScreen(){
       
    	Log.i(this.getPackageName(), " Xperia SDCARD Mounter: Preparing FLAGS BEEFORE LAUNCHING MAIN APP SCREEN");
   		Log.i(this.getPackageName(), " Xperia SDCARD Mounter: DEVICE IDENTIFIED AS:=> "+this.deviceName);
   		Log.i(this.getPackageName(), " Xperia SDCARD Mounter: SHOWING MAIN APP SCREEN");
			
			this.setContentView(R.layout.main);

			this.setContentView(R.layout.main);
		
			// Runs before the external card check; it may show a blocking alert and set
			// globalState.checkupFailed.
			checkRequirements();
			
			checkExternalStorage();
       
       };
		  
       /**
        * Logs the shared flag, then checks for root access. With root, it runs busybox with no
        * arguments and treats a successful result as busybox being present. Either missing piece
        * shows an alert and sets globalState.checkupFailed to true; nothing in this method clears
        * the flag.
        */
       public void checkRequirements(){
       	   
    	   // The log text is inverted relative to the flag: checkupFailed true logs TRUE for the
    	   // checkup.
    	   if(this.globalState.checkupFailed){
    	   	  Log.i(this.getPackageName(), " GLOBAL checkup: TRUE");
    	   } else {
    		  Log.i(this.getPackageName(), " GLOBAL checkup: FALSE");
    	   }
    
    		Log.i(this.getPackageName(), " Checking [ SuperUser ]");
    		
    		RootShell shell = new RootShell();
        
    		// The busybox test runs only when root is available, so at most one of the two alerts
    		// appears per call.
    		boolean hasroot = shell.isRootAvailable();
    		
 		   	if(hasroot){   
 		   		
 		   		Log.i(this.getPackageName()," SuperUser FOUND!!!");
 		   		
 		   		RootShell shell2 = new RootShell();
 		   		
 		   		// Every later mode switch prefixes its writes with busybox echo, which is why
 		   		// busybox is checked here.
 		   		CommandResult cresult = shell2.rootShell.execute("busybox");
                  
                Log.i(this.getPackageName()," Checking [ BusyBox ]");
                
                if (cresult.isSuccess()){
                	Log.i(this.getPackageName()," BusyBox detected!");
                	
                }else{
                	logError(cresult, "未找到 BusyBox!");
                	
                	showAlert("警告", 
                			"\nBusyBox 不可用!\n\n" +
                			"Xperia SD卡挂载器需要安装 BusyBox  & 工作\n\n" +
                			"请从 Andorid Market 进行安装." +
                			"\n\n现在 Xperia SD卡挂载器将退出"		
               				);
                	
        		 	// Only sets the flag and shows the alert; this method does not finish the
        		 	// activity.
        		 	globalState.checkupFailed = true;        		 	
                };
 		   		
 		   		
 		   	} else {
 		   		
 		   		Log.e(this.getPackageName()," SuperUser 不可用!");
 		   		
               showAlert("警告!",
            		 	"\nSuperUser 不可用!\n\n" +
 		   			"Xperia SDSD卡挂载器需要已经 ROOT " +
 		   			"并拥有超级权限的设备\n\n" +
 		   			"现在 Xperia SD卡挂载器将退出"	
       			);
               
       		 	// Same flag as in the busybox branch, set when root is unavailable.
       		 	globalState.checkupFailed = true;
      
 		   		
 		   	};
       };
       
       public void checkExternalStorage(){
    	   
    	   Integer i= this.deviceCount;
    	   for(int c=0; c < this.deviceCount ; c++){
    	      
    			if(this.deviceName.compareTo(this.deviceTable[c][0]) == 0){
    			  i = c;
    				break;
    			};
    			
    		};
    		  	
    	   // Column 7 "false" marks a device with no external slot, and the external mount button
    	   // is hidden.
    	   if("false".compareTo(this.deviceTable[i][7]) == 0){
    		   
   		       Log.i(this.getPackageName(), "Xperia SDCAR Mounter: no external SDCARD detected");
   		       
               // Requires the main layout to be set, otherwise findViewById returns null for this
               // id.
               this.findViewById(R.id.b_mnt_external).setVisibility(View.GONE);                
   		    }else{
   		       
   		       Log.i(this.getPackageName()," Xperia SDCAR Mounter: external SDCARD DETECTED");
   		       
   		    };
       
       };
       
       
       /**
        * Exports a partition over USB mass storage. The row is found by deviceName, the LUN path
        * is chosen by externalMode, and five root writes run in order: disable, idProduct,
        * functions set to mass_storage,adb, LUN file set to the partition path, and enable. As in
        * enableMTP, each step runs regardless of earlier failures, and b1 to b5 collect the
        * results for the final toast.
        */
       public void enableMassStorage(){

    	 boolean b1 = true;
         boolean b2 = true;
         boolean b3 = true;
 	 	 boolean b4 = true;
 	 	 boolean b5 = true;
 	    
         Integer i= this.deviceCount;

         for(int c=0; c < this.deviceCount ; c++){
 	        
             if(deviceName.compareTo(this.deviceTable[c][0]) == 0){
               i = c;
 	            	break;
             };
 	            
         };
         
         // For the "Xperia E" row, suffix "18c" becomes "518cf", which differs from the MTP
         // product id "518c" only by the trailing "f".
         String product_id0 ="5"+this.deviceTable[i][5]+"f";
         String android_lun;

         // Column 7 is the external card block device and column 6 the internal partition; for
         // example, index 4 gives /dev/block/mmcblk1p1 or /dev/block/mmcblk0p17.
         if(this.externalMode){
        	 android_lun=this.deviceTable[i][7];
         }else{
        	 android_lun=this.deviceTable[i][6]; 
         };
 	        
    	 String commID0 ="busybox echo '"+product_id0+"' > /sys/devices/virtual/android_usb/android0/idProduct";
    	 String commID1 = "busybox echo '"+android_lun+"' > /sys/devices/virtual/android_usb/android0/f_mass_storage/lun/file";
     
         RootShell shell0 = new RootShell();
         // Disabling first means the product id, functions and LUN file below are changed only
         // while the gadget is off.
         CommandResult cresult0 = shell0.rootShell.execute("busybox echo '0' > /sys/devices/virtual/android_usb/android0/enable");
         
         Log.i(this.getPackageName(),"Disabling USB");
         if (cresult0.isSuccess()){
         	logInfo(cresult0,"SUCCESS");	    
         }else{
      	   logError(cresult0,"失败");
      	   b1 = false;
         };
             
	     
         RootShell shell1 = new RootShell();
         CommandResult cresult1 = shell1.rootShell.execute(commID0);
         Log.i(this.getPackageName(),"enabling MSC mode");
         if (cresult1.isSuccess()){
	     	logInfo(cresult1,"SUCCESS");	    
	     }else{
	     	   logError(cresult1,"失败");
	     	   b2 = false;
	     };
	            
	     RootShell shell2 = new RootShell();
	     // Functions are set before the LUN file is written, so the partition is attached only
	     // after the gadget is switched to mass storage.
	     CommandResult cresult2 = shell2.rootShell.execute("busybox echo 'mass_storage,adb' > /sys/class/android_usb/android0/functions");
	            
	            
	     Log.i(this.getPackageName(),"enabling MSC mode");
	     if (cresult2.isSuccess()){
	     	logInfo(cresult2,"SUCCESS");
	     }else{
	      	logError(cresult2,"失败");
	        b3 = false  ;
	     };	            
		      
	     RootShell shell3 = new RootShell();
	     // Writes the chosen block device path into the LUN file, which exports that partition to
	     // the host.
	     CommandResult cresult3 = shell3.rootShell.execute(commID1);
          
	     Log.i(this.getPackageName(),"enabling MSC mode");
	     if (cresult3.isSuccess()){
		     logInfo(cresult3,"SUCCESS");
		     
		 }else{
			 logError(cresult3,"失败");
		     b4 = false;
		 };
	         
	     RootShell shell4 = new RootShell();
	     // Re-enabling comes last, after all settings are in place.
	     CommandResult cresult4 = shell4.rootShell.execute("busybox echo '1' > /sys/devices/virtual/android_usb/android0/enable");
				     
	     Log.i(this.getPackageName(),"enabling MSC mode");
	     if (cresult4.isSuccess()){
         	logInfo(cresult4,"SUCCESS");
         }else{
         	logError(cresult3,"失败");
            b5 = false;
         };
				            
	     // One toast summarises all five steps; a partial failure leaves the gadget in whatever
	     // state the successful writes produced.
	     if(b1 && b2 && b3 && b4 && b5){
	     		//SUCCESS CYCLE! MOUNT SUCCESSFUL, NO ERROR!
	     		Toast.makeText(this.getApplicationContext(), "Mass Storage Mode!!!", Toast.LENGTH_SHORT).show();
	     } else {  
	         //ERROR FOUND, DROP WARNING!
	         Toast.makeText(this.getApplicationContext(), "失败!!!", Toast.LENGTH_SHORT).show();
	     };
     
		};
    
};
