/*
 * Server lifecycle listener. On init it reads the shift in minutes and the stream names from
 * server properties, then creates one "_TS" stream per name whose playlist replays recordings that
 * many minutes behind the clock. setupStream lists the recordings through MediaFiles and keeps
 * those from the one covering now minus the shift onward. It then opens a repeating playlist that
 * starts at the offset into the first of them. PlaylistListener and RefreshTask call setupStream
 * again when a playlist ends or empties. At shutdown, every stream in the streams map is closed.
 */
package cl.coder.wowza.scheduler;

import com.wowza.wms.application.IApplication;
import com.wowza.wms.logging.WMSLogger;
import com.wowza.wms.logging.WMSLoggerFactory;
import com.wowza.wms.server.IServer;
import com.wowza.wms.server.IServerNotify;
import com.wowza.wms.stream.publish.Playlist;
import com.wowza.wms.stream.publish.Stream;
import com.wowza.wms.vhost.IVHost;
import com.wowza.wms.vhost.VHostSingleton;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

public class StreamTimeShifter implements IServerNotify {

	/**
	 * Fixed at class load to 90 minutes after the class is first loaded; RefreshTask rebuilds
	 * playlists only while the clock is before it.
	 */
	static final long deadline = System.currentTimeMillis() + MediaFiles.minutesToMillis(90);
	/**
	 * Shared by PlaylistListener and RefreshTask around rebuilds, and held while server and
	 * minutesToShift are written.
	 */
	static Object lock = new Object();
	private static Object playlistLock = new Object();
	/**
	 * -1 means not yet read; refreshPlayList loads it from "MinutesToShift" only while it is still
	 * negative.
	 */
	private static long minutesToShift = -1;
	/**
	 * list of streams to add to the stream group
	 */
	String[] streamNames = new String[0];
	private static IServer server = null;
	WMSLogger logger = WMSLoggerFactory.getLogger(null);
	/**
	 * Both maps are keyed by the full "_TS" name: streams holds each Stream, and playlists holds
	 * the Playlist that setupStream last built for it.
	 */
	Map streams = new HashMap();
	Map playlists = new HashMap();
	
	public void onServerCreate(IServer server) {
		
	}

	public void onServerInit(IServer server) {
		logger.warn("---> onServerInit(): -> Enter (Shareware Version)");
		synchronized(lock){
			StreamTimeShifter.server = server;
			// Defaults to "41"; a non-numeric value throws NumberFormatException here, before
			// refreshPlayList runs.
			minutesToShift = Long.valueOf(server.getProperties().getPropertyStr("MinutesToShift", "41")).longValue();
		}
		refreshPlayList(); // <= Workhorse 
		logger.warn("---> onServerInit(): -> Exit");
	}

	public void onServerShutdownStart(IServer server)
	{

	}

	public void onServerShutdownComplete(IServer server)
	{
		logger.warn("---> onServerShutdownComplete(): Shutdown server start");
		// Each stream is closed inside its own try, so one failure does not stop the rest from
		// closing.
		Iterator itr = streams.entrySet().iterator();
		Map.Entry entry;
		Stream s;
		while(itr.hasNext()){
			try{
				entry = (Map.Entry) itr.next();
				s = (Stream)entry.getValue();
				s.close();
				logger.warn("---> onServerShutdownComplete(): " + entry.getKey());
			}catch(Exception ex){
				logger.error(ex.getMessage());
			}
		}
	}

    final void refreshPlayList(){
    	try{
			Date d = new Date();
			logger.warn("---> refreshPlayList(): -> Enter");
			if(minutesToShift < 0){
				if(server != null){
					synchronized(lock){
						minutesToShift = Long.valueOf(server.getProperties().getPropertyStr("MinutesToShift", "41")).longValue();
					}
				}
			}
			logger.warn("---> refreshPlayList(): -> minutesToShift = " + minutesToShift);
			// The vhost and application default to "_defaultVHost_" and "live" when the properties
			// are absent.
			IVHost vhost = VHostSingleton.getInstance(server.getProperties().getPropertyStr("PublishToVHost", "_defaultVHost_"));
			IApplication app = vhost.getApplication(server.getProperties().getPropertyStr("PublishToApplication", "live"));
			// The value is comma-separated: " a , b" gives ["a","b"], and a missing property gives
			// ["_default_"].
			streamNames = MediaFiles.parseList(server.getProperties().getPropertyStr("StreamsToAdd", "_default_"));
			logger.warn("---> refreshPlayList(): Found " + streamNames.length + " streams to Add");
			Stream s;
			PlaylistListener listener;
			for(int i=0; i < streamNames.length; i++){
				// A name "cam1" publishes as "cam1_TS"; setupStream strips "_TS" again to find
				// the recordings.
				String fullStreamName = streamNames[i] + "_TS";
				s = createStream( vhost, app, fullStreamName );
				// createStream has logged the failure; the other streams are still set up.
				if(s == null){
					continue;
				}
				logger.warn("---> refreshPlayList(): Doing stream: " + fullStreamName );
				streams.put( fullStreamName, s );
				app.getAppInstance("_definst_").getProperties().setProperty(fullStreamName, s);				
				setupStream( s );
				listener = new PlaylistListener( this );
				s.addListener( listener );
				logger.warn( "---> refreshPlayList(): " + s.getName() + " for: " + d.toString());
			}
			// Re-checks the playlists every 30 seconds, starting 30 seconds from now
			ScheduledRefresh r = new ScheduledRefresh( this, new Date(System.currentTimeMillis() + 30000L) );
			if(r.timer == null){
				r.timer = new Timer();
			}
			// Each call to refreshPlayList creates and schedules its own new Timer and task.
			r.timer.schedule(r.task, r.startDate, 30000L);
			logger.warn("---> refreshPlayList(): -> Exit");
    	}catch(Exception ex){
    		logger.error(ex.getMessage());
    		logger.error(ex);
    	}
    }

    /**
     * Setup Stream
     */
    
    final void setupStream( Stream s ){
    	try{
        	logger.warn("---> setupStream(): -> Enter");
        	logger.warn("---> setupStream(): -> minutesToShift = " + minutesToShift);
    		MediaEntry[] metadata;
        	String fullStreamName 	= s.getName();
        	// Only the final "_TS" is removed, so one inside the base name stays.
        	String streamName 		= fullStreamName.replaceAll("_TS$", "");
        	// Recordings are looked up in the stream storage directory of the publishing
        	// application instance.
        	String basePath 		= s.getPublisher().getAppInstance().getStreamStorageDir();
            Playlist playlist 		= new Playlist(s.getName());
            playlists.put( s.getName(), playlist );
            s.setRepeat(true);
            playlist.setRepeat(true);
            metadata = MediaFiles.listMetadata( streamName, basePath );
            // Example: with a shift of 41 at 12:00 the target is 11:19. An entry from 11:00
            // lasting 600 s ends at 11:10 and is dropped. An entry from 11:15 lasting 600 s covers
            // the target, so it is kept along with every entry after it.
            MediaEntry[] allPlayable = MediaFiles.filterPlayable( metadata, minutesToShift );
            // This is the offset into the first kept recording, in seconds. For the 11:15 entry
            // above it is 11:19 minus 11:15, giving 240; it is 0 if no entry covers the target.
            long offset = MediaFiles.offsetSeconds( allPlayable, minutesToShift );
            logger.warn("---> setupStream(): Found " + allPlayable.length + " videos to add to " + s.getName());
            logger.warn("---> setupStream(): stream.getPlaylist().size() = " + s.getPlaylist().size());
            synchronized( playlistLock ){
				for(int j=0; j < allPlayable.length; j++){
					MediaEntry mv = allPlayable[j];
					// Only the first item starts at the offset, so playback begins at the shifted
					// time; later items play from 0.
					if(j==0){
						playlist.addItem(mv.getFile().getName(), (int)offset, (int)mv.getDuration());
						logger.warn("---> setupStream(): " + mv.getFile().getName() + "; from = " + (int)offset + "; to = " + mv.getDuration());
					} else {
						playlist.addItem(mv.getFile().getName(), 0, (int)mv.getDuration() );	
						logger.warn("---> setupStream(): " + mv.getFile().getName() + "; from = " + 0 + "; to = " + mv.getDuration());
					}
				}
            }
	        // With no playable recordings, the playlist is still opened, with no items.
	        playlist.open(s);
	        logger.warn("---> setupStream(): -> Exit");
    	}catch(Exception ex){
			logger.error(ex.getMessage());
			logger.error(ex);        		
    	}        
    }
    
	private Stream createStream(IVHost vHost, IApplication app, String streamName)
	{
		Stream s = null;
		try{
			s = Stream.createInstance(vHost, app.getName(), streamName);
		}catch( Exception ex){
			logger.error(ex.getMessage());
			logger.error(ex);
		}			
		return s;
	}    
	
}
