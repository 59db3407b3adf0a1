/*
 * Opens MainAct in a new task whenever it gets a screen-off, screen-on or boot-completed
 * broadcast, and records in the static wasScreenOn whether the screen last went off or on.
 */
package com.obmevex.lockscr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class lockScreenReeiver extends BroadcastReceiver {
	   public static boolean wasScreenOn = true;
	   @Override  
	   public void onReceive(Context context, Intent intent) {  
	      //---when the screen is off---   
	      if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {   
	         wasScreenOn = false;
	    		 Intent i = new Intent(context,MainAct.class);		    
	    		 // A receiver's context is not an activity, so starting one from it needs
	    		 // FLAG_ACTIVITY_NEW_TASK.
	    		 i.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
	    		 context.startActivity(i);
	      } 
	   
			    
			   
	    //---when the screen is on---   
	      else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {   
	         wasScreenOn = true;
	    		 Intent i = new Intent(context,MainAct.class);		    
	    		 i.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
	    		 context.startActivity(i);
	      }
	      
	      else if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {   
		         
	    		 // Boot leaves wasScreenOn at its initial true.
	    		 Intent i = new Intent(context,MainAct.class);		    
	    		 i.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
	    		 context.startActivity(i);
		      } 
 
	   }

}
