/*
 * Holds one recording: its media file, its start date and its duration in seconds, which
 * MediaFiles multiplies by 1000 to find where the recording ends.
 */
package cl.coder.wowza.scheduler;

import java.io.File;
import java.util.Date;

final public class MediaEntry {
	private File file;
	private Date date;
	private long duration;
	public final File getFile() {
		return file;
	}
	public final void setFile(File file) {
		this.file = file;
	}
	public final Date getDate() {
		return date;
	}
	public final void setDate(Date date) {
		this.date = date;
	}
	public final long getDuration() {
		return duration;
	}
	public final void setDuration(long duration) {
		this.duration = duration;
	}
}
