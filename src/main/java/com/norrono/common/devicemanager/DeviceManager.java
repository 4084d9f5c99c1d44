/*
 * Runs a BBDevice through scanning, connecting, binding, reading its profile and track list,
 * downloading and converting tracks, uploading them to a server and writing serverEE data, as a
 * state machine built from inner DMState subclasses. Public API methods and the BBDeviceCallbacks
 * implementation turn events into DMStateMessage values and pass them to handleStateMsg. Holding
 * m_stateLock, handleStateMsg gives each message to the current state's handle, which may call
 * setDMState to enter the next state before exiting the old one. Most device results are moved
 * onto new worker threads, and follow-up messages are often posted from a thread after a 300 ms
 * sleep, so they reach whichever state is current once the running transition has ended. States
 * share the track list m_logFileInfosList, the file being processed, the high-layer receiver and
 * the auto-reconnect flag, and report outcomes upward through IDeviceCallback.
 */
package com.norrono.common.devicemanager;

import android.os.Handler;

import com.norrono.bbcp.BBDevice;
import com.norrono.bbcp.BBDeviceAdapter;
import com.norrono.bbcp.BBDeviceCallbacks;
import com.norrono.bbcp.BleManager;
import com.norrono.bbcp.DeviceLogFileInfo;
import com.norrono.common.common.BtLog;
import com.norrono.common.common.CommonLib;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.common.PreferenceManagerEx;
import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.DataItemSet.DIDistance;
import com.norrono.common.dataprovider.DataItemSet.DIName;
import com.norrono.common.dataprovider.DataProvideOperator;
import com.norrono.common.dataprovider.DataProvideOperator.DPActiveType;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.StaticDataManager;
import com.norrono.common.dataprovider.StaticDataManager.VehicleDataUpdateObj;
import com.norrono.common.dataprovider.TrackDataBike;
import com.norrono.common.dataprovider.TrackDataBike.TrackBikeDataItemType;
import com.norrono.common.dataprovider.TrackDataMulti;
import com.norrono.common.dataprovider.TrackDataMulti.TrackMultiDataItemType;
import com.norrono.common.dataprovider.TrackDataRun;
import com.norrono.common.dataprovider.TrackDataRun.TrackRunDataItemType;
import com.norrono.common.dbhelper.DBDevTrackDataBase;
import com.norrono.common.dbhelper.DBDevTrackDataBike;
import com.norrono.common.dbhelper.DBDevTrackDataMulti;
import com.norrono.common.dbhelper.DBDevTrackDataRun;
import com.norrono.common.dbhelper.DBDevTrackManager;
import com.norrono.common.dbhelper.DBStaticDataShanghai;
import com.norrono.shanghai.util.NorronoTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.norrono.common.devicemanager.IDeviceManager.DMStatus.*;

/**
 * Holds all state for one connection. Each state object is created once per manager and reused on
 * every visit, so per-state fields such as flags and counters keep their values between visits
 * unless that state's enter or exit clears them.
 */
public class DeviceManager implements IDeviceManager{

    public static final boolean IS_ENABLE_AUTO_BLE = false;
    /**
     * deviceConnect sets this to false and deviceServerEEConnect sets it to true. DeviceInfoState
     * reads it after a successful profile read to choose between ServerEEState and the track list.
     */
    private boolean mIsActServerEEOnly = false;

    /**
     * One instance of each state, built with the manager. setDMState moves m_dmState between these
     * references, and other code identifies them through getState.
     */
    private DMState         m_nonState = new NonState(this);
    private DMState         m_scanState = new ScanState(this);
    private DMState         m_connectState = new ConnectState(this);
    private DMState         m_bindState = new BindState(this);
    private DMState         m_deviceInfoState = new DeviceInfoState(this);
    private DMState         m_trackListState = new TrackListState(this);
    private DMState         m_readyState = new ReadyState(this);
    private DMState         m_fileLoadState = new  FileLoadState(this);
    private DMState         m_autoLoadState = new  AutoLoadState(this);
    private DMState         m_uploadState = new  UploadState(this);
    private DMState         m_serverEEState = new  ServerEEState(this);

    /**
     * Lock held by handleStateMsg, resetState and NonState's auto-connect thread. Dispatching a
     * message, and any transitions it causes, therefore run one at a time across the many worker
     * threads this class starts.
     */
    private final Object    m_stateLock = new Object();
    private String          m_uploadServerUrl = "http://api.upload.example/parsers/mobileUpload";

    private String          m_deviceAddress = "";
    /**
     * Receiver of results reported upward. It may be null; most call sites check it and catch any
     * exception thrown by the receiver, so a failing receiver does not stop the worker thread
     * before its state message has been handled.
     */
    private IDeviceCallback m_highLayerDeviceCallBack = null;
    private IScanDeviceCallbacks m_highLayerScanDeviceCallBack = null;
    private BBDevice        m_device = null;

    /**
     * Current state, starting at NonState. Only setDMState assigns it, either to the target state
     * or, if the target refuses in enter, back to the previous one.
     */
    private DMState m_dmState = m_nonState;
    /**
     * Track entries for the connected device. TrackListState rebuilds this list from each
     * track-list read and keeps only entries whose device sport code maps to a known activity.
     * Auto load, upload, naming and the public list API all read or update the same objects in it.
     */
    private List<DeviceLogFileInfoEx> m_logFileInfosList = new ArrayList<DeviceLogFileInfoEx>();
    /**
     * When true, ReadyState starts an auto-load pass on entry if some entry has neither a local
     * copy nor a server copy.
     */
    private boolean         m_isAutoLoadingFileFromDevice = true;
    /**
     * Entry currently being read from the device. FileLoadState sets it, and onDataRead and
     * onProgressUpdate read it to say which file a result or progress value belongs to.
     */
    private DeviceLogFileInfoEx m_currentProcessFile = null;

    /**
     * Key passed to BBDevice.bind by BindState. setUserAccount replaces it with a key derived from
     * the account.
     */
    private String          m_bleBindID = "00000000"; //"00000000" : default bind key
    private String          m_userAccount = null;
    /**
     * Expiry value that ServerEEManager.isValidServerEEByDevice checks before a write. After a
     * successful serverEE write, onDataWrite copies the manager's file expiry value into it.
     */
    private long            m_deviceServerEEExpiredDay = 0;
    /**
     * Supplies the serverEE file and its expiry; set through setServerEEManager. While it is null,
     * ServerEEState only logs and no write takes place.
     */
    private ServerEEManager m_serverEEManager = null;

    /**
     * Parsed from the profile bytes that onDataRead receives after DeviceInfoState's readProfile.
     * A parse failure turns the profile read into GetDeviceInfoFail.
     */
    private DeviceProfile m_deviceProfile = new   DeviceProfile();

    private static final String DBG_TAG = "DeviceManager";

    /**
     * Read by NonState.enter. If it is true when NonState is entered with Disconnect,
     * ConnectDeviceFail or Reset while BBDevice reports 0, a new connect to m_deviceConnectParam
     * starts. ConnectState.enter clears it; deviceConnectEx and deviceDisconect set it from their
     * arguments.
     */
    public boolean  m_isAutoReconnect = false;
    /**
     * Address and receiver of the last connect request, kept so that NonState's auto-connect and
     * deviceReConnect can repeat it. ConnectState.enter also stores its own param here.
     */
    public DeviceConnectParam m_deviceConnectParam = null;

    /**
     * App-side activity codes stored in DeviceLogFileInfoEx. activityType holds Run, Bike,
     * MultiSport or Non, and subActivityType may also hold Swimming or Transation.
     */
    public static final int ActivityType_Run = 0;
    public static final int ActivityType_Bike = 1;
    public static final int ActivityType_Swimming = 102;
    public static final int ActivityType_MultiSport = 9;
    public static final int ActivityType_Transation = 101;
    public static final int ActivityType_Non = 99;

    /**
     * Sport codes as they appear in the device's sportType and in the converted summary's sport
     * value. getMappingActivityTypeFromDevice and generateDevTrackIfo translate them into the
     * app-side codes above.
     */
    public static final int FitActivityType_multisport = 18;
    public static final int FitActivityType_cycling = 2;
    public static final int FitActivityType_running = 1;
    public static final int FitActivityType_swimming = 5;
    public static final int FitActivityType_transition = 3;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DeviceManager m_uniqueInstance = null;

    /**
     * Checks once without the lock for the common case, then checks again under the class lock, so
     * two threads racing on the first call build only one instance.
     */
    public static DeviceManager getInstance()
    {
        if( m_uniqueInstance == null)
        {
            synchronized (DeviceManager.class)
            {
                if( m_uniqueInstance == null)
                {
                    m_uniqueInstance = new DeviceManager();
                }
            }
        }

        return m_uniqueInstance;
    }

    /**
     * Field initializers, including every state object and m_deviceCallback, run before this body.
     * ConnectState's watchdog creates an android.os.Handler with no Looper argument, and such a
     * Handler binds to the Looper of the constructing thread. The manager must therefore be built
     * on a thread that has a Looper, such as the main thread.
     */
    public DeviceManager()
    {
        BtLog.logD(DBG_TAG,"on DeviceManager constructor");

        m_device = new BBDevice(GlobalInfo.getAppContext());
    }

    /**
     * Pair that deviceConnectEx hands to ConnectState.enter as the ConnectDevice param.
     */
    private class DeviceConnectParam
    {
        String deviceAddress;
        IDeviceCallback highLayerDeviceCallBack;
    }

    /**
     * Wraps one track entry reported by the device with the app's own flags. Entries with both
     * isLocalFileExist and isSavedToServer false are the ones auto load fetches. name is filled in
     * by updateLogFileName, and activityType and subActivityType come from
     * getMappingActivityTypeFromDevice.
     */
    public class DeviceLogFileInfoEx
    {
        public DeviceLogFileInfo m_deviceLogFileInfo = null;
        public boolean isSavedToServer = false;
        public boolean isLocalFileExist = false;
        public int activityType = ActivityType_Non;
        public int subActivityType = ActivityType_Non;
        public String name = "";

        DeviceLogFileInfoEx()
        {
        }
    }

    /**
     * Decodes the device profile reply: a run of items, each a two-character key followed by
     * content and ended by a zero byte. The SD item is the exception: its four-byte value is read
     * by length because it may itself contain zero bytes. parserItemContent assigns only
     * m_serverEEDays and m_serverEEExpiredDate from these items.
     */
    public class DeviceProfile
    {

        /**
         * Two-character item keys, compared with the text formed from the first two bytes of an
         * item.
         */
        public final String ServerEEDurationDays = "SE";
        public final String ServerEEExpiredDay = "SD";

        //get from device when connect device
        public	String m_deviceBindingKey;
        public  int m_profileHeight;
        public  int m_profileWeight;
        public  int m_profileAge;
        public  int m_profileGender;

        public int m_timeFormat;
        public int m_dateFormat;
        public int m_unitFormat;

        public int m_serverEEDays;
        public long m_serverEEExpiredDate;

        /**
         * Key-to-content map that exists only during a single parser call and is set back to null
         * afterwards.
         */
        private Map<String, byte[]> m_innerItems;

        public  DeviceProfile()
        {
            m_deviceBindingKey = "";
            m_profileHeight = 0;
            m_profileWeight = 0;
            m_profileAge = 0;
            m_profileGender = 0;
            m_timeFormat = 0;
            m_dateFormat = 0;
            m_unitFormat = 0;
            m_serverEEDays = 0;
            m_serverEEExpiredDate = 0;
            m_innerItems = null;
        }

        /**
         * Returns false for null input, for a malformed byte stream, or for an SE item shorter
         * than two bytes. On success the two serverEE fields hold the values found, and a key that
         * is absent leaves its field unchanged.
         */
        public boolean parser( byte[] data)
        {
            if( data == null)
                return false;

            boolean result = false;

            // A fresh map on each call, so items from an earlier reply never mix with this one.
            m_innerItems = new HashMap<String, byte[]>();
            if( parserToItems( m_innerItems, data) == true)
            {
                result = parserItemContent(m_innerItems);
            }

            m_innerItems = null;

            return result;
        }

        /**
         * Walks the bytes once, collecting a segment in tmpArray until a zero byte and then
         * storing it through parserItems. At the start of each segment it checks whether the next
         * two bytes spell SD. If they do, it copies the key and the four bytes after it as one
         * item, whatever their values, and skips past them. Example:
         * S,E,'3','0',0,S,D,0x00,0x01,0x51,0x80 gives SE with "30" and SD with its four raw bytes,
         * even though SD's value holds a zero byte.
         */
        boolean parserToItems( Map<String, byte[]> innerItems, byte[] data)
        {
            byte[] tmpArray = new byte[1024];
            int tmpArrayLength = 0;

            for(int i=0; i<data.length; i++)
            {
                // A zero byte ends the current segment. parserItems ignores segments shorter than
                // three bytes, so consecutive zeros, or a key with no content, store nothing.
                if( data[i] == 0)
                {
                    parserItems( innerItems, tmpArray, tmpArrayLength);
                    tmpArrayLength = 0;
                }
                else
                {
                    // The SD test needs a second byte, so it runs only when one exists. It runs
                    // before the byte is copied, so an SD key never enters the ordinary segment
                    // path.
                    if( tmpArrayLength == 0 &&
                            (i + 1) < data.length )
                    {
                        // Bytes are cast straight to char, so only bytes holding the ASCII codes
                        // of S and D can match the key.
                        char[] token = new char[2];
                        token[0] = (char)data[i];
                        token[1] = (char)data[i+1];
                        String tokenStr = String.valueOf(token);

                        if( ServerEEExpiredDay.equals(tokenStr) == true)
                        {
                            tmpArray[0] = data[i];
                            tmpArray[1] = data[i+1];

                            //SD: 2 byte key followed by a 4 byte value
                            if( (i + 5) >= data.length)
                                return false;

                            {
                                // The check just above makes a truncated SD item fail the whole
                                // parse instead of reading past the end of data. Here the four
                                // value bytes are copied whatever they hold.
                                tmpArray[2] = data[i+2];
                                tmpArray[3] = data[i+3];
                                tmpArray[4] = data[i+4];
                                tmpArray[5] = data[i+5];
                                parserItems( innerItems, tmpArray, 6);
                                // Five increments here plus the loop's own step move i past all
                                // six bytes of the item, to the byte after the value.
                                i++;i++;i++;i++;i++;
                            }

                            // The next byte starts a new segment. If that byte is a zero, it only
                            // flushes an empty segment, which parserItems drops.
                            tmpArrayLength = 0;
                            continue;
                        }
                    }

                    // A segment longer than the 1024-byte buffer fails the whole parse instead of
                    // overflowing tmpArray.
                    if( tmpArrayLength >= tmpArray.length)
                        return false;

                    tmpArray[tmpArrayLength] = data[i];
                    tmpArrayLength++;
                }
            }

            // A final segment with no closing zero byte is not stored.
            return true;
        }

        /**
         * Splits a collected segment into its two-byte key and the remaining bytes. A later item
         * with the same key overwrites an earlier one in the map. The key is decoded with the
         * platform default charset, which gives the expected letters for ASCII bytes.
         */
        boolean parserItems( Map<String, byte[]> innerItems, byte[] item, int tmpArrayLength)
        {
            if( tmpArrayLength < 3)
                return false;

            byte[] aKey = new byte[2];
            aKey[0] = item[0];
            aKey[1] = item[1];
            String key = new String(aKey);

            // content is a separate array, so tmpArray can be reused for the next segment.
            byte[] content = new byte[tmpArrayLength-2];
            System.arraycopy(item, 2, content, 0, tmpArrayLength-2);
            innerItems.put(key, content);

            return true;
        }

        /**
         * Reads the four bytes as an unsigned big-endian number by placing them in the low half of
         * an eight-byte buffer whose high half is zero. The result therefore lies between 0 and
         * 4,294,967,295. Example: 0x00,0x01,0x51,0x80 gives 0x15180, which is 86,400.
         */
        long convert4ByteArrayToLong( byte[] value)
        {
            byte[] valueArray = new byte[8];
            valueArray[0] = 0;
            valueArray[1] = 0;
            valueArray[2] = 0;
            valueArray[3] = 0;

            valueArray[4] = value[0];
            valueArray[5] = value[1];
            valueArray[6] = value[2];
            valueArray[7] = value[3];

            ByteBuffer buffer = ByteBuffer.wrap(valueArray);
            buffer.order(ByteOrder.BIG_ENDIAN);
            long valueLong = buffer.getLong();

            return valueLong;
        }

        /**
         * Acts only on the SE and SD keys and ignores any others. A short SE value fails the
         * parse, while a short SD value just resets the expiry to 0.
         */
        boolean parserItemContent( Map<String, byte[]> innerItems)
        {
            for(Map.Entry<String, byte[]> entry:innerItems.entrySet())
            {
                if( ServerEEDurationDays.equals(entry.getKey()) == true)
                {
                    byte[] value = entry.getValue();
                    if( value == null || value.length < 2)
                        return false;

                    // The two SE bytes are taken as decimal digits: '3','0' gives 3*10+0 = 30.
                    // Character.getNumericValue gives -1 for a symbol such as '-', so '-','5'
                    // yields -10+5 = -5 rather than a parse failure.
                    m_serverEEDays = Character.getNumericValue(value[0]) * 10 + Character.getNumericValue(value[1]);
                }
                else if( ServerEEExpiredDay.equals(entry.getKey()) == true)
                {
                    byte[] value = entry.getValue();
                    if( value == null || value.length < 4)
                    {
                        m_serverEEExpiredDate = 0;
                    }
                    else
                    {
                        m_serverEEExpiredDate = convert4ByteArrayToLong(value);
                    }

                    BtLog.logD(DBG_TAG,"DeviceProfile get serverEE expired date: " + m_serverEEExpiredDate);
                }
            }

            return true;
        }
    }

    /**
     * Base for every state. It stores the state's type and its own flag for high-layer callbacks,
     * and provides the transition and deferred-message helpers. setDMState and
     * sendStateMsgByThread act on the manager's shared m_dmState, so it makes no difference which
     * state instance they are called on.
     */
    protected abstract class DMState implements IDMState
    {
        DeviceManager m_deviceManager = null;
        private DMStateType m_state = null;
        /**
         * Only FileLoadState changes this flag. It turns it off for automatic loads, so that
         * downloads started by the auto-load pass raise neither onLogFileConverted nor
         * onLogFileRead.
         */
        private boolean m_isCallBackEnable = true; //by default enable call back function

        protected DMState( DeviceManager deviceManager, DMStateType state)
        {
            m_deviceManager = deviceManager;
            m_state = state;
        }

        /**
         * Switches m_dmState to the target before calling its enter, so anything enter logs or
         * dispatches already sees the new state as current. If enter returns false, the old state
         * is restored and its exit is not called. Otherwise the old state's exit runs after the
         * new state's enter, so cleanup done in exit comes last, such as ScanState stopping the
         * scan or FileLoadState clearing its flags.
         */
        protected boolean setDMState(DMState state, DMStateMessage msg, Object param)
        {
            BtLog.logD(DBG_TAG, "setDMState - from : " + m_dmState.getState() + "   to : " + state.getState() + "  Msg : " + msg);

            DMState orgState = m_dmState;
            m_dmState = state;

            if( m_dmState.enter(msg, param) == false)
            {
                m_dmState = orgState;

                BtLog.logD(DBG_TAG, "setDMState - fail ");

                return false;
            }
            orgState.exit(msg, param);

            BtLog.logD(DBG_TAG, "setDMState - success ");

            return true;
        }

        /**
         * Queues a message instead of dispatching it now: a new thread sleeps 300 ms and then
         * calls handleStateMsg, which waits for m_stateLock. States use this from inside enter or
         * handle, so the message is handled only after the running transition has finished, by
         * whichever state is current at that point. The method always returns true, because it
         * only reports that the thread was started.
         */
        protected boolean sendStateMsgByThread( final DMStateMessage msg, final Object param)
        {
            BtLog.logD(DBG_TAG, "sendStateMsgByThread:  Msg : " + msg);

            Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        sleep(300);
                        handleStateMsg(msg, param);
                    }
                    catch (InterruptedException e)
                    {
                        BtLog.logE(DBG_TAG, "call sendStateMsgByThread exception with Msg : " + msg);
                        e.printStackTrace();
                    }
                }
            };

            thread.start();
            return true;
        }

        protected DMStateType getState()
        {
            return m_state;
        }

        protected void setCallBackEnable( boolean isEnable)
        {
            m_isCallBackEnable = isEnable;
        }

        protected boolean isCallBackEnable()
        {
            return m_isCallBackEnable;
        }

        /**
         * Logs both the current state and this object's own type. During enter these are the same,
         * because setDMState switches the current state first.
         */
        protected void logEnter( DMStateMessage msg)
        {
            {
                BtLog.logD(DBG_TAG, "State : " + m_dmState.getState() + "  enter Msg : " + msg + "  [" + this.getState() + "]  BBDevice state [" + m_device.hashCode() + " : " + m_device.getConnectionState() + "]");
            }
        }

        protected void logHandle( DMStateMessage msg)
        {
            {
                BtLog.logD(DBG_TAG, "State : " + m_dmState.getState() + "  handle Msg : " + msg + "  [" + this.getState() + "]  BBDevice state ["   + m_device.hashCode() + " : " + m_device.getConnectionState() + "]");
            }
        }
    }

    /**
     * One-shot timer on an android.os.Handler: start posts a disconnect to run after m_timer
     * milliseconds, and stop cancels it. When it fires, it either disconnects BBDevice directly or
     * goes through deviceDisconect, which first offers the current state a chance to abort its
     * transfer.
     */
    private class StateWatchDog
    {
        private static final int TIMER_INTERVAL = 5000;
        private static final  int TIMER_INTERVAL_ABORT = 10000;
        private static final int TIMER_INTERVAL_CONNECTING = 60000;

        int m_timer = TIMER_INTERVAL;
        DMStateType m_state = DMStateType.NonState;
        /**
         * When true, the timer calls BBDevice.disconnect directly. This skips deviceDisconect's
         * abort attempt and its own dispatch of Disconnect when BBDevice refuses the disconnect.
         */
        boolean m_isForceDisconnect = false;

        /**
         * new Handler() binds to the Looper of the thread that builds this object. The runnable
         * therefore runs on that thread, not on the worker threads that may call start and stop.
         */
        private Handler m_handler = new Handler();
        private Runnable m_runnable = new Runnable()
        {
            public void run()
            {
                BtLog.logE(DBG_TAG, "State : " + m_state + "  sent disconnect by watch dog");

                if( m_isForceDisconnect == true)
                {
                    m_device.disconnect();
                }
                else
                {
                    deviceDisconect(m_isAutoReconnect);
                }
            }
        };

        public StateWatchDog( DMStateType state)
        {
            m_state = state;
        }

        public StateWatchDog( DMStateType state, int timer)
        {
            m_timer = timer;
            m_state = state;
        }

        public StateWatchDog( DMStateType state, int timer, boolean isForceDisconnect)
        {
            m_timer = timer;
            m_state = state;
            m_isForceDisconnect = isForceDisconnect;
        }

        /**
         * Calling start twice without stop queues the runnable twice. stop removes every pending
         * post of it.
         */
        public void start()
        {
            BtLog.logD(DBG_TAG, "State : " + m_state + "  start watch dog = " + m_timer);

            m_handler.postDelayed(m_runnable, m_timer);

        }

        public void stop()
        {
            BtLog.logD(DBG_TAG, "State : " + m_state + "  stop watch dog");

            m_handler.removeCallbacks(m_runnable);
        }
    }

    /**
     * Identifies each state in logs, for getCurrentState, and in FileLoadState's record of which
     * state asked for a file.
     */
    public enum DMStateType
    {
        NonState,
        ScanState,
        ConnectState,
        BindState,
        DeviceInfoState,
        TrackListState,
        ReadyState,
        FileLoadState,
        AutoLoadState,
        UploadState,
        ServerEEState;
    }

    /**
     * enter returns false to refuse a transition, which makes setDMState roll back. handle returns
     * false when the current state does not accept a message, and handleStateMsg passes that
     * answer back to the caller.
     */
    interface IDMState
    {
        boolean enter(DMStateMessage msg, Object param);
        boolean handle(DMStateMessage msg, Object param);
        boolean exit(DMStateMessage msg, Object param);
    }

    /**
     * A message is used either as the argument of the current state's handle, via handleStateMsg,
     * or as the msg argument of setDMState, where it tells the next state's enter why it is being
     * entered.
     */
    public enum DMStateMessage
    {
        Non,
        Reset,
        StartScan,
        StopScan,
        ConnectDevice,
        ConnectDeviceFail,
        ReconnectDevice,
        BindDevice,
        BindCertifySuccess,
        BindCertifyFail,
        BindCertifyFailWithDisconnect,
        GetDeviceInfo,
        GetDeviceInfoSuccess,
        GetDeviceInfoFail,
        AbortGetDeviceInfo,
        GetTrackList,
        GetTrackListSuccess,
        GetTrackListFail,
        AbortGetTrackList,
        Ready,
        GetTrackFile,
        GetTrackFileSuccess,
        GetTrackFileFail,
        CancelGetTrackFile,
        AbortGetTrackFile,
        UploadTrackFile,
        UploadTrackFileSuccess,
        UploadTrackFileFail,
        UploadGetTrackFile,
        UploadGetTrackFileSuccess,
        UploadGetTrackFileFail,
        AutoLoad,
        AutoGetTrackFile,
        AutoGetTrackFileSuccess,
        AutoGetTrackFileFail,
        AutoReady,
        NoticeServerEEUpdate,
        SetServerEE,
        SetServerEESuccess,
        SetServerEEFail,
        AbortSetServerEE,
        FileLoadAbortToDisconnect,
        Disconnect
    }

    /**
     * Idle state with no device connection. Its handle accepts StartScan, ConnectDevice,
     * ReconnectDevice and Reset.
     */
    private class NonState extends DMState
    {
        protected NonState(DeviceManager deviceManager)
        {
            super(deviceManager, DMStateType.NonState);
        }

        /**
         * Starts the auto-connect on a new thread, because this is called from inside enter. The
         * thread takes m_stateLock, so when the current transition runs under that lock the
         * connect waits until the transition finishes. It then moves straight to ConnectState with
         * the stored parameters, without going through handle, and does nothing if no parameters
         * are stored.
         */
        private void enterConnectState()
        {
            Thread aThread= new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized(m_stateLock)
                    {
                        if( m_deviceConnectParam != null)
                            setDMState(m_connectState, DMStateMessage.ConnectDevice, m_deviceConnectParam);
                    }
                }
            });

            aThread.start();
        }

        @Override
        public boolean enter(DMStateMessage msg, Object param)
        {
            logEnter(msg);

            // If BBDevice still reports any state other than 0 when NonState is entered, BBDevice
            // is only asked to disconnect; no auto-connect starts on this entry.
            int bbdeviceState = m_device.getConnectionState();
            if( bbdeviceState != 0) // 0: disconnected
            {
                BtLog.logE(DBG_TAG, "State : " + m_dmState.getState() + "  state is insync with BBDevice : " + bbdeviceState);
                BtLog.logD(DBG_TAG, "State : " + m_dmState.getState() + "  call BBDevice disconnect");

                m_device.disconnect();
            }
            else
            {
                if( msg == DMStateMessage.Disconnect ||
                        msg == DMStateMessage.ConnectDeviceFail ||
                        msg == DMStateMessage.Reset )
                {
                    //if need to reconnect, auto to connect
                    if( m_isAutoReconnect == true)
                    {
                        BtLog.logD(DBG_TAG, "State : " + m_dmState.getState() + "auto enter to connect state");
                        enterConnectState();
                    }
                }
            }

            // Always returns true, so a move into NonState is never refused and rolled back.
            return true;
        }

        @Override
        public boolean handle(DMStateMessage msg, Object param)
        {
            logHandle(msg);

            if( msg == DMStateMessage.StartScan)
            {
                return setDMState(m_scanState, msg, param);
            }
            else if( msg == DMStateMessage.ConnectDevice)
            {
                return setDMState(m_connectState, msg, param);
            }
            else if( msg == DMStateMessage.ReconnectDevice)
            {
                // ReconnectDevice skips ConnectState and binds directly; BindState.enter calls
                // bind with the current key.
                return setDMState(m_bindState, msg, param);
            }else if( msg == DMStateMessage.Reset)
            {
                // Reset while idle is accepted and reported as success, but changes nothing.
                return true;
            }

            return false;
        }

        @Override
        public boolean exit(DMStateMessage msg, Object param)
        {
            return true;
        }
    }

    private class ScanState extends DMState
    {
        /**
         * Each scan result is forwarded to m_highLayerScanDeviceCallBack, read when the result
         * arrives, so replacing that field takes effect for the next result.
         */
        BBDeviceAdapter.ScanDeviceCallbacks mScanCallbacks = new BBDeviceAdapter.ScanDeviceCallbacks()
        {
            public void onScanDevice(final String address, final String name, final int rssi, final byte[] scanRecord)
            {
                // Each result gets its own thread, so the high-layer receiver never runs on the
                // adapter's callback thread and a slow receiver does not hold up later results.
                // Results can therefore reach it in any order.
                Thread aThread= new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if( m_highLayerScanDeviceCallBack != null)
                        {
                            m_highLayerScanDeviceCallBack.onScanDevice(address, name, rssi, scanRecord);
                        }
                    }
                });

                aThread.start();
            }

        };

        protected ScanState(DeviceManager deviceManager)
        {
            super(deviceManager, DMStateType.ScanState);
        }

        private void stopScanDevice()
        {
            BBDeviceAdapter aBBDeviceAdapter = m_device.getAdapter();

            {
                BtLog.logD(DBG_TAG, "State : " + m_dmState.getState() + "  call BBDevice adapter stop scan");
            }

            aBBDeviceAdapter.stopScanDevice();
        }

        private void startScanDevice(IScanDeviceCallbacks callbacks)
        {
            BBDeviceAdapter aBBDeviceAdapter = m_device.getAdapter();

            {
                BtLog.logD(DBG_TAG, "State : " + m_dmState.getState() + "  call BBDevice adapter start scan");
            }

            aBBDeviceAdapter.startScanDevice(mScanCallbacks);
        }

        @Override
        public boolean enter(DMStateMessage msg, Object param)
        {
            logEnter(msg);

            // Clears BindState's failure count, so the bind that follows this scan starts its
            // retries from zero.
            if( m_bindState != null)
            {
                ((BindState)m_bindState).resetTryCounter();
            }

            boolean result = false;

            // Only StartScan may enter. Any other message makes enter return false and leaves the
            // previous state in place.
            if( msg == DMStateMessage.StartScan)
            {
                startScanDevice(m_highLayerScanDeviceCallBack);

                result = true;
            }

            return result;
        }

        @Override
        public boolean handle(DMStateMessage msg, Object param)
        {
            logHandle(msg);

            boolean result = false;

            if( msg == DMStateMessage.StopScan)
            {
                // The scan is stopped here and again in exit when setDMState leaves this state;
                // Reset does the same.
                stopScanDevice();
                setDMState(m_nonState, msg, param);

                result = true;
            }
            else if( msg == DMStateMessage.ConnectDevice)
            {
                // A connect request during the scan moves to ConnectState. exit then stops the
                // scan, after ConnectState.enter has already called connect.
                result = setDMState(m_connectState, msg, param);
            }else if( msg == DMStateMessage.Reset)
            {
                stopScanDevice();
                result = setDMState(m_nonState, msg, param);
            }

            return result;
        }

        @Override
        public boolean exit(DMStateMessage msg, Object param)
        {
            stopScanDevice();
            return true;
        }
    }

    /**
     * Waits for BBDevice.connect to complete. A watchdog started on entry and stopped on exit, set
     * to TIMER_INTERVAL_CONNECTING (60,000 ms), disconnects BBDevice directly if
     * onConnectCompleted has not moved the machine on by then.
     */
    private class ConnectState extends DMState
    {
        private StateWatchDog m_watchDog = new StateWatchDog(getState(), StateWatchDog.TIMER_INTERVAL_CONNECTING, true);

        protected ConnectState(DeviceManager deviceManager)
        {
            super(deviceManager, DMStateType.ConnectState);
        }

        /**
         * Moves to NonState with ConnectDeviceFail from a new thread, because it is called while
         * setDMState is still inside this state's enter.
         */
        private void failToConnectDevice()
        {
            Thread aThread= new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    setDMState(m_nonState, DMStateMessage.ConnectDeviceFail, m_deviceConnectParam);
                }
            });

            aThread.start();
        }

        @Override
        public boolean enter(DMStateMessage msg, Object param)
        {
            logEnter(msg);

            // Clearing the flag here means connect below is always called with false. A later
            // ConnectDeviceFail into NonState then starts no auto-connect unless something sets
            // the flag again, for example deviceDisconect(true).
            if( m_isAutoReconnect == true)
                m_isAutoReconnect = false;

            if( param == null )
            {
                failToConnectDevice();
            }
            // The param is kept as the saved connect request, which NonState's auto-connect and
            // deviceReConnect reuse.
            m_deviceConnectParam = (DeviceConnectParam)param;

            if( msg == DMStateMessage.ConnectDevice )
            {
                DeviceConnectParam paramData = (DeviceConnectParam)param;

                // A new connection starts with an empty track list; TrackListState rebuilds it
                // after binding.
                m_logFileInfosList.clear();
                m_deviceAddress = paramData.deviceAddress;
                // The receiver from the request replaces the current one before any result of this
                // connect is reported.
                m_highLayerDeviceCallBack = paramData.highLayerDeviceCallBack;

                {
                    BtLog.logD(DBG_TAG, "State : " + m_dmState.getState() + " (enter)  call BBDevice connect");
                }

                m_device.connect(m_deviceAddress, m_isAutoReconnect, m_deviceCallback);

                // Started only after connect has been issued. exit stops it on every way out of
                // this state.
                m_watchDog.start();

                return true;
            }
            else if( msg == DMStateMessage.ReconnectDevice || msg == DMStateMessage.BindCertifyFail   )
            {
                // Entering with ReconnectDevice or BindCertifyFail succeeds without issuing a
                // connect or starting the watchdog.
                return true;
            }

            return false;
        }

        @Override
        public boolean handle(DMStateMessage msg, Object param)
        {
            logHandle(msg);

            // BindDevice comes from onConnectCompleted when the connect result is 0.
            if( msg == DMStateMessage.BindDevice)
            {
                return setDMState(m_bindState, msg, param);
            }
            else if( msg == DMStateMessage.ConnectDeviceFail)
            {
                return setDMState(m_nonState, msg, param);
            }
            else if( msg == DMStateMessage.Disconnect)
            {
                return setDMState(m_nonState, msg, param);
            }else if( msg == DMStateMessage.Reset)
            {
                m_device.disconnect();
                return setDMState(m_nonState, msg, param);
            }
            return false;
        }

        @Override
        public boolean exit(DMStateMessage msg, Object param)
        {
            m_watchDog.stop();
            return true;
        }
    }

    /**
     * Sends the bind key and waits for onBonded. BIND_TRY_LIMITED = 1 allows one repeat. The first
     * BindCertifyFail disconnects without auto-reconnect and leaves the counter at 1. A second
     * failure while that count is kept resets the counter and disconnects with auto-reconnect
     * turned on.
     */
    private class BindState extends DMState
    {
        private static final int BIND_TRY_LIMITED = 1;

        private int m_tryCounter = 0;

        protected BindState(DeviceManager deviceManager)
        {
            super(deviceManager, DMStateType.BindState);
        }

        public int getTryCounter()
        {
            return m_tryCounter;
        }

        public void resetTryCounter()
        {
            m_tryCounter = 0;
        }

        /**
         * True only while exactly one failure has been counted: 1 is not 0, and 1 is less than 1 +
         * 1. onBonded reads it before dispatching, so the high layer is not told about a bond
         * result that follows an earlier failure.
         */
        public boolean isInRetry()
        {
            if( m_tryCounter != 0 && m_tryCounter < (BIND_TRY_LIMITED + 1))
                return true;

            return false;
        }

        @Override
        public boolean enter(DMStateMessage msg, Object param)
        {
            logEnter(msg);

            boolean result = false;

            if( msg == DMStateMessage.BindDevice ||
                    msg == DMStateMessage.ReconnectDevice )
            {
                // A null or empty key is replaced by the field's initial default before bind is
                // called.
                if( m_bleBindID == null ||
                        m_bleBindID.isEmpty() )
                {
                    m_bleBindID = new String("00000000");
                }

                {
                    BtLog.logD(DBG_TAG, "State : " + m_dmState.getState() + " (enter)  call BBDevice bind");
                }

                m_device.bind(m_bleBindID);

                result = true;
            }

            return result;
        }

        @Override
        public boolean handle(DMStateMessage msg, Object param)
        {
            logHandle(msg);

            // Success clears the failure count and goes straight on to the profile read. The
            // result of that transition becomes the result of handle.
            if( msg == DMStateMessage.BindCertifySuccess)
            {
                resetTryCounter();
                return setDMState( m_deviceInfoState, DMStateMessage.GetDeviceInfo, null);
            }
            else if( msg == DMStateMessage.BindCertifyFail)
            {
                // With BIND_TRY_LIMITED = 1, the first failure makes the counter 1, which is not
                // above the limit, so deviceDisconect(false) is called. A second failure makes it
                // 2, so the counter is reset and deviceDisconect(true) sets auto-reconnect before
                // disconnecting.
                m_tryCounter++;

                if( m_tryCounter > BIND_TRY_LIMITED)
                {
                    resetTryCounter();

                    deviceDisconect(true); //try to reconnect
                }else
                {
                    deviceDisconect(false);
                }

                // The failure is reported as handled although the state does not change here. The
                // move to NonState comes from a Disconnect message: deviceDisconect dispatches one
                // itself when BBDevice refuses the disconnect, and otherwise onDisconnectCompleted
                // delivers it.
                return true;
            }
            else if( msg == DMStateMessage.Disconnect)
            {
                return setDMState(m_nonState, msg, param);
            }
            else if( msg == DMStateMessage.Reset)
            {
                resetTryCounter();
                m_device.disconnect();
                return setDMState(m_nonState, msg, param);
            }

            return false;
        }

        @Override
        public boolean exit(DMStateMessage msg, Object param)
        {
            // exit clears the count, so no failures carry over to a later visit to this state.
            resetTryCounter();
            return true;
        }
    }

    /**
     * Reads the device profile; onDataRead parses it and reports GetDeviceInfoSuccess or
     * GetDeviceInfoFail. On success the connection continues to serverEE or to the track list; on
     * failure or abort it is torn down.
     */
    private class DeviceInfoState extends DMState
    {
        private boolean m_abortToDisconnect = false;

        protected DeviceInfoState(DeviceManager deviceManager)
        {
            super(deviceManager, DMStateType.DeviceInfoState);
        }

        private void autoEnterTrackListState()
        {
            Thread aThread= new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    setDMState(m_trackListState, DMStateMessage.GetTrackList, null);
                }
            });

            aThread.start();
        }

        @Override
        public boolean enter(DMStateMessage msg, Object param)
        {
            logEnter(msg);

            boolean result = false;

            if( msg == DMStateMessage.GetDeviceInfo)
            {
                {
                    BtLog.logD(DBG_TAG, "State : " + m_dmState.getState() + " (enter)  call BBDevice readProfile");
                }

                m_device.readProfile();

                result = true;
            }

            return result;
        }

        @Override
        public boolean handle(DMStateMessage msg, Object param)
        {
            logHandle(msg);

            if( msg == DMStateMessage.Disconnect)
            {
                return setDMState(m_nonState, msg, param);
            }
            else if( msg == DMStateMessage.GetDeviceInfoSuccess)
            {
                // A connection opened with deviceServerEEConnect skips the track list and goes
                // straight to the serverEE write.
                if(mIsActServerEEOnly)
                {
                   return setDMState(m_serverEEState, DMStateMessage.SetServerEE, null);
                }

                return setDMState(m_trackListState, DMStateMessage.GetTrackList, null);
            }
            else if( msg == DMStateMessage.GetDeviceInfoFail)
            {
                {
                    BtLog.logD(DBG_TAG, "call BBDevice disconnect");
                }

                // If BBDevice.disconnect returns false, the manager does the disconnect's
                // bookkeeping itself. A Disconnect message is posted to reach NonState, and the
                // high layer receives onDisconnectCompleted(0) as for a completed disconnect. The
                // abort and track-list handlers below follow the same pattern.
                if( m_device.disconnect() != true)
                {
                    {
                        BtLog.logD(DBG_TAG,"call BBDevice disconnect return false");
                    }

                    sendStateMsgByThread(DMStateMessage.Disconnect, null);

                    if( m_highLayerDeviceCallBack != null)
                    {
                        try
                        {
                            BtLog.logD(DBG_TAG,"simulate call m_highLayerDeviceCallBack.onDisconnectCompleted");
                            m_highLayerDeviceCallBack.onDisconnectCompleted(0);
                        }
                        catch (Exception e)
                        {
                            BtLog.logE(DBG_TAG,"simulate call m_highLayerDeviceCallBack.onDisconnectCompleted exception");
                            e.printStackTrace();
                        }
                    }
                }

                return true;
            }
            else if( msg == DMStateMessage.FileLoadAbortToDisconnect)
            {
                {
                    BtLog.logD(DBG_TAG, "call BBDevice abort");
                }

                // If the aborted profile read reports back through onDataRead, any non-zero result
                // there becomes GetDeviceInfoFail and leads to the disconnect above. If abort
                // returns false, AbortGetDeviceInfo is posted to disconnect directly.
                m_abortToDisconnect = true;
                if( m_device.abort() != true)
                {
                    {
                        BtLog.logD(DBG_TAG,"call BBDevice abort return false");
                    }

                    sendStateMsgByThread(DMStateMessage.AbortGetDeviceInfo, null);
                }

                return true;
            }
            else if( msg == DMStateMessage.AbortGetDeviceInfo)
            {
                m_abortToDisconnect = false;
                {
                    BtLog.logD(DBG_TAG, "call BBDevice disconnect");
                }

                if( m_device.disconnect() != true)
                {
                    {
                        BtLog.logD(DBG_TAG,"call BBDevice disconnect return false");
                    }

                    sendStateMsgByThread(DMStateMessage.Disconnect, null);

                    if( m_highLayerDeviceCallBack != null)
                    {
                        try
                        {
                            BtLog.logD(DBG_TAG,"simulate call m_highLayerDeviceCallBack.onDisconnectCompleted");
                            m_highLayerDeviceCallBack.onDisconnectCompleted(0);
                        }
                        catch (Exception e)
                        {
                            BtLog.logE(DBG_TAG,"simulate call m_highLayerDeviceCallBack.onDisconnectCompleted exception");
                            e.printStackTrace();
                        }
                    }
                }

                return true;
            }
            else if( msg == DMStateMessage.Reset)
            {
                BtLog.logD(DBG_TAG, "call BBDevice disconnect");
                m_device.disconnect();
                return setDMState(m_nonState, msg, param);
            }

            return false;
        }

        @Override
        public boolean exit(DMStateMessage msg, Object param)
        {
            m_abortToDisconnect = false;
            return true;
        }
    }

    /**
     * Reads the list of tracks stored on the device and turns it into m_logFileInfosList. It marks
     * which entries already have a usable local copy, gives each entry a display name, and then
     * moves to ReadyState.
     */
    private class TrackListState extends DMState
    {
        private boolean m_abortToDisconnect = false;

        protected TrackListState(DeviceManager deviceManager)
        {
            super(deviceManager, DMStateType.TrackListState);
        }

        /**
         * Runs the account database step before the local file step. Both mark entries in place on
         * the shared list.
         */
        private void FilterNonSavedInstanceFileList()
        {
            //1. Flag file ids recorded for the account
            {
                DBStaticDataShanghai.flagAccountTracks_IsExist(m_logFileInfosList);
            }

            //2. Filter file id from app File System
            {
                flagAccountTracks_IsInstance(m_logFileInfosList);
            }
        }

        /**
         * Marks each entry as local when its id appears in the locally stored track list, then
         * checks that the entry also has summary data in the database. If that data is missing but
         * the stored fit file has it, generateDevTrackIfo rebuilds it. If rebuilding fails, or
         * there is no source at all, the entry is marked not local, so the auto-load pass
         * downloads it again.
         */
        private void flagAccountTracks_IsInstance(List<DeviceLogFileInfoEx> logFileInfosList)
        {
            long trackID;
            boolean ret;
            // Fetched once for the whole loop, so each entry costs one list lookup.
            List<Long> jsonFiileList = NorronoTrack.getTrackList();

            for( DeviceLogFileInfoEx aDeviceLogFileInfoEx : logFileInfosList)
            {
                // trackID is a long, so contains boxes it to Long, which is the type that can
                // equal the list's Long elements.
                trackID = aDeviceLogFileInfoEx.m_deviceLogFileInfo.fileId;
                ret = jsonFiileList.contains(trackID);
                aDeviceLogFileInfoEx.isLocalFileExist = ret;

                if( aDeviceLogFileInfoEx.isLocalFileExist == true)
                {
                    IDeviceManager.DMStatus status = DMStatus_Success;
                    if( DBDevTrackManager.isDevTrackInfoExistInDB(aDeviceLogFileInfoEx.activityType, trackID) == false)
                    {
                        if( DBDevTrackManager.isDevTrackInfoExistInFitFile(aDeviceLogFileInfoEx.activityType, trackID) == true)
                        {
                            String[] filePathNameArray = new String[1];
                            // Only the returned status is used from this call.
                            status = generateDevTrackIfo(aDeviceLogFileInfoEx, filePathNameArray);
                        }
                        else
                        {
                            status = DMStatus_UnknowError;
                        }
                    }

                    if( status != DMStatus_Success )
                    {
                        BtLog.logE(DBG_TAG, "State : " + m_dmState.getState() + "  process track info fail -> " + status);
                        aDeviceLogFileInfoEx.isLocalFileExist = false;
                    }
                }
            }
        }

        /**
         * Returns {activityType, subActivityType} for a device sport code. Running and cycling map
         * to themselves. Swimming, transition and multisport all become a MultiSport activity with
         * the finer kind in the second slot; for example, 5 gives {9, 102}. Unknown codes give
         * {99, 99}, which makes the caller drop the entry.
         */
        private int[] getMappingActivityTypeFromDevice( byte deviceActivityType)
        {
            int[] type = {ActivityType_Non, ActivityType_Non};

            switch (deviceActivityType)
            {
                case FitActivityType_running:
                    type[0] = ActivityType_Run;
                    type[1] = ActivityType_Run;
                    break;
                case FitActivityType_cycling:
                    type[0] = ActivityType_Bike;
                    type[1] = ActivityType_Bike;
                    break;
                case FitActivityType_swimming:
                    type[0] = ActivityType_MultiSport;
                    type[1] = ActivityType_Swimming;
                    break;
                case FitActivityType_multisport:
                    type[0] = ActivityType_MultiSport;
                    type[1] = ActivityType_MultiSport;
                    break;
                case FitActivityType_transition:
                    type[0] = ActivityType_MultiSport;
                    type[1] = ActivityType_Transation;
                    break;
                default:
                    type[0] = ActivityType_Non;
                    type[1] = ActivityType_Non;
                    break;
            }

            return type;
        }

        @Override
        public boolean enter(DMStateMessage msg, Object param)
        {
            logEnter(msg);

            boolean result = false;

            // The track helper's data directory and device id are set before the list is read, so
            // later track operations in this connection run with this device's UUID and path
            // offset.
            if( msg == DMStateMessage.GetTrackList)
            {
                NorronoTrack.setDataDirectory(GlobalInfo.getDeviceTrackPathWo());
                NorronoTrack.setDeviceId( getDeviceUUID());
                GlobalInfo.reSetDeviceTrackPathOffset(getDeviceUUID() + "/");

                {
                    BtLog.logD(DBG_TAG, "State : " + m_dmState.getState() + " (enter)  device UUID = "  + getDeviceUUID());
                }

                {
                    BtLog.logD(DBG_TAG, "State : " + m_dmState.getState() + " (enter)  call BBDevice readLogFileList");
                }

                m_device.readLogFileList();

                result = true;
            }

            return result;
        }

        @Override
        public boolean handle(DMStateMessage msg, Object param)
        {
            logHandle(msg);

            // The list is cleared for every message this state handles, including Disconnect,
            // Reset and the abort messages. Any outcome other than a successful read therefore
            // leaves the list empty.
            DeviceLogFileInfo[] logFileInfos = (DeviceLogFileInfo[])param;
            m_logFileInfosList.clear();

            if( msg == DMStateMessage.GetTrackListSuccess)
            {
                if( logFileInfos != null)
                {
                    int size = logFileInfos.length;
                    for (int i = 0; i < size; i++)
                    {
                        BtLog.logD(DBG_TAG, "List tracks source [" + i + "] : " + logFileInfos[i].fileId
                                + "  type = " + logFileInfos[i].sportType
                                + "  time = " + logFileInfos[i].activityTime
                                + " dist = " + logFileInfos[i].activityDistance
                                + "  isWO = " + logFileInfos[i].isWorkout
                                + " WO id = " + logFileInfos[i].workoutId);

                        DeviceLogFileInfoEx aDeviceLogFileInfoEx = new DeviceLogFileInfoEx();
                        aDeviceLogFileInfoEx.m_deviceLogFileInfo = logFileInfos[i];

                        int[] type = getMappingActivityTypeFromDevice(aDeviceLogFileInfoEx.m_deviceLogFileInfo.sportType);
                        if( type != null && type.length > 1)
                        {
                            try
                            {
                                aDeviceLogFileInfoEx.activityType = type[0];
                                aDeviceLogFileInfoEx.subActivityType = type[1];
                            }
                            catch (Exception e)
                            {

                            }
                        }
                        else
                        {
                            aDeviceLogFileInfoEx.activityType = ActivityType_Non;
                            aDeviceLogFileInfoEx.subActivityType = ActivityType_Non;
                        }

                        // Entries whose sport code has no mapping stay out of the list, so they
                        // never appear in readLogFileList, in auto load or in uploadTrack's
                        // lookup.
                        if(aDeviceLogFileInfoEx.activityType !=ActivityType_Non)
                        {
                            m_logFileInfosList.add(aDeviceLogFileInfoEx);
                        }
                    }

                    // Local-copy flags must be set before names, because updateLogFileName reads
                    // names from the database only for entries marked local.
                    FilterNonSavedInstanceFileList();
                    updateLogFileName(m_logFileInfosList);
                }

                // A success with a null array still moves to ReadyState, with an empty list.
                return setDMState(m_readyState, DMStateMessage.Ready, null);
            }
            else if( msg == DMStateMessage.GetTrackListFail)
            {
                // A failed read moves to NonState; NonState.enter then asks BBDevice to disconnect
                // if it still reports a connection.
                return setDMState(m_nonState, msg, param);
            }
            else if( msg == DMStateMessage.Disconnect)
            {
                return setDMState(m_nonState, msg, param);
            }
            else if( msg == DMStateMessage.FileLoadAbortToDisconnect)
            {
                // Same abort-then-disconnect pattern as DeviceInfoState: abort the list read, or
                // post AbortGetTrackList at once if abort returns false.
                m_abortToDisconnect = true;
                if( m_device.abort() != true)
                {
                    {
                        BtLog.logD(DBG_TAG,"call BBDevice abort return false");
                    }

                    sendStateMsgByThread(DMStateMessage.AbortGetTrackList, null);
                }

                return true;
            }
            else if( msg == DMStateMessage.AbortGetTrackList)
            {
                m_abortToDisconnect = false;
                {
                    BtLog.logD(DBG_TAG, "call BBDevice disconnect");
                }

                if( m_device.disconnect() != true)
                {
                    {
                        BtLog.logD(DBG_TAG,"call BBDevice disconnect return false");
                    }

                    sendStateMsgByThread(DMStateMessage.Disconnect, null);

                    if( m_highLayerDeviceCallBack != null)
                    {
                        try
                        {
                            BtLog.logD(DBG_TAG,"simulate call m_highLayerDeviceCallBack.onDisconnectCompleted");
                            m_highLayerDeviceCallBack.onDisconnectCompleted(0);
                        }
                        catch (Exception e)
                        {
                            BtLog.logE(DBG_TAG,"simulate call m_highLayerDeviceCallBack.onDisconnectCompleted exception");
                            e.printStackTrace();
                        }
                    }
                }

                return true;
            }
            else if( msg == DMStateMessage.Reset)
            {
                BtLog.logD(DBG_TAG, "call BBDevice disconnect");
                m_device.disconnect();
                return setDMState(m_nonState, msg, param);
            }

            return false;
        }

        @Override
        public boolean exit(DMStateMessage msg, Object param)
        {
            m_abortToDisconnect = false;
            return true;
        }
    }

    /**
     * Idle while connected, with the track list loaded. User downloads and uploads start from
     * here, and so does auto load.
     */
    private class ReadyState extends DMState
    {
        protected ReadyState(DeviceManager deviceManager)
        {
            super(deviceManager, DMStateType.ReadyState);
        }

        /**
         * Posts the message through sendStateMsgByThread because it is called from enter. AutoLoad
         * then reaches ReadyState.handle once the transition into ReadyState has finished.
         */
        private void enterAutoLoadState(final DMStateMessage msg)
        {
            sendStateMsgByThread(msg, null);
        }

        private void enterServerEEState(final DMStateMessage msg)
        {
            sendStateMsgByThread(msg, null);
        }

        @Override
        public boolean enter(DMStateMessage msg, Object param)
        {
            logEnter(msg);

            boolean result = false;

            // Each of these arrivals checks the list again, so after a finished download, upload
            // or serverEE write, auto load resumes if some entry is still neither local nor on the
            // server.
            if( msg == DMStateMessage.Ready ||
                    msg == DMStateMessage.GetTrackFileSuccess ||
                    msg == DMStateMessage.GetTrackFileFail ||
                    msg == DMStateMessage.CancelGetTrackFile ||
                    msg == DMStateMessage.UploadTrackFileFail ||
                    msg == DMStateMessage.UploadTrackFileSuccess ||
                    msg == DMStateMessage.SetServerEESuccess ||
                    msg == DMStateMessage.SetServerEEFail )
            {
                if( isExistNonInstanceFileToLoad(m_logFileInfosList) && m_isAutoLoadingFileFromDevice)
                {
                    {
                        BtLog.logD(DBG_TAG, "State : " + m_dmState.getState() + " (enter)  -> enterAutoLoadState ");
                    }
                    enterAutoLoadState(DMStateMessage.AutoLoad);
                }

                result = true;
            }
            else if( msg == DMStateMessage.AutoReady )
            {
                // AutoReady, which AutoLoadState sends when it stops, enters without checking the
                // list. Otherwise an entry whose automatic download failed would be picked again
                // immediately, over and over, since a failed write leaves it not local.
                return true;
            }

            return result;
        }

        @Override
        public boolean handle(DMStateMessage msg, Object param)
        {
            logHandle(msg);
            // A user download goes through FileLoadState, which returns here when it finishes.
            if( msg == DMStateMessage.GetTrackFile)
            {
                return setDMState(m_fileLoadState, msg, param);
            }
            else if( msg == DMStateMessage.UploadTrackFile)
            {
                return setDMState(m_uploadState, msg, param);
            }
            else if( msg == DMStateMessage.Disconnect)
            {
                return setDMState(m_nonState, msg, param);
            }
            else if( msg == DMStateMessage.AutoLoad)
            {
                // AutoLoad arrives from the thread posted in enter; its param is dropped.
                return setDMState(m_autoLoadState, msg, null);
            }
            else if( msg == DMStateMessage.NoticeServerEEUpdate ||
                    msg == DMStateMessage.SetServerEE)
            {
                //serverEE requests are not handled in this state
            }
            else if( msg == DMStateMessage.Reset)
            {
                {
                    BtLog.logD(DBG_TAG, "call BBDevice disconnect");
                }

                m_device.disconnect();
                return setDMState(m_nonState, msg, param);
            }

            return false;
        }

        @Override
        public boolean exit(DMStateMessage msg, Object param)
        {
            return true;
        }
    }

    /**
     * Carries one file read from onDataRead into FileLoadState.handle and back. values holds the
     * raw bytes going in; handle fills in status and filePathName, which onDataRead reads after
     * handleStateMsg returns.
     */
    private class GetTrackFileParam
    {
        byte[] values;
        String filePathName;
        IDeviceManager.DMStatus status;
    }

    /**
     * Downloads one track from the device, writes it to the track path and converts it, then
     * returns to the state that asked for it: ReadyState, UploadState or AutoLoadState, as
     * recorded in m_preState. While a download runs, it also accepts requests to load another
     * file, upload one or disconnect. Each of these aborts the current read and sets a flag that
     * decides what AbortGetTrackFile does next.
     */
    private class FileLoadState extends DMState
    {
        private DMStateType m_preState = null;
        private boolean m_abortToStartLoadAnotherFile = false;
        private boolean m_abortToStartUploadFile = false;
        private boolean m_abortToDisconnect = false;
        /**
         * File targeted by the pending load or upload. exit clears the pending flags but not this
         * field.
         */
        DeviceLogFileInfoEx m_deviceFile = null;

        protected FileLoadState(DeviceManager deviceManager)
        {
            super(deviceManager, DMStateType.FileLoadState);
        }

        /**
         * Starts reading m_deviceFile without leaving this state, treated as a user request:
         * callbacks are turned on and the result returns to ReadyState. An entry with no known
         * activity is refused, and the handle call then reports false.
         */
        private boolean startLoadNewFile()
        {
            boolean result = false;
            int fileType = 0;

            if( m_deviceFile != null)
            {
                if( m_deviceFile.activityType == ActivityType_Non)
                {
                    return result;
                }

                m_preState = DMStateType.ReadyState;
                setCallBackEnable(true);

                m_currentProcessFile = m_deviceFile;

                // Workout entries are requested with file type 1, all others with 0.
                if(m_deviceFile.m_deviceLogFileInfo.isWorkout)
                    fileType = 1;

                {
                    BtLog.logD(DBG_TAG, "State : " + m_dmState.getState() + " call BBDevice readLogFile");
                }

                m_device.readLogFile(m_deviceFile.m_deviceLogFileInfo.fileId, (byte)fileType);
                result = true;
            }

            return result;
        }

        /**
         * Maps the message that entered this state to the state that asked: GetTrackFile to
         * ReadyState, UploadGetTrackFile to UploadState and AutoGetTrackFile to AutoLoadState. Any
         * other message gives null, which handle routes the same way as ReadyState.
         */
        private DMStateType getPreState(DMStateMessage msg)
        {
            DMStateType preState = null;

            if( msg == DMStateMessage.GetTrackFile )
            {
                preState = DMStateType.ReadyState;
            }
            else if( msg == DMStateMessage.UploadGetTrackFile)
            {
                preState = DMStateType.UploadState;
            }
            else if( msg == DMStateMessage.AutoGetTrackFile)
            {
                preState = DMStateType.AutoLoadState;
            }

            return preState;
        }

        @Override
        public boolean enter(DMStateMessage msg, Object param)
        {
            logEnter(msg);

            boolean result = false;

            if( msg == DMStateMessage.GetTrackFile ||
                    msg == DMStateMessage.UploadGetTrackFile ||
                    msg == DMStateMessage.AutoGetTrackFile )
            {
                DeviceLogFileInfoEx deviceFile = (DeviceLogFileInfoEx)param;
                // Refusing here makes setDMState keep the previous state, so an entry with no
                // mapped activity is never read.
                if( deviceFile.activityType == ActivityType_Non)
                {
                    return result;
                }

                m_preState = getPreState(msg);

                boolean isCallBackEnable = true;
                // Only automatic loads run silently. The flag is stored on this state, and both
                // onDataRead and handle below read it before any transition.
                if( msg == DMStateMessage.AutoGetTrackFile)
                {
                    isCallBackEnable = false;
                }
                setCallBackEnable(isCallBackEnable);

                BtLog.logD(DBG_TAG, "State : " + m_dmState.getState() + " (enter)  set high layer callback to " + isCallBackEnable);

                // Set before readLogFile, so progress updates and the later onDataRead can name
                // the file.
                m_currentProcessFile = deviceFile;

                int fileType = 0;
                if(deviceFile.m_deviceLogFileInfo.isWorkout)
                    fileType = 1;

                {
                    BtLog.logD(DBG_TAG, "State : " + m_dmState.getState() + " (enter) call BBDevice readLogFile");
                }

                m_device.readLogFile(deviceFile.m_deviceLogFileInfo.fileId, (byte)fileType);

                result = true;
            }

            return result;
        }

        @Override
        public boolean handle(DMStateMessage msg, Object param)
        {
            logHandle(msg);

            boolean result = true;

            if( msg == DMStateMessage.GetTrackFileSuccess)
            {
                GetTrackFileParam trackFileObj = (GetTrackFileParam)param;
                byte[] values = trackFileObj.values;

                String[] filePathNameArray = new String[1];
                // The raw bytes go to the device track path, followed by the decimal id and the
                // track file extension; an id of 123 contributes "123" between the two.
                String filePathName = GlobalInfo.getDeviceTrackPath()+Long.toString(m_currentProcessFile.m_deviceLogFileInfo.fileId) + GlobalInfo.getDeviceTrackFileExt();

                if( CommonLib.writeDataTofile(filePathName, values ) == true)
                {
                    // Conversion reads back the file just written. A conversion failure is
                    // reported through status, but the routing below still treats it as success; a
                    // write failure changes the routed message only for auto load.
                    trackFileObj.status = generateDevTrackIfo(m_currentProcessFile, filePathNameArray);
                    if( trackFileObj.status != DMStatus_Success)
                    {
                        BtLog.logE(DBG_TAG, "State : " + m_dmState.getState() + "  generateDevTrackIfo Error.  status = " + trackFileObj.status + "  file name = " + trackFileObj.filePathName);
                    }

                    trackFileObj.filePathName = filePathNameArray[0];
                    // The entry is marked local once the raw bytes are written, even if conversion
                    // failed, so the auto-load pass will not pick it again.
                    m_currentProcessFile.isLocalFileExist = true;
                    BtLog.logD(DBG_TAG, "State : " + m_dmState.getState() + "  WriteDeviceFileSuccess. file name = " + trackFileObj.filePathName);
                }
                else
                {
                    trackFileObj.status = DMStatus_WriteDeviceFileError;
                    BtLog.logE(DBG_TAG, "State : " + m_dmState.getState() + "  WriteDeviceFileError. file name = " + trackFileObj.filePathName);
                }

                {
                    // Reads this state's callback flag, false only for automatic loads, before the
                    // transition below switches states.
                    boolean isCallBackEnable = m_dmState.isCallBackEnable();
                    BtLog.logD(DBG_TAG, "State: " + m_dmState.getState() + " after FileConverted: isCallBackEnable = " + isCallBackEnable);

                    if( m_highLayerDeviceCallBack != null && isCallBackEnable == true)
                    {
                        BtLog.logD(DBG_TAG, "m_highLayerDeviceCallBack.onLogFileConverted");

                        try
                        {
                            m_highLayerDeviceCallBack.onLogFileConverted(trackFileObj.status, m_currentProcessFile, trackFileObj.filePathName);
                        }
                        catch (Exception e)
                        {
                            BtLog.logE(DBG_TAG,"call m_highLayerDeviceCallBack.onLogFileConverted exception");
                            e.printStackTrace();
                        }
                    }
                }

                // UploadState gets the file back as its param. If the write succeeded, the file is
                // now marked local and is uploaded.
                if( m_preState == DMStateType.UploadState)
                {
                    result = setDMState( m_uploadState,
                            DMStateMessage.UploadGetTrackFileSuccess,
                            m_currentProcessFile);
                }
                else if( m_preState == DMStateType.AutoLoadState )
                {
                    // Conversion errors still count as success here, so auto load moves on to the
                    // next file; a write error ends the pass.
                    result = setDMState(m_autoLoadState,
                            trackFileObj.status == DMStatus_WriteDeviceFileError ?
                                    DMStateMessage.AutoGetTrackFileFail :
                                    DMStateMessage.AutoGetTrackFileSuccess,
                            m_currentProcessFile);
                }
                else
                {
                    result = setDMState(m_readyState,
                            DMStateMessage.GetTrackFileSuccess,
                            null);
                }
            }
            else if( msg == DMStateMessage.GetTrackFileFail)
            {
                BtLog.logE(DBG_TAG, "State : " + m_dmState.getState() + "  GetTrackFileFail");

                if( m_preState == DMStateType.UploadState)
                {
                     result = setDMState(m_uploadState,
                            DMStateMessage.UploadGetTrackFileFail,
                            m_currentProcessFile);
                }
                else if( m_preState == DMStateType.AutoLoadState )
                {
                    result = setDMState(m_autoLoadState,
                            DMStateMessage.AutoGetTrackFileFail,
                            m_currentProcessFile);
                }
                else
                {
                    result = setDMState(m_readyState,
                            DMStateMessage.GetTrackFileFail,
                            null);
                }
            }
            else if( msg == DMStateMessage.CancelGetTrackFile)
            {
                {
                    BtLog.logD(DBG_TAG, "State : " + m_dmState.getState() + "  CancelGetTrackFile call BBDevice abort");
                }

                // Either way, processing continues in AbortGetTrackFile: onDataRead turns an
                // aborted read into that message, or the message is posted here at once when abort
                // is refused.
                if( m_device.abort() != true)
                {
                    {
                        BtLog.logD(DBG_TAG, "call BBDevice abort return false");
                    }

                    sendStateMsgByThread(DMStateMessage.AbortGetTrackFile, null);
                }
            }
            else if( msg == DMStateMessage.AbortGetTrackFile)
            {
                {
                    BtLog.logD(DBG_TAG, "State : " + m_dmState.getState() + "  AbortGetTrackFile " +
                            " m_abortToStartLoadAnotherFile = " + m_abortToStartLoadAnotherFile);
                }

                // Pending actions are taken in a fixed order: disconnect, then loading another
                // file, then upload. With none pending, the cancel completes by returning to
                // ReadyState.
                if( m_abortToDisconnect )
                {
                    m_abortToDisconnect = false;

                    {
                        BtLog.logD(DBG_TAG, "call BBDevice disconnect");
                    }

                    if( m_device.disconnect() != true)
                    {
                        {
                            BtLog.logD(DBG_TAG,"call BBDevice disconnect return false");
                        }

                        sendStateMsgByThread(DMStateMessage.Disconnect, null);

                        if( m_highLayerDeviceCallBack != null)
                        {
                            try
                            {
                                BtLog.logD(DBG_TAG,"simulate call m_highLayerDeviceCallBack.onDisconnectCompleted");
                                m_highLayerDeviceCallBack.onDisconnectCompleted(0);
                            }
                            catch (Exception e)
                            {
                                BtLog.logE(DBG_TAG,"simulate call m_highLayerDeviceCallBack.onDisconnectCompleted exception");
                                e.printStackTrace();
                            }
                        }
                    }
                }
                else if( m_abortToStartLoadAnotherFile)
                {
                    m_abortToStartLoadAnotherFile = false;
                    // Stays in FileLoadState and reads the new file at once. The handle result is
                    // whether that read started.
                    result = startLoadNewFile();
                }
                else if( m_abortToStartUploadFile)
                {
                    m_abortToStartUploadFile = false;
                    // If m_deviceFile is not local, UploadState downloads it again through
                    // UploadGetTrackFile before uploading.
                    result = setDMState(m_uploadState, DMStateMessage.UploadTrackFile, m_deviceFile);
                }
                else
                {
                    result = setDMState( m_readyState, DMStateMessage.CancelGetTrackFile, null);
                }
            }
            else if( msg == DMStateMessage.GetTrackFile)
            {
                DeviceLogFileInfoEx deviceFile = (DeviceLogFileInfoEx)param;
                if( deviceFile == null)
                {
                    result = false;
                }
                else
                {
                    BtLog.logD(DBG_TAG, "State : " + m_dmState.getState() + "  GetTrackFile " +
                            " isLocalFileExist = " + deviceFile.isLocalFileExist);

                    // A request for a file that is already local is accepted without interrupting
                    // the current download.
                    if( deviceFile.isLocalFileExist == false)
                    {
                        m_deviceFile = deviceFile;
                        m_abortToStartLoadAnotherFile = true;

                        {
                            BtLog.logD(DBG_TAG, "State : " + m_dmState.getState() + "  call BBDevice abort to start load new file");
                        }

                        if( m_device.abort() != true)
                        {
                            {
                                BtLog.logD(DBG_TAG, "call BBDevice abort return false");
                            }

                            sendStateMsgByThread(DMStateMessage.AbortGetTrackFile, null);
                        }
                    }
                }
            }
            else if( msg == DMStateMessage.UploadTrackFile )
            {
                DeviceLogFileInfoEx deviceFile = (DeviceLogFileInfoEx)param;
                if( deviceFile == null)
                {
                    result = false;
                }
                else
                {
                    BtLog.logD(DBG_TAG, "State : " + m_dmState.getState() + "  UploadTrackFile " +
                            " isLocalFileExist = " + deviceFile.isLocalFileExist);

                    // The upload is remembered, and the current read is aborted before UploadState
                    // takes over.
                    m_deviceFile = deviceFile;
                    m_abortToStartUploadFile = true;

                    {
                        BtLog.logD(DBG_TAG, "State : " + m_dmState.getState() + "  call BBDevice abort to upload file");
                    }

                    if( m_device.abort() != true)
                    {
                        {
                            BtLog.logD(DBG_TAG, "call BBDevice abort return false");
                        }

                        sendStateMsgByThread(DMStateMessage.AbortGetTrackFile, null);
                    }
                }
            }
            else if( msg == DMStateMessage.FileLoadAbortToDisconnect)
            {
                // The disconnect itself happens in AbortGetTrackFile, reached either from
                // onDataRead's aborted result or from the message posted here if abort is refused.
                m_abortToDisconnect = true;

                {
                    BtLog.logD(DBG_TAG, "State : " + m_dmState.getState() + "  call BBDevice abort to upload file");
                }

                if( m_device.abort() != true)
                {
                    {
                        BtLog.logD(DBG_TAG, "call BBDevice abort return false");
                    }

                    sendStateMsgByThread(DMStateMessage.AbortGetTrackFile, null);
                }
            }else if( msg == DMStateMessage.Disconnect)
            {
                return setDMState(m_nonState, msg, null);
            }else if( msg == DMStateMessage.Reset)
            {
                BtLog.logD(DBG_TAG, "call BBDevice disconnect");
                m_device.disconnect();
                return setDMState(m_nonState, msg, param);
            }else
            {
                result = false;
            }

            return result;
        }

        @Override
        public boolean exit(DMStateMessage msg, Object param)
        {
            m_preState = null;
            m_abortToStartLoadAnotherFile = false;
            m_abortToStartUploadFile = false;
            m_abortToDisconnect = false;

            return true;
        }
    }

    /**
     * Walks the list one file per visit. Each entry picks the first entry that is neither local
     * nor saved and posts AutoGetTrackFile for it, and FileLoadState comes back with
     * AutoGetTrackFileSuccess for the next pick. Example: with entries A (local) and B and C (not
     * local), the pass loads B, then C, then posts AutoReady to return to ReadyState. A failed
     * download posts AutoReady at once and ends the pass.
     */
    private class AutoLoadState extends DMState
    {
        protected AutoLoadState(DeviceManager deviceManager)
        {
            super(deviceManager, DMStateType.AutoLoadState);
        }

        /**
         * Deferred through sendStateMsgByThread because it is called from enter. The posted
         * message reaches this state's handle after the transition in has finished.
         */
        private void handleStateMessage(final DMStateMessage msg, final Object param)
        {
            sendStateMsgByThread(msg, param);
        }

        @Override
        public boolean enter(DMStateMessage msg, Object param)
        {
            logEnter(msg);

            boolean result = true;

            if( msg == DMStateMessage.AutoLoad ||
                    msg == DMStateMessage.AutoGetTrackFileSuccess)
            {
                if( isExistNonInstanceFileToLoad(m_logFileInfosList) == false)
                {
                    handleStateMessage(DMStateMessage.AutoReady, param);
                }
                else
                {
                    // Uses the same test as the check above; a null result here also ends the
                    // pass.
                    DeviceLogFileInfoEx aDeviceLogFileInfoEx = getFirstNonInstanceFileInfo(m_logFileInfosList);
                    if( aDeviceLogFileInfoEx == null )
                    {
                        handleStateMessage(DMStateMessage.AutoReady, param);
                    }
                    else
                    {
                        handleStateMessage(DMStateMessage.AutoGetTrackFile, aDeviceLogFileInfoEx);
                    }
                }
            }
            else if( msg == DMStateMessage.AutoGetTrackFileFail)
            {
                handleStateMessage(DMStateMessage.AutoReady, param);
            }
            else
            {
                result = false;
            }

            return result;
        }

        @Override
        public boolean handle(DMStateMessage msg, Object param)
        {
            logHandle(msg);

            boolean result = false;

            if( msg == DMStateMessage.Disconnect )
            {
                return setDMState(m_nonState, msg, param);
            }
            else if( msg == DMStateMessage.AutoReady )
            {
                return setDMState(m_readyState, msg, param);
            }
            else if( msg == DMStateMessage.AutoGetTrackFile ||
                    msg == DMStateMessage.GetTrackFile )
            {
                // A user GetTrackFile during the pass goes to FileLoadState as a user request and
                // returns to ReadyState afterwards, which restarts auto load if files remain.
                return setDMState(m_fileLoadState, msg, param);
            }
            else if( msg == DMStateMessage.UploadTrackFile)
            {
                return setDMState(m_uploadState, msg, param);
            }else if( msg == DMStateMessage.Reset)
            {
                {
                    BtLog.logD(DBG_TAG, "call BBDevice disconnect");
                }

                m_device.disconnect();
                return setDMState(m_nonState, msg, param);
            }

            return result;
        }

        @Override
        public boolean exit(DMStateMessage msg, Object param)
        {
            return true;
        }

    }

    /**
     * Uploads one track to the server, first downloading it through FileLoadState if no local copy
     * exists. It then returns to ReadyState and reports onFileUploaded.
     */
    private class UploadState extends DMState
    {
        protected UploadState(DeviceManager deviceManager)
        {
            super(deviceManager, DMStateType.UploadState);
        }

        /**
         * For a run or bike track read from the database, adds the track's distance to the stored
         * distance of the default vehicle for that activity type, when one is set (a non-zero id).
         * For example, a vehicle at 120.0 and a track of 5.5 give 125.5.
         */
        private void    updateVehicleInfo(int type, Long trackID)
        {
            if( type == ActivityType_Run)
            {
                TrackDataRun data = new TrackDataRun();
                EStatusType ret =  DataProvideOperator.getDevTrack(DPActiveType.DPAT_Run, trackID, data, false);
                if( ret == EStatusType.Success)
                {
                    long defaultVehicleID = PreferenceManagerEx.getDefaultVehicle(ActivityType_Run);
                    if( defaultVehicleID != 0)
                    {
                        DIDistance aDistance = (DIDistance)data.getDataItem(TrackDataRun.TrackRunDataItemType.Distance);
                        StaticDataManager.ShoesDataManager vehicleManager = (new StaticDataManager()).new ShoesDataManager(defaultVehicleID);
                        VehicleDataUpdateObj obj = new VehicleDataUpdateObj();
                        obj.distance = vehicleManager.getDistance() + aDistance.getValue().doubleValue();
                        vehicleManager.update(obj);
                    }
                }
            }else if( type == ActivityType_Bike)
            {
                TrackDataBike data = new TrackDataBike();
                EStatusType ret =  DataProvideOperator.getDevTrack(DPActiveType.DPAT_Bike, trackID, data, false);
                if( ret == EStatusType.Success)
                {
                    long defaultVehicleID = PreferenceManagerEx.getDefaultVehicle(ActivityType_Bike);
                    if( defaultVehicleID != 0)
                    {
                        DIDistance aDistance = (DIDistance)data.getDataItem(TrackDataRun.TrackRunDataItemType.Distance);
                        StaticDataManager.BikesDataManager vehicleManager = (new StaticDataManager()).new BikesDataManager(defaultVehicleID);
                        VehicleDataUpdateObj obj = new VehicleDataUpdateObj();
                        obj.distance = vehicleManager.getDistance() + aDistance.getValue().doubleValue();
                        vehicleManager.update(obj);
                    }
                }
            }
        }

        /**
         * Runs the upload on a new thread, then reports the outcome first to the state machine and
         * then to the high layer. With isStartUpload false nothing is sent: status stays false,
         * msg is dispatched as given, and onFileUploaded reports DMStatus_UploadTrackFail. The
         * method itself always returns true once the thread has started.
         */
        private boolean uploadTrackToServer(  final DeviceLogFileInfoEx deviceFile, final DMStateMessage msg, final Object param, final boolean isStartUpload)
        {
            Thread aThread= new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    boolean status = false;
                    DMStateMessage message = msg;

                    if( isStartUpload == true )
                    {
                        // The file name sent to the server comes from the track id through
                        // CommonLib.convertTimestampToFitFileName; after a success, the same name
                        // is stored in the account record.
                        String fitFileName = CommonLib.convertTimestampToFitFileName( deviceFile.m_deviceLogFileInfo.fileId);
                        {
                            BtLog.logD(DBG_TAG, "State : UploadState  call NorronoTrack uploadBdx  id = " + deviceFile.m_deviceLogFileInfo.fileId + "  user = "  + getUserAccount() + "  url = " + getUploadServerUrl() + "  file name = " + fitFileName);
                        }
                        String statusStr = NorronoTrack.uploadBdx( deviceFile.m_deviceLogFileInfo.fileId, getUserAccount(), getUploadServerUrl(), fitFileName);
                        if( statusStr != null)
                        {
                            // Only a reply that reads exactly ok, after removing CR and LF,
                            // trimming and lower-casing, counts as success. For example, OK
                            // followed by CR LF succeeds, while "ok saved" does not.
                            statusStr = statusStr.replaceAll("[\n\r]", "").trim();
                            statusStr = statusStr.toLowerCase();
                            if( statusStr != null)
                            {
                                if( statusStr.equals("ok") == true)
                                {
                                    status = true;
                                }else
                                {
                                    status = false;
                                }
                            }
                        }
                        else
                        {
                            status = false;
                        }

                        {
                            BtLog.logD(DBG_TAG, "State : UploadState  call NorronoTrack uploadBdx" + "  result = " + status + "http: " + statusStr );
                        }

                        if( status == true )
                        {
                            deviceFile.isSavedToServer = true;

                            // uploadTrack passes a copy of the list entry, so the list's own
                            // object would not see isSavedToServer. The copy replaces the entry
                            // with the same id, which makes the saved flag visible to auto load
                            // and readLogFileList.
                            int i=0;
                            for( DeviceLogFileInfoEx aDeviceLogFileInfoEx : m_logFileInfosList)
                            {
                                if( aDeviceLogFileInfoEx.m_deviceLogFileInfo.fileId == deviceFile.m_deviceLogFileInfo.fileId)
                                {
                                    m_logFileInfosList.set(i, deviceFile);
                                    break;
                                }

                                i++;
                            }

                            // Stores the activity type, id and fit file name of the uploaded track
                            // for the account.
                            DBStaticDataShanghai.insertAccountTrack( deviceFile.activityType,
                                    (long)deviceFile.m_deviceLogFileInfo.fileId,
                                    fitFileName);
                        }

                        if( status == true )
                        {
                            message = DMStateMessage.UploadTrackFileSuccess;
                        }
                        else
                        {
                            message = DMStateMessage.UploadTrackFileFail;
                        }
                    }

                    // The machine moves to ReadyState before the high layer hears the result, so a
                    // request made from inside onFileUploaded finds it already in ReadyState.
                    handleStateMsg(message, param);

                    IDeviceManager.DMStatus ret;
                    if( status == true)
                    {
                        ret = DMStatus_Success;
                    }
                    else
                    {
                        ret = DMStatus_UploadTrackFail;
                    }

                    if( m_highLayerDeviceCallBack != null)
                    {
                        BtLog.logD(DBG_TAG, "State : UploadState  m_highLayerDeviceCallBack.onFileUploaded  ret = " + ret);

                        try
                        {
                            m_highLayerDeviceCallBack.onFileUploaded(ret, deviceFile);
                        }
                        catch (Exception e)
                        {
                            BtLog.logE(DBG_TAG, "call m_highLayerDeviceCallBack.onFileUploaded exception");
                            e.printStackTrace();
                        }
                    }
                }
            });

            aThread.start();

            return true;
        }

        @Override
        public boolean enter(DMStateMessage msg, Object param)
        {
            logEnter(msg);

            boolean result = false;

            // UploadTrackFile starts an upload; UploadGetTrackFileSuccess is the return from a
            // download this state requested.
            if( msg == DMStateMessage.UploadTrackFile ||
                    msg == DMStateMessage.UploadGetTrackFileSuccess)
            {
                if( param == null)
                {
                    return result;
                }

                final DeviceLogFileInfoEx deviceFile = (DeviceLogFileInfoEx)param;
                // With a local copy, the upload can start immediately.
                if( deviceFile.isLocalFileExist == true)
                {
                    result = uploadTrackToServer(deviceFile, DMStateMessage.UploadTrackFileSuccess, null, true);
                }
                else
                {
                    if( msg == DMStateMessage.UploadTrackFile)
                    {
                        // With no local copy, UploadGetTrackFile is dispatched 300 ms later from a
                        // new thread, after this transition has finished. handle then moves to
                        // FileLoadState, which comes back with UploadGetTrackFileSuccess or
                        // UploadGetTrackFileFail.
                        Thread thread = new Thread()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    sleep(300);
                                    handleStateMsg(DMStateMessage.UploadGetTrackFile, deviceFile);
                                }
                                catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        };

                        thread.start();

                        result = true;
                    }
                    else if( msg == DMStateMessage.UploadGetTrackFileSuccess)
                    {
                        // The download came back without a local copy, because writing the file
                        // failed. The upload is reported as failed without contacting the server.
                        result = uploadTrackToServer(deviceFile, DMStateMessage.UploadTrackFileFail, null, false);
                    }
                }
            }
            else if( msg == DMStateMessage.UploadGetTrackFileFail)
            {
                if( param == null)
                {
                    return result;
                }

                DeviceLogFileInfoEx deviceFile = (DeviceLogFileInfoEx)param;
                // A failed download ends the same way: no upload, a failure report, and a return
                // to ReadyState.
                result = uploadTrackToServer(deviceFile, DMStateMessage.UploadTrackFileFail, null, false);
            }

            return result;
        }

        @Override
        public boolean handle(DMStateMessage msg, Object param)
        {
            logHandle(msg);

            if( msg == DMStateMessage.UploadGetTrackFile)
            {
                return setDMState(m_fileLoadState, msg, param);
            }
            else if( msg == DMStateMessage.UploadTrackFileSuccess ||
                    msg == DMStateMessage.UploadTrackFileFail)
            {
                return setDMState(m_readyState, msg, param);
            }
            else if( msg == DMStateMessage.Disconnect)
            {
                return setDMState(m_nonState, msg, param);
            }
            else if( msg == DMStateMessage.GetTrackFile)
            {
                return setDMState(m_fileLoadState, msg, param);
            }
            else if( msg == DMStateMessage.Reset)
            {
                {
                    BtLog.logD(DBG_TAG, "call BBDevice disconnect");
                }

                m_device.disconnect();
                return setDMState(m_nonState, msg, param);
            }

            return false;
        }

        @Override
        public boolean exit(DMStateMessage msg, Object param)
        {
            return true;
        }
    }

    /**
     * Writes the serverEE data to the device and disconnects after a success or a failure. The
     * write can also be interrupted to upload a file or to disconnect early.
     */
    private class ServerEEState extends DMState
    {
        private boolean m_abortToStartUploadFile = false;
        private boolean m_abortToDisconnect = false;
        DeviceLogFileInfoEx m_deviceFile = null;

        protected ServerEEState(DeviceManager deviceManager)
        {
            super(deviceManager, DMStateType.ServerEEState);
        }

        /**
         * The write runs only when the manager exists and isValidServerEEByDevice accepts the
         * device's stored expiry value. A device that already holds that data ends as a
         * successful write; without a manager no further message is posted from here.
         */
        private void updateServerEEToDevice()
        {
            Thread aThread= new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    if( m_serverEEManager == null)
                    {
                        BtLog.logE(DBG_TAG, "State : ServerEEState  m_serverEEManager is null ");
                    }
                    else if( m_serverEEManager.isValidServerEEByDevice(getDeviceServerEEExpiredDay()) == true)
                    {
                        String serverEEFile = m_serverEEManager.getServerEEFile();
                        if( serverEEFile != null && !serverEEFile.isEmpty())
                        {
                            // The manager's expiry value is divided by 1000 and narrowed to int
                            // before the write; for example, 86,400,000 becomes 86,400.
                            int serverEEExpiredDay = (int)(m_serverEEManager.getServerEEFileExpiredDay() / 1000);

                            BtLog.logD(DBG_TAG, "State : ServerEEState   call BBDevice writeServeree  serverEEExpiredDay = " + serverEEExpiredDay);
                            m_device.writeServeree(serverEEFile, serverEEExpiredDay);
                        }else
                        {
                            // An empty or missing file is reported to the high layer as a write
                            // error. SetServerEEFail is then dispatched on this thread, which
                            // leads to the disconnect.
                            try
                            {
                                m_highLayerDeviceCallBack.onServerEEUpdate(DMStatus_WriteServerEEError);
                            }
                            catch (Exception e)
                            {
                                BtLog.logE(DBG_TAG, "call m_highLayerDeviceCallBack.onServerEEUpdate exception");
                                e.printStackTrace();
                            }

                            handleStateMsg(DMStateMessage.SetServerEEFail, null);
                        }
                    }
                    else
                    {
                        // Goes through onDataWrite's success path: a zero result there dispatches
                        // SetServerEESuccess, copies the manager's expiry into the device value
                        // and reports DMStatus_Success.
                        m_deviceCallback.onDataWrite(BBDevice.ACTION_WRITE_SERVEREE, 0);
                    }
                }
            });

            aThread.start();
        }

        @Override
        public boolean enter(DMStateMessage msg, Object param)
        {
            logEnter(msg);

            boolean result = false;

            if( msg == DMStateMessage.SetServerEE ||
                msg == DMStateMessage.NoticeServerEEUpdate )
            {
                updateServerEEToDevice();
                result = true;
            }

            return result;
        }

        @Override
        public boolean handle(DMStateMessage msg, Object param)
        {
            logHandle(msg);

            boolean result = false;

            if( msg == DMStateMessage.Disconnect)
            {
                return setDMState(m_nonState, msg, param);
            }
            else if( msg == DMStateMessage.UploadTrackFile )
            {
                DeviceLogFileInfoEx deviceFile = (DeviceLogFileInfoEx)param;
                if( deviceFile == null)
                {
                    BtLog.logD(DBG_TAG, "State : ServerEEState deviceFile is null ");
                    result = false;
                }
                else
                {
                    BtLog.logD(DBG_TAG, "State : ServerEEState  UploadTrackFile " +
                            " isLocalFileExist = " + deviceFile.isLocalFileExist);

                    m_deviceFile = deviceFile;
                    m_abortToStartUploadFile = true;

                    {
                        BtLog.logD(DBG_TAG, "State : ServerEEState  call BBDevice abort to upload file");
                    }

                    // If abort returns false, AbortSetServerEE is posted now; otherwise
                    // onDataWrite turns an ERROR_ABORTED write result into AbortSetServerEE.
                    if( m_device.abort() != true)
                    {
                        {
                            BtLog.logD(DBG_TAG, "call BBDevice abort return false");
                        }

                        sendStateMsgByThread(DMStateMessage.AbortSetServerEE, null);
                    }

                    result = true;
                }
            }
            else if( msg == DMStateMessage.FileLoadAbortToDisconnect)
            {
                BtLog.logD(DBG_TAG, "State : ServerEEState  FileLoadAbortToDisconnect");

                m_abortToDisconnect = true;

                {
                    BtLog.logD(DBG_TAG, "State : ServerEEState  call BBDevice abort sent serverEE file");
                }

                // Here a refused abort disconnects at once instead of posting a message.
                // Disconnect then moves the machine to NonState when BBDevice reports the
                // disconnect.
                if( m_device.abort() != true)
                {
                    BtLog.logD(DBG_TAG, "call BBDevice abort return false");

                    m_abortToDisconnect = false;

                    {
                        BtLog.logD(DBG_TAG, "call BBDevice disconnect");
                    }
                    m_device.disconnect();
                }

                result = true;
            }
            else if( msg == DMStateMessage.AbortSetServerEE)
            {
                BtLog.logD(DBG_TAG, "State : ServerEEState  AbortSetServerEE");

                // Upload takes priority over disconnect. With neither pending, the write ends in
                // NonState as a failure.
                if( m_abortToStartUploadFile)
                {
                    m_abortToStartUploadFile = false;
                    result = setDMState( m_uploadState,
                            DMStateMessage.UploadTrackFile,
                            m_deviceFile);
                }
                else if( m_abortToDisconnect)
                {
                    m_abortToDisconnect = false;

                    {
                        BtLog.logD(DBG_TAG, "call BBDevice disconnect");
                    }
                    m_device.disconnect();

                    result = setDMState(m_nonState,
                            DMStateMessage.Disconnect,
                            m_deviceFile);
                }
                else
                {
                    result = setDMState(m_nonState,
                            DMStateMessage.SetServerEEFail,
                            m_deviceFile);
                }
            }
            else if( msg == DMStateMessage.SetServerEESuccess ||
                    msg == DMStateMessage.SetServerEEFail)
            {
                {
                    BtLog.logD(DBG_TAG, "call BBDevice disconnect");
                }

                // If BBDevice accepts the disconnect, the state stays here until
                // onDisconnectCompleted delivers Disconnect. If it refuses, the state moves to
                // NonState directly.
                if( m_device.disconnect() == true)
                {
                    result = true;
                }
                else
                {
                    result = setDMState(m_nonState,
                            msg,
                            param);
                }
            }
            else if( msg == DMStateMessage.Reset)
            {
                {
                    BtLog.logD(DBG_TAG, "call BBDevice disconnect");
                }

                m_device.disconnect();
                return setDMState(m_nonState, msg, param);
            }

            return result;
        }

        @Override
        public boolean exit(DMStateMessage msg, Object param)
        {
            m_abortToStartUploadFile = false;
            m_deviceFile = null;
            return true;
        }

    }

    /**
     * Single entry point for messages to the current state. The lock serializes dispatch from the
     * API, the device callbacks and the worker threads, and any transitions handle performs happen
     * while it is held. The returned boolean is the current state's answer; false means that state
     * did not accept the message.
     */
    private boolean handleStateMsg( DMStateMessage msg, Object param)
    {
        BtLog.logD(DBG_TAG, "handleStateMsg:  Msg : " + msg);

        synchronized(m_stateLock)
        {
            boolean status = m_dmState.handle(msg, param);
            return status;
        }
    }

    //converts the device track and saves its summary to the database
    private IDeviceManager.DMStatus generateDevTrackIfo( DeviceLogFileInfoEx aDeviceLogFileInfoEx, String[] filePathName)
    {
        // Reads the stored device file by id, saves it as sample data with the path returned
        // through filePathName[0], and takes its summary. The summary's sport code picks a run,
        // bike or multisport builder and the matching database table. A failed step, a missing
        // sport value or any other sport code gives DMStatus_ConvertDeviceFileError. A non-numeric
        // sport value throws NumberFormatException out of this method.
        IDeviceManager.DMStatus status = DMStatus_UnknowError;

        Map<String,Object> summary;
        NorronoTrack track = new NorronoTrack();
        if( track.read(aDeviceLogFileInfoEx.m_deviceLogFileInfo.fileId) == false )
        {
            return DMStatus_ConvertDeviceFileError;
        }

        status = DMStatus_Success;
        filePathName[0] = track.saveAsSampleData();
        if( filePathName[0] == null )
            return DMStatus_ConvertDeviceFileError;

        summary = track.getTrackSummary();
        if( summary == null )
            return DMStatus_ConvertDeviceFileError;

        DataItemSet set = null;
        DBDevTrackDataBase devTrackData = null;
        int sportType;

        Object sportTypeObj = summary.get("sport");
        if( sportTypeObj == null)
            return DMStatus_ConvertDeviceFileError;

        sportType = Integer.parseInt(summary.get("sport").toString());
        // The entry is marked local as soon as a summary with a sport value exists, before the
        // sport code is checked, so even an unsupported sport counts as local.
        setIsLocalFileExistFlag(aDeviceLogFileInfoEx.m_deviceLogFileInfo.fileId, true);
        if( sportType == FitActivityType_running )
        {
            set = TrackInfoMaker.makeTrackDataRun( aDeviceLogFileInfoEx.m_deviceLogFileInfo.fileId, summary );
            devTrackData = new DBDevTrackDataRun();
        }
        else if( sportType == FitActivityType_cycling )
        {
            set = TrackInfoMaker.makeTrackDataBike( aDeviceLogFileInfoEx.m_deviceLogFileInfo.fileId, summary );
            devTrackData = new DBDevTrackDataBike();
        }
        else if( sportType == FitActivityType_multisport )
        {
            set = TrackInfoMaker.makeTrackDataMulti(aDeviceLogFileInfoEx.m_deviceLogFileInfo.fileId, summary);
            devTrackData = new DBDevTrackDataMulti();
        }
        else
        {
            status = DMStatus_ConvertDeviceFileError;
        }

        if( status == DMStatus_Success)
        {
            // devTrackData is non-null whenever status is still success, because each branch that
            // keeps success also sets it.
            if( set == null ||
                devTrackData.updateData(null, set) != EStatusType.Success)
            {
                return  DMStatus_ConvertDeviceFileError;
            }
        }

        return status;
    }

    /**
     * Sets the flag on the first list entry with this id and reports whether such an entry was
     * found. The list is left unchanged when no entry matches.
     */
    private boolean setIsLocalFileExistFlag( long trackID, boolean flag)
    {
        boolean result = false;
        for( DeviceLogFileInfoEx aDeviceLogFileInfoEx : m_logFileInfosList)
        {
            if( aDeviceLogFileInfoEx.m_deviceLogFileInfo.fileId == trackID)
            {
                aDeviceLogFileInfoEx.isLocalFileExist = flag;
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Returns the first entry, in list order, that has neither a local copy nor a server copy, or
     * null if there is none.
     */
    private DeviceLogFileInfoEx getFirstNonInstanceFileInfo( List<DeviceLogFileInfoEx> logFileInfosList)
    {
        DeviceLogFileInfoEx retDeviceLogFileInfoEx = null;
        for( DeviceLogFileInfoEx aDeviceLogFileInfoEx : logFileInfosList)
        {
            if( aDeviceLogFileInfoEx.isLocalFileExist == false &&
                    aDeviceLogFileInfoEx.isSavedToServer == false)
            {
                retDeviceLogFileInfoEx = aDeviceLogFileInfoEx;
                break;
            }
        }

        return retDeviceLogFileInfoEx;
    }

    /**
     * Same test as getFirstNonInstanceFileInfo, answering only whether such an entry exists; an
     * empty list gives false.
     */
    private boolean isExistNonInstanceFileToLoad( List<DeviceLogFileInfoEx> logFileInfosList )
    {
        boolean result = false;

        for( DeviceLogFileInfoEx aDeviceLogFileInfoEx : logFileInfosList)
        {
            if( aDeviceLogFileInfoEx.isLocalFileExist == false &&
                    aDeviceLogFileInfoEx.isSavedToServer == false)
            {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Names local, unsaved entries from the track stored in the database for their activity type.
     * Every other entry, and any local one whose database read fails or whose activity has no
     * track class, is named from its id through CommonLib.UTCToString.
     */
    private void updateLogFileName( List<DeviceLogFileInfoEx> logFileInfosList )
    {
        for( DeviceLogFileInfoEx aDeviceLogFileInfoEx : logFileInfosList)
        {
            if( aDeviceLogFileInfoEx.isLocalFileExist == true &&
                    aDeviceLogFileInfoEx.isSavedToServer == false)
            {
                DataItemSet set = null;
                DPActiveType activeType = DPActiveType.DPAT_Run;
                if( aDeviceLogFileInfoEx.activityType == ActivityType_Run)
                {
                    set = new TrackDataRun();
                    activeType = DPActiveType.DPAT_Run;
                }
                else if( aDeviceLogFileInfoEx.activityType == ActivityType_Bike)
                {
                    set = new TrackDataBike();
                    activeType = DPActiveType.DPAT_Bike;
                }
                else if( aDeviceLogFileInfoEx.activityType == ActivityType_MultiSport)
                {
                    set = new TrackDataMulti();
                    activeType = DPActiveType.DPAT_Multi;
                }

                if( set != null)
                {
                    EStatusType ret =  DataProvideOperator.getDevTrack(activeType, aDeviceLogFileInfoEx.m_deviceLogFileInfo.fileId, set, false);
                    if( ret == EStatusType.Success)
                    {
                        if( aDeviceLogFileInfoEx.activityType == ActivityType_Run)
                        {
                            aDeviceLogFileInfoEx.name = ((DIName)((TrackDataRun)set).getDataItem(TrackRunDataItemType.Name)).getValue();
                        }
                        else if( aDeviceLogFileInfoEx.activityType == ActivityType_Bike)
                        {
                            aDeviceLogFileInfoEx.name = ((DIName)((TrackDataBike)set).getDataItem(TrackBikeDataItemType.Name)).getValue();
                        }
                        else if( aDeviceLogFileInfoEx.activityType == ActivityType_MultiSport)
                        {
                            aDeviceLogFileInfoEx.name = ((DIName)((TrackDataMulti)set).getDataItem(TrackMultiDataItemType.Name)).getValue();
                        }
                    }
                    else
                    {
                        // Casting to long before the multiplication makes it long arithmetic: an
                        // id of 2,000,000,000 gives 2,000,000,000,000 instead of the wrapped value
                        // an int product would give.
                        aDeviceLogFileInfoEx.name = CommonLib.UTCToString((long)aDeviceLogFileInfoEx.m_deviceLogFileInfo.fileId * 1000, 1);
                    }
                }
                else
                {
                    aDeviceLogFileInfoEx.name = CommonLib.UTCToString((long)aDeviceLogFileInfoEx.m_deviceLogFileInfo.fileId * 1000, 1);
                }
            }
            else
            {
                aDeviceLogFileInfoEx.name = CommonLib.UTCToString((long)aDeviceLogFileInfoEx.m_deviceLogFileInfo.fileId * 1000, 1);
            }
        }
    }

    //----------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------
    //IDeviceManager realization

    //-----------------------------------------------------------------------
    // scan API
    //-----------------------------------------------------------------------
    @Override
    public boolean scan(IScanDeviceCallbacks scanDeviceCallbacks)
    {
        // A null receiver is refused before any message is sent. The receiver is stored before
        // StartScan is sent, so ScanState's forwarding finds it. It stays stored even when the
        // current state refuses StartScan, which only NonState accepts.
        if( scanDeviceCallbacks == null)
            return false;

        m_highLayerScanDeviceCallBack = scanDeviceCallbacks;

        return handleStateMsg(DMStateMessage.StartScan, null);
    }

    /**
     * Only ScanState accepts StopScan; in other states the message is ignored.
     */
    @Override
    public void stopScan()
    {
        handleStateMsg(DMStateMessage.StopScan, null);
    }

    //-----------------------------------------------------------------------
    //synchronize apk & Lib.
    //-----------------------------------------------------------------------
    private boolean  syncDeviceState()
    {
        // Compares the manager's state with BBDevice's connection state before a connect. They
        // agree when the manager is idle or scanning and BBDevice reports 0, and whenever BBDevice
        // reports anything other than 0. In the remaining case, a later state while BBDevice
        // reports 0, Reset brings the manager back to NonState and false is returned. Example: in
        // ReadyState with BBDevice at 0, the manager is reset to NonState; if auto-reconnect is
        // set, NonState.enter then starts a connect with the request deviceConnectEx has just
        // stored, although this call reports failure.
        boolean isStateMatched = false;
        DMStateType dmState = getCurrentState();
        int bbDeviceState = m_device.getConnectionState();
        if( (dmState == DMStateType.NonState || dmState == DMStateType.ScanState)
                && bbDeviceState == 0 )
        {
            isStateMatched = true;

        }
        else if( bbDeviceState != 0)
        {
            isStateMatched = true;
        }

        if( isStateMatched == false)
        {
            if( dmState == DMStateType.NonState || dmState == DMStateType.ScanState )
            {
                handleStateMsg(DMStateMessage.Reset, null);

                {
                    BtLog.logD(DBG_TAG, "call BBDevice disconnect");
                }

                m_device.disconnect();
            }else
            {
                handleStateMsg(DMStateMessage.Reset, null);
            }
        }

        return isStateMatched;
    }
    //-----------------------------------------------------------------------
    // connect/disconnect API
    //-----------------------------------------------------------------------
    @Override
    public boolean deviceConnect(String deviceAddress, IDeviceCallback highLayerDeviceCallBack, boolean isAutoReconnect)
    {
        // Clears serverEE-only mode, so after the profile read the connection goes on to the track
        // list.
        BtLog.logD(DBG_TAG, "API deviceConnect - address : " + deviceAddress + "  isAutoReconnect : " + isAutoReconnect);

        mIsActServerEEOnly = false;
        return deviceConnectEx( deviceAddress, highLayerDeviceCallBack, isAutoReconnect);
    }

    /**
     * Sets serverEE-only mode, so after the profile read the connection goes straight to
     * ServerEEState and the track list is not read.
     */
    public boolean deviceServerEEConnect(String deviceAddress, IDeviceCallback highLayerDeviceCallBack, boolean isAutoReconnect)
    {
        BtLog.logD(DBG_TAG, "API deviceServerEEConnect - address : " + deviceAddress + "  isAutoReconnect : " + isAutoReconnect);

        mIsActServerEEOnly = true;
        return deviceConnectEx( deviceAddress, highLayerDeviceCallBack, isAutoReconnect);
    }

    /**
     * Stores the auto-reconnect flag and the request before calling syncDeviceState, because a
     * Reset there can start an auto-connect from m_deviceConnectParam. From idle or scanning it
     * sends ConnectDevice. Once the track list is loaded, it only swaps the receiver and reports
     * the current list to it at once. During connect, bind, profile or list reading, it only swaps
     * the receiver, which then gets the results of the connection in progress.
     */
    private boolean deviceConnectEx(String deviceAddress, IDeviceCallback highLayerDeviceCallBack, boolean isAutoReconnect)
    {
        BtLog.logD(DBG_TAG, "API deviceConnectEx - address : " + deviceAddress + "  isAutoReconnect : " + isAutoReconnect);

        // The state is read before syncDeviceState can reset it; when a reset happens, the call
        // returns false before this value is used.
        DMStateType dmState = getCurrentState();
        BtLog.logD(DBG_TAG, "API deviceConnectEx - state : " + dmState);
        m_isAutoReconnect = isAutoReconnect;

        DeviceConnectParam param = new DeviceConnectParam();
        param.deviceAddress = deviceAddress;
        param.highLayerDeviceCallBack = highLayerDeviceCallBack;
        m_deviceConnectParam = param;

        if( syncDeviceState() == false )
            return false;

        boolean result = false;

        if( dmState == DMStateType.NonState || dmState == DMStateType.ScanState)
        {
            result = handleStateMsg(DMStateMessage.ConnectDevice, param);
        }
        else if( dmState == DMStateType.ReadyState ||
				 dmState == DMStateType.FileLoadState ||
                 dmState == DMStateType.AutoLoadState ||
                 dmState == DMStateType.UploadState ||
                 dmState == DMStateType.ServerEEState )
        {
            m_highLayerDeviceCallBack = highLayerDeviceCallBack;
            if( m_highLayerDeviceCallBack != null)
            {
                try
                {
                    m_highLayerDeviceCallBack.onLogFileListRead(DMStatus_Success, m_logFileInfosList);
                }
                catch (Exception e)
                {
                    BtLog.logE(DBG_TAG,"call m_highLayerDeviceCallBack.onLogFileListRead exception");
                    e.printStackTrace();
                }
            }
            result = true;
        }
        else
        {
            m_highLayerDeviceCallBack = highLayerDeviceCallBack;
            result = true;
        }

        return result;
    }

    /**
     * Repeats the last request through deviceConnect with the current auto-reconnect flag, so
     * serverEE-only mode is cleared. Returns false when there was no earlier request or
     * deviceConnect threw.
     */
    public boolean deviceReConnect()
    {
        boolean result = false;

        if( m_deviceConnectParam != null)
        {
            try
            {
                result = deviceConnect(m_deviceConnectParam.deviceAddress, m_deviceConnectParam.highLayerDeviceCallBack, m_isAutoReconnect);
            } catch (Exception e)
            {
                BtLog.logE(DBG_TAG,"deviceReConnect call deviceConnect exception");
            }

        }

        return result;
    }

    @Override
    public void deviceDisconect(boolean isAutoReconnect)
    {
        // Sets the auto-reconnect flag first, because NonState.enter reads it when the disconnect
        // lands. deviceFileHandleAbort lets DeviceInfoState, TrackListState, FileLoadState and
        // ServerEEState stop their transfer and disconnect on their own. Only when the current
        // state does not accept that message is BBDevice disconnected here.
        BtLog.logD(DBG_TAG, "call deviceDisconect   isAutoReconnect : " + isAutoReconnect);

        m_isAutoReconnect = isAutoReconnect;

        if( m_device == null)
            return;

        if( deviceFileHandleAbort() == false)
        {
            {
                BtLog.logD(DBG_TAG, "call BBDevice disconnect");
            }

            if( m_device.disconnect() != true)
            {
                {
                    BtLog.logD(DBG_TAG,"call BBDevice disconnect return false");
                }

                // A refused disconnect is completed here: Disconnect is dispatched synchronously
                // and the high layer receives onDisconnectCompleted(0).
                handleStateMsg(DMStateMessage.Disconnect, null);

                if( m_highLayerDeviceCallBack != null)
                {
                    try
                    {
                        BtLog.logD(DBG_TAG,"simulate call m_highLayerDeviceCallBack.onDisconnectCompleted");
                        m_highLayerDeviceCallBack.onDisconnectCompleted(0);
                    }
                    catch (Exception e)
                    {
                        BtLog.logE(DBG_TAG,"simulate call m_highLayerDeviceCallBack.onDisconnectCompleted exception");
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    //-----------------------------------------------------------------------
    // file system API
    //-----------------------------------------------------------------------
    @Override
    public IDeviceManager.DMStatus readLogFileList(List<DeviceLogFileInfoEx> logFileList)
    {
        // Returns DMStatus_Fail only for a null list. Otherwise it refreshes names and fills the
        // caller's list with new wrapper objects holding the flags and name, so the caller can
        // change those without touching the internal list; the wrapped DeviceLogFileInfo objects
        // are shared.
        if( logFileList == null)
            return IDeviceManager.DMStatus.DMStatus_Fail;

        updateLogFileName(m_logFileInfosList);

        logFileList.clear();

        for( DeviceLogFileInfoEx aDeviceLogFileInfoEx : m_logFileInfosList)
        {
            DeviceLogFileInfoEx newDeviceLogFileInfoEx = new DeviceLogFileInfoEx();
            newDeviceLogFileInfoEx.activityType = aDeviceLogFileInfoEx.activityType;
            newDeviceLogFileInfoEx.isLocalFileExist = aDeviceLogFileInfoEx.isLocalFileExist;
            newDeviceLogFileInfoEx.isSavedToServer = aDeviceLogFileInfoEx.isSavedToServer;
            newDeviceLogFileInfoEx.name = aDeviceLogFileInfoEx.name;
            newDeviceLogFileInfoEx.m_deviceLogFileInfo = aDeviceLogFileInfoEx.m_deviceLogFileInfo;

            logFileList.add(newDeviceLogFileInfoEx);
        }

        return IDeviceManager.DMStatus.DMStatus_Success;
    }

    /**
     * A file without a local copy is requested through GetTrackFile, which ReadyState,
     * FileLoadState, AutoLoadState and UploadState accept. If it is accepted, the result arrives
     * later through onLogFileConverted from FileLoadState and nothing is reported here. A refused
     * request, or a local file whose sample data path is looked up directly, is reported at once
     * with DMStatus_Fail or DMStatus_Success.
     */
    @Override
    public void getLogfile(DeviceLogFileInfoEx deviceFile)
    {
        BtLog.logD(DBG_TAG, "API getLogfile call");

        IDeviceManager.DMStatus status = DMStatus_Success;
        String filePathName = "";
        if( deviceFile.isLocalFileExist == false)
        {
            if( handleStateMsg(DMStateMessage.GetTrackFile, deviceFile) == true)
            {
                status = DMStatus_ActFileReading; // Asynchronize call
            }
            else
            {
                status = DMStatus_Fail;
            }
        }
        else
        {
            filePathName = NorronoTrack.getTrackSampleDataFile(deviceFile.m_deviceLogFileInfo.fileId);
        }

        if( m_highLayerDeviceCallBack != null && status != DMStatus_ActFileReading)
        {
            BtLog.logD(DBG_TAG, "API getLogfile to call m_highLayerDeviceCallBack.onLogFileConverted");

            try
            {
                m_highLayerDeviceCallBack.onLogFileConverted(status, deviceFile, filePathName);
            }
            catch (Exception e)
            {
                BtLog.logE(DBG_TAG,"call m_highLayerDeviceCallBack.onLogFileConverted exception");
                e.printStackTrace();
            }
        }
    }

    /**
     * Only FileLoadState accepts CancelGetTrackFile; in every other state this returns false.
     */
    @Override
    public boolean cancelGetLogfile()
    {
        return handleStateMsg(DMStateMessage.CancelGetTrackFile, null);
    }

    /**
     * Returns true when the current state takes over the disconnect (DeviceInfoState,
     * TrackListState, FileLoadState or ServerEEState), and false otherwise.
     */
    public boolean deviceFileHandleAbort()
    {
        return handleStateMsg(DMStateMessage.FileLoadAbortToDisconnect, null);
    }

    //-----------------------------------------------------------------------
    // Device info API
    //-----------------------------------------------------------------------
    @Override
    public String getDeviceUUID()
    {
        return (m_device == null) ? null : m_device.getId();
    }

    private void setDeviceBindID(String id)
    {
        m_bleBindID = id;
    }

    public String getDeviceModel()
    {
        return (m_device == null) ? null : m_device.getModel();
    }

    public String getDeviceVersion()
    {
        return (m_device == null) ? null : m_device.getVersion();
    }

    private final String getDeviceBindID()
    {
        return m_bleBindID;
    }
    //-----------------------------------------------------------------------
    //for cloud sync service
    //-----------------------------------------------------------------------
    public void setUserAccount(String account)
    {
        // Also replaces the bind key with one derived from the account by
        // CommonLib.getAccountEncrypt8. BindState.enter passes that key to BBDevice.bind on the
        // next bind.
        m_userAccount = account;

        String userKey = CommonLib.getAccountEncrypt8(m_userAccount);

        {
            BtLog.logD(DBG_TAG, "API setUserAccount: account = " + account);
        }

        setDeviceBindID(userKey);
    }

    public final String getUserAccount()
    {
        return m_userAccount;
    }


    public long getDeviceServerEEExpiredDay()
    {
        return m_deviceServerEEExpiredDay;
    }

    public void setDeviceServerEEExpiredDay(long expiredDay)
    {
        m_deviceServerEEExpiredDay = expiredDay;
    }

    public void setUploadServerUrl(String url)
    {
        m_uploadServerUrl = url;
    }

    public final String getUploadServerUrl()
    {
        return  m_uploadServerUrl;
    }

    //-----------------------------------------------------------------------
    // cloud sync API
    //-----------------------------------------------------------------------
    public DMStateType getCurrentState()
    {
        // Read without the lock, so the state can change right after this returns.
        return m_dmState.getState();
    }

    /**
     * Forces NonState with Reset, bypassing the current state's handle, so none of the
     * state-specific Reset handling runs. The old state's exit still runs, and NonState.enter
     * disconnects BBDevice if BBDevice still reports a connection.
     */
    public boolean resetState()
    {
        synchronized(m_stateLock)
        {
            return m_dmState.setDMState(m_nonState, DMStateMessage.Reset, null);
        }
    }

    public static String getJsonTrackInstance(long trackId)
    {
        return NorronoTrack.getTrackSampleDataFile(trackId);
    }

    //return value: immediately status
    public IDeviceManager.DMStatus uploadTrack(DeviceLogFileInfoEx deviceFile)
    {
        // Looks up the list entry with the same id and sends a copy of it with UploadTrackFile.
        // The copy keeps the caller's object and the list apart until UploadState writes a
        // successful result back into the list. DMStatus_Success only means that ReadyState,
        // FileLoadState, AutoLoadState or ServerEEState accepted the request; the outcome follows
        // through onFileUploaded.
        IDeviceManager.DMStatus ret;

        if( deviceFile == null ||
            deviceFile.m_deviceLogFileInfo == null)
        {
            // A null file, or one without device info, yields DMStatus_Non, which is also reported
            // through onFileUploaded when a receiver is set.
            ret = DMStatus_Non;
        }
        else
        {
            BtLog.logD(DBG_TAG, "API uploadTrack call. id = " + deviceFile.m_deviceLogFileInfo.fileId);

            DeviceLogFileInfoEx newDeviceLogFileInfoEx = new DeviceLogFileInfoEx();
            for( DeviceLogFileInfoEx aDeviceLogFileInfoEx : m_logFileInfosList)
            {
                if( deviceFile.m_deviceLogFileInfo.fileId != aDeviceLogFileInfoEx.m_deviceLogFileInfo.fileId)
                    continue;

                newDeviceLogFileInfoEx.activityType = aDeviceLogFileInfoEx.activityType;
                newDeviceLogFileInfoEx.isLocalFileExist = aDeviceLogFileInfoEx.isLocalFileExist;
                newDeviceLogFileInfoEx.isSavedToServer = aDeviceLogFileInfoEx.isSavedToServer;
                newDeviceLogFileInfoEx.name = aDeviceLogFileInfoEx.name;
                newDeviceLogFileInfoEx.m_deviceLogFileInfo = aDeviceLogFileInfoEx.m_deviceLogFileInfo;

                break;
            }
            // No matching id leaves the copy's m_deviceLogFileInfo null, and an id of 0 is refused
            // as well. Both report DMStatus_UploadTrackFail with the caller's own object.
            if( newDeviceLogFileInfoEx.m_deviceLogFileInfo == null ||
                    newDeviceLogFileInfoEx.m_deviceLogFileInfo.fileId == 0)
            {
                ret = DMStatus_UploadTrackFail;
            }
            else if( handleStateMsg(DMStateMessage.UploadTrackFile, newDeviceLogFileInfoEx) == true)
            {
                ret = DMStatus_Success; // Asynchronize process
            }
            else
            {
                ret = DMStatus_UploadTrackFail;
            }
        }

        if( m_highLayerDeviceCallBack != null && ret != DMStatus_Success)
        {
            BtLog.logD(DBG_TAG, "State : API uploadTrack call - simulate  m_highLayerDeviceCallBack.onFileUploaded  ret = " + ret);

            try
            {
                m_highLayerDeviceCallBack.onFileUploaded(ret, deviceFile);
            }
            catch (Exception e)
            {
                BtLog.logE(DBG_TAG,"simulate call m_highLayerDeviceCallBack.onFileUploaded exception");
                e.printStackTrace();
            }
        }

        return ret;
    }
    //-----------------------------------------------------------------------
    // serverEE API
    //-----------------------------------------------------------------------
    public void setServerEEManager(ServerEEManager serverEEManager)
    {
        m_serverEEManager = serverEEManager;
    }

    /**
     * Dispatched to the current state's handle. ReadyState lists this message but returns false,
     * and no other state's handle accepts it.
     */
    public void noticeServerEEUpdate()
    {
        handleStateMsg(DMStateMessage.NoticeServerEEUpdate, null);
    }

    //-----------------------------------------------------------------------
    // auto connect & reconnect API
    //-----------------------------------------------------------------------
    public boolean startAutoBleService(String deviceAddress, IDeviceCallback highLayerDeviceCallBack)
    {
        // A normal connect with auto-reconnect turned on.
        BtLog.logD(DBG_TAG, "API startAutoBleService - address : " + deviceAddress);

        boolean result = false;

        result = deviceConnect(deviceAddress, highLayerDeviceCallBack, true);

        return result;
    }

    public void stopAutoBleService()
    {
        BtLog.logD(DBG_TAG, "API stopAutoBleService");

        deviceDisconect(true);
    }

    /**
     * Returns the previous receiver so a caller can restore it later; no message is sent.
     */
    public IDeviceCallback setDeviceManagerCallback( IDeviceCallback highLayerDeviceCallBack )
    {
        IDeviceCallback preCB = m_highLayerDeviceCallBack;

        m_highLayerDeviceCallBack = highLayerDeviceCallBack;

        return preCB;
    }

    public String getDeviceTrackJsonFile(long id)
    {
        return NorronoTrack.getTrackSampleDataFile(id);
    }

    //----------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------
    //callback realization

    private BBDeviceCallbacks m_deviceCallback = new BBDeviceCallbacks()
    {
        // m_deviceCallback receives BBDevice events. Connect, bond, write, read and list results
        // are each handled on a new thread, which dispatches a state message and then notifies the
        // high layer. State changes, disconnect completion and progress are handled on the calling
        // thread. Here, state 0 becomes Disconnect and -3 becomes ReconnectDevice.
        @Override
        public void onStateChanged(final int state)
        {
            BtLog.logD(DBG_TAG,"m_deviceCallback.onStateChanged - state : " + state);

            // State 0 is ignored by the state machine during BindState. There, a failed bind's
            // disconnect reaches NonState through onDisconnectCompleted or through
            // deviceDisconect's own Disconnect. The high layer still hears the change below.
            if( state == 0) // disconnected
            {
                if (getCurrentState() == DMStateType.BindState) {
                    BtLog.logD(DBG_TAG, "m_deviceCallback.onStateChanged - don't process STATE_DISCONNECTED in BindState ");
                } else {
                    handleStateMsg(DMStateMessage.Disconnect, null);
                }
            }else if( state == -3) // connection lost
            {
                // ReconnectDevice is accepted only in NonState, which goes straight to BindState.
                handleStateMsg(DMStateMessage.ReconnectDevice, null);
            }

            // The high layer hears every state value, whether or not the state machine acted on
            // it.
            if( m_highLayerDeviceCallBack != null)
            {
                BtLog.logD(DBG_TAG, "m_highLayerDeviceCallBack.onStateChanged  state = " + state);

                try
                {
                    m_highLayerDeviceCallBack.onStateChanged(state);
                }
                catch (Exception e)
                {
                    BtLog.logE(DBG_TAG,"call m_highLayerDeviceCallBack.onStateChanged exception");
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onConnectCompleted(int result)
        {
            BtLog.logD(DBG_TAG,"m_deviceCallback.onConnectCompleted - result : " + result);

            final int connectResult = result;

            Thread aThread= new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The state message is dispatched before the high layer is told. When the
                    // manager was in ConnectState and the connect succeeded, its
                    // onConnectCompleted therefore runs with BindState already entered and bind
                    // already sent.
                    DMStateMessage stateMessage = DMStateMessage.BindDevice;

                    if( connectResult != 0)
                    {
                        stateMessage = DMStateMessage.ConnectDeviceFail;
                    }

                    handleStateMsg(stateMessage, null);

                    IDeviceManager.DMStatus status;
                    if( connectResult == 0)
                    {
                        status = DMStatus_Success;
                    }
                    else
                    {
                        status = DMStatus_Fail;
                    }

                    if( m_highLayerDeviceCallBack != null)
                    {
                        BtLog.logD(DBG_TAG,"m_highLayerDeviceCallBack.onConnectCompleted  status = " + status);

                        try
                        {
                            m_highLayerDeviceCallBack.onConnectCompleted(status);
                        }
                        catch (Exception e)
                        {
                            BtLog.logE(DBG_TAG,"call m_highLayerDeviceCallBack.onConnectCompleted exception");
                            e.printStackTrace();
                        }
                    }
                }
            });

            aThread.start();
        }

        @Override
        public void onDisconnectCompleted(int result)
        {
            BtLog.logD(DBG_TAG,"m_deviceCallback.onDisconnectCompleted - result : " + result);

            handleStateMsg(DMStateMessage.Disconnect, null);

            if( m_highLayerDeviceCallBack != null)
            {
                BtLog.logD(DBG_TAG,"m_highLayerDeviceCallBack.onDisconnectCompleted  result = " + result);

                try
                {
                    m_highLayerDeviceCallBack.onDisconnectCompleted(result);
                }
                catch (Exception e)
                {
                    BtLog.logE(DBG_TAG,"call m_highLayerDeviceCallBack.onDisconnectCompleted exception");
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onSoftwareUpdated(int result)
        {

        }

        @Override
        public void onBonded(int result)
        {
            BtLog.logD(DBG_TAG,"m_deviceCallback.onBonded - result : " + result);

            final int bondResult = result;

            Thread aThread= new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    DMStateMessage stateMsg = DMStateMessage.BindCertifySuccess;
                    DMStatus status = DMStatus_Success;

                    if( bondResult != 0)
                    {
                        status = DMStatus_CertificationFail;
                        stateMsg = DMStateMessage.BindCertifyFail;
                    }

                    // isInRetry must be read before dispatching, because handling the bond result
                    // resets or raises the counter and may leave BindState. Example: after one
                    // failure the counter is 1, so the next bond result, success or failure, is
                    // not passed to the high layer.
                    boolean isNeedRetry = false;

                    if (getCurrentState() == DMStateType.BindState) {
                        isNeedRetry = ((BindState) m_dmState).isInRetry();
                    }

                    handleStateMsg(stateMsg, null);

                    if (m_highLayerDeviceCallBack != null && !isNeedRetry) {
                        BtLog.logD(DBG_TAG, "m_highLayerDeviceCallBack.onBonded  status = " + status);

                        try {
                            m_highLayerDeviceCallBack.onBonded(status);
                        } catch (Exception e) {
                            BtLog.logE(DBG_TAG, "call m_highLayerDeviceCallBack.onBonded exception");
                            e.printStackTrace();
                        }
                    } else {
                        BtLog.logD(DBG_TAG, "Don't need callback m_highLayerDeviceCallBack.onBonded for retry. status = " + status);
                    }
                }
            });

            aThread.start();
        }

        @Override
        public void onDataWrite(final int operation,final int result)
        {
            BtLog.logD(DBG_TAG, "m_deviceCallback.onDataWrite - operation : " + operation + "   result : " + result);

            Thread aThread= new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    DMStateMessage message = DMStateMessage.SetServerEESuccess;

                    DMStatus status = DMStatus_UnknowError;

                    int operationV = operation;
                    int resultV = result;

                    // A timeout ends the write. The high layer gets a write error and BBDevice is
                    // told to disconnect; if it refuses, the Disconnect message and
                    // onDisconnectCompleted(0) are produced here. No further message is dispatched
                    // for the write itself.
                    if( resultV == BleManager.ERROR_DATA_TIMEOUT) // data timeout
                    {
                        BtLog.logD(DBG_TAG, "m_deviceCallback.onDataWrite - [ERROR_DATA_TIMEOUT]");

                        if( m_highLayerDeviceCallBack != null)
                        {
                            try
                            {
                                BtLog.logD(DBG_TAG,"call m_highLayerDeviceCallBack.onServerEEUpdate status = " + DMStatus_WriteServerEEError);
                                m_highLayerDeviceCallBack.onServerEEUpdate(DMStatus_WriteServerEEError);
                            }
                            catch (Exception e)
                            {
                                BtLog.logE(DBG_TAG,"call m_highLayerDeviceCallBack.onServerEEUpdate exception");
                                e.printStackTrace();
                            }
                        }

                        BtLog.logD(DBG_TAG, "call BBDevice disconnect");

                        if( m_device.disconnect() != true)
                        {
                            {
                                BtLog.logD(DBG_TAG,"call BBDevice disconnect return false");
                            }

                            handleStateMsg(DMStateMessage.Disconnect, null);

                            if( m_highLayerDeviceCallBack != null)
                            {
                                try
                                {
                                    BtLog.logD(DBG_TAG,"simulate call m_highLayerDeviceCallBack.onDisconnectCompleted");
                                    m_highLayerDeviceCallBack.onDisconnectCompleted(0);
                                }
                                catch (Exception e)
                                {
                                    BtLog.logE(DBG_TAG,"simulate call m_highLayerDeviceCallBack.onDisconnectCompleted exception");
                                    e.printStackTrace();
                                }
                            }
                        }
                        return;
                    }


                    if( operationV == BBDevice.ACTION_WRITE_SERVEREE ) // serverEE write
                    {
                        if( resultV == 0)
                        {
                            message = DMStateMessage.SetServerEESuccess;
                            status = DMStatus_Success;

                            // The manager's expiry value becomes the device's, so a later
                            // isValidServerEEByDevice check sees what was just written.
                            if( m_serverEEManager != null)
                            {
                                setDeviceServerEEExpiredDay(m_serverEEManager.getServerEEFileExpiredDay());
                            }
                        }
                        else if( resultV == BleManager.ERROR_ABORTED) // aborted
                        {
                            status = DMStatus_Abort;
                            message = DMStateMessage.AbortSetServerEE;
                        }
                        else
                        {
                            message = DMStateMessage.SetServerEEFail;
                            status = DMStatus_WriteServerEEError;
                        }
                        handleStateMsg(message, null);
                    }

                    // Every write result other than a timeout reaches onServerEEUpdate. For an
                    // operation other than the serverEE write, the status stays
                    // DMStatus_UnknowError and no message is dispatched.
                    if( m_highLayerDeviceCallBack != null)
                    {
                        try
                        {
                            BtLog.logD(DBG_TAG,"call m_highLayerDeviceCallBack.onServerEEUpdate status = " + status);
                            m_highLayerDeviceCallBack.onServerEEUpdate(status);
                        }
                        catch (Exception e)
                        {
                            BtLog.logE(DBG_TAG,"call m_highLayerDeviceCallBack.onServerEEUpdate exception");
                            e.printStackTrace();
                        }
                    }
                }
            });

            aThread.start();
        }

        @Override
        public void onDataRead(int operation, int result, byte[] values, AbstractMap<String, String> keyValues)
        {
            BtLog.logD(DBG_TAG, "m_deviceCallback.onDataRead - operation : " + operation + "   result : " + result);

            final int operationF = operation;
            final int resultF = result;
            final byte[] valuesF = values;

            Thread aThread= new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    IDeviceManager.DMStatus status = IDeviceManager.DMStatus.DMStatus_UnknowError;

                    int operationV = operationF;
                    int resultV = resultF;
                    byte[] valuesV = valuesF;

                    String[] filePathNameArray = new String[1];
                    DMStateMessage stateMsg = DMStateMessage.Non;
                    boolean isCallBackEnable = true;
                    GetTrackFileParam paramObj = null;
                    // A timeout drops the read and disconnects with the current auto-reconnect
                    // setting. No read result is dispatched, and onLogFileRead is not called.
                    if( resultV == BleManager.ERROR_DATA_TIMEOUT) // data timeout
                    {
                        BtLog.logD(DBG_TAG, "m_deviceCallback.onDataRead - [ERROR_DATA_TIMEOUT]");
                        deviceDisconect(m_isAutoReconnect);
                        return;
                    }

                    // 14: read log file, 15: read profile, 263: aborted
                    if (operationV == BBDevice.ACTION_READ_LOG_FILE && resultV == BleManager.ERROR_ABORTED)
                    {
                        BtLog.logD(DBG_TAG, "m_deviceCallback.onDataRead - operation : read log file fail [ERROR_ABORTED]");

                        status = DMStatus_Abort;
                        stateMsg = DMStateMessage.AbortGetTrackFile;
                    }
                    else if( operationV == BBDevice.ACTION_READ_LOG_FILE)
                    {
                        // A log-file result other than an abort becomes GetTrackFileSuccess or
                        // GetTrackFileFail, carrying a GetTrackFileParam. onLogFileRead below
                        // receives the read status together with the path the handler stored.
                        stateMsg = DMStateMessage.GetTrackFileSuccess;

                        if( resultV == 0)
                        {
                            status = DMStatus_Success;
                        }
                        else
                        {
                            BtLog.logE(DBG_TAG, "m_deviceCallback.onDataRead " + " - operation : read log file error [not BBCP_SUCCESS]");

                            status = DMStatus_ReadDeviceFileError;
                            stateMsg = DMStateMessage.GetTrackFileFail;
                        }

                        // Read before handleStateMsg, while FileLoadState is still current. After
                        // handling, the machine has usually moved on, and the flag of the new
                        // state would be read instead.
                        isCallBackEnable = m_dmState.isCallBackEnable();

                        paramObj = new GetTrackFileParam();
                        paramObj.status = status;
                        paramObj.values = valuesV;
                        status = paramObj.status;
                    }
                    else if( operationV == BBDevice.ACTION_READ_PROFILE )
                    {
                        // A profile read is no log file read: onLogFileRead stays silent for it.
                        isCallBackEnable = false;
                        if( resultV == 0)
                        {
                            // Parsing happens on this worker thread before dispatch, so
                            // DeviceInfoState learns only whether it succeeded or failed.
                            if( m_deviceProfile.parser(valuesV))
                            {
                                status = DMStatus_Success;
                                stateMsg = DMStateMessage.GetDeviceInfoSuccess;
                            }
                            else
                            {
                                BtLog.logE(DBG_TAG, "m_deviceCallback.onDataRead " + " - operation : parser profile error");

                                status = DMStatus_ParserProfileError;
                                stateMsg = DMStateMessage.GetDeviceInfoFail;
                            }
                        }
                        else
                        {
                            BtLog.logE(DBG_TAG, "m_deviceCallback.onDataRead " + " - operation : read profile error [not BBCP_SUCCESS]");

                            status = DMStatus_ReadProfileError;
                            stateMsg = DMStateMessage.GetDeviceInfoFail;
                        }
                    }

                    // For any other operation stateMsg stays Non, which no state accepts, so only
                    // the high-layer report below follows.
                    handleStateMsg(stateMsg, paramObj);
                    // Copied after dispatch, because FileLoadState.handle writes the converted
                    // file's path into paramObj.
                    if( paramObj != null)
                        filePathNameArray[0] = paramObj.filePathName;

                    BtLog.logD(DBG_TAG, "m_deviceCallback.onDataRead: isCallBackEnable = " + isCallBackEnable);

                    // For an aborted log-file read isCallBackEnable stays true, so onLogFileRead
                    // reports DMStatus_Abort even during automatic loads.
                    if( m_highLayerDeviceCallBack != null && isCallBackEnable == true)
                    {
                        BtLog.logD(DBG_TAG, "m_highLayerDeviceCallBack.onLogFileRead");

                        try
                        {
                            m_highLayerDeviceCallBack.onLogFileRead(status, m_currentProcessFile, filePathNameArray[0]);
                        }
                        catch (Exception e)
                        {
                            BtLog.logE(DBG_TAG,"call m_highLayerDeviceCallBack.onLogFileRead exception");
                            e.printStackTrace();
                        }
                    }
                }
            });

            aThread.start();
        }

        @Override
        public void onLiveDataChanged(byte[] values)
        {

        }

        @Override
        public void onLiveDataEnabled(int result, boolean enable)
        {

        }

        @Override
        public void onLogFileListRead(int result, final DeviceLogFileInfo[] logFileInfos)
        {
            // Dispatches the list before reporting it, so when the manager is in TrackListState
            // the high layer receives m_logFileInfosList already rebuilt, flagged and named. On
            // failure, the list passed up is the one TrackListState has just cleared.
            BtLog.logD(DBG_TAG,"m_deviceCallback.onLogFileListRead - result : " + result);

            final int resultF = result;

            Thread aThread= new Thread(new Runnable() {
                @Override
                public void run()
                {
                    int resultV = resultF;
                    if( resultV == BleManager.ERROR_DATA_TIMEOUT) // data timeout
                    {
                        BtLog.logD(DBG_TAG, "m_deviceCallback.onLogFileListRead - [ERROR_DATA_TIMEOUT]");
                        deviceDisconect(m_isAutoReconnect);
                        return;
                    }

                    DMStateMessage stateMsg = DMStateMessage.GetTrackListSuccess;
                    if (resultV != 0)
                    {
                        stateMsg = DMStateMessage.GetTrackListFail;
                    }

                    handleStateMsg(stateMsg, logFileInfos);

                    IDeviceManager.DMStatus status;
                    if (resultF == 0) {
                        status = DMStatus_Success;
                    } else {
                        status = DMStatus_Fail;
                    }

                    if (m_highLayerDeviceCallBack != null) {
                        BtLog.logD(DBG_TAG, "m_highLayerDeviceCallBack.onLogFileListRead  status = " + status);

                        try {
                            m_highLayerDeviceCallBack.onLogFileListRead(status, m_logFileInfosList);
                        } catch (Exception e) {
                            BtLog.logE(DBG_TAG, "call m_highLayerDeviceCallBack.onLogFileListRead exception");
                            e.printStackTrace();
                        }
                    }
                }
            });

            aThread.start();
        }

        @Override
        public void onProgressUpdate(int progress)
        {
            long deviceTrackID = 0;
            // Progress carries the current file's id only during FileLoadState. In any other
            // state, or when no file is current, the id sent up is 0.
            if( m_dmState.getState() == DMStateType.FileLoadState &&
                    m_currentProcessFile != null)
            {
                try
                {
                    deviceTrackID = m_currentProcessFile.m_deviceLogFileInfo.fileId;
                }
                catch (Exception e)
                {
                    BtLog.logE(DBG_TAG, "get track id in onProgressUpdate exception");
                }
            }

            if( m_highLayerDeviceCallBack != null)
            {
                try
                {
                    m_highLayerDeviceCallBack.onProgressUpdate(deviceTrackID, progress);
                }
                catch (Exception e)
                {
                    BtLog.logE(DBG_TAG,"call m_highLayerDeviceCallBack.onProgressUpdate exception");
                    e.printStackTrace();
                }
            }
        }
    };
}
