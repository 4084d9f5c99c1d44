/*
 * Shows one recorded workout. The screen reads its activity type, track id and source from the
 * intent extras and requests the track summary from DataProvider. When mDataCB reports back, it
 * fills the comment and equipment fields and starts mLoadMapTrackTimer. That timer parses the
 * track file from external storage into statistic rows (mItem, then mList) and laps, and draws the
 * route on a Baidu or Google map fragment chosen from preferences. The same screen also handles
 * photo capture and cropping, comments and renaming, equipment selection (which moves the track's
 * distance between equipment records), the chart and lap screens, and a Facebook share of a
 * screenshot combined with a map snapshot. The route and parsed JSON are kept in static fields so
 * getMapTrack and getJsonFileData can return them.
 */
package com.norrono.shanghai.dashboard;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.norrono.common.common.BtLog;
import com.norrono.common.common.CommonLib;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.StaticDataManager;
import com.norrono.common.dataprovider.StaticDataShanghai;
import com.norrono.common.dataprovider.TrackDataBike;
import com.norrono.common.dataprovider.TrackDataMulti;
import com.norrono.common.dataprovider.TrackDataRun;
import com.norrono.common.dataprovider.TrackManager;
import com.norrono.common.test.DBTest;
import com.norrono.map.MapFrame;
import com.norrono.map.baidu.BaiduMapFrame;
import com.norrono.map.google.GoogleMapFrame;
import com.norrono.shanghai.R;
import com.norrono.shanghai.common.NorronoListView;
import com.norrono.shanghai.common.Prefs;
import com.norrono.shanghai.common.PullToReflash;
import com.norrono.shanghai.preference.PrefsData;
import com.norrono.shanghai.utility.ActivityParcel;
import com.norrono.shanghai.utility.DataProvider;
import com.norrono.shanghai.utility.EUnitType;
import com.norrono.shanghai.utility.Helper;
import com.norrono.shanghai.utility.IDataCallback;
import com.norrono.shanghai.utility.IMapSnapshotCallback;
import com.norrono.shanghai.utility.IMsgBoxCallback;
import com.norrono.shanghai.utility.ITimerCallback;
import com.norrono.shanghai.utility.JsonToTrackData;
import com.norrono.shanghai.utility.MapObject;
import com.norrono.shanghai.utility.MessageBox;
import com.norrono.shanghai.utility.ProjectInfo;
import com.norrono.shanghai.utility.UiTimer;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click target for its own views and also the callback for several MessageBox
 * dialogs built with `this`, so onClick, setCustomView and onItemClick serve both roles.
 */
public class DashBoardActDetail extends FragmentActivity  implements View.OnClickListener,
                                                                     IMsgBoxCallback {
        // Variable for Map Module
    private static boolean        mIsBaiduMap             = false;
    /**
     * Holds the map fragment created in onCreate and placed into R.id.map_frame. It is static, so
     * it always refers to the frame of the most recently created instance of this screen.
     */
    private static MapFrame       mMap                    = null;
    /**
     * The Google-map route. It is rebuilt with an opaque blue colour (ARGB 0xFF0000FF) each time
     * mLoadMapTrackTimer fires, and stays null until then.
     */
    private static PolylineOptions mRectOptions           = null;
    /**
     * The Baidu-map route. It is rebuilt on each load and filled only when mIsBaiduMap is true.
     */
    private static List<LatLng>   mBaiduPoints            = null;
    /**
     * Stores one value per route point, taken from position 1 of each sample that has a location.
     * It is filled in the same loop as the points, so the two lists stay the same length for
     * setMarkerData.
     */
    private static ArrayList<Integer> mRouteDist          = null;
    
    /**
     * The photo-source dialog opened by the camera button. setCustomView makes it the click
     * listener of that dialog's camera, album and cancel buttons.
     */
    private static MessageBox     mMsg                    = null;
    
    // ListView
    NorronoListView  mBLV                                  = null;
    /**
     * Rows shown by mBLV. onUpdateStatisticItem clears and rebuilds this list from mItem, and the
     * list view shares the same object because Construct receives it.
     */
    ArrayList<HashMap<String, Object>> mList              = new ArrayList<HashMap<String, Object>>();
    /**
     * Comment rows parsed from a Facebook response. Each row keeps its position under "item" and
     * its picture download task under "thread", so DownloadTask can find the row it belongs to.
     */
    ArrayList<HashMap<String, Object>> mCommentlist       = new ArrayList<HashMap<String, Object>>();
    ListView  mLv                                         = null;
    /**
     * Picture cache indexed by comment position. DownloadTask writes to it and FriendAdapter reads
     * it; a slot stays null until its download finishes.
     */
    private Bitmap[] mBitmap                              = new Bitmap[50];
    private FriendAdapter          mAdapter;
    
    /**
     * Root view of the statistics list, captured in onCreate. mapCallback screenshots this view
     * when building the image to share.
     */
    private View                   mRootView              = null;
    
    // Pull to reflash class
    PullToReflash refreshableView                         = null;
    
    // Const
    static final int              PHOTO_SIZE              = 300;
    static final int              LOC_LNG                 = 0;
    static final int              LOC_LAT                 = 1;
    static final int              LOC_ALT                 = 2;
    /**
     * Positions inside one sample array of the track file. The route parsing loop reads position 1
     * (TRACK_DIST) as the route value and position 2 (TRACK_LOC) as the location array.
     */
    static final int              TRACK_TIME              = 0;
    static final int              TRACK_DIST              = 1;
    static final int              TRACK_LOC               = 2;
    static final int              TRACK_SENSOR            = 3;
    
    private UiTimer                 mTimer                  = null;     // Get facebook comment event.
    /**
     * Its callback does the heavy work: it reads the track file, builds the statistic rows and
     * laps, and draws the route. mDataCB starts it after each summary response.
     */
    private UiTimer                 mLoadMapTrackTimer      = null;
    private Context                 mContext                = null;
    /**
     * The single loading or error dialog. showLoadMsg dismisses any previous one before replacing
     * it. The data callbacks dismiss it or swap it for a connection-error box.
     */
    MessageBox                      mLoadMsg                = null;
    
    /**
     * Counts reloads triggered because the track file was missing. It is reset in onCreate, and
     * with DATA_RETRY_LIMIT of 3 at most three reloads are requested.
     */
    private int                     mDataRetryCnt           = 0;
    
    /**
     * Stays true until a track file has been parsed. Until then, tapping a metric shows a "No
     * track found" box instead of opening the chart.
     */
    private boolean                 mNoTrackFile            = true;
    /**
     * Start timestamps used only for the UiRequestTime timing logs of the download, parse and
     * map-drawing phases.
     */
    private static long             mLogTimeDB              = 0;
    private static long             mLogTimeTrack           = 0;
    private static long             mLogTimeMap             = 0;
    /**
     * Statistic entries for the current track. getRunTrack, getBikeTrack and getMultisport each
     * clear it before adding, so a reload replaces entries instead of adding to them.
     */
    ArrayList<ProjectInfo.ActItemInfo>       mItem                   = new ArrayList<ProjectInfo.ActItemInfo>();
    /**
     * Laps read from the track file for the current activity type. They feed the lap button state,
     * the lap screen and the chart screen.
     */
    DataItemSet.DILapList           mLapList                = null;
    /**
     * Activity type from the intent. Type 2 selects the run parsers and shoe equipment, type 3 the
     * multisport parsers, and any other value the bike ones.
     */
    private int                     mActType                = 0;

    static final int                DATA_RETRY_LIMIT        = 3;
    
    /**
     * The three paths below are relative names that getFile and getFileFullPath place under the
     * app folder on external storage.
     */
    private final String            mPhotoTmpPath           = "tmp/";
    private final String            mPhotoPath              = "photo/";
    private final String            mTrackPath              = "track/";
    /**
     * Built in onCreate as "image" plus the track id plus ".jpg". The same name is used in the
     * temporary folder for the camera output and in the photo folder for the saved result.
     */
    private String                  mPhotoName              = "";
    /**
     * Name of the Facebook user, filled by the /me request in onCheckFaceboookStatus and inserted
     * into the share text.
     */
    private String                  mFbName                 = "";
    
    /**
     * Source code from the intent. When it is 40003, the screen hides camera, comment and
     * equipment controls, disables pull-to-refresh, requests download 1003 instead of 1002, uses
     * the Dev track manager types, and keeps the screen on while shown.
     */
    private int                     mTrackSource;
    /**
     * Read from the extras only when the source is 40003, and used only in a log line.
     */
    private String                  mDevTrackPath;
    /**
     * Full path of the track file last chosen by the load timer. The chart screen receives it
     * under "file".
     */
    private String                  mFileName               = "";
    /**
     * Set when a map screenshot is requested and cleared when the share dialog is closed by one of
     * its buttons. postPhoto and the share button use it so only one screenshot and share runs at
     * a time.
     */
    private boolean                 mPreparePhoto           = false;
    /**
     * Records which confirm dialog is open. When its OK button arrives in onClick, 1 posts a photo
     * and 2 publishes a feed entry.
     */
    private int                     mTestMsgType            = 0;
    private double                  mDistance               = 0;
    /**
     * Total time (TimeCost) of the track. mExerciseTime holds ExeciseTime, which is what the
     * statistics list shows; both are passed to the lap screen.
     */
    private long                    mTime                   = 0;
    private long                    mExerciseTime           = 0;
    private long                    mTrackId                = 0;
    /**
     * Id of the equipment linked to the track, taken from the summary. Zero means none is linked,
     * so a new choice subtracts nothing from a previous record.
     */
    private long                    mEquipId                = 0;
    /**
     * Passed as the last argument of the track download. It is set to true before a
     * pull-to-refresh reload or a retry after a missing file.
     */
    private boolean                 mForReloadTrack         = false;
    private IDataCallback           mDataCB                 = null;
    private IDataCallback           mEquipDataCB            = null;
    private IDataCallback           mUploadCB               = null;
    //For cropping image
    static final int                INTENT_CAMERA           = 10001;
    static final int                INTENT_PHOTO            = 10002;
    private Uri                     mOutputFileUri;

    /**
     * The whole JSON object of the last parsed track file, returned by getJsonFileData. It stays
     * null until a file parses.
     */
    public static JSONObject        mJSO                    = null;
    
    /**
     * Title of the track, changed by the rename dialog and returned to the caller in
     * onBackPressed.
     */
    private String  mTrackName = "";
    
    /**
     * Constructor.
     */
    public DashBoardActDetail()
    {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation never recreates the screen in the middle of
        // loading.
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.dashboard_activity_detail);
        mContext = this;
        mDataRetryCnt = 0;

        // Get the intent data.
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        // Reads the activity type. Throws a NullPointerException if the intent has no extras, so
        // callers must always supply them.
        mActType = data.getInt("ACTIVITY_TYPE");
        int icon = R.drawable.icon_cycling;
        // Picks the header icon: type 2 gets the running icon, type 3 the triathlon icon with the
        // equipment frame hidden, and every other type the cycling icon.
        if (mActType == 2) {
            icon = R.drawable.icon_running;
        } else if (mActType == 3) {
            icon = R.drawable.icon_trathlon_w;
            findViewById(R.id.db_detail_equip_frame).setVisibility(View.GONE);
        }
        findViewById(R.id.calendar_icon).setBackgroundResource(icon);

        // Listening the click events by each button.

        findViewById(R.id.DB_camera).setOnClickListener(this);
        findViewById(R.id.db_detail_comments_contain).setOnClickListener(this);
        // The equipment and Facebook controls use mBtnPress instead of a click listener. It draws
        // the pressed state on ACTION_DOWN and performs the action on ACTION_UP.
        findViewById(R.id.db_detail_equip).setOnTouchListener(mBtnPress);
        findViewById(R.id.db_detail_equip_frame).setOnTouchListener(mBtnPress);
        findViewById(R.id.db_detail_fb).setOnTouchListener(mBtnPress);        
        findViewById(R.id.db_detail_fb_frame).setOnTouchListener(mBtnPress);
        
        if (mActType == 1) {
            findViewById(R.id.db_detail_equip).setBackgroundResource(R.drawable.def_button_bikes);
        }

        // Based on the intention data (Activity type, Track date, Track source, Track id), show the detailed track information.
        mTrackName = data.getString("track_name");        
        setTitle(mTrackName);
        
        TextView v = (TextView) findViewById(R.id.calendar_text);
        v.setText(data.getString("track_date"));

        mTrackSource = data.getInt("track_source");
        // Only source 40003 reads "track_path"; for other sources mDevTrackPath stays null.
        if (mTrackSource == 40003) {
            mDevTrackPath = data.getString("track_path");
        }    
        
        // Makes sure the temporary folder exists before the camera writes into it. mkdir creates
        // only that last level, so it does nothing if the app folder itself is missing.
        File dir = this.getFile("tmp/");
        if (!dir.isDirectory()) {
            dir.mkdir();
        }

        mTrackId = data.getLong("track_id");
        mNoTrackFile = true;
        // For example, track id 42 gives "image42.jpg", so each track has its own photo file.
        mPhotoName = "image" + mTrackId + ".jpg";
        File tmpFile = this.getFile(mPhotoPath + mPhotoName);
        // Shows a photo saved earlier for this track. Without a file the layout's default image
        // stays.
        if (tmpFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(tmpFile.getAbsolutePath());
            ImageView imageView = (ImageView) this.findViewById(R.id.DB_photo);
            imageView.setImageBitmap(bitmap);
        }
        
        // Handles the track summary download. Success and EmptyData go to the type-specific info
        // parser for comments and equipment. Network and JSON errors replace the loading box with
        // a connection error.
        mDataCB = new IDataCallback() { 
            @Override
            public void CallbackEvent(EStatusType status, Object data) {
                long endLoadDB = CommonLib.getCurrentTimeMs();
                BtLog.logD("UiRequestTime", "finish request track(http)->" + endLoadDB + " time->" + (endLoadDB - mLogTimeDB) + "ms");
                // Schedules the track-file load for every status, before the summary is examined.
                // The timer callback then checks for the file itself.
                mLoadMapTrackTimer.Start(100);
                if (status == EStatusType.Success || status == EStatusType.EmptyData) {
                    if (mActType == 2) {
                        getRunTrackInfo(data);
                    } else if (mActType == 3) {
                        getMultisportTrackInfo(data);
                    } else {
                        getBikeTrackInfo(data);
                    }
                } else if (status == EStatusType.NetworkError || 
                         status == EStatusType.JsonDataError) {
                    mLoadMsg.dismiss();
                    mLoadMsg = new MessageBox(DashBoardActDetail.this,
                                              2, 
                                              "",
                                              (String) getText(R.string.Msg_ConnectionError));
                    mLoadMsg.show();
               } 
            }
        };
        
        // Handles the equipment list download. On Success the chooser dialog is built from the
        // data before the loading box is dismissed; EmptyData just dismisses it.
        mEquipDataCB = new IDataCallback() { 
            @Override
            public void CallbackEvent(EStatusType status, Object data) {
                Helper.log("mEquipDataCB", "CallbackEvent");
                if (status == EStatusType.Success) {
                    onShowEquipMsgBox(data);
                    mLoadMsg.dismiss();
                } else if (status == EStatusType.EmptyData) {
                    mLoadMsg.dismiss();
                } else if (status == EStatusType.NetworkError || 
                         status == EStatusType.JsonDataError) {
                    mLoadMsg.dismiss();
                    mLoadMsg = new MessageBox(DashBoardActDetail.this,
                                              2, 
                                              "",
                                              (String) getText(R.string.Msg_ConnectionError));
                    mLoadMsg.show();
                }
            }
        };    
        
        // Handles the pull-to-refresh download. On success it ends the refresh animation and
        // requests the track again with mForReloadTrack set; on error it also ends the refresh and
        // shows the connection error.
        mUploadCB = new IDataCallback() { 
            @Override
            public void CallbackEvent(EStatusType status, Object data) {
                if (status == EStatusType.Success || status == EStatusType.EmptyData) {
                    refreshableView.finishRefreshing();
                    mForReloadTrack = true;
                    onDataRefresh();
                } else if (status == EStatusType.NetworkError || 
                           status == EStatusType.JsonDataError) {
                    refreshableView.finishRefreshing();
                    mLoadMsg.dismiss();
                    mLoadMsg = new MessageBox(DashBoardActDetail.this,
                            2, 
                            "",
                            (String) getText(R.string.Msg_ConnectionError));
                    mLoadMsg.show();
                }              
            }
        };
        
        mBLV = (NorronoListView) this.findViewById(R.id.norrono_list);
        // Binds the list view to mList with the dashboard row layout, and passes the activity as
        // the list's callback.
        mBLV.Construct(this.mList, R.layout.dashboard_info_item, this);
        mRootView = mBLV.getRootView();
        
        // When this timer fires it asks Facebook for the comments of the post id given.
        mTimer = new UiTimer(new ITimerCallback() { 
            public void CallbackEvent(int state, String msg) {
                getPostComment("YOUR_POST_ID");
            }
        });
        
        mLoadMapTrackTimer = new UiTimer(new ITimerCallback() { 
            public void CallbackEvent(int state, String msg) {
                // Show track on the map
                mRectOptions = new PolylineOptions().color(0xFF0000FF);
                mBaiduPoints = new ArrayList<LatLng>();
                mRouteDist = new ArrayList<Integer>();
                
                try {
                    Helper.log("mLoadMapTrackTimer", "Loading track->#" + mTrackId);
                    // Builds the default path, for example
                    // <external>/Android/data/<package>/track/42 followed by the extension from
                    // GlobalInfo.getTrackFileExt().
                    mFileName = getFileFullPath(mTrackPath + mTrackId + GlobalInfo.getTrackFileExt());
                    File tmpFile;
                    // For source 40003 the path comes from the device manager's
                    // getDeviceTrackJsonFile instead of the app's track folder.
                    if (mTrackSource == 40003) {
                        Helper.log("mLoadMapTrackTimer", "track file name->" + mDevTrackPath);
                        mFileName = DataProvider.getDevManager().getDeviceTrackJsonFile(mTrackId);
                        tmpFile = new File(mFileName);
                    } else {
                        tmpFile = new File(mFileName);
                    }
                    
                    if (!tmpFile.exists()) {
                        Helper.log("mLoadMapTrackTimer", "track->#" + mTrackId + " not exist!");
                        // Post-increment check: counts 0, 1 and 2 pass, so three reloads are
                        // requested and the fourth miss only logs. The return skips parsing and
                        // drawing in every case.
                        if(mDataRetryCnt++ < DATA_RETRY_LIMIT){
                                mForReloadTrack = true;
                                onDataRefresh();
                        }else{
                                Helper.log("mLoadMapTrackTimer", "We've retried " + DATA_RETRY_LIMIT + " times but failed for track #"+mTrackId);
                        }
                        return;
                    }

                    mLogTimeTrack = CommonLib.getCurrentTimeMs();
                    BtLog.logD("UiRequestTime", "start parse track->" + mLogTimeTrack);
                    // Parses the file into a summary, which the type-specific method turns into
                    // mItem and the totals, and into the lap list for mActType.
                    JsonToTrackData jsonFile = new JsonToTrackData(mFileName);
                    if (mActType == 2) {
                        getRunTrack(jsonFile.getSummary());
                    } else if (mActType == 3) {
                        getMultisport(jsonFile.getSummary());
                    } else {
                        getBikeTrack(jsonFile.getSummary());
                    }
                    mLapList = (DataItemSet.DILapList)jsonFile.getLap(mActType);
                    
                    long endParse = CommonLib.getCurrentTimeMs();
                    BtLog.logD("UiRequestTime", "finish parse track->" + endParse + " time->" + (endParse - mLogTimeTrack) + "ms");
                    
                    // With laps, the lap controls are wired to mBtnPress. Without laps, the button
                    // only gets the plain lap icon and no touch listener, so tapping it does
                    // nothing.
                    if(mLapList.getValue().size() > 0){
                        findViewById(R.id.db_detail_laps).setOnTouchListener(mBtnPress);        
                        findViewById(R.id.db_detail_laps_frame).setOnTouchListener(mBtnPress);
                    }else{
                        Button btn = (Button)findViewById(R.id.db_detail_laps);
                        btn.setBackgroundResource(R.drawable.icon_lap_n);
                    }

                    // Rows are published as soon as the summary is parsed, before the route is
                    // read. Clearing mNoTrackFile here enables the chart screen.
                    onUpdateStatisticItem();
                    mNoTrackFile = false;
                    
                    // Reads the same file again as raw text to extract route points. read returns
                    // -1 at end of file, which ends the loop because only positive counts are
                    // appended.
                    BufferedReader input = new BufferedReader( new InputStreamReader( new FileInputStream(tmpFile) ) );
                    StringBuffer content = new StringBuffer();
                    char[] buffer = new char[1024];
                    
                    int nNum;
                    while( ( nNum = input.read(buffer) ) > 0)
                    {
                        content.append(buffer, 0, nNum);
                    }
                                        
                    try {
                        JSONObject jso = new JSONObject(content.toString());
                        JSONArray results = jso.getJSONArray("data");
                        
                        mJSO = jso;
                        
                        // "data" is an array of segments, each an array of samples. Samples whose
                        // position 2 is null are skipped, so mRouteDist and the point list always
                        // grow together.
                        for ( int i = 0; i < results.length(); i++ ) {
                            JSONArray aData = results.getJSONArray(i);
                            for ( int j = 0; j < aData.length(); j++ ) {
                                JSONArray aSubData = aData.getJSONArray(j);
                                if (aSubData.isNull(2)) {
                                    continue;
                                }        
                                mRouteDist.add(aSubData.getInt(1));
                                // The location array stores longitude at position 0 and latitude
                                // at position 1. Both LatLng constructors take latitude first, so
                                // the positions are swapped when building points.
                                JSONArray loc = aSubData.getJSONArray(2);
                                if (mIsBaiduMap) {
                                    mBaiduPoints.add(new LatLng(loc.getDouble(1), loc.getDouble(0)));
                                } else {
                                    mRectOptions.add(new com.google.android.gms.maps.model.LatLng(
                                          loc.getDouble(1), loc.getDouble(0)));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Helper.log("JSONObject","failed(1-e)->" + e);
                    } catch (Throwable  t) {
                        Helper.log("JSONObject","failed(1-t)->" + t);
                        t.printStackTrace();
                    }
                } catch (IOException  e) {
                    Helper.log("JSONObject", "failed(2)->" + e);
                }
                
                mLogTimeMap = CommonLib.getCurrentTimeMs();
                BtLog.logD("UiRequestTime", "start load map track->" + mLogTimeMap);
                // Draws only when the fragment already has its map object. The Baidu path also
                // shows the convert button and adds a converted copy of the route.
                if(mMap.getMap() != null){
                        if (mIsBaiduMap) {
                                findViewById(R.id.convert_track).setVisibility(View.VISIBLE);
                                mMap.addTrack(mBaiduPoints);
                                mMap.addConvertTrack(mBaiduPoints);
                                mMap.setMarkerData(mBaiduPoints, mRouteDist);
                        } else {
                                mMap.addTrack(mRectOptions);
                                mMap.setMarkerData(mRectOptions.getPoints(), mRouteDist);
                        }
                        
                        // Turns off panning and calls setMarker(1) after the route and marker data
                        // are set.
                        mMap.setPanEnable(false);
                        mMap.setMarker(1);
                }
                long endLoadMap = CommonLib.getCurrentTimeMs();
                BtLog.logD("UiRequestTime", "finish load map track->" + endLoadMap + " time->" + (endLoadMap - mLogTimeMap) + "ms");
                mLoadMsg.dismiss();            
            }
        });
        
        // Any preference value other than the BaiduMap string selects the Google frame.
        String map = (String) Prefs.getValue("", mContext, "prefs_map", R.string.map_default);
        mIsBaiduMap = map.equals((String) getResources().getText(R.string.BaiduMap));
        if (mIsBaiduMap) {
            mMap = new BaiduMapFrame();
        } else {
            mMap = new GoogleMapFrame();
        }
        // Both map frames are cast to android.app.Fragment, so they go through the platform
        // FragmentManager and not the support one.
        Fragment fragment = (Fragment) mMap;
        getFragmentManager().beginTransaction().replace(R.id.map_frame, fragment).commit();
        
        // initView assigns refreshableView, which mUploadCB uses, before the first track request
        // goes out.
        initView();
        onDataRefresh();
    }
    
    /**
     * Sets up the pull-to-refresh container. For source 40003 the camera, comment and equipment
     * areas are hidden and pulling is disabled. Otherwise a pull posts download 1105 to the UI
     * thread and its result arrives in mUploadCB.
     */
    private void initView() {
        refreshableView = (PullToReflash) findViewById(R.id.refreshable_view);
        if (mTrackSource == 40003) {
            this.findViewById(R.id.DB_camera).setVisibility(View.GONE);
            this.findViewById(R.id.db_detail_comment_frame).setVisibility(View.GONE);
            this.findViewById(R.id.db_detail_equip_frame).setVisibility(View.GONE);
            refreshableView.setEnable(false);
        } else {
            refreshableView.setOnRefreshListener(new PullToReflash.PullToRefreshListener() {
                @Override
                public void onRefresh() { //reflash listener                
                    DashBoardActDetail.this.runOnUiThread(new Runnable(){ 
                        @Override 
                        public void run() {
                            DataProvider.Download(1105, mActType, mUploadCB);
                        }
                    });
                }
            }, 0);
        }
    }
    
    /**
     * Returns the JSON of the last parsed track file, or null before any file has been parsed.
     */
    public static JSONObject getJsonFileData() {
        return mJSO;
    }
    
    /**
     * With an open session, the screenshot share starts at once. Otherwise a session is opened
     * with the login screen allowed; once it is open, /me is requested, mFbName is stored and the
     * share starts. A null user starts nothing.
     */
    private void onCheckFaceboookStatus()
    {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            Helper.log("facebook", "Already has session and opened!");
            postPhoto();
        } else {
            Session.openActiveSession(this, true, new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    if (session.isOpened()) {
                        // make request to the /me API
                        Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
                            @Override
                            public void onCompleted(GraphUser user, Response response) {
                                if (user != null) {
                                    Helper.log("facebook", "onCompleted->" + response);
                                    mFbName = user.getName();
                                    postPhoto();
                                }
                            }
                        });
                    }
                }
            });
        }
    }
    
    /**
     * Reads the run summary's track id (logged) and shoe id into mEquipId. It shows only the first
     * comment, because the loop breaks after one pass; an empty list leaves the comment views as
     * they are.
     */
    private void getRunTrackInfo(Object o) {
        TrackDataRun data = (TrackDataRun) o;
        String trackId = "" + ((DataItemSet.DIItemID)data.getDataItem(TrackDataRun.TrackRunDataItemType.TrackID)).getValue();
        Helper.log("getRunTrack", trackId);
        
        mEquipId = ((DataItemSet.ShoeInfo) ((DataItemSet.DIShoes)data.getDataItem(TrackDataRun.TrackRunDataItemType.Shoes)).getValue()).m_ID;
        Helper.log("getRunTrack", "Shoes id->" + mEquipId);
        
        DataItemSet.DICommentList aComm = (DataItemSet.DICommentList)data.getDataItem(TrackDataRun.TrackRunDataItemType.Comments);
        // The raw (List) cast lets the value be iterated as Comment objects without a generic type
        // check.
        for (DataItemSet.Comment comm : (List<DataItemSet.Comment>) (List) aComm.getValue()) {
            System.out.println("==> comment name: " + comm.m_name);
            System.out.println("==> comment date: " + Helper.getDateStr(comm.m_time));
            System.out.println("==> comment context: " + comm.m_comment);
            setCommentData(comm.m_comment, comm.m_time);
            break;
        }
    }
    
    /**
     * Rebuilds mItem for a run and stores the distance and times later handed to the chart, lap
     * and share code. A null summary leaves mItem and the totals untouched.
     */
    private void getRunTrack(Object o) {
        TrackDataRun data = (TrackDataRun) o;
        if (data != null) {
            if (mTrackSource == 40003) {
                // For source 40003 the date comes from the summary's StartTime rather than the
                // intent's "track_date".
                String date = Helper.getDateStr(Helper.setDate(((DataItemSet.DILongObj)data.getDataItem(TrackDataRun.TrackRunDataItemType.StartTime)).getValue().longValue()));
                TextView dv = (TextView) this.findViewById(R.id.calendar_text);
                dv.setText(date);
            }
            mItem.clear();
            // A single ProjectInfo is reused for every setActItem call. The type, id, next and
            // data fields of each entry are read back in onUpdateStatisticItem.
            ProjectInfo pi = new ProjectInfo();
            mItem.add(pi.setActItem(205,
                    R.id.db_run_calorie_in_fat, 0,
                    (double) ((DataItemSet.DICalorieInFat) data
                            .getDataItem(TrackDataRun.TrackRunDataItemType.CalorieInFat))
                            .getValue().floatValue()));
            
            mItem.add(pi.setActItem(204,
                    R.id.db_run_calorie, 0,
                    ((DataItemSet.DICalorieBurn) data
                            .getDataItem(TrackDataRun.TrackRunDataItemType.CalorieBurn))
                            .getValue().longValue()));

            mItem.add(pi.setActItem(207,
                    R.id.db_run_avg_hr, 1,
                    ((DataItemSet.DIAverageHR) data
                            .getDataItem(TrackDataRun.TrackRunDataItemType.AverageHR))
                            .getValue().intValue()));
            
            // Stride length is converted as EUnitType.Height. The entry below passes 0 where the
            // other entries pass a view id.
            Double unitData = Helper.unitConvert((double)((DataItemSet.DIStrideLengh)
                                                  data.getDataItem(TrackDataRun.TrackRunDataItemType.StrideLength)).getValue().floatValue(),
                                                  EUnitType.Height, 0);
            mItem.add(pi.setActItem(210,
                                    0, 0,
                                    unitData.doubleValue()));

            mItem.add(pi.setActItem(209,
                    R.id.db_run_stride_rate, 1,
                    (double)((DataItemSet.DIStrideRate)
                            data.getDataItem(TrackDataRun.TrackRunDataItemType.StrideRate)).getValue().intValue()));
   
            // Average pace goes through the EUnitType.Pace conversion before display.
            unitData = Helper.unitConvert((double)((DataItemSet.DIAveragePace) data
                                                  .getDataItem(TrackDataRun.TrackRunDataItemType.AveragePace))
                                                  .getValue().floatValue(),
                                                  EUnitType.Pace, 0);
            mItem.add(pi.setActItem(208,
                    R.id.db_run_avg_pace, 1,
                    unitData.doubleValue()));

            // mDistance holds the converted display-unit value. The chart and lap screens and the
            // share text receive this converted number.
            mDistance = Helper.unitConvert(((DataItemSet.DIDistance) data
                                                    .getDataItem(TrackDataRun.TrackRunDataItemType.Distance))
                                                    .getValue(), EUnitType.Distance, 0);
            mItem.add(pi.setActItem(202,
                    R.id.db_run_distance, 0, mDistance));
            
            // The total time is kept for the chart and lap screens, while the exercise time is
            // shown in the list.
            mTime = ((DataItemSet.DITimeCost) data
                            .getDataItem(TrackDataRun.TrackRunDataItemType.TimeCost))
                            .getValue().longValue();
            
            mExerciseTime = ((DataItemSet.DITimeCost) data
                    .getDataItem(TrackDataRun.TrackRunDataItemType.ExeciseTime))
                    .getValue().longValue();            
            mItem.add(pi.setActItem(203,
                                    R.id.db_run_runtime, 0,
                                    mExerciseTime));
        }
    }
    
    /**
     * Writes one comment and its formatted date into the comment area. Both the summary parsers
     * and the add-comment dialog use it.
     */
    private void setCommentData(String comment, Date date) {
        TextView v1 = (TextView) this.findViewById(R.id.db_detail_comments);
        v1.setText(comment);
        v1 = (TextView) this.findViewById(R.id.db_detail_comments_time);
        v1.setText(Helper.getDateStr(date));
    }
    
    /**
     * Bike version of the run info parser: mEquipId comes from the Bike item, and again only the
     * first comment is shown.
     */
    private void getBikeTrackInfo(Object o) {
        TrackDataBike data = (TrackDataBike) o;
        String trackId = "" + ((DataItemSet.DIItemID)data.getDataItem(TrackDataBike.TrackBikeDataItemType.TrackID)).getValue();
        Helper.log("getBikeTrack", trackId);
        
        mEquipId = ((DataItemSet.BikeInfo) ((DataItemSet.DIBike)data.getDataItem(TrackDataBike.TrackBikeDataItemType.Bike)).getValue()).m_ID;
        Helper.log("getBikeTrack", "Bikes id->" + mEquipId);
        DataItemSet.DICommentList aComm = (DataItemSet.DICommentList)data.getDataItem(TrackDataBike.TrackBikeDataItemType.Comments);
        for (DataItemSet.Comment comm : (List<DataItemSet.Comment>) (List) aComm.getValue()) {
            System.out.println("==> comment name: " + comm.m_name);
            System.out.println("==> comment date: " + Helper.getDateStr(comm.m_time));
            System.out.println("==> comment context: " + comm.m_comment);
            setCommentData(comm.m_comment, comm.m_time);
            break;
        }
    }
    
    /**
     * Rebuilds mItem for a ride from power, altitude gain, calories, heart rate, cadence and
     * speed. The distance and runtime rows reuse the run view ids.
     */
    private void getBikeTrack(Object o) {
        TrackDataBike data = (TrackDataBike)o;
        if (data != null) {
            if (mTrackSource == 40003) {
                String date = Helper.getDateStr(Helper.setDate(((DataItemSet.DILongObj)data.getDataItem(TrackDataBike.TrackBikeDataItemType.StartTime)).getValue().longValue()));
                TextView dv = (TextView) this.findViewById(R.id.calendar_text);
                dv.setText(date);
            }
            
            mItem.clear();
            ProjectInfo pi = new ProjectInfo();
            
            mItem.add(pi.setActItem(108,
                    R.id.db_ride_avg_power, 0,
                    ((DataItemSet.DIAveragePower) data
                            .getDataItem(TrackDataBike.TrackBikeDataItemType.AveragePower))
                            .getValue().floatValue()));
            
            // Altitude gain is converted as EUnitType.ShortDistance and speed as EUnitType.Speed.
            Double unitData = Helper.unitConvert((double)((DataItemSet.DIAltitudeGain)
                                                 data.getDataItem(TrackDataBike.TrackBikeDataItemType.AltitudeGain)).getValue().floatValue(),
                                                 EUnitType.ShortDistance, 0);
            mItem.add(pi.setActItem(109,
                    R.id.db_ride_altitude_gain, 1,
                    unitData.doubleValue()));
            
            mItem.add(pi.setActItem(205,
                    R.id.db_ride_calorie_in_fat, 0,
                    (double) ((DataItemSet.DICalorieInFat) data
                            .getDataItem(TrackDataBike.TrackBikeDataItemType.CalorieInFat))
                            .getValue().floatValue()));
            mItem.add(pi.setActItem(204,
                    R.id.db_ride_calorie, 0,
                    ((DataItemSet.DICalorieBurn) data
                            .getDataItem(TrackDataBike.TrackBikeDataItemType.CalorieBurn))
                            .getValue().longValue()));
            mItem.add(pi.setActItem(107,
                    R.id.db_ride_avg_hr, 1,
                    ((DataItemSet.DIAverageHR) data
                            .getDataItem(TrackDataBike.TrackBikeDataItemType.AverageHR))
                            .getValue().intValue()));
            mItem.add(pi.setActItem(111,
                    R.id.db_ride_avg_cadence, 1,
                    ((DataItemSet.DIAverageCadence) data
                            .getDataItem(TrackDataBike.TrackBikeDataItemType.AverageCadence))
                            .getValue().intValue()));
            unitData = Helper.unitConvert((double) ((DataItemSet.DIAverageSpeed)
                                                     data.getDataItem(TrackDataBike.TrackBikeDataItemType.AverageSpeed))
                                                     .getValue().floatValue(),
                                                     EUnitType.Speed, 0);
            mItem.add(pi.setActItem(106,
                    R.id.db_ride_avg_speed, 1,
                    unitData.doubleValue()));

            mDistance = Helper.unitConvert(((DataItemSet.DIDistance) data
                    .getDataItem(TrackDataBike.TrackBikeDataItemType.Distance))
                    .getValue(), EUnitType.Distance, 0);
            mItem.add(pi.setActItem(202,
                    R.id.db_run_distance, 0, mDistance));
            
            mTime = ((DataItemSet.DITimeCost) data
                    .getDataItem(TrackDataBike.TrackBikeDataItemType.TimeCost))
                    .getValue().longValue();
            
            mExerciseTime = ((DataItemSet.DITimeCost) data
                    .getDataItem(TrackDataBike.TrackBikeDataItemType.ExeciseTime))
                    .getValue().longValue();
            
            mItem.add(pi.setActItem(103,
                    R.id.db_run_runtime, 0,
                    mExerciseTime));
        }
    }
    
    /**
     * Multisport info parser. The equipment id comes from the Bike item, like the bike parser, and
     * only the first comment is shown.
     */
    private void getMultisportTrackInfo(Object o) {
        TrackDataMulti data = (TrackDataMulti) o;
        String trackId = "" + ((DataItemSet.DIItemID)data.getDataItem(TrackDataMulti.TrackMultiDataItemType.TrackID)).getValue();
        Helper.log("getMultisportTrackInfo", trackId);
        
        mEquipId = ((DataItemSet.BikeInfo) ((DataItemSet.DIBike)data.getDataItem(TrackDataMulti.TrackMultiDataItemType.Bike)).getValue()).m_ID;
        Helper.log("getMultisportTrackInfo", "Bikes id->" + mEquipId);
        DataItemSet.DICommentList aComm = (DataItemSet.DICommentList)data.getDataItem(TrackDataMulti.TrackMultiDataItemType.Comments);
        for (DataItemSet.Comment comm : (List<DataItemSet.Comment>) (List) aComm.getValue()) {
            System.out.println("==> comment name: " + comm.m_name);
            System.out.println("==> comment date: " + Helper.getDateStr(comm.m_time));
            System.out.println("==> comment context: " + comm.m_comment);
            setCommentData(comm.m_comment, comm.m_time);
            break;
        }
    }
    
    /**
     * Rebuilds mItem for multisport by combining ride fields (altitude gain, cadence, speed) with
     * run fields (stride rate, pace). The runtime row uses type 402.
     */
    private void getMultisport(Object o) {
        TrackDataMulti data = (TrackDataMulti)o;
        if (data != null) {
            if (mTrackSource == 40003) {
                String date = Helper.getDateStr(Helper.setDate(((DataItemSet.DILongObj)data.getDataItem(TrackDataMulti.TrackMultiDataItemType.StartTime)).getValue().longValue()));
                TextView dv = (TextView) this.findViewById(R.id.calendar_text);
                dv.setText(date);
            }
            
            mItem.clear();
            ProjectInfo pi = new ProjectInfo();
       
            Double unitData = Helper.unitConvert((double)((DataItemSet.DIAltitudeGain)
                                                 data.getDataItem(TrackDataMulti.TrackMultiDataItemType.AltitudeGain)).getValue().floatValue(),
                                                 EUnitType.ShortDistance, 0);
            mItem.add(pi.setActItem(109,
                    R.id.db_ride_altitude_gain, 1,
                    unitData.doubleValue()));
            
            mItem.add(pi.setActItem(205,
                    R.id.db_ride_calorie_in_fat, 0,
                    (double) ((DataItemSet.DICalorieInFat) data
                            .getDataItem(TrackDataMulti.TrackMultiDataItemType.CalorieInFat))
                            .getValue().floatValue()));
            mItem.add(pi.setActItem(204,
                    R.id.db_ride_calorie, 0,
                    ((DataItemSet.DICalorieBurn) data
                            .getDataItem(TrackDataMulti.TrackMultiDataItemType.CalorieBurn))
                            .getValue().longValue()));
            mItem.add(pi.setActItem(207,
                    R.id.db_run_avg_hr, 1,
                    ((DataItemSet.DIAverageHR) data
                            .getDataItem(TrackDataMulti.TrackMultiDataItemType.AverageHR))
                            .getValue().intValue()));
            mItem.add(pi.setActItem(111,
                    R.id.db_ride_avg_cadence, 1,
                    ((DataItemSet.DIAverageCadence) data
                            .getDataItem(TrackDataMulti.TrackMultiDataItemType.AverageCadence))
                            .getValue().intValue()));
            unitData = Helper.unitConvert((double) ((DataItemSet.DIAverageSpeed)
                                                     data.getDataItem(TrackDataMulti.TrackMultiDataItemType.AverageSpeed))
                                                     .getValue().floatValue(),
                                                     EUnitType.Speed, 0);
            mItem.add(pi.setActItem(106,
                    R.id.db_ride_avg_speed, 1,
                    unitData.doubleValue()));
            
            mItem.add(pi.setActItem(209,
                    R.id.db_run_stride_rate, 1,
                    (double)((DataItemSet.DIStrideRate)
                                    data.getDataItem(TrackDataMulti.TrackMultiDataItemType.StrideRate)).getValue().intValue()));
            
            unitData = Helper.unitConvert((double)((DataItemSet.DIAveragePace) data
                                                  .getDataItem(TrackDataMulti.TrackMultiDataItemType.AveragePace))
                                                  .getValue().floatValue(),
                                                  EUnitType.Pace, 0);
            mItem.add(pi.setActItem(208,
                    R.id.db_run_avg_pace, 1,
                    unitData.doubleValue()));

            mDistance = Helper.unitConvert(((DataItemSet.DIDistance) data
                                                    .getDataItem(TrackDataMulti.TrackMultiDataItemType.Distance))
                                                    .getValue(), EUnitType.Distance, 0);
            mItem.add(pi.setActItem(202,
                    R.id.db_run_distance, 0, mDistance));

            mTime = ((DataItemSet.DITimeCost) data
                    .getDataItem(TrackDataMulti.TrackMultiDataItemType.TimeCost))
                    .getValue().longValue();
            
            mExerciseTime = ((DataItemSet.DITimeCost) data
                    .getDataItem(TrackDataMulti.TrackMultiDataItemType.ExeciseTime))
                    .getValue().longValue();            
            mItem.add(pi.setActItem(402,
                                    R.id.db_run_runtime, 0,
                                    mExerciseTime));
        }
    }
    
    /**
     * Turns each entry into a row map. getActivtiyItemInfo supplies the icon and the string
     * resource ids for name and unit. The value is shown by string concatenation, so a double of
     * 12.5 appears as "12.5".
     */
    private void onUpdateStatisticItem()
    {
        mList.clear();
        for (ProjectInfo.ActItemInfo obj : mItem) {
            HashMap<String, Object> data = ProjectInfo.getActivtiyItemInfo(obj.type, true);
            HashMap<String, Object> item = new HashMap<String, Object>();
            
            item.put("id", obj.id);
            item.put("icon", data.get("icon"));
            item.put("name", this.getString((Integer)(data.get("name"))));
            item.put("data", "" + obj.data); // For dashboard single activity detail page
            item.put("unit", this.getString((Integer)(data.get("unit"))));
            item.put("next", obj.next);
            mList.add(item);
        }
        
        // Calls the list view's onUpdateView after mList has been rebuilt so the new rows are
        // shown.
        mBLV.onUpdateView(); // refresh listview
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Renaming is hidden for source 40003.
        if (mTrackSource == 40003) {
            menu.findItem(R.id.setting).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean onDone = false;
        switch (item.getItemId()) {
            // Going through onBackPressed ensures the result carrying the track name is set.
            case android.R.id.home:
                this.onBackPressed();
                onDone = true;
                break;
            // The rename dialog ignores empty input. A new name updates the title and is saved
            // through TrackManager, using the type from getTrackActivityType.
            case R.id.setting:
                MessageBox msg = new MessageBox(this, 
                                                7,
                                                (String) getText(R.string.ChangeTrackName),
                                                "",
                                                new IMsgBoxCallback() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.msg_ok) {
                            View rv = (View)v.getRootView();
                            String trackName = "" + ((EditText) rv.findViewById(R.id.msg_comment)).getText();
                            if (trackName.length() > 0) {
                                mTrackName = trackName;
                                setTitle(mTrackName);
                                (new TrackManager(getTrackActivityType())).setName(mTrackId, mTrackName);
                            }
                        }
                    }
                    
                    @Override
                    public void setCustomView(LinearLayout parent) {
                        View v = LayoutInflater.from(mContext).inflate(R.layout.dashboard_detail_comment, null, false);
                        EditText comment = (EditText) v.findViewById(R.id.msg_comment);
                        comment.setText("");
                        
                        TextView title = (TextView) v.findViewById(R.id.msg_title);
                        title.setText(R.string.TrackName);
                        
                        parent.setPadding(0, 0, 0, 0);
                        parent.addView(v, 0);
                    }
                    
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                    }
                });
                msg.show();
                onDone = true;
                break;
            default:
                onDone = super.onOptionsItemSelected(item);
        }
        
        return onDone;
    }

    /**
     * Returns result code 1 with the current track name, so the caller can show a rename.
     */
    @Override
    public void onBackPressed(){
       Intent intent=new Intent();
       Bundle bundle = new Bundle();
       bundle.putString("track_name", mTrackName);
       intent.putExtras(bundle);
       setResult(1,intent); 
       super.onBackPressed();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Issues download 1105 again with activity type 0 and no callback.
        DataProvider.Download(1105, 0, null);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // For source 40003 the screen stays on while this screen is visible, and DataProvider gets
        // this activity as its context; onPause clears the flag.
        if (mTrackSource == 40003) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            DataProvider.setContext(this);
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        if (mTrackSource == 40003) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // For changeSize activity
    public static  Object getMapTrack()
    {  
        // The return type depends on mIsBaiduMap: a List of Baidu LatLng or a Google
        // PolylineOptions. ChangeSize passes the same flag in its bundle so the receiver can tell
        // which.
        return  mIsBaiduMap ? mBaiduPoints : mRectOptions;
    }
    
    // For click map conver button
    public void ConvertTrack(View view) {
        // Called from the layout. It delegates to the map frame, and the convert_track control is
        // made visible only on the Baidu path.
        mMap.switchTrack();
    }
    
    /**
     * Opens the large map screen. The bundle carries only a MapObject and the map-type flag; the
     * route itself is exposed through getMapTrack.
     */
    public void ChangeSize(View view) {
        Helper.log("DashBoardActDetail","map changeSize");
        Intent intent = new Intent(this,
                                   DashBoardDetailMap.class);
        MapObject o = new MapObject();
        o.title = "map change this title";

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", o);
        bundle.putBoolean("isBaiduMap", mIsBaiduMap);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    /**
     * Part of IMsgBoxCallback; the dialogs that use the activity as callback have no list items.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
    
    /**
     * Handles clicks from this screen's views and from dialogs created with `this` as callback.
     */
    @Override
    public void onClick(View v) {
        Helper.log("DashBoardActDetail", "id->" + v.getId());
        Intent intent;
        
        switch (v.getId()) {
            case R.id.db_run_distance:
                DBTest dbt = new DBTest();
                dbt.dump();
                break;
            // The calorie rows open a confirm box, and its OK publishes a feed entry through the
            // mTestMsgType 2 branch.
            case R.id.db_run_calorie:
            case R.id.db_ride_calorie:
                mTestMsgType = 2;
                MessageBox msg = new MessageBox(this, 3, "Faceboard Link style", "\r\n Click 'OK' to send!\r\n", this);
                msg.show();
                break;
            case R.id.db_run_avg_speed:
            case R.id.db_run_avg_hr:
            case R.id.db_run_avg_pace:
            case R.id.db_run_stride_rate:
            case R.id.db_run_alt_gain:
            case R.id.db_ride_avg_speed:
            case R.id.db_ride_avg_hr:
            case R.id.db_ride_altitude_gain:
            case R.id.db_ride_avg_cadence:
                // Metric rows open the chart only after a track file is parsed. Each lap is
                // wrapped in an ActivityParcel whose type comes from getParcelType.
                if(mNoTrackFile == false)
                {
                    intent = new Intent(mContext, ChartActivity.class);
                    intent.putExtras(getChartInfo(v.getId()));
                    
                    ArrayList<ActivityParcel> list = new ArrayList<ActivityParcel>();
                    for (DataItemSet.ILap o : (List<DataItemSet.ILap>) (List) mLapList.getValue()) {
                       ActivityParcel ap = new ActivityParcel(getParcelType());
                       ap.mBP.setData(o);
                       list.add(ap);
                    }
                    
                    intent.putParcelableArrayListExtra("data", list);
                    startActivity(intent);
                }
                else{
                    msg = new MessageBox(this, 2, "/r/nNo track found!/r/n", this);
                    msg.show();                    
                }                    
                break;
            // OK from a confirm dialog: type 1 posts the screenshot photo and type 2 publishes the
            // feed entry.
            case R.id.msg_ok: 
                if (mTestMsgType == 1) {
                    postPhoto();
                } else if (mTestMsgType == 2) {
                    publishFeed("");
                }
                break;
            case R.id.db_detail_equip:
                onEquipDataRefresh();
                break;
            // Starts the Facebook session check and also opens a confirm box. OK in that box calls
            // postPhoto, which the mPreparePhoto guard stops if a screenshot is already being
            // made.
            case R.id.db_detail_fb:
                onCheckFaceboookStatus();
                mTestMsgType = 1;
                msg = new MessageBox(this, 3, getString(R.string.Facebook), "\r\n" + getString(R.string.Msg_PostToFacebook) + "\r\n", this);
                msg.show();
                break;
            case R.id.db_detail_comments_contain:
                // Add-comment dialog. A non-empty entry is shown at once with the current time and
                // stored through TrackManager.setComments with the flag set to true.
                msg = new MessageBox(this, 7, (String) getText(R.string.AddComment), "", new IMsgBoxCallback() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.msg_ok) {
                            View rv = (View)v.getRootView();
                            String comment = "" + ((EditText) rv.findViewById(R.id.msg_comment)).getText();
                            if (comment.length() > 0) {
                                Date date = new Date();
                                setCommentData(comment, date);
                                
                                // Comment and DICommentList are inner classes, so each needs a
                                // DataItemSet instance to be created from.
                                DataItemSet.Comment cmt = (new DataItemSet()).new Comment();
                                cmt.m_name = "Sam";
                                cmt.m_comment = comment;
                                cmt.m_time = date;
                                
                                DataItemSet.DICommentList commentList = (new DataItemSet()).new DICommentList();
                                ((List) commentList.getValue()).add(cmt);
                                
                                (new TrackManager(getTrackActivityType())).setComments(mTrackId, commentList, true);
                            }
                        }
                    }
                    
                    @Override
                    public void setCustomView(LinearLayout parent) {
                        View v = LayoutInflater.from(mContext).inflate(R.layout.dashboard_detail_comment, null, false);
                        EditText comment = (EditText) v.findViewById(R.id.msg_comment);
                        comment.setText("");
                        
                        parent.setPadding(0, 0, 0, 0);
                        parent.addView(v, 0);
                    }
                    
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                    }
                });
                msg.show();
                break;
            case R.id.dialog_camera:
                // The camera writes the full image to the temporary path of this track's photo
                // name; the result arrives under INTENT_CAMERA.
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputUri(mPhotoTmpPath + mPhotoName));
                startActivityForResult(intent, INTENT_CAMERA);
                break;
            case R.id.dialog_album:
                // Opens the picker with the crop extras from getCropImageIntent; the result
                // arrives under INTENT_PHOTO.
                intent = getCropImageIntent(mOutputFileUri, INTENT_PHOTO);
                startActivityForResult(intent, INTENT_PHOTO);
                break;
            case R.id.DB_camera:
                // Opens the photo-source box; setCustomView fills it with the camera, album and
                // cancel buttons.
                mMsg = new MessageBox(this, 1, "", null, this);
                mMsg.show();
                break;
            default:
                break;
        }
    }
    /**
     * Packs the common chart arguments, then a master and slave code chosen by the tapped metric.
     * For example, average heart rate gives master 4 and slave 5. An id not listed leaves both
     * keys out.
     */
    private Bundle getChartInfo(int type){
         Bundle args = new Bundle();
         args.putInt("ACTIVITY_TYPE", mActType);
         args.putInt("track_source", mTrackSource);
         args.putLong("time", mTime);
         args.putDouble("distance", mDistance);
         args.putString("file", mFileName);
         
         switch(type){
            case R.id.db_run_avg_speed: 
            case R.id.db_ride_avg_speed:
                args.putInt("master", 2);
                args.putInt("slave", 1);                        
                break;
            case R.id.db_run_avg_hr: 
            case R.id.db_ride_avg_hr:
                args.putInt("master", 4);
                args.putInt("slave", 5);                        
                break;
            case R.id.db_run_avg_pace:
                args.putInt("master", 6);
                args.putInt("slave", 1);                        
                break;
            case R.id.db_run_stride_rate:
                args.putInt("master", 7);
                args.putInt("slave", 6);                        
                break;
            case R.id.db_run_alt_gain:
                args.putInt("master", 1);               
                args.putInt("slave", 6);
                break;
            case R.id.db_ride_altitude_gain:
                args.putInt("master", 1);               
                args.putInt("slave", 2);
                break;
            case R.id.db_ride_avg_cadence:
                args.putInt("master", 3);               
                args.putInt("slave", 2);
                break;
         }
         return args;
    }
    
    /**
     * Builds the photo-source dialog. Each of its three buttons that the layout contains gets mMsg
     * as its click listener; missing ones are skipped.
     */
    @Override
    public void setCustomView(LinearLayout parent) {
        View v = LayoutInflater.from(this).inflate(R.layout.dashboard_dialog_photo_select, null, false);
        int[] idArray = new int[]{R.id.dialog_camera, R.id.dialog_album, R.id.dialog_cancel};
        for (int id : idArray) {
            Button btn = (Button) v.findViewById(id);
            if (btn != null) {
                    btn.setOnClickListener(mMsg);
            }
        }
        
        parent.setPadding(0, 0, 0, 0);
        parent.addView(v, 0);
    }

    @Override
    protected void onActivityResult(int requestCode,  int resultCode,  Intent data) {
        // The Facebook session sees every result first, including cancelled ones, so login and
        // permission flows can finish. Only RESULT_OK goes on.
        super.onActivityResult(requestCode, resultCode, data);
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(this, requestCode, resultCode, data);
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        
        switch (requestCode) {
            // A camera result is passed to the crop intent, and that result comes back as
            // INTENT_PHOTO, so the cropped image is handled in the case below.
            case INTENT_CAMERA:
                Intent intent = getCropImageIntent(getOutputUri(mPhotoTmpPath + mPhotoName), INTENT_CAMERA);
                startActivityForResult(intent, INTENT_PHOTO);
                break;
            case INTENT_PHOTO:
                // The crop and pick intents ask for return-data, so the bitmap normally arrives in
                // the "data" extra.
                Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
                if (bitmap == null) { // Means image is too large to load into data field by bundle  
                    Uri selectedImage = data.getData();  
                    try {
                        Bitmap tBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                        // Scales the full image to a height of PHOTO_SIZE and keeps its
                        // proportions. For example, 1200x800 gives 1200/800*300 = 450, so the
                        // result is 450x300.
                        int newWidth = (int) ((float) tBitmap.getWidth() / (float) tBitmap.getHeight() * PHOTO_SIZE);
                        
                        bitmap = Bitmap.createScaledBitmap(tBitmap, newWidth, PHOTO_SIZE, false);  
                    } catch (Exception e) {
                        Helper.log("photo", "failed->" + e);
                    }
                }
                
                // Without a bitmap an error box is shown and neither the view nor the saved file
                // changes.
                if (bitmap == null) {
                    (new MessageBox(mContext, 3, getString(R.string.EditPhoto), getString(R.string.Msg_CannotGetPhoto), this)).show();
                    return;
                }
                
                ImageView imageView = (ImageView) this.findViewById(R.id.DB_photo);
                imageView.setImageBitmap(bitmap);
                try {
                    // Saves the image as a quality-100 JPEG in the photo folder and records the
                    // file name with the track through TrackManager.
                    File file = getFile(mPhotoPath + mPhotoName);
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                    (new TrackManager(getTrackActivityType())).setPhoto(mTrackId, "image" + mTrackId + ".jpg");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
                // Deletes every file in the temporary folder once the photo has been handled,
                // including the camera output.
                File dir = this.getFile(mPhotoTmpPath);
                if (dir.isDirectory())
                {
                    String[] children = dir.list();
                    for (int i = 0; i < children.length; i++)
                    {
                        new File(dir, children[i]).delete();
                    }
                }
                break;
        }
    }
    
    /**
     * Run (type 2) maps to Run and every other type, multisport included, to Bike. Source 40003
     * switches these to DevRun and DevBike.
     */
    private TrackManager.TrackManagerActivityType getTrackActivityType() {
        TrackManager.TrackManagerActivityType taType = TrackManager.TrackManagerActivityType.Bike;
        if (mActType == 2) {
            taType = TrackManager.TrackManagerActivityType.Run;
        }
        
        if (mTrackSource == 40003) {
            taType = TrackManager.TrackManagerActivityType.DevBike;
            if (mActType == 2) {
                taType = TrackManager.TrackManagerActivityType.DevRun;
            }
        }
        
        return taType;
    }
    /**
     * Gives the path as a string, for example <external>/Android/data/<package>/track/42 plus
     * extension. getFile below builds the same location as a File.
     */
    public  String  getFileFullPath(String  filename)
    {
        String path = Environment.getExternalStorageDirectory() + "/Android/data/" +
                                    getPackageName() + "/" + filename;
        return path;
    }
    public File getFile(String filename) {
        return new File(Environment.getExternalStorageDirectory(), "/Android/data/" + getPackageName() + "/" + filename);
    }
    
    // return FileUri
    public Uri  getOutputUri(String filename) {
        // A file: URI for a path in the app folder, used as the camera output and the crop input.
        File tmpFile = getFile(filename);
        Uri  outputFileUri = Uri.fromFile(tmpFile);
        return  outputFileUri;
     }
    
    /**
     * The app folder on external storage that getFile and getFileFullPath build their paths on.
     */
    public String getExtStorageLocation(){
        String str = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName();
        return str;
    }

    /**
     * INTENT_PHOTO gives a pick intent; any other type gives the camera crop action. Both ask for
     * a square 300x300 crop returned as data.
     */
    public static Intent getCropImageIntent(Uri photoUri, int type) {
        Intent intent;  
        if (type == INTENT_PHOTO) {
            intent = new Intent(Intent.ACTION_PICK);  
        } else {
            intent = new Intent("com.android.camera.action.CROP");
        }
        
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", PHOTO_SIZE);
        intent.putExtra("outputY", PHOTO_SIZE);
        intent.putExtra("return-data", true);
        return intent;
    }
    
    /**
     * Works only with an open session. It asks for "user_photos" if that permission is missing,
     * then sends a GET for the given graph path, and its response goes to
     * parseUserFromFQLResponse.
     */
    public void getPostComment(String postID) {
        Session session = Session.getActiveSession();
        if (isFacebookConnect()) {
            if (!hasPhotoPermissions()) {
                session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, "user_photos"));
            }
            
            // The "%s" format returns postID unchanged.
            String grapPath = String.format("%s", postID);
            Request request = new Request(Session.getActiveSession(),
                    grapPath,
                    null, 
                    HttpMethod.GET, 
                    new Request.Callback() {                    
                        public void onCompleted(Response response) {
                            parseUserFromFQLResponse(response);
                        }
                    }); 
            Request.executeBatchAsync(request);
        }
    }
    
    /**
     * Expects "comments.data" and "likes.data" arrays. It sets the comment badge count, shows the
     * first commenter and message, rebuilds mCommentlist and shows the like count. Any exception,
     * such as a missing key or null graph object, is printed and leaves the views partly updated.
     */
    public final void parseUserFromFQLResponse(Response response) {
        try {
            JSONObject jso = response.getGraphObject().getInnerJSONObject();
            JSONArray results = jso.getJSONObject("comments").getJSONArray("data");
            
            TextView tv = (TextView) this.findViewById(R.id.TrendBadge);
            tv.setText("" + results.length());
            TextView tv1 = (TextView) this.findViewById(R.id.db_detail_comments);
            
            mCommentlist.clear();
            for (int i = 0; i < results.length(); i++) {
                JSONObject data = results.getJSONObject(i);
                String message = data.getString("message");
                JSONObject user = data.getJSONObject("from");
                String name = user.getString("name");
                String id = user.getString("id");
                HashMap<String, Object> item = new HashMap<String, Object>();
                
                item.put("img", R.drawable.portrait);
                item.put("name", name);
                item.put("comment", message);
                item.put("id", id);
                item.put("item", i);
                // A placeholder that getFacebookComment replaces with the picture download task
                // for this row.
                item.put( "thread", null );
                mCommentlist.add(item);
                
                if (i == 0) {
                    tv1.setText(name + " " + message);
                }
            }
            
            results = jso.getJSONObject("likes").getJSONArray("data");
            TextView tv2 = (TextView) this.findViewById(R.id.db_detail_likes);
            tv2.setText(results.length() + " likes");
            
            for (int i = 0; i < results.length(); i++) {
                JSONObject json_obj = results.getJSONObject(i);
                json_obj.getString("id");
                json_obj.getString("name");
            }
        } catch (Throwable  t) {
            t.printStackTrace();
        }
    }
    
	/**
	 * Sample size 1 decodes the image at full resolution. An IOException is printed and null is
	 * returned.
	 */
	private Bitmap downloadImage( String url ) {
            //Initialize the bitmap, with image replaced in case of Error
            Bitmap bitmap = null;

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = 1;
                    
            //Download the image, decode the stream to bitmap
            try {
                InputStream stream = getHttpConnection(url);
                bitmap = BitmapFactory.decodeStream(stream, null, bmOptions);
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
    }
    
    
    /**
     * Returns the response body only for HTTP 200 and null for any other code. Errors from
     * creating the URL or opening the connection are thrown to the caller.
     */
    private InputStream getHttpConnection(String urlString) throws IOException {
        InputStream stream = null;
        URL url = new URL(urlString);
        URLConnection connection = url.openConnection();
        
        try {
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setRequestMethod("GET");
            httpConnection.connect();
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                stream = httpConnection.getInputStream();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stream;
    }

    
    /**
     * Fetches a user's small profile picture from the Graph API. onPostExecute runs on the UI
     * thread, finds the comment row whose "thread" is this task, caches the bitmap at that row's
     * index and refreshes the adapter.
     */
    private class DownloadTask extends AsyncTask< String, Void, Bitmap > {
        @Override
        protected Bitmap doInBackground( String... urls ) {
            return downloadImage("http://graph.facebook.com/" + urls[ 0 ] + "/picture?style=small");
        }

        @Override
        protected void onPostExecute( Bitmap result ) {
            for (HashMap<String, Object> item : mCommentlist) {
                if (this == item.get("thread")) {
                    int itemId = (Integer) item.get("item");
                    mBitmap[itemId] = result;
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    /**
     * Binds text with the normal SimpleAdapter mapping, then replaces the picture with the cached
     * bitmap for that position, which is null until its download finishes.
     */
    public class FriendAdapter extends SimpleAdapter {
       public FriendAdapter(Context context, List<? extends HashMap<String, Object>> movies, int resource, String[] from, int[] to) {
            super(context, movies, resource, from, to);
       }
        
        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            View view = super.getView( position, convertView, parent );
            // Set correct image from the cache - note that the cache may not yet
            // contain the image
            ImageView iv = (ImageView)view.findViewById(R.id.imageView1);
            iv.setImageBitmap(mBitmap[position]);
            return view;
        }
    }
    
    /**
     * The three session helpers return false when there is no active session.
     */
    private boolean isFacebookConnect() {
        Session session = Session.getActiveSession();
        return (session != null && session.isOpened());
    }
    
    private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        return (session != null && session.getPermissions().contains("publish_actions"));
    }
    
    private boolean hasPhotoPermissions() {
        Session session = Session.getActiveSession();
        return (session != null && session.getPermissions().contains("user_photos"));
    }
    
    /**
     * Builds the comment adapter and starts one picture download per comment row. Each task is
     * stored under "thread" so its result can be matched to the row.
     */
    private void getFacebookComment() {
        mAdapter = new FriendAdapter(this,
                                     mCommentlist, 
                                     R.layout.facebook_list_comment,
                                     new String[] {"img", "name", "comment"},
                                     new int[] {R.id.imageView1, R.id.textView1, R.id.textView2});
        for (HashMap<String, Object> item : mCommentlist) {
            item.put("thread", (new DownloadTask()).execute(String.valueOf(item.get("id"))));
        }
    }
    
    /**
     * Posts to "me/feed" with a message, a link, a fixed three-line description, an actions JSON
     * and a privacy value of "SELF". The response is only logged.
     */
    private void publishFeed(String source) {
        Bundle params = new Bundle();
        params.putString("message", "Sam use Rider60 to do this exercise"); 
        params.putString("link", "http://www.vendor.example/help/landing");
        StringBuilder sbuf = new  StringBuilder();
        sbuf.append("Distance ").append(21.98).append(".km");
        sbuf.append('\n').append('\n');
        sbuf.append("Time ").append("1h58m");
        sbuf.append('\n');
        sbuf.append("calorie ").append("1920kcal");
        sbuf.append('\n');
        params.putString("description", sbuf.toString());
        JSONObject attachment = new JSONObject();
        try {
            attachment.put("name", "Visit Vendor");
            attachment.put("link", "http://www.vendor.example");
        } catch (JSONException e1) { }
        params.putString("actions", attachment.toString());
        
        JSONObject privacy = new JSONObject();
        try {
            privacy.put("value", "SELF");
        } catch (JSONException e1) { }
        params.putString("privacy", privacy.toString());
        
        
        Request request = new Request(Session.getActiveSession(),
                                      "me/feed",
                                      params, 
                                      HttpMethod.POST, 
                                      new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                Helper.log("publishPhoto", "finish....->" + response);
            }
        });
        
        request.executeAsync();
    }
    
    /**
     * Asks for "publish_actions" if it is missing, then uploads the bitmap with the title as its
     * message. The callback shows a failure box with any error text, or a completion box.
     */
    private void publishPhoto2(Bitmap image, String title) {
        Session session = Session.getActiveSession();
        
        if (!hasPublishPermission()) {
            Session.NewPermissionsRequest permission;
            permission = new Session.NewPermissionsRequest(this, "publish_actions");
            session.requestNewPublishPermissions(permission);
        }

        Request.Callback postPublish = new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                Helper.log("publishPhoto", "finish....->" + response);
                GraphObject result = response.getGraphObject();
                if (result == null || result.getProperty("error") != null) {
                    String s = (result == null ? "" : "" + (result.getProperty("error")));
                    MessageBox msg = new MessageBox(mContext, 2, getString(R.string.Facebook), "\r\n" + getString(R.string.Msg_FailAndTryAgain) + "\r\n" + s, DashBoardActDetail.this);
                    msg.show();
                } else {
                    MessageBox msg = new MessageBox(mContext, 2, getString(R.string.Facebook), "\r\n" + getString(R.string.Msg_Complete) + "\r\n", DashBoardActDetail.this);
                    msg.show();
                }
            }
        };
     
        Request request = Request.newUploadPhotoRequest(session, image, postPublish);
        Bundle params = request.getParameters();
        params.putString("message", title); 
        request.setParameters(params);
        request.executeAsync();
    }
    
    /**
     * Sends the bitmap as a "picture" parameter in a POST to "me/photos", with the same actions
     * and privacy values as the feed post. The response is only logged.
     */
    private void publishPhoto(Bitmap image, String title) {
        Bundle params = new Bundle();
        params.putString("message", title); 
        params.putParcelable("picture", image);
        
        JSONObject attachment = new JSONObject();
        try {
            attachment.put("name", "Visit Vendor");
            attachment.put("link", "http://www.vendor.example");
        } catch (JSONException e1) { }
        params.putString("actions", attachment.toString());
        
        JSONObject privacy = new JSONObject();
        try {
            privacy.put("value", "SELF");
        } catch (JSONException e1) { }
        params.putString("privacy", privacy.toString());
        
        Request request = new Request(Session.getActiveSession(),
                                      "me/photos",
                                      params, 
                                      HttpMethod.POST, 
                                      new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                Helper.log("publishPhoto", "finish....->" + response);
            }
        });
        
        request.executeAsync();
    }
    
    /**
     * Only logs and calls publishFeed; the image passed in is not used.
     */
    private void publishPhotoTest(Bitmap image) {
        Helper.log("publishPhoto", "start....");

        publishFeed("");

        Helper.log("publishPhoto", "end....");
    }
    
    /**
     * Runs when the map frame delivers its snapshot. It combines the screenshot with the map,
     * crops and shrinks the result, and opens the share dialog.
     */
    private IMapSnapshotCallback mapCallback = new IMapSnapshotCallback() { 
        public void CallbackEvent(Bitmap map)
        {
            try {
                Bitmap image1 = takeScreenShot(mRootView);
                // getDrawingCache may not return a mutable bitmap, and a Canvas needs one, so the
                // screenshot is copied into a new mutable bitmap before the map is drawn on it.
                Bitmap image = Bitmap.createBitmap(image1.getWidth(), image1.getHeight(), image1.getConfig());
                Canvas canvas = new Canvas(image);
                canvas.drawBitmap(image1, 0f, 0f, null);
                int[] loc = new int[2];
                findViewById(R.id.map_frame).getLocationInWindow(loc);
                // Draws the map snapshot at the map frame's window position, so it covers the map
                // area in the screenshot.
                canvas.drawBitmap(map, loc[0], loc[1], null);
                int barHeight = getStatusBarHeight();
                
                // Removes the status bar and halves both sizes. For example, 1080x1920 with a
                // 75-pixel bar becomes 1080x1845 and then 540x922.
                final Bitmap preFinalImage = Bitmap.createBitmap(image, 0, barHeight, image.getWidth(), image.getHeight() - barHeight, new Matrix(), false);
                final Bitmap finalIamge = Bitmap.createScaledBitmap(preFinalImage, preFinalImage.getWidth()/2, preFinalImage.getHeight()/2, false);
                
                MessageBox msg = new MessageBox(mContext, 7, (String) getText(R.string.Facebook), "",
                                                new IMsgBoxCallback() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.msg_ok) {
                                View rv = (View)v.getRootView();
                                String title = "" + ((EditText) rv.findViewById(R.id.fb_title)).getText();
                                Helper.log("setCustomView", "title->" + title);
                                publishPhoto2(finalIamge, title);
                        }
                        // Any button in the share dialog clears the guard, so a new share can
                        // start. The back key is disabled below, so the buttons are the only way
                        // out.
                        mPreparePhoto = false;
                    }
                    
                    @Override
                    public void setCustomView(LinearLayout parent) {
                        View v = LayoutInflater.from(mContext).inflate(R.layout.message_fb_share, null, false);
                        
                        // The distance is shown with two decimals and the current distance unit,
                        // for example "12.35" followed by the unit string.
                        String unit = String.format("%.2f", mDistance) +
                                mContext.getString(Helper.getUnitString(EUnitType.Distance)); 
                        String msg;
                        if (mActType == 2) {
                            msg = String.format(mContext.getString(R.string.Msg_FbShareRun), mFbName, unit, "Amis 430");
                        } else {
                            msg = String.format(mContext.getString(R.string.Msg_FbShareBike), mFbName, unit, "Amis 430");
                        }
                        
                        EditText comment = (EditText) v.findViewById(R.id.fb_title);
                        comment.setText("");
                        ImageView iv = (ImageView) v.findViewById(R.id.fb_photo);
                        iv.setImageBitmap(finalIamge);
                        parent.setPadding(0, 0, 0, 0);
                        parent.addView(v, 0);
                        
                        final View rootView = parent.getRootView();
                        final View layout = (View)rootView.findViewById(R.id.msg_container);
                        // Runs once after the dialog has been measured and removes itself. It sets
                        // the photo area to the container height divided by 1.8 (900 gives 500)
                        // and the image to the full container size, so the image scrolls inside
                        // that area.
                        ViewTreeObserver vto = layout.getViewTreeObserver(); 
                        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
                            public void onGlobalLayout() { 
                                layout.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
                                int mFrameWidth = layout.getMeasuredWidth();
                                int mFrameHeight = layout.getMeasuredHeight();
                                
                                ScrollView cv = (ScrollView)rootView.findViewById(R.id.photo_container);
                                int newHeight = (int) ((double)mFrameHeight / 1.8);
                                cv.setLayoutParams(new LinearLayout.LayoutParams(mFrameWidth, newHeight));
                                ImageView iv = (ImageView) rootView.findViewById(R.id.fb_photo);
                                iv.setLayoutParams(new LinearLayout.LayoutParams(mFrameWidth, mFrameHeight) );
                            } 
                        });
                        
                        // The OK button belongs to the dialog frame around the custom view, so it
                        // is found through parent.getParent() and relabelled "Share".
                        Button okBtn = (Button) ((View) parent.getParent()).findViewById(R.id.msg_ok);
                        okBtn.setText(getString(R.string.Share));
                    }
                    
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                    }
                });
                msg.setBackKeyEnable(false);
                msg.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Requests a map snapshot only if none is pending; the result arrives in mapCallback.
     */
    private void postPhoto() {
        if (mPreparePhoto == false) {
            Helper.log("facebook", "Prepare to get screen shot!");
            mPreparePhoto = true;
            mMap.getMapScreenShot(mapCallback);
        }
    }
    
    /**
     * Looks up the platform's status_bar_height dimension and returns 0 if it is not defined.
     */
    private int getStatusBarHeight() { 
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    } 
    
    /**
     * Turns on the view's drawing cache and returns that cache bitmap, which belongs to the view,
     * so mapCallback draws a copy of it.
     */
    private Bitmap takeScreenShot(View v1)
    {
        v1.setDrawingCacheEnabled(true);
        Bitmap image = v1.getDrawingCache();
        return image;
    }
    
    /**
     * Track source 40003 uses request 1003 and every other source 1002. The loading box appears
     * only when Download returns true, and the result arrives in mDataCB.
     */
    private void onDataRefresh()
    {
        mLogTimeDB = CommonLib.getCurrentTimeMs();
        BtLog.logD("UiRequestTime", "start request track(http)->" + mLogTimeDB);
        if (DataProvider.Download((mTrackSource == 40003 ? 1003 : 1002), mActType, mDataCB, mTrackId, mForReloadTrack)) {
            showLoadMsg();
        }
    }

    private void onEquipDataRefresh()
    {
        // Request 1101 fetches the equipment list for the current type; the result arrives in
        // mEquipDataCB.
        if (DataProvider.Download(1101, mActType, mEquipDataCB)) {
            showLoadMsg();
        }
    }
    
    /**
     * Dismisses any existing box first, so only one loading or error box is open at a time; the
     * new one holds the common progress layout.
     */
    private void showLoadMsg()
    {
        if (mLoadMsg != null) {
            mLoadMsg.dismiss();
        }
            
        mLoadMsg = new MessageBox(DashBoardActDetail.this,
                                  1, 
                                  "",
                                  null,
                                  new IMsgBoxCallback() { 
                                      public void setCustomView(LinearLayout parent) {
                                          View v = LayoutInflater.from(mContext).inflate(R.layout.common_progress, null, false);
                                          parent.setPadding(0, 0, 0, 0);
                                          parent.addView(v, 0);                
                                      }
                                      
                                      @Override
                                      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                      }

                                      @Override
                                    public void onClick(View v) {
                                    }
                                    
                                });
        mLoadMsg.show();
    }
    
    /**
     * Anything that is not ShoesData is cast to BikeData, so any other object type throws
     * ClassCastException here and in the two helpers below.
     */
    private long getEquipID(Object item) {
        long id;
        if (item instanceof StaticDataShanghai.ShoesData) {
            id = ((StaticDataShanghai.ShoesData)item).id;
        } else {
            id = ((StaticDataShanghai.BikeData)item).id;
        }
        return id;
    }
    
    private String getEquipName(Object item) {
        String name;
        if (item instanceof StaticDataShanghai.ShoesData) {
            name = ((StaticDataShanghai.ShoesData)item).name;
        } else {
            name = ((StaticDataShanghai.BikeData)item).name;
        }
        return name;
    }
    
    private String getEquipDistance(Object item) {
        String dist;
        if (item instanceof StaticDataShanghai.ShoesData) {
            dist = "" + ((StaticDataShanghai.ShoesData)item).distance;
        } else {
            dist = "" + ((StaticDataShanghai.BikeData)item).distance;
        }
        return dist;
    }
    
    /**
     * Runs get the shoes list and other types the bikes list. Only items with retired equal to 0
     * are kept. Each row shows the name and the distance converted and formatted with two
     * decimals. An empty list shows the text "No data" instead of the list.
     */
    private void onShowEquipMsgBox(Object obj) {
        StaticDataShanghai data = (StaticDataShanghai)obj;
        @SuppressWarnings("rawtypes")
        List list;
        if (mActType == 2) {
            list = (List)data.m_shoesDataList;
        } else {
            list = (List)data.m_bikeDataList;
        }
        
        ArrayList<Object> equip = new ArrayList<Object>();
        for (Object item : list) {
            int retire = 0;
            if (item instanceof StaticDataShanghai.ShoesData) {
                retire = ((StaticDataShanghai.ShoesData)item).retired;
            } else {
                retire = ((StaticDataShanghai.BikeData)item).retired;
            }
            
            if (retire == 0) {
                equip.add(item);
            }
        }
        
        final ArrayList<HashMap<String, Object>> list2 = new ArrayList<HashMap<String, Object>>();
        int equipIcon = (mActType == 2) ? 
                            R.drawable.icon_edit_shoe_h : R.drawable.icon_edit_bike_h;
        for (Object eItem : equip) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("type", mActType);
            item.put("id", getEquipID(eItem));
            item.put("pic", equipIcon);
            item.put("name", getEquipName(eItem));
            item.put("unit", getString(Helper.getUnitString(EUnitType.Distance)));
            
            Double dist = Helper.unitConvert(Double.valueOf(getEquipDistance(eItem)), EUnitType.Distance, 0);
            item.put("distance", String.format("%.2f", dist));
            
            list2.add(item);
        }
        
        SimpleAdapter adapter = new SimpleAdapter(
                    mContext,
                    list2,
                    R.layout.prefs_equip_list_item,
                    new String[] {"pic", "name", "distance", "unit"}, 
                    new int[] {R.id.equip_thumb, R.id.equip_name, R.id.equip_distance, R.id.equip_unit});
        (new MessageBox(this, 2, getString((mActType == 2) ? R.string.SelectShoes : R.string.SelectBikes), 
                        (adapter.getCount() == 0) ? "No data" : adapter,
                        new IMsgBoxCallback() {
                            @Override
                            public void onClick(View v) {
                            }
                            
                            @Override
                            public void setCustomView(LinearLayout parent) {
                            }
                            
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                                    long id) {
                                HashMap<String, Object> o = list2.get(position); 
                                Helper.log("MessageBox", "name->" + o.get("name") + " id->" + o.get("id"));
                                
                                // The id was put in as a long and autoboxed, so the Long cast
                                // holds. Picking the equipment already linked changes nothing.
                                Long equip = (Long) o.get("id");
                                if (mEquipId != equip.longValue()) {
                                    // The track's distance is added to the new equipment, and
                                    // removed from the old one only when one was linked (non-zero
                                    // id).
                                    updateVehicleDistance(equip, true);
                                    if (mEquipId != 0) {
                                        updateVehicleDistance(mEquipId, false);
                                    }
                                    
                                    mEquipId = equip;
                                    // Run tracks save the choice as the shoe preference. Every
                                    // other type, multisport included, uses the Bike manager and
                                    // the bike preference.
                                    if (mActType == 2) {
                                        (new TrackManager(TrackManager.TrackManagerActivityType.Run)).setVehicle(mTrackId, equip);
                                        PrefsData.set(PrefsData.EType.VehicleShoes, equip);
                                    } else {
                                        (new TrackManager(TrackManager.TrackManagerActivityType.Bike)).setVehicle(mTrackId, equip);
                                        PrefsData.set(PrefsData.EType.VehicleBike, equip);
                                    }
                                    Helper.log("MessageBox", "set Equip->" + equip);
                                }
                            }
                        })).show();
    }
    
    /**
     * Run tracks update the shoe record and every other type the bike record. When
     * Helper.getUnitType() returns 1, mDistance is converted from miles back to kilometres before
     * the change.
     */
    private void updateVehicleDistance(long id, boolean plus) {
        StaticDataManager.VehicleManagerBase handle;
        if (mActType == 2) {
            handle = (new StaticDataManager()).new ShoesDataManager(id);
        } else {
            handle = (new StaticDataManager()).new BikesDataManager(id);
        }
        
        StaticDataManager.VehicleDataUpdateObj obj = new StaticDataManager.VehicleDataUpdateObj();
        // The track's distance, in the kilometres equipment keeps, is added to the newly chosen
        // equipment and removed from the old one, clamped at 0. For example, 5.0 - 7.2 gives 0.
        double km = (Helper.getUnitType() == 1) ? Helper.mileToKilometer(mDistance) : mDistance;
        obj.distance = plus ? (handle.getDistance() + km) : (handle.getDistance() - km);
        if (obj.distance < 0) {
            obj.distance = 0;
        }
        handle.update(obj);
    }
    
    /**
     * Applies the pressed or released look: the button keeps the given icon, and the frame gets
     * the green gradient on press or the detail background colour on release.
     */
    private void onBtnPressEffect(int key, int btn, int btnIcon, int frame) {
        // 0 -- ACTION_DOWN       1 -- ACTION_UP
        if (key == 0) {
            ((Button)findViewById(btn)).setBackgroundResource(btnIcon);
            ((RelativeLayout)findViewById(frame)).setBackgroundResource(R.drawable.def_bg_green_gradient);
        }
        
        if (key == 1) {
            int color = getResources().getColor(R.color.act_detail_background);
            ((Button)findViewById(btn)).setBackgroundResource(btnIcon);
            ((RelativeLayout)findViewById(frame)).setBackgroundColor(color);
        }
    }
    /**
     * Press only changes the look. Release restores it and then opens the equipment chooser, the
     * lap screen or the Facebook share, depending on the control.
     */
    private View.OnTouchListener mBtnPress = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent arg) {
             Helper.log("OnTouchListener","action->" + arg.getAction());
             if (arg.getAction() == MotionEvent.ACTION_DOWN) {
                 switch(v.getId()) {
                     case R.id.db_detail_equip_frame:
                     case R.id.db_detail_equip:
                         // Type 1 gets the bike icon and every other type the shoe icon.
                         int icon = (mActType == 1) ? R.drawable.icon_edit_bike_n : R.drawable.icon_edit_shoe_n;
                         onBtnPressEffect(arg.getAction(), R.id.db_detail_equip, icon, R.id.db_detail_equip_frame);
                         break;
                     case R.id.db_detail_laps_frame:
                     case R.id.db_detail_laps:
                         onBtnPressEffect(arg.getAction(), R.id.db_detail_laps, R.drawable.icon_lap_n, R.id.db_detail_laps_frame);   
                        break;
                     case R.id.db_detail_fb_frame:
                     case R.id.db_detail_fb:
                         onBtnPressEffect(arg.getAction(), R.id.db_detail_fb, R.drawable.icon_share_fb_n, R.id.db_detail_fb_frame);
                         break;
                 }
             } else if (arg.getAction() == MotionEvent.ACTION_UP) {
                 switch(v.getId()) {
                     case R.id.db_detail_equip_frame:
                     case R.id.db_detail_equip:
                         int icon = (mActType == 1) ? R.drawable.icon_edit_bike_h : R.drawable.icon_edit_shoe_h;
                         onBtnPressEffect(arg.getAction(), R.id.db_detail_equip, icon, R.id.db_detail_equip_frame);
                         onEquipDataRefresh();
                         break;
                     case R.id.db_detail_laps_frame:
                     case R.id.db_detail_laps:
                         // Passes the laps as parcels, together with the activity type, total
                         // time, exercise time and converted distance, to the lap screen.
                         onBtnPressEffect(arg.getAction(), R.id.db_detail_laps, R.drawable.icon_lap_h, R.id.db_detail_laps_frame);
                         Intent intent = new Intent(DashBoardActDetail.this, DashBoardDetailLap.class);
                         
                         ArrayList<ActivityParcel> list = new ArrayList<ActivityParcel>();
                         for (DataItemSet.ILap o : (List<DataItemSet.ILap>) (List) mLapList.getValue()) {
                             ActivityParcel pc = new ActivityParcel(getParcelType());
                             pc.mBP.setData(o);
                             list.add(pc);
                         }
                         
                         Bundle args = new Bundle();
                         args.putInt("ACTIVITY_TYPE", mActType);
                         intent.putParcelableArrayListExtra("data", list);  
                         args.putLong("time", mTime);  
                         args.putLong("exercise_time", mExerciseTime);  
                         args.putDouble("distance", mDistance);
                         intent.putExtras(args);
                         
                         startActivity(intent); 
                         break;
                     case R.id.db_detail_fb_frame:
                     case R.id.db_detail_fb:
                         // The Facebook flow starts only when no screenshot share is in progress.
                         if (mPreparePhoto == false) {
                             onCheckFaceboookStatus();
                         }
                         
                         onBtnPressEffect(arg.getAction(), R.id.db_detail_fb, R.drawable.icon_share_fb_h, R.id.db_detail_fb_frame);
                         break;
                }
            }
            
            // Returning true consumes every touch event, including moves and cancels, so these
            // views never get the normal click handling.
            return true;
        }
    };
    
    /**
     * Maps the activity type to a lap parcel type: 1 gives 4, 3 gives 5, and any other value, run
     * included, gives 3.
     */
    private int getParcelType()
    {
        int blapType = 3;  // for run (default)
        
        if(mActType == 1) {
            blapType = 4;
        } else if(mActType == 3) {
            blapType = 5;
        }
        return blapType;
    }
}
