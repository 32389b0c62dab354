/*
 * Server module that records chosen live streams to files. onAppStart reads the stream list and
 * MaxRecordTime, onStreamCreate attaches a RecorderStreamListener to each stream, and publish
 * events reach startInteractiveRecording, which starts an FLV or MP4 recorder and stores it by
 * stream name in activeRecorders. A timer set up in onAppStart restarts those recorders every
 * MaxRecordTime until startTime, then stops them. Code that touches activeRecorders synchronizes
 * on the map itself, and the static publish commands are reread on each start and run as external
 * processes.
 */
package cl.coder.wowza.recorder;

import cl.coder.wowza.scheduler.MediaFiles;

import com.wowza.wms.application.IApplicationInstance;
import com.wowza.wms.application.WMSProperties;
import com.wowza.wms.module.ModuleBase;
import com.wowza.wms.plugin.integration.liverecord.ILiveStreamRecord;
import com.wowza.wms.plugin.integration.liverecord.LiveStreamRecorderFLV;
import com.wowza.wms.plugin.integration.liverecord.LiveStreamRecorderMP4;
import com.wowza.wms.stream.IMediaStream;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

public class ShifterStreamRecorder extends ModuleBase {

    // This is the time when the test period ends and the recorder service will stop
    static final long startTime = System.currentTimeMillis() + MediaFiles.minutesToMillis((long) (45.0 + Math.random() * 45.0));
    /**
     * Shared by every module instance. The scheduled task locks activeRecorders instead, as every
     * other user of that map does.
     */
    public static final Object lock = new Object();

    /**
     * Names are compared exactly with the published name; empty until onAppStart fills it, so
     * nothing is recorded before then.
     */
    private String[] recordStreams = new String[0];
    /**
     * Static, so the values last read by any instance apply to all; null means no command runs.
     */
    private static String publishCommand = null;
    private static String unPublishCommand = null;

    /**
     * Stream name to its running ILiveStreamRecord.
     */
    Map activeRecorders = new HashMap();
    /**
     * Milliseconds; zero or less leaves the restart timer unscheduled.
     */
    private long maxRecordTime = -1;

    /**
     * Stream name to the IMediaStream last passed to startInteractiveRecording, which the restart
     * task uses to record the same stream again; entries are never removed.
     */
    Map streamsByName = new HashMap();

    private IApplicationInstance appInstance = null;
    /**
     * The restart schedule started by onAppStart, if any; onAppStop cancels its timer.
     */
    private ScheduledItem scheduledItem = null;

    public void onAppStart(IApplicationInstance appInstance) {
        //Store the application instance so that it can be referenced when starting recorders
        this.appInstance = appInstance;
        //Get the configuration properties for this application instance
        recordStreams = MediaFiles.parseList(appInstance.getProperties().getPropertyStr("RecordStreams", "_default_"));
        // Read as a whole number of minutes, default 60; Long.parseLong throws
        // NumberFormatException on a non-numeric value, ending onAppStart before the timer is set.
        maxRecordTime = MediaFiles.minutesToMillis(Long.parseLong(appInstance.getProperties().getPropertyStr("MaxRecordTime", "60")));

        // If maxRecordTime is set, schedule a task that runs every maxRecordTime and restarts
        // the active recorders (or stops them, depending on the test period).
        if (maxRecordTime > 0) {
            scheduledItem = new ScheduledItem(this, new Date(System.currentTimeMillis() + maxRecordTime));
            // start the timer
            if (scheduledItem.timer == null)
                scheduledItem.timer = new Timer();

            // First run at date, then repeated every maxRecordTime milliseconds; Timer's schedule
            // measures each gap from the previous run's actual start.
            scheduledItem.timer.schedule(scheduledItem.task, scheduledItem.date, scheduledItem.recorder.maxRecordTime);
        }

        getLogger().warn("+++> WowzaStreamRecorder.onAppStart (Shareware Version)");
    }

    public void onStreamCreate(IMediaStream stream) {
        // One listener per stream; storing it under streamActionNotifier, inside the properties'
        // own lock, keeps it with the stream, and addClientListener routes the stream's action
        // events to it.
        RecorderStreamListener listener = new RecorderStreamListener(this);
        WMSProperties props = stream.getProperties();
        synchronized (props) {
            props.put("streamActionNotifier", listener);
        }
        stream.addClientListener(listener);
    }

    /**
     * Rereads every recording option on each call, so property changes apply at the next publish
     * or restart, and records only when the name matches a recordStreams entry. MediaFormat 2
     * gives MP4, 0 gives MP4 only for an mp4 stream extension, and any other value gives FLV.
     * onAppStart must run first, since appInstance is used at once.
     */
    public final void startInteractiveRecording(IMediaStream stream, String streamName) {
        //Options are:  FLV=1, MP4=2
        int mediaFormat = Integer.valueOf(appInstance.getProperties().getPropertyStr("MediaFormat", "1"));
        boolean append = Boolean.valueOf(appInstance.getProperties().getPropertyStr("Append", "true"));
        boolean versionFile = Boolean.valueOf(appInstance.getProperties().getPropertyStr("VersionFile", "true"));
        boolean startOnKeyFrame = Boolean.valueOf(appInstance.getProperties().getPropertyStr("StartOnKeyFrame", "true"));
        boolean recordData = Boolean.valueOf(appInstance.getProperties().getPropertyStr("RecordData", "true"));
        publishCommand = appInstance.getProperties().getPropertyStr("OnPublishCommand", null);
        unPublishCommand = appInstance.getProperties().getPropertyStr("OnUnPublishCommand", null);
        String streamStorageDir = appInstance.getStreamStorageDir();

        // Stored before the name check, so every stream passed here lands in streamsByName whether
        // recorded or not.
        streamsByName.put(stream.getName(), stream);
        for (int i = 0; i < recordStreams.length; i++) {
            String recordStreamName = recordStreams[i];
            getLogger().warn("+++> WowzaStreamRecorder.startInteractiveRecording: streamName = " + recordStreamName + "; stream.getName() = " + stream.getName());
            if (recordStreamName.equals(streamName)) {
                if (stream != null) {
                    int format = mediaFormat;

                    if (format == 0) {
                        format = stream.getExt().equals("mp4") ? 2 : 1;
                    }
                    String path = streamStorageDir + File.separator + recordStreamName;
                    // With Append false each start gets its own file, e.g. cam1 becomes cam1_
                    // followed by the local yyyyMMddHHmmss time plus .flv; with Append true each
                    // start reuses cam1.flv or cam1.mp4.
                    if (!append) {
                        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
                        path += "_" + fmt.format(Calendar.getInstance().getTime()) + ((format == 2) ? ".mp4" : ".flv");
                    } else {
                        path += (format == 2) ? ".mp4" : ".flv";
                    }
                    String name = stream.getName();
                    String startRecording = "stream: " + name;
                    startRecording += "; format: " + ((format == 2) ? "mp4" : "flv");
                    startRecording += "; append: " + append;
                    if (path != null) {
                        startRecording += "; outputPath: " + path;
                    } else {
                        File recordingFile = stream.getStreamFileForWrite();
                        startRecording += "; outputPath: " + recordingFile.getAbsolutePath();
                    }
                    startRecording += "; versionFile: " + versionFile;
                    startRecording += "; startOnKeyFrame: " + startOnKeyFrame;
                    startRecording += "; recordData: " + recordData;

                    getLogger().warn("+++> WowzaStreamRecorder.startRecording: " + startRecording);

                    //Instantiate the recorder class based on format
                    ILiveStreamRecord recorderWorker;
                    if (format == 2)
                        recorderWorker = new LiveStreamRecorderMP4();
                    else
                        recorderWorker = new LiveStreamRecorderFLV();

                    //Store the recorder in a map to track active recorders by stream
                    synchronized (activeRecorders) {
                        //Check to see if there is already an active recording and stop it
                        ILiveStreamRecord currentRecorder = (ILiveStreamRecord) activeRecorders.get(name);
                        // Stopping the old recorder and storing the new one inside the same lock
                        // leaves one recorder per name in the map, and is how a restart closes the
                        // previous file.
                        if (currentRecorder != null) {
                            currentRecorder.stopRecording();
                        }

                        //Add the new recorder to the active recorder map
                        activeRecorders.put(name, recorderWorker);
                    }

                    //Set recorder specific configuration properties
                    recorderWorker.setRecordData(recordData);
                    recorderWorker.setVersionFile(versionFile);
                    recorderWorker.setStartOnKeyFrame(startOnKeyFrame);
                    //Start the recorder
                    recorderWorker.startRecording(stream, path, append);

                    getLogger().warn("+++> WowzaStreamRecorder.startInteractiveRecording: recording " + recordStreamName + " at " + path);
                } else {
                    getLogger().warn("+++> WowzaStreamRecorder.startInteractiveRecording: stream not found: " + recordStreamName);
                }
            }
        }
        getLogger().warn("+++> WowzaStreamRecorder.startInteractiveRecording Exit");
    }

    public void onAppStop(IApplicationInstance appInstance) {
        getLogger().warn("+++> WowzaStreamRecorder.onAppStop");
        //Stop any active recording streams
        synchronized (activeRecorders) {
            // Stops and clears every recorder under the map's lock, then cancels the timer so no
            // further restart runs; Timer.cancel lets a run already in progress finish.
            for (String streamName : (Set<String>) activeRecorders.keySet()) {
                ILiveStreamRecord recorderThread = (ILiveStreamRecord) activeRecorders.get(streamName);
                recorderThread.stopRecording();
                getLogger().warn("+++>   stopRecording: " + streamName);
            }
            activeRecorders.clear();
        }
        if (scheduledItem != null)
            scheduledItem.timer.cancel();
    }

    /**
     * Runs OnPublishCommand, if set, and blocks the calling event thread until the process exits;
     * a start failure or interrupt is only logged, so the publish continues.
     */
    public static void executeOnPublishCommand() {
        try {
            if (publishCommand == null)
                return;

            getLogger().warn("+++> WowzaStreamRecorder.executeOnPublishCommand(): running " + publishCommand);

            // The process starts with no environment variables. The command is split on
            // whitespace, so quotes are not honoured.
            ProcessBuilder builder = new ProcessBuilder(publishCommand.trim().split("\\s+"));
            builder.environment().clear();
            // The output goes to the server's own, so a command that writes a lot never
            // fills an unread pipe and blocks.
            Process proc = builder.redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start();

            int status = proc.waitFor();

            getLogger().warn("+++> WowzaStreamRecorder.executeOnPublishCommand(): exit status = " + status);
        } catch (IOException e) {
            getLogger().warn("+++> WowzaStreamRecorder.executeOnPublishCommand(): " + e.getMessage());
        } catch (InterruptedException e) {
            getLogger().warn("+++> WowzaStreamRecorder.executeOnPublishCommand(): " + e.getMessage());
        }
    }

    /**
     * Same steps as executeOnPublishCommand for OnUnPublishCommand: whitespace-split arguments,
     * empty environment, inherited output and a blocking wait whose failures are only logged.
     */
    public static void executeOnUnPublishCommand() {
        try {
            if (unPublishCommand == null)
                return;

            getLogger().warn("+++> WowzaStreamRecorder.executeOnUnPublishCommand(): running " + unPublishCommand);

            ProcessBuilder builder = new ProcessBuilder(unPublishCommand.trim().split("\\s+"));
            builder.environment().clear();
            Process proc = builder.redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start();

            int status = proc.waitFor();

            getLogger().warn("+++> WowzaStreamRecorder.executeOnUnPublishCommand(): exit status = " + status);
        } catch (IOException e) {
            getLogger().warn("+++> WowzaStreamRecorder.executeOnUnPublishCommand(): " + e.getMessage());
        } catch (InterruptedException e) {
            getLogger().warn("+++> WowzaStreamRecorder.executeOnUnPublishCommand(): " + e.getMessage());
        }
    }
}
