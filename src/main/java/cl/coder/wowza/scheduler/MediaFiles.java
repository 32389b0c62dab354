package cl.coder.wowza.scheduler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

final public class MediaFiles {
	/**
	 * Matches the first two space-separated fields of a metadata file: date, then time, in the
	 * local time zone.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Parse Comma separated values
	 * @param commaSeparated
	 * @return
	 */
	public static String[] parseList( String commaSeparated ){
		String[] retVal = new String[0];
		String[] tmp;
		if(commaSeparated != null && commaSeparated.trim().length() != 0){
			commaSeparated = commaSeparated.trim();
			// Input " a, b " gives {"a","b"}; null or blank gives an empty array; a leading comma
			// keeps the whole string as one name.
			if(commaSeparated.indexOf(',') > 0){
				tmp = commaSeparated.trim().split(",");
			} else {
				tmp = new String[1];
				tmp[0] = commaSeparated;
			}
			for(int i=0; i < tmp.length; i++){
				tmp[i] = tmp[i].trim();
			}
			return tmp;
		}
		return retVal;
	}
	/**
	 * Get Metadata based on "sourcePath.
	 * @param sourcePath
	 * @return
	 */
	public static MediaEntry[] listMetadata( String fileName, String sourcePath ){
		// Returns entries for files whose name contains both fileName and "metadata", sorted
		// oldest first, leaving out those that cannot be read or parsed; empty when either
		// argument is blank or the directory is empty or unreadable.
		ArrayList result = new ArrayList();
		if(fileName != null && sourcePath != null){
			if(fileName.trim().length() != 0 && sourcePath.trim().length() != 0){
				File path = new File(sourcePath);
				File[] files = path.listFiles();
				if(files == null || files.length == 0){
					return new MediaEntry[0];
				}
				String temp;
				for(int i=0; i < files.length; i++){
					temp = files[i].getName();
					if(temp.indexOf(fileName) >= 0){
						if(temp.indexOf("metadata") >= 0){
							MediaEntry entry = readMetadata(sourcePath + File.separator + temp);
							if(entry.getDate() != null){
								result.add(entry);
							}
						}						
					}
				}
				Collections.sort(result,new EntryDateComparator());
				return (MediaEntry[])result.toArray(new MediaEntry[0]);
			}
		}
		
		return (MediaEntry[])result.toArray(new MediaEntry[0]);
	}
    
	/**
	 * Read details about the recorded video
	 * @param fileName
	 * @return
	 */
	
    private static MediaEntry readMetadata( String fileName ){
    	// Defaults kept if reading fails: duration 0, null date and null file.
    	MediaEntry result = new MediaEntry();
    	result.setDuration(0);
    	result.setDate(null);
    	result.setFile(null);
        FileInputStream in;
        byte[] data = new byte[2048];
        File metadata;
        try {
            metadata    	= new File(fileName);
            in              = new FileInputStream(metadata);
            // One read of at most 2048 bytes; expects "<date> <time> <seconds>", so "... 600" is a
            // ten-minute recording.
            in.read(data);
            in.close();
            String currentLine  	= new String(data);
            String[] tmp        	= currentLine.split(" ");
            // Missing fields or a non-numeric duration throw, and the entry keeps its null date.
            String strDate 			= tmp[0] + " " + tmp[1];
            long duration 			= Long.valueOf(tmp[2].trim()).longValue();
            result.setDuration(duration);
            result.setDate( parseDate( strDate ) );
            // The media file is the metadata path without its final ".metadata".
            result.setFile(new File( fileName.replaceAll("\\.metadata$", "") ));
        }catch(IOException | RuntimeException ex){
            ex.printStackTrace(System.err);
        }
    	return result;
    }
    /**
     * Parses a date, returns null when it cannot be parsed
     * @param strDate
     * @return
     */
    private static Date parseDate( String strDate ){
		try {
			return dateFormat.parse( strDate );
		} catch (ParseException e) {
			e.printStackTrace( System.err );
		}
		return null;
	}
    /**
     * Quick converter 
     * @param minutes
     * @return
     */
    public static long minutesToMillis( long minutes ){
    	return minutes * 60000;
    }
    /**
     * Calculate offset to use on playlist
     * @param  result
     * @return offset
     */
    
    public static long offsetSeconds( MediaEntry[] result, long minutesToShift ){
    	// With MinutesToShift 41 and now 12:00 the shift point is 11:19; a file starting 11:10
    	// lasting 900 s covers it, giving offset 540.
    	long currentTime = System.currentTimeMillis();    	
    	long timeToShift = currentTime - minutesToMillis( minutesToShift );
		long offset = 0;
		long start, end, diff;
		long duration;
		MediaEntry me;
		for(int i=0; i < result.length; i++){
			me = result[i];
			start 		= me.getDate().getTime();
			duration	= me.getDuration();
			end 		= me.getDate().getTime() + (duration * 1000);
			if(start <= timeToShift && timeToShift <= end){
				diff = timeToShift - start;
				offset = diff / 1000; 
				break;				
			}
		}
		return offset;
	}
    
	/**
	 * Keeps the first entry covering the shift point and every entry after it, so input must be
	 * date-sorted as listMetadata returns it; empty when none covers it.
	 */
	public static MediaEntry[] filterPlayable( MediaEntry[] result, long minutesToShift ){
		ArrayList retVal = new ArrayList();
		long currentTime = System.currentTimeMillis();
		long timeToShift = currentTime - minutesToMillis( minutesToShift );
		MediaEntry me;
		boolean addNext = false;
		long start, end;
		long duration;
		for(int i=0; i < result.length; i++){
			me = result[i];
			start 		= me.getDate().getTime();
			duration	= me.getDuration();
			end 		= (duration * 1000) + me.getDate().getTime();
			if(start <= timeToShift && timeToShift <= end || addNext ){
				addNext = true;
				retVal.add(me);
			}			
		}
		return (MediaEntry[])retVal.toArray(new MediaEntry[0]);
	}
}
