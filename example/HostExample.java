// Does the server's part (Wowza Streaming Engine's, which is not here): sets up the server,
// vhost, application and streams of the stand-in in stubs/, and calls the two classes as the
// server would. Run: java -cp target/classes HostExample STORAGE_DIR [Name=value ...]

import cl.coder.wowza.recorder.ShifterStreamRecorder;
import cl.coder.wowza.scheduler.MediaFiles;
import cl.coder.wowza.scheduler.StreamTimeShifter;

import com.wowza.wms.application.IApplicationInstance;
import com.wowza.wms.server.IServer;
import com.wowza.wms.stream.IMediaStream;
import com.wowza.wms.stream.publish.PlaylistItem;
import com.wowza.wms.stream.publish.Stream;
import com.wowza.wms.vhost.VHostSingleton;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class HostExample {

    public static void main(String[] args) throws Exception {
        // 1. the server, its vhost and application; each Name=value goes into the server's
        // properties (the listener reads them) and the "_definst_" instance's (the module's)
        IServer server = new IServer();
        List<String[]> settings = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            server.getProperties().setProperty(pair[0], pair[1]);
            settings.add(pair);
        }
        IApplicationInstance instance = VHostSingleton
                .getInstance(server.getProperties().getPropertyStr("PublishToVHost", "_defaultVHost_"))
                .getApplication(server.getProperties().getPropertyStr("PublishToApplication", "live"))
                .getAppInstance("_definst_");
        instance.setStreamStorageDir(args[0]);
        for (String[] pair : settings) {
            instance.getProperties().setProperty(pair[0], pair[1]);
        }

        // 2. the application module, and the published streams
        ShifterStreamRecorder recorder = new ShifterStreamRecorder();
        recorder.onAppStart(instance);
        List<IMediaStream> published = new ArrayList<>();
        for (String name : MediaFiles.parseList(server.getProperties().getPropertyStr("Publish", ""))) {
            IMediaStream stream = new IMediaStream(instance, name, "flv");
            recorder.onStreamCreate(stream);
            stream.publish();
            published.add(stream);
        }

        // 3. the server listener
        StreamTimeShifter shifter = new StreamTimeShifter();
        shifter.onServerCreate(server);
        shifter.onServerInit(server);

        // 4. each "_TS" stream's playlist, played once
        for (String name : MediaFiles.parseList(server.getProperties().getPropertyStr("StreamsToAdd", "_default_"))) {
            Stream ts = (Stream) instance.getProperties().get(name + "_TS");
            print(ts);
            ts.play();
            print(ts);
        }

        // 5. runs until a line or the end of standard input, then stops as the server does
        new BufferedReader(new InputStreamReader(System.in)).readLine();
        for (IMediaStream stream : published) {
            stream.unpublish();
        }
        recorder.onAppStop(instance);
        shifter.onServerShutdownStart(server);
        shifter.onServerShutdownComplete(server);
        System.exit(0);
    }

    private static void print(Stream ts) {
        System.out.println("Playlist of " + ts.getName() + " (name, start, length):");
        for (PlaylistItem item : ts.getPlaylist()) {
            System.out.println("  " + item.getName() + " " + item.getStart() + " " + item.getLength());
        }
    }
}
