/*
 * Listens for playlist item events on the shifted streams. When the last item of a stream's
 * playlist stops, it empties both the stored Playlist and the stream's own playlist and has the
 * shifter rebuild them from the recordings. The rebuild runs under the shared lock that
 * RefreshTask also takes.
 */
package cl.coder.wowza.scheduler;

import com.wowza.wms.stream.publish.IStreamActionNotify;
import com.wowza.wms.stream.publish.Playlist;
import com.wowza.wms.stream.publish.PlaylistItem;
import com.wowza.wms.stream.publish.Stream;

final class PlaylistListener implements IStreamActionNotify {
	
	
	private StreamTimeShifter shifter;
	
	/**
	 * Constructor
	 * @param shifter
	 */
	
	PlaylistListener( StreamTimeShifter shifter ){
		this.shifter = shifter;
	}

	public final void onPlaylistItemStop(Stream s, PlaylistItem item) {

		String streamName;
		try{
			// Only streams named after a configured name plus "_TS" are rebuilt; other streams
			// using this listener are ignored.
			for(int i=0; i < shifter.streamNames.length; i++){
				streamName = shifter.streamNames[i] + "_TS";
				if(s.getName().equals(streamName)){
					shifter.logger.warn("---> onPlaylistItemStop(): Rescheduling " + streamName + "; index = " + item.getIndex());
					synchronized( StreamTimeShifter.lock ){
						// Rebuilds only after the final index, so when an earlier item stops the
						// next one plays on unchanged.
						if(item.getIndex() == s.getPlaylist().size()-1){
							Playlist pl = (Playlist) shifter.playlists.get(s.getName());
							for(int j=0; j < pl.getItems().size(); j++){
								shifter.logger.warn("---> onPlaylistItemStop(): Rescheduling removed " + j);
								pl.removeItem(j);
							}
							pl.getItems().clear();
							for(int j=0; j < s.getPlaylist().size(); j++){
								s.getPlaylist().remove(j);
							}
							s.getPlaylist().clear();
							shifter.setupStream(s);
						}
					}
				}
			}
		}catch(Exception ex){
			shifter.logger.error(ex.getMessage());
		}
	}

	public final void onPlaylistItemStart(Stream s, PlaylistItem item) {
		shifter.logger.warn("---> onPlaylistItemStart(): Starting Scheduled " + s.getName() + "; item = " + item.getName());
	}
}
