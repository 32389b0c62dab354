/*
 * Pairs a Timer with the RefreshTask and the first run date that refreshPlayList schedules at a
 * 30-second period.
 */
package cl.coder.wowza.scheduler;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

final class ScheduledRefresh {
	
	public Timer timer;
	public TimerTask task;
	public Date startDate;
	final StreamTimeShifter shifter;
	
	public ScheduledRefresh( StreamTimeShifter shifter, Date startDate ){
		this.shifter = shifter;
		this.startDate = startDate;
		task = new RefreshTask(this);
		timer = new Timer();
	}
}
