/*
 * Runs on a Timer every 30 seconds. While the deadline has not passed, it rebuilds any shifted
 * stream whose playlist is empty. It takes the same lock as PlaylistListener, so rebuilds from the
 * two paths do not overlap.
 */
package cl.coder.wowza.scheduler;

import com.wowza.wms.stream.publish.Stream;

import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

final class RefreshTask extends TimerTask {

	private ScheduledRefresh schedule;
	
	
	
	RefreshTask(ScheduledRefresh schedule) {
		super();
		this.schedule = schedule;
	}



	/**
	 * Rebuilds any stream whose playlist has emptied, but only before the deadline;
	 * after it each tick only logs.
	 */
	public final void run() {
		if(System.currentTimeMillis() < StreamTimeShifter.deadline){
			Iterator itr = schedule.shifter.streams.entrySet().iterator();
			Map.Entry entry;
			Stream s;
			while(itr.hasNext()){
				entry = (Map.Entry) itr.next();
				s = (Stream)entry.getValue();
				schedule.shifter.logger.warn("---> ScheduledItem(): Checking: " + s.getName() + "; size = " + s.getPlaylist().size());
				// A size of zero means nothing is queued, for example when the last setup found no
				// playable recordings.
				if(s.getPlaylist().size() == 0){
					synchronized(StreamTimeShifter.lock){
						schedule.shifter.logger.warn("---> ScheduledItem(): Empty Playist, Rebuilding Playlist for " + s.getName());
						schedule.shifter.setupStream(s);
					}
				}
			}
		}else{
			schedule.shifter.logger.warn("---> ScheduledItem(): Shareware period finished, this will stop working");
		}
		
	}
}
