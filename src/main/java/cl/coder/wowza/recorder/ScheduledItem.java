/*
 * Holds the timer, restart task and first run date that onAppStart schedules; the task reaches the
 * module through this item.
 */
package cl.coder.wowza.recorder;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

final class ScheduledItem {
    public Timer timer;
    public TimerTask task;
    public Date date;
    final ShifterStreamRecorder recorder;

    public ScheduledItem(ShifterStreamRecorder recorderInstance, Date date) {
        this.recorder = recorderInstance;
        this.date = date;
        this.task = new ScheduledRestartTask(this);
        this.timer = new Timer();
    }
}
