/*
 * Reports download speed to a Handler once a second. start records a baseline and schedules a
 * Timer, and each tick compares received kilobytes and elapsed milliseconds with the previous
 * tick. Results go from the Timer thread as messages with what = 100 and a "whole.tenth kb/s"
 * string.
 */
package com.selnodex.remoteconfig;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class NetSpeedMonitor {
	private Context context;
	private Handler handler;
	private Timer timer;
	private long lastTime=0;
    private long lastRxKb=0;
	
	public NetSpeedMonitor(Context context, Handler handler){
		this.context=context;
		this.handler=handler;
	}
	
	/**
	 * The per-UID count only decides between 0, when unsupported, and the device-wide received
	 * total in KB.
	 */
	private long getRxKb(){
		 long rx = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
		    return (rx==TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024));
	}
	
	private void reportSpeed(){
		long nowRxKb=getRxKb();
		long nowTime=System.currentTimeMillis();
		
		long timeDifference=nowTime-lastTime;
		// A zero gap is replaced by a large divisor, so the division cannot throw and the speed
		// comes out near zero.
		if(timeDifference==0) timeDifference = 10000000;
		long speed=0;
		long speedTenths=0;
		try{
		speed = ((nowRxKb - lastRxKb) * 1000 / timeDifference);
		// Tenths come from the remainder: 15 KB over 1200 ms gives 15000 / 1200 = 12 and (15000 %
		// 1200) * 10 / 1200 = 5, so "12.5 kb/s".
		speedTenths = ((nowRxKb - lastRxKb) * 1000 % timeDifference) * 10 / timeDifference;
		}catch(Exception e){
			
		}
		 lastTime=nowTime;
		 lastRxKb=nowRxKb;
		 
		 Message msg=handler.obtainMessage();
		 msg.what=100;
		 msg.obj=String.valueOf(speed)+"."+String.valueOf(speedTenths)+" kb/s";
		 handler.sendMessage(msg);
		
	}

	
	public void start() {
		 lastRxKb=getRxKb();
		 lastTime=System.currentTimeMillis();
		timer=new Timer();
		timer.schedule(speedTask, 1000, 1000);
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
		}
	}
	
	TimerTask speedTask=new TimerTask() {
		
		@Override
		public void run() {
			reportSpeed();
		}
	};

}
