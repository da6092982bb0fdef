/*
 * Watches telephony call-state changes and relaunches the stored context's own class with
 * FLAG_ACTIVITY_CLEAR_TOP when a call ends. callstate keeps the previous state, so only a change
 * from off-hook to idle triggers the relaunch; a ringing call that goes straight to idle does not.
 */
package com.mf.kit;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class EndCallListener extends PhoneStateListener{ 
	Context context;
	public int callstate=0;
	
    public EndCallListener(Context c){ 
            super(); 
            context = c; 
    } 

    public void onCallStateChanged(int state, String incomingNumber){ 
          Log.d("dial:", "state:"+state);
            if(TelephonyManager.CALL_STATE_RINGING == state){ 
                    UtilToolKit.OutMsg("EndCallListener:  RINGING, number: " + incomingNumber); 
            } 
            if(TelephonyManager.CALL_STATE_OFFHOOK == state){ 
                    UtilToolKit.OutMsg("EndCallListener:  OFFHOOK "); 
            } 
            // a call just ended: bring the app back to the front
            if(state==TelephonyManager.CALL_STATE_IDLE&&callstate==TelephonyManager.CALL_STATE_OFFHOOK)
            {
                    // The intent targets the context's runtime class, so the context must be an
                    // activity class that can be started this way.
                    Intent i = new Intent(context, context.getClass()  );
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                    UtilToolKit.OutMsg("EndCallListener:  CALL_STATE_IDLE "); 
            }
            // Updated last so that the check above compares against the state from the previous
            // callback.
            callstate=state; 
   } 
}
