/*
 * Plays back a recorded class session: an RTMP connection to the playback server carries the
 * recorded audio and video, while two HTTP POST lookups return the slide list and a timed event
 * log. readRecordingWBData parses that log into SessionEvent objects sorted by time. parseWBFile
 * then builds one paused RecordNetStream per publisher, records each publisher's absences, moves
 * the presenter to index 0 and fixes sessionStartTime. ProcessWBFile, started once setup succeeds
 * and again on every seek, redraws the board state up to sessionTime and then resumes and seeks
 * each stream, subtracting the time its publisher was away. The timing fields and recordNetStreams
 * are public static, so every instance and any other class share one copy; the expected order is
 * constructor, start, then pause, resume, seek or recoverWb, and finally close.
 */
package com.selmelia.sessionroommodule.Playback;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.stream.client.AmfVersion;
import com.stream.client.core.net.License;
import com.stream.client.core.net.RtmpConnection;
import com.stream.client.core.net.RtmpSharedObject;
import com.stream.client.core.net.RtmpStream;
import com.selmelia.focus.ShapeCanvasView;
import com.selmelia.focus.ZoomLayout;
import com.selmelia.sessionroommodule.ClientHandler;
import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.ConnectionParams;
import com.selmelia.sessionroommodule.Language;
import com.selmelia.sessionroommodule.ListenerObject;
import com.selmelia.sessionroommodule.SharedObjectListener.UsersSharedObjectListener;
import com.selmelia.sessionroommodule.TutorMeetConstants;
import com.selmelia.sessionroommodule.Users_soHandler;
import com.selmelia.sessionroommodule.Utils;
import com.selmelia.sessionroommodule.VideoView;
import com.selmelia.sessionroommodule.WhiteboardGeneralSetting;
import com.selmelia.sessionroommodule.WhiteboardController.WhiteboardHandler;

import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class PlaybackConnection extends Connection {
    /**
     * Replaced in the constructor by connectionParams.serverUrl; it is the RTMP host in start and,
     * with ":81" appended, the host sent when asking for the recording URL.
     */
    public String serverIP = "203.0.113.10";
    public String playbackWebHostName = "203.0.113.11:81";

    private Utils utils;
    public Context context;
    public Executor executor;
    ClientHandler clientHandler;
    private SurfaceView videoView1;
    private SurfaceView videoView2;
    Users_soHandler users_soHandler;
    WhiteboardHandler whiteboardHandler;
    private boolean isLobbySession;
    /**
     * Static, so it is assigned through this in the constructor and the most recently built
     * instance's listener is the one every instance reports to.
     */
    public static ListenerObject listenerObject;
    /**
     * Cleared at the start of seek and set again when a ProcessWBFile run begins.
     */
    public static boolean isSessionStart=false;
    /**
     * Set by ProcessWBFile when the presenter stream is positioned anywhere other than the
     * session's starting point.
     */
    public static boolean isSeeking = false;
    /**
     * Set alongside isSeeking when the presenter had absences before the seek target.
     */
    public static boolean isNeedRecover = false;
    public static boolean doRecoverWb = false;
    /**
     * A time code in seconds; recoverWb replays events up to presenterInTime plus this many
     * seconds, so it must be set before recoverWb is called.
     */
    public static int syncAdjustBaseCurTimeCode = -1;
    private long playbackInitTime;
    /**
     * Current playback position on the event log's millisecond timeline, changed by parseWBFile,
     * checkPresenterIn, seek and ProcessWBFile.
     */
    public static long sessionTime;
    /**
     * Value of sessionTime when parseWBFile finishes; seek measures its target from here, and
     * ProcessWBFile treats sessionTime equal to it as the initial, unseeked start.
     */
    public static long sessionStartTime;
    /**
     * initialTime of the presenter stream; every stream's time base and the reported session
     * length are measured from it.
     */
    public static long presenterInTime;
    boolean presenterLogin;

    /**
     * After parseWBFile the presenter stream sits at index 0, which checkPresenterIn relies on.
     */
    public static ArrayList<RecordNetStream> recordNetStreams;
    /**
     * Sorted ascending by time once the log is read, so replay loops can stop at the first event
     * past a target time.
     */
    ArrayList<SessionEvent> eventList;
    public RtmpConnection connection;
    String loggedInSuccessUserName="null";
    private RtmpSharedObject users_so;
    public Language language;
    /**
     * Set true only after the log has been read, sorted and parsed.
     */
    private boolean readFinish;
    private int getPptFromPlaybackWebSvrFlag;
    /**
     * One entry per distinct publish name; leaveTime and enterTime are parallel lists where entry
     * k holds a logout time and the time of the same publisher's next record event.
     */
    public class RecordNetStream{
        public RtmpStream netStream;
        public PlaybackNetStream playbackNetStream;
        public boolean isPresenter;
        public String publishName;
        public long initialTime;
        public ArrayList<Long> leaveTime;
        public ArrayList<Long> enterTime;
        public boolean isSeeking;
        public RecordNetStream(){
            netStream=null;
            playbackNetStream=null;
            initialTime = 0;
            leaveTime =new ArrayList<>();
            enterTime =new ArrayList<>();
            isSeeking=false;
        }
    }
    /**
     * A single log line, where eventParams comes from splitting the line on the first two "-" and
     * recordParams from splitting the whole line on "|".
     */
    public static class SessionEvent implements Comparable{
        public long time;
        public String eventType;
        public String[] eventParams;
        public String[] recordParams;
        @Override
        public int compareTo(Object obj) {
            // Compares the two times instead of subtracting them, so large long differences cannot
            // overflow an int result.
            return time>((SessionEvent)obj).time ?1: (time<((SessionEvent)obj).time ? -1 : 0);
        }
        /**
         * eventParams[0] must parse as a long; otherwise NumberFormatException is thrown. Example:
         * "1500-R-cam|1|2" gives time 1500, type "R", eventParams[2] "cam|1|2" and recordParams
         * ["1500-R-cam", "1", "2"], where recordParams[1] "1" marks the presenter.
         */
        public SessionEvent(String[] eventParams,String[] recordParams){
            this.time = Long.parseLong(eventParams[0]);
            this.eventType=eventParams[1];
            this.eventParams=eventParams;
            this.recordParams=recordParams;
        }
        /**
         * Leaves every field at its default: time 0 and null strings and arrays.
         */
        public SessionEvent(){

        }
    }

    private String picUrl;

    /**
     * Only records parameters and allocates state; no network work happens until start.
     */
    public PlaybackConnection(ConnectionParams connectionParams, VideoView videoView, Context context, ListenerObject listenerObject) {
        super(videoView, context, listenerObject);

        License.setKey("YOUR-LICENSE-KEY");

        this.connectionParams = connectionParams;
        paramsObject = connectionParams.getParams();
        videoView1 = videoView.view1;
        videoView2= videoView.view2;
        this.serverIP = connectionParams.serverUrl;
        this.sessionSn = connectionParams.sessionSn;
        this.sessionRoomId = connectionParams.sessionRoomId;
        this.classStartMin = connectionParams.clockStartMin;
        this.context = context;
        recordNetStreams = new ArrayList<RecordNetStream>();
        eventList = new ArrayList<SessionEvent>();
        presenterLogin = false;
        this.readFinish = false;
        utils=new Utils();
        getPptFromPlaybackWebSvrFlag = 0;

        isPlaying = true;
        isFirstStudent = false;
        currentPageNum = 0;

        connectUrl = "rtmp://" + serverIP + "/tutormeetplayback/" + sessionSn + "_null_760";
        // Thread pool that runs the AddSessionLog task submitted in start.
        executor = Executors.newScheduledThreadPool(20);
        // Writes the static listenerObject, shared by all instances.
        this.listenerObject = listenerObject;
        clientHandler = new ClientHandler(this);

        language.load(context);

    }

    Thread processWBFile;
    // can receive ApiHostList object
    @Override
    public void start(ZoomLayout zoomLayoutView, final ApiHostList apiHostList) {
        final ShapeCanvasView shapeCanvasView = zoomLayoutView.drawArea;

        if (TextUtils.isEmpty(apiHostList.logHost) || TextUtils.isEmpty(apiHostList.mobApiHost)) {
            if (listenerObject.errorMsgInterface != null) {
                listenerObject.errorMsgInterface.errorCode(514);
            }

            return;
        } else {
            TutorMeetConstants.LOG_HOST = apiHostList.logHost;
            TutorMeetConstants.MOB_API_HOST = apiHostList.mobApiHost;

            executor.execute(new AddSessionLog(TutorMeetConstants.LOG_PLAYBACK, "Play"));
        }

        isVideoOn = true;

        // The connect wait, the HTTP requests and the log parsing all block, so they run in
        // doInBackground rather than on the calling thread.
        new AsyncTask<Void, Void, String>() {


            @Override
            protected String doInBackground(Void... voids) {

                connection = new RtmpConnection();

                connection.getParameters().put("IOTimeout", 60);
                connection.getParameters().put("inactivityTimeout", 60);
                connection.setEncoding(AmfVersion.VERSION_0);

                connection.setOwner(clientHandler);
                connection.addListener(PlaybackConnection.this);

                // Each connect gets a distinct name from the user name ("null" until it is
                // changed) and a random suffix from 0 to 1000 inclusive.
                String urlBuilder = "rtmp://" + serverIP + "/" + TutorMeetConstants.PLAYBACK_APP_NAME + "/" + sessionSn + "_" + loggedInSuccessUserName +"_" + Math.round(Math.random()*1000);
                connection.connect(urlBuilder, new Object[]{null, "", "", "false"});

                // wait up to 60 seconds for the connection
                int timer = 0;
                while (!connection.isConnected()) {
                    try {
                        Thread.sleep(10);
                        // 6000 polls of 10 ms each add up to the 60 seconds; when they run out,
                        // error code 0 is reported and the task ends. An exception thrown during
                        // sleep is ignored and polling goes on.
                        if (++timer >= 6000) {
                            if (!connection.isConnected()) {
                                if (listenerObject.errorMsgInterface != null) {
                                    listenerObject.errorMsgInterface.errorCode(0);
                                }
                                return null;
                            }
                        }
                    } catch (Exception ex) {

                    }
                }


                // initialize handlers
                whiteboardHandler = new WhiteboardHandler(zoomLayoutView);

                whiteboardHandler.isPlayback = true;

                users_soHandler = new Users_soHandler(context, connection, shapeCanvasView, whiteboardHandler);
                // The steps are chained: slides first, because downloadPPT names pages on
                // whiteboardHandler, then the log, then the shared object and replay. A false from
                // either step skips everything after it, and that step has already reported its
                // own error code.
                if(downloadPPT()) {
                    if (readRecordingWBData(sessionSn, sessionRoomId)) {

                        createSharedObject(shapeCanvasView);

                        if(Connection.listenerObject.playbackInterface != null){
                            // Length in whole seconds from the presenter's first entry to the last
                            // logged event; for example, a last event at 3,600,000 ms with the
                            // presenter in at 600,000 ms gives 3000.
                            long seesionLength = (eventList.get(eventList.size()-1).time - presenterInTime)/1000;
                            Connection.listenerObject.playbackInterface.setStreamLength(seesionLength);
                        }

                        // The stream path here has the same room_sn/sn_name form that
                        // createNetStream plays.
                        connection.call("getStreamLengthFromClient",null, new Object[]{loggedInSuccessUserName, sessionRoomId+"_"+sessionSn+"/"+sessionSn+"_"+TutorMeetConstants.PRESENTER_VIDEO_NAME});

                        processWBFile = new Thread(new ProcessWBFile());
                        processWBFile.start();

                    }

                }

                return null;
            }
        }.execute((Void) null);
    }

    /**
     * Joins the "users_so" shared object on the open connection using AMF3. Its owner is a new
     * Users_soHandler, separate from the one held in users_soHandler.
     */
    final void createSharedObject(ShapeCanvasView shapeCanvasView){

        // create and register shared object event services

        users_so = new RtmpSharedObject("users_so");
        users_so.addListener(new UsersSharedObjectListener(this));
        users_so.setEncoding(AmfVersion.VERSION_3);

        users_so.connect(connection, "users_so");
        users_so.setOwner(new Users_soHandler(context, connection, shapeCanvasView, whiteboardHandler));


    }

    /**
     * Returns true only when the response carries both pptUrl and picUrl and the XML at pptUrl
     * parses. Each file element's name attribute becomes, in document order, the image name of the
     * page with the same index; picUrl is later used as their prefix. Every failure reports error
     * 512.
     */
    final boolean downloadPPT(){
        boolean return_value = false;

        String urlStr = TutorMeetConstants.WEB_PROTOCOL + "://"+TutorMeetConstants.MOB_API_HOST +"/mobcommon/webapi/aftersession/1/getmaterialurl";
        String data = null;
        JSONObject jsonObject;
        try{
            // Builds a form body with each key and value URL-encoded. A null field makes
            // URLEncoder.encode throw, which ends up in the catch below as error 512.
            data = URLEncoder.encode("sessionSn",  "UTF-8") + "=" + URLEncoder.encode(sessionSn, "UTF-8");
            data += "&" + URLEncoder.encode("sessionRoomId", "UTF-8") + "=" +
                    URLEncoder.encode(sessionRoomId, "UTF-8");
            data += "&" + URLEncoder.encode("compStatus", "UTF-8") + "=" +
                    URLEncoder.encode(connectionParams.compStatus, "UTF-8");
            data += "&" + URLEncoder.encode("materialSn", "UTF-8") + "=" +
                    URLEncoder.encode(connectionParams.materialSn, "UTF-8");

            jsonObject = utils.httpPost(urlStr, data);
            String pptUrl = jsonObject.getJSONObject("data").getString("pptUrl");
            picUrl = jsonObject.getJSONObject("data").getString("picUrl");

            if(!TextUtils.isEmpty(pptUrl) && !TextUtils.isEmpty(picUrl)){
                URL url = new URL(pptUrl);

                Document doc;
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                org.xml.sax.InputSource inputSource = new org.xml.sax.InputSource(url.openStream());
                doc = builder.parse(inputSource);

                doc.getDocumentElement().normalize();

                NodeList pptList = doc.getElementsByTagName("file");
                // The page count is set from the number of file elements before each page's name
                // is filled in.
                whiteboardHandler.setNumOfPage(pptList.getLength());
                for (int i=0; i < pptList.getLength(); i++){
                    // A file element without a name attribute throws here, and all slide loading
                    // fails with error 512.
                    whiteboardHandler.pages[i].pageImageName = pptList.item(i).getAttributes().getNamedItem("name").getNodeValue();
                }

                return_value=true;
            }
            else{
                if(listenerObject.errorMsgInterface != null){
                    listenerObject.errorMsgInterface.errorCode(512);
                }

            }

        }


        catch(Exception e){
            if(listenerObject.errorMsgInterface != null){
                listenerObject.errorMsgInterface.errorCode(512);
            }

        }


        return return_value;
    }

    /**
     * Fetches the log URL from the response's "data" string, reads the log line by line into
     * eventList, sorts it and runs parseWBFile. Any exception, including one bad time value,
     * discards the whole read and reports error 513.
     */
    final boolean readRecordingWBData(String sessionSn,String sessionRoomId){
        boolean return_value = false;

        String urlStr = TutorMeetConstants.WEB_PROTOCOL + "://" + TutorMeetConstants.MOB_API_HOST + "/mobcommon/webapi/aftersession/1/getrecordingurl";
        String data = null;
        JSONObject jsonObject;
        try {

            // The recording server is named as serverIP on port 81.
            data = URLEncoder.encode("host", "UTF-8") + "=" + URLEncoder.encode(serverIP + ":81", "UTF-8");
            data += "&" + URLEncoder.encode("sessionSn", "UTF-8") + "=" +
                    URLEncoder.encode(sessionSn, "UTF-8");
            data += "&" + URLEncoder.encode("sessionRoomId", "UTF-8") + "=" +
                    URLEncoder.encode(sessionRoomId, "UTF-8");

            jsonObject = utils.httpPost(urlStr, data);
            String wbUrl = jsonObject.getString("data");
            if (Connection.DEBUG) {
                Log.d("sessionroommodule", "readRecordingWBData: " + wbUrl);
            }

            if (!TextUtils.isEmpty(wbUrl)) {

                final URL url = new URL(wbUrl);
                // Lines are split only on "\n", so Windows line endings leave a trailing "\r" that
                // is removed below.
                Scanner s = new Scanner(url.openStream()).useDelimiter("\n");

                String rawFileLine;
                String[] splitedFileLine;
                String[] recordSplitedFileLine;
                while (s.hasNext()) {
                    rawFileLine = s.next();
                    // remove BOM
                    if(rawFileLine.startsWith(UTF8_BOM)){
                        rawFileLine = rawFileLine.substring(1);
                    }
                    if ( rawFileLine.endsWith( "\r" ) )
                    {
                        rawFileLine = rawFileLine.substring(0, rawFileLine.length()-1);
                    }
                    // The limit of 3 keeps any further "-" inside the third field; for example,
                    // "1500-C-a-b" gives ["1500", "C", "a-b"].
                    splitedFileLine = rawFileLine.split("-", 3);
                    recordSplitedFileLine = rawFileLine.split("\\|");
                    // Lines without a "-", such as blank ones, are skipped instead of failing.
                    if (splitedFileLine.length >= 2) {
                        SessionEvent sessionEvent = new SessionEvent(splitedFileLine,recordSplitedFileLine);
                        eventList.add(sessionEvent);
                    }
                }

                // Collections.sort is stable, so events with the same time keep their order from
                // the file.
                Collections.sort(eventList);

                parseWBFile();

                readFinish = true;
                return_value = true;
            } else {
                if (listenerObject.errorMsgInterface != null) {
                    listenerObject.errorMsgInterface.errorCode(513);
                }

            }
        } catch (Exception e) {

            if (listenerObject.errorMsgInterface != null) {
                listenerObject.errorMsgInterface.errorCode(513);
            }

        }


        return return_value;
    }

    int currentPageNum;
    /**
     * Overwritten in the constructor by connectionParams.clockStartMin; it is the minute appended
     * to the scheduled start date.
     */
    private int classStartMin=30;
    private boolean isFirstStudent;
    /**
     * Set false by close, which stops the loops in parseWBFile and ProcessWBFile early.
     */
    boolean isPlaying;
    /**
     * Makes one pass over the sorted events to create a stream for each publisher's first record
     * event and to pair each logout with that publisher's next entry. A second pass moves the
     * presenter to the front and fixes presenterInTime, sessionTime and every stream's time base.
     * Record events whose first "|" field contains "IT_" are ignored here and everywhere else.
     */
    private void parseWBFile(){
        SessionEvent event;
        sessionTime = 0;
        for(int i =0 ;i<eventList.size() && isPlaying;i++){

            event = eventList.get(i);
            if(event.eventType.equals(TutorMeetConstants.PLAYBACK_INIT_EVENT)){
                playbackInitTime = event.time;
            }
            else if(event.eventType.equals(TutorMeetConstants.PLAYBACK_RECORD_EVENT) && !event.eventParams[2].split("\\|")[0].contains("IT_")){
                roomType=Integer.parseInt(event.recordParams[2]);
                int streamIndex = findRecordNetStream(event);
                String[] eventParmas = event.eventParams[2].split("\\|");
                boolean isPresenter = false;
                // Every presenter entry maps to the one PRESENTER_VIDEO_NAME stream, whatever name
                // it was published under.
                if(event.recordParams[1].equals("1"))
                {
                    eventParmas[0]= TutorMeetConstants.PRESENTER_VIDEO_NAME;
                    isPresenter=true;
                    // For these three room types, the presenter's first entry sets sessionTime to
                    // the scheduled start: the first ten characters of sessionSn (year to hour)
                    // plus classStartMin, read as a GMT+8 time. A parse failure leaves sessionTime
                    // unchanged.
                    if(roomType==TutorMeetConstants.ROOM_TYPE_WEBCAST1||roomType==TutorMeetConstants.ROOM_TYPE_20MIN_SHORT_SESSION||roomType==TutorMeetConstants.ROOM_TYPE_10MIN_SHORT_SESSION)
                        if(streamIndex<0){
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                            Date date = null;
                            try {
                                date = sdf.parse((sessionSn.substring(0,10)+classStartMin));
                                sessionTime=date.getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                }else{

                    int role=Integer.parseInt(event.recordParams[2]);
                    // isFirstStudent latches, so only the earliest such entry sets sessionTime.
                    if(!isFirstStudent&&(role!=TutorMeetConstants.ROOM_TYPE_WEBCAST1&&role!=TutorMeetConstants.ROOM_TYPE_20MIN_SHORT_SESSION&&role!=TutorMeetConstants.ROOM_TYPE_10MIN_SHORT_SESSION)) {
                            isFirstStudent=true;
                            sessionTime=event.time;// 取學生最早進的時候
                    }
                }
                // Streams are created only on a publisher's first entry; later entries reuse that
                // stream and are found again by name.
                if(streamIndex<0) {
                    createNetStream(event.time, eventParmas[0], isPresenter, this);
                }
            }
            else if(event.eventType.equals(TutorMeetConstants.PLAYBACK_LOGOUT_EVENT)){
                // Scans forward from the logout for the next record event with the same publish
                // name. If one is found, the logout and that entry are stored as an absence; if
                // none is found, nothing is stored.
                int streamIndex = findRecordNetStream(event);
                if(streamIndex>=0) {
                     RecordNetStream netStream = recordNetStreams.get(streamIndex);
                     String[] eventParmas;

                    for (int j = i; j < eventList.size(); j++) {

                        if (eventList.get(j).eventType.equals(TutorMeetConstants.PLAYBACK_RECORD_EVENT) && !event.eventParams[2].split("\\|")[0].contains("IT_")) {
                            eventParmas = eventList.get(j).eventParams[2].split("\\|");
                            if (eventList.get(j).recordParams[1].equals("1")){
                                eventParmas[0] = TutorMeetConstants.PRESENTER_VIDEO_NAME;
                            }
                            if(netStream.publishName.equals(eventParmas[0])){
                                netStream.leaveTime.add(event.time);
                                netStream.enterTime.add(eventList.get(j).time);
                                recordNetStreams.remove(streamIndex);
                                recordNetStreams.add(streamIndex,netStream);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // The presenter is moved to index 0 here. If sessionTime falls before the presenter's
        // entry it becomes entry + 1000 ms; for example, an entry at 100,000 with sessionTime 0
        // gives 101,000. checkPresenterIn then pushes it past any absence.
        for(int i=0;i<recordNetStreams.size();i++){
            RecordNetStream netStream=recordNetStreams.get(i);
            PlaybackReceiver rcv = (PlaybackReceiver)netStream.netStream.getPlayer();
            rcv.audioTimestamp = 0;

            if(netStream.isPresenter)
            {
                recordNetStreams.remove(i);
                recordNetStreams.add(0,netStream);

                presenterInTime=netStream.initialTime;
                if(sessionTime<presenterInTime){
                    sessionTime=presenterInTime+1000;
                }
                checkPresenterIn(sessionTime);
            }

        }
        // A stream's time base is its entry offset from the presenter; a student entering at
        // 130,000 with the presenter at 100,000 gets 30,000.
        for(int i=0;i<recordNetStreams.size();i++){
            RecordNetStream netStream=recordNetStreams.get(i);
            netStream.playbackNetStream.updateTimeBase(netStream.initialTime-presenterInTime);
        }
        // Takes back the extra second; in the example above, 101,000 becomes 100,000 and the gap
        // reported to the listener is (100,000 − 100,000) / 1000 = 0.0 seconds.
        sessionTime= sessionTime-1000;
        sessionStartTime=sessionTime;
        if(listenerObject.playbackInterface != null){
            listenerObject.playbackInterface.setSessionStartTimeGap((double)(sessionTime - presenterInTime)/1000);
        }
        if (Connection.DEBUG) { Log.d("sessionroommodule", "parseWBFile finish"); }
    }


    /**
     * Assumes index 0 is the presenter. If the time lies strictly inside an absence, the field
     * moves to the re-entry time + 1000. For example, an absence from 200,000 to 260,000 turns
     * 230,000 into 261,000. Later pairs are still tested against the parameter, not the updated
     * field.
     */
    public void checkPresenterIn(long sessionTime){

        RecordNetStream netStream=recordNetStreams.get(0);
        for(int i = 0;i< netStream.leaveTime.size() && i< netStream.enterTime.size();i++) {
            if(sessionTime > netStream.leaveTime.get(i) && sessionTime<netStream.enterTime.get(i)){
                this.sessionTime= netStream.enterTime.get(i) + 1000;
            }
        }
    }
    /**
     * Starts playing room_sn/sn_name from 0, then at once pauses it and clears its buffer so
     * nothing plays until replay reaches its entry. Audio is always received, video only for the
     * presenter. The PlaybackNetStream gets initialTime as its time base and owns the stream, and
     * the entry is appended to the list.
     */
    public void createNetStream(long initialTime,String publishedName,boolean isPresenter,PlaybackConnection connection){
        RecordNetStream recordNetStream = new RecordNetStream();
        recordNetStream.initialTime = initialTime;
        recordNetStream.publishName = publishedName;
        recordNetStream.netStream = new RtmpStream(this.connection);
        recordNetStream.netStream.play(new PlaybackReceiver(videoView1, videoView2), sessionRoomId+"_"+sessionSn+"/"+sessionSn+"_"+publishedName, 0);

        ((PlaybackReceiver)recordNetStream.netStream.getPlayer()).clearBuffer();
        ((PlaybackReceiver)recordNetStream.netStream.getPlayer()).streamState=PlaybackReceiver.PAUSE;
        recordNetStream.netStream.pause();
        recordNetStream.netStream.receiveAudio(true);
        if(isPresenter){

            recordNetStream.netStream.receiveVideo(true);
            recordNetStream.isPresenter=true;
        } else{
            recordNetStream.netStream.receiveVideo(false);
            recordNetStream.isPresenter = false;
        }

        recordNetStream.netStream.addListener(new PlaybackNetStreamEventListener(recordNetStream));
        recordNetStream.playbackNetStream = new PlaybackNetStream(recordNetStream,
               connection);
        recordNetStream.playbackNetStream.setTimeBase(recordNetStream.initialTime);
        recordNetStream.playbackNetStream.isPause = true;
        recordNetStream.netStream.setOwner(recordNetStream.playbackNetStream);
        recordNetStreams.add(recordNetStream);
    }
    /**
     * Changes the entry's initial time and moves it to the end of the list, which shifts the
     * indices of every stream after it.
     */
    public void updateNetStream(int index,long initialTime){
        RecordNetStream recordNetStream = recordNetStreams.get(index);
        recordNetStream.initialTime = initialTime;
        recordNetStreams.remove(index);
        recordNetStreams.add(recordNetStream);
    }

    /**
     * Index of the first event after the last replay point; ProcessWBFile sets it and recoverWb
     * continues from it.
     */
    int preloadIndex;
    /**
     * Applies one logged event to the live view. A student's entry resumes its stream in
     * WAIT_TO_SYNC state, page and shape events draw on the whiteboard, chat goes to the chat
     * listener, and pointer and mouse events move the remote cursors.
     */
    public void wb_msg_handling(SessionEvent event){


        if(event.eventType.equals(TutorMeetConstants.PLAYBACK_RECORD_EVENT) && !event.eventParams[2].split("\\|")[0].contains("IT_")){
            // A presenter entry only sets presenterLogin, because ProcessWBFile or recoverWb
            // starts the presenter stream.
            if(event.recordParams[1].equals("1"))
            {
                if(!presenterLogin) {
                    presenterLogin = true;
                }
            }
            else{
                int streamIndex = findRecordNetStream(event);
                RecordNetStream netStream = recordNetStreams.get(streamIndex);
                ((PlaybackReceiver)netStream.netStream.getPlayer()).isReceiving = true;
                ((PlaybackReceiver)netStream.netStream.getPlayer()).streamState=PlaybackReceiver.NORMAL;
                netStream.playbackNetStream.setState(PlaybackNetStream.WAIT_TO_SYNC);
                netStream.netStream.resume();
                netStream.playbackNetStream.isPause = false;
            }
        }
        else if(event.eventType.equals(TutorMeetConstants.PLAYBACK_LOGOUT_EVENT)){
            // logout events are handled while parsing the recording
        }
        else if(event.eventType.equals(TutorMeetConstants.PLAYBACK_PAGE_EVENT)){
            // Builds a full-size image object from picUrl plus the page's image name. Page numbers
            // at or beyond the page count are ignored.
            currentPageNum = Integer.parseInt(event.eventParams[2]);
            if(currentPageNum<whiteboardHandler.pages.length){
                WhiteboardHandler.whiteboardObj whiteboardObj = whiteboardHandler.new whiteboardObj();
                whiteboardObj.id="0";
                whiteboardObj.shapeType = WhiteboardHandler.IMAGE;
                whiteboardObj.property[0] = 5;
                whiteboardObj.property[1] = 4;
                whiteboardObj.property[2] = "0";
                whiteboardObj.property[3] = WhiteboardGeneralSetting.playgroundWidth;
                whiteboardObj.property[4] = WhiteboardGeneralSetting.playgroundHeight;
                whiteboardObj.property[5] = picUrl + whiteboardHandler.pages[currentPageNum].pageImageName;
                whiteboardObj.property[6] = 1;
                whiteboardObj.property[7] = -1;
                whiteboardObj.property[8] = 0;

                // An event time of exactly 1 clears the board and draws straight onto the current
                // view; any other time adds the object to the numbered page's stored content.
                if(event.time==1){
                    whiteboardHandler.clearWhiteboard();
                    whiteboardHandler.addChild("0", WhiteboardHandler.IMAGE, whiteboardObj);
                    whiteboardHandler.setCurrentPageNum(currentPageNum);
                }
                else
                    whiteboardHandler.addChildAtPage(whiteboardObj,currentPageNum);
            }
        }
        else  if(event.eventType.equals(TutorMeetConstants.PLAYBACK_SHAPE_EVENT)){

            // The shape id is the last "|" field and the type is the second. An event with time 1
            // also resets both cursors, and clears the board first when the id is "0".
            WhiteboardHandler.whiteboardObj whiteboardObj =whiteboardHandler.getWhiteboardObj(event.recordParams);
            whiteboardObj.id = event.recordParams[event.recordParams.length-1];
            whiteboardObj.shapeType = event.recordParams[1];

            if(event.time==1){
                users_soHandler.resetWebMouseFromSrvr();
                users_soHandler.resetWebPointerFromSrvr();
                if(event.recordParams[event.recordParams.length-1].equals("0"))
                    whiteboardHandler.clearWhiteboard();
                whiteboardHandler.addChild(event.recordParams[event.recordParams.length-1], event.recordParams[1], whiteboardObj);
            }
            else {
                whiteboardHandler.addChildAtPage(whiteboardObj, currentPageNum);
            }


        }
        else  if(event.eventType.equals(TutorMeetConstants.PLAYBACK_CHAT_EVENT)){
            // Chat comes in two layouts: header and text as separate "|" fields, or one field with
            // the text after "<h3>". For example, "<h1>user1 10:05</h1><h3>hi</h3>" gives header
            // "<h1>user1 10:05</h1>" and text "hi". Headers containing " to " are dropped.
            if(event.recordParams.length>=2) {
                if(!event.recordParams[0].contains(" to "))
                    sendMessage(event.recordParams[0], event.recordParams[1]);
            }
            else{
                String fullmsg=event.recordParams[0];
                int startindex=fullmsg.indexOf("<h3>");
                if(startindex>=0) {
                   String msg = fullmsg.substring(startindex+4);
                   msg = msg.replace("</h3>","");
                   if(!event.recordParams[0].substring(0,startindex).contains(" to "))
                        sendMessage(event.recordParams[0].substring(0,startindex), msg);
                }
            }
        }
        else if(event.eventType.equals(TutorMeetConstants.PLAYBACK_CLAP_HANDS_EVENT)){
            // Runs playClapHands on its own thread so the caller does not wait for it.
            Thread clapHandsThread=new Thread(new clapHandsThread());
            clapHandsThread.start();
        }


        else if(event.eventType.equals(TutorMeetConstants.PLAYBACK_POINTER_EVENT)){


            String[] pointers = event.eventParams[2].split("\\|");
            // Only exactly two fields, x and y, move the pointer; anything else is ignored.
            if(pointers.length==2) {

               users_soHandler.webPointerFromSrvr("",pointers[0],pointers[1]);
            }
        }
        else if(event.eventType.equals(TutorMeetConstants.PLAYBACK_MOUSE_EVENT)){

            String[] mouse = event.eventParams[2].split("\\|");
            if(mouse.length==2) {

                users_soHandler.webMouseFromSrvr("",mouse[0],mouse[1]);
            }
        }
        else if(event.eventType.equals(TutorMeetConstants.PLAYBACK_DELETE_SHAPE_EVENT)){
            // Events with time 1 remove by the third "-" field from the live board; others remove
            // the last "|" field's id from the current page.
            if(event.eventParams.length >= 3) {
                if (event.time == 1) {
                    whiteboardHandler.removeChild(event.eventParams[2]);
                } else {

                    whiteboardHandler.removeChildAtPage(event.recordParams[event.recordParams.length - 1], currentPageNum);
                }
            }
        }
    }
    class clapHandsThread implements Runnable {
        @Override
        public void run() {
            clientHandler.playClapHands();

        }
    }

    @Override
    public void pause(){
        for(int i=0;i<recordNetStreams.size();i++){
            RecordNetStream netStream=recordNetStreams.get(i);
            if(((PlaybackReceiver)netStream.netStream.getPlayer()).streamState==PlaybackReceiver.NORMAL){
                ((PlaybackReceiver)netStream.netStream.getPlayer()).pause();
                try {
                    netStream.netStream.pause();
                    netStream.playbackNetStream.isPause = true;
                }catch (Exception e){
                    if(listenerObject.errorMsgInterface != null){
                        listenerObject.errorMsgInterface.errorCode(16);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void resume(){
        for(int i=0;i<recordNetStreams.size();i++){
            RecordNetStream netStream=recordNetStreams.get(i);
            if(((PlaybackReceiver)netStream.netStream.getPlayer()).streamState==PlaybackReceiver.USER_PAUSE){
                ((PlaybackReceiver)netStream.netStream.getPlayer()).resume();
                try {
                    netStream.netStream.resume();
                    netStream.playbackNetStream.isPause = false;
                }catch (Exception e){
                    if(listenerObject.errorMsgInterface != null){
                        listenerObject.errorMsgInterface.errorCode(16);
                    }
                    break;
                }
            }
        }
    }
    /**
     * The target is in seconds from sessionStartTime, and 0 is raised to 1. For example, 90 gives
     * sessionStartTime + 90,000 ms. Every stream is paused and its buffer cleared, and the
     * presenter's timer is cleared. The old replay thread is stopped, the pages are cleared and
     * ProcessWBFile runs again from the first event.
     */
    public void seek(int targetTime){ // seconds

        if (Connection.DEBUG) { Log.d("sessionroommodule", "sessionTime seek to " + (sessionStartTime + targetTime*1000)); }
        if(targetTime==0)
            targetTime = 1;

        isSessionStart=false;

        sessionTime = sessionStartTime + Long.parseLong("" + targetTime * 1000);
        if(listenerObject.remoteControlInterface != null){
            listenerObject.remoteControlInterface.isLoadingFinish(false);
        }
        RecordNetStream recNetStream;
        for(int i =0;i< recordNetStreams.size();i++){
            recNetStream = recordNetStreams.get(i);
            if(recNetStream.netStream != null && this.connection != null) {

                try {
                    recNetStream.netStream.pause();
                }catch (Exception e){
                    if(listenerObject.errorMsgInterface != null){
                        listenerObject.errorMsgInterface.errorCode(16);
                    }
                    break;
                }
                recNetStream.playbackNetStream.isPause=true;
                ((PlaybackReceiver)recNetStream.netStream.getPlayer()).clearBuffer();
                recNetStream.playbackNetStream.isPlaying=false;
            }
            recNetStream.playbackNetStream.isPlaying=true;
            if(recNetStream.isPresenter){
                ((PlaybackReceiver)recNetStream.netStream.getPlayer()).clearTimer();
            }
        }
        try {
            if(processWBFile != null) {
                // The interrupt mainly cuts short the old replay's final ten-second sleep. Its
                // loops do not check the interrupt flag, so join waits at most five seconds for
                // them.
                processWBFile.interrupt();
                processWBFile.join(5000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        whiteboardHandler.clearPages();
        preloadIndex=0;
        processWBFile = new Thread(new ProcessWBFile());
        processWBFile.start();

    }
    /**
     * Clearing isPlaying first stops the replay loops. Each stream is then closed, its receiver
     * released and its reference nulled, and the list is emptied. Failures while closing the
     * shared object or the connection are ignored.
     */
    public void close(){
        isPlaying=false;
        for(int i =0;i< recordNetStreams.size();i++){
            RecordNetStream netStream = recordNetStreams.get(i);
            if(netStream.netStream != null){
                netStream.netStream.close();
                if(netStream.netStream.getPlayer()!=null)
                {
                    netStream.playbackNetStream.isPlaying = false;
                    ((PlaybackReceiver)netStream.netStream.getPlayer()).release();
                }
                recordNetStreams.get(i).netStream=null;
            }
        }
        recordNetStreams.clear();
        clientHandler.stopSessionMusic();
        try {
            if(users_so != null) users_so.close();
            if(connection != null) connection.close();
        } catch (Exception e) {

        }
    }

    /**
     * Replays the log in three passes: find the highest page number, apply every non-stream event
     * up to sessionTime, then start and seek the streams whose entry falls in that range. It then
     * signals loading finished and, after ten seconds, sets presenterLogin.
     */
    class ProcessWBFile implements Runnable {
        @Override
        public void run() {
            try {
                if (Connection.DEBUG) { Log.d("sessionroommodule", "ProcessWBFile start"); }
                ArrayList<SessionEvent> recordEvents = new ArrayList<>();
                SessionEvent event;
                isSessionStart=true;

                int numOfPages = 0;
                for (int i =0;i< eventList.size() && isPlaying;i++){

                    event =  eventList.get(i);
                    if(event.eventType.equals(TutorMeetConstants.PLAYBACK_PAGE_EVENT)) {
                        int pageNum = Integer.parseInt(event.eventParams[2]);
                        if(pageNum>numOfPages)
                            numOfPages = pageNum;
                    }
                }
                // Page numbers start at 0, so a highest page of 7 gives 8 pages, replacing the
                // count downloadPPT set.
                whiteboardHandler.setNumOfPage(numOfPages+1);

                for (int i =0;i< eventList.size() && isPlaying;i++){
                    event =  eventList.get(i);
                    // Events after the target are not replayed here; preloadIndex keeps where
                    // recoverWb should continue.
                    if(event.time > sessionTime){
                        preloadIndex = i;
                        break;
                    }

                    // Stream entries are deferred until the board is rebuilt. Clap events are
                    // skipped so a seek does not replay their sound.
                    if(event.eventType.equals(TutorMeetConstants.PLAYBACK_RECORD_EVENT) && !event.eventParams[2].split("\\|")[0].contains("IT_")){
                        recordEvents.add(event);
                    }else if(!event.eventType.equals(TutorMeetConstants.PLAYBACK_CLAP_HANDS_EVENT))
                    {
                        wb_msg_handling(event);
                    }
                }

                whiteboardHandler.reDrawPage(currentPageNum);

                RecordNetStream recNetStream;
                for(int i=0;i<recordEvents.size() && isPlaying;i++){
                        event = recordEvents.get(i);

                        int streamIndex= findRecordNetStream(event);
                        if(streamIndex>=0)
                            recNetStream = recordNetStreams.get(streamIndex);
                        else
                            continue;
                        // Only the record event that created a stream has the stream's
                        // initialTime, so each stream is started once. On the initial start,
                        // non-presenter streams start only if they entered before sessionTime.
                        if (recNetStream.initialTime ==  event.time && (recNetStream.isPresenter || sessionTime != sessionStartTime || (recNetStream.initialTime < sessionTime))) {
                            long totalLeaveTime=0;
                            // Adds up absences finished before sessionTime. For example, a student
                            // entering at 100,000 and away from 150,000 to 180,000 gives a seek at
                            // 200,000 of 200,000 − 100,000 − 30,000 = 70,000 ms into the
                            // recording.
                            for(int j = 0;j< recNetStream.leaveTime.size();j++){
                                if(recNetStream.leaveTime.get(j) < sessionTime && recNetStream.enterTime.get(j) < sessionTime){
                                    totalLeaveTime+=recNetStream.enterTime.get(j)-recNetStream.leaveTime.get(j);
                                }else if(recNetStream.leaveTime.get(j) < sessionTime){
                                    if(recNetStream.isPresenter){
                                        sessionTime = recNetStream.enterTime.get(j);
                                    }else{
                                        totalLeaveTime+=sessionTime-recNetStream.leaveTime.get(j);
                                    }
                                    break;
                                }
                            }

                            if (recNetStream.isPresenter && sessionTime != sessionStartTime) {
                                isSeeking = true;
                                if(totalLeaveTime>0)
                                    isNeedRecover=true;
                            }

                            ((PlaybackReceiver)recNetStream.netStream.getPlayer()).isReceiving = true;
                            ((PlaybackReceiver)recNetStream.netStream.getPlayer()).streamState = PlaybackReceiver.NORMAL;

                            recNetStream.netStream.resume();
                            recNetStream.playbackNetStream.isPause = false;
                            recNetStream.isSeeking = true;
                            // A stream that had any absence is marked to resync after it starts
                            // again.
                            if(totalLeaveTime>0)
                                recNetStream.playbackNetStream.isReSync = true;
                            ((PlaybackReceiver) recNetStream.netStream.getPlayer()).clearBuffer();
                            // Seeks to the millisecond offset within this publisher's own
                            // recording.
                            recNetStream.netStream.seek(sessionTime - recNetStream.initialTime-totalLeaveTime);
                            if (Connection.DEBUG) {
                                Log.d("sessionroommodule", recNetStream.publishName + " sessionTime seek to: " + (sessionTime - recNetStream.initialTime  - totalLeaveTime) + ", totalLeaveTime: " + totalLeaveTime);
                            }
                            recNetStream.playbackNetStream.setState(PlaybackNetStream.WAIT_TO_SYNC);
                        }

                }
                if(listenerObject.remoteControlInterface != null){
                    listenerObject.remoteControlInterface.isLoadingFinish(true);
                }
                // An interrupt from seek during this sleep skips setting presenterLogin.
                Thread.sleep(10000);
                presenterLogin = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Continues replay from preloadIndex up to presenterInTime plus syncAdjustBaseCurTimeCode
     * seconds. A stream whose first entry falls in that range is resumed and moved forward by the
     * gap between the sync code and its current time code; for example, getTime 40,000 with codes
     * 50 and 45 seeks to 45,000. The board is then cleared and the current page redrawn.
     */
    public void recoverWb(int currentTime){
        SessionEvent event;
        for(int i = preloadIndex; i < eventList.size();i++){
            event = eventList.get(i);
            if(event.time > presenterInTime + syncAdjustBaseCurTimeCode*1000) {
                preloadIndex = i;
                break;
            }
            if(event.eventType.equals(TutorMeetConstants.PLAYBACK_RECORD_EVENT) && !event.eventParams[2].split("\\|")[0].contains("IT_")){
                int streamIndex= findRecordNetStream(event);

                RecordNetStream recNetStream = recordNetStreams.get(streamIndex);
                if (event.time ==  recNetStream.initialTime) {
                    ((PlaybackReceiver)recNetStream.netStream.getPlayer()).isReceiving = true;
                    ((PlaybackReceiver)recNetStream.netStream.getPlayer()).streamState = PlaybackReceiver.NORMAL;

                    recNetStream.netStream.resume();
                    recNetStream.playbackNetStream.isPause = false;
                    recNetStream.isSeeking=true;
                    recNetStream.netStream.seek(recNetStream.netStream.getTime() + (syncAdjustBaseCurTimeCode-recNetStream.playbackNetStream.curTimeCode)*1000.0);

                }
            }
            else{
                if(!event.eventType.equals(TutorMeetConstants.PLAYBACK_CLAP_HANDS_EVENT))
                  wb_msg_handling(event);
            }
        }

        whiteboardHandler.clearWhiteboard();
        whiteboardHandler.reDrawPage(currentPageNum);
    }
    /**
     * Presenter events map to PRESENTER_VIDEO_NAME, others to the first "|" field of the third "-"
     * part. Returns the first stream with that name, or -1.
     */
    private int findRecordNetStream(SessionEvent event){


        String[] splitResult;
        splitResult = event.eventParams[2].split("\\|");
        if (event.recordParams[1].equals("1")) {
            splitResult[0] = TutorMeetConstants.PRESENTER_VIDEO_NAME;
        }
        for(int i=0;i< recordNetStreams.size();i++){

            if(recordNetStreams.get(i).publishName.equals(splitResult[0])){
                return i;
            }
        }
        return -1;
    }
    private int findRecordNetStream(String publishName){
        for(int i=0;i< recordNetStreams.size();i++){
            if(recordNetStreams.get(i).publishName.equals(publishName)){
                return i;
            }
        }
        return -1;
    }

    /**
     * The header must look like "<h1>name time</h1>". The sender runs from after "<h1>" to the
     * last space and the time from that space to "</h1>", so "<h1>user1 10:05</h1>" gives "user1"
     * and " 10:05". Senders containing "IT_" in any case are dropped.
     */
    private void sendMessage(String msg,String text){

        if (DEBUG) { Log.d("sessionroommodule", msg); }
        int nameStart=msg.indexOf("<h1>");
        int index=msg.lastIndexOf(" ");
        String sender=msg.substring((nameStart+4),index);
        String time=msg.substring(index,msg.indexOf("</h1>"));
        Utils.ChatMessage chatMessage=null;
        if(!sender.toUpperCase().contains("IT_")) {
            chatMessage = utils.new ChatMessage(sender, time, text, "");
            if(listenerObject.chatMsgChangeListener != null){
                listenerObject.chatMsgChangeListener.chatChange(chatMessage);
            }
        }
    }

    /**
     * The Unicode byte order mark, stripped from the start of each log line.
     */
    public final String UTF8_BOM = "\uFEFF";
}
