/*
 * Shows the saved device list, opens a viewer for a tapped device, and runs the add, edit and
 * bulk-delete flow. When a device is deleted, or a push arrives for a MAC that is not on the list,
 * it also asks the push server to drop that device's registration. Row names and hosts come from
 * the shared static devicesRecord, while resourceNames holds each row's icon id and resourceMac
 * each row's MAC; updateDevicesInfoTable rebuilds both from devicesRecord. mMode switches taps
 * between opening a device and toggling a delete mark, and devPosition mirrors the marks. Device
 * checks and push-server requests run on worker threads and hand UI work back through mHandler.
 */
package com.veltazo.gui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.gcmtest.util.HttpDeleteWithBody;
import com.cybezo.rtsp.R;
import com.veltazo.model.DevicesRecord;
import com.veltazo.model.MagicLenGCM;
import com.veltazo.widget.PlaybackPreferenceHandler;
import com.veltazo.widget.Widget;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.magiclen.gcmclient.MainListStatus;

public class VSListActivity extends ListActivity {

    public final String TAG = "VS/MainListActivity";
    public final String HOST_ERROR_MSG = "A Server with the specified hostname could not be found";
    public final String AUTH_ERROR_MSG = "RTSP connection denied.";
    public final String RTSP_ERROR_MSG = "RTSP setup failed.";
    /**
     * Appended after a stream label ("Primary", "Secondary", "Third") in onActivityResult.
     */
    public final String RTSP_Stream_ERROR_MSG = "is unavailable, please check the Stream Settings of device.";;
    
    /**
     * Boolean extra that tells VSDeviceActivity it is editing an existing row rather than adding
     * one.
     */
    public final String 		EDIT_KEY			= "isEdit";
    /**
     * Key in each resourceNames row map for the drawable resource id shown as the row icon;
     * onListItemClick writes the same key as the literal "image".
     */
    public final String 		IMAGE_KEY			= "image";
    /**
     * Caps the list: it sizes devPosition, and the add button does nothing once the adapter holds
     * this many rows.
     */
    private final int	MAX_DEVICE	= 128;
    private final int	MODE_ADD		= 0x00;
    /**
     * In MODE_EDIT, row and icon taps toggle a delete mark; in any other value of mMode, a row tap
     * opens the device.
     */
    private final int	MODE_EDIT		= 0x01;
    
    /**
     * MESSOA_REQUEST_CODE and NVR_REQUEST_CODE tell onActivityResult which viewer returned. Adding
     * and editing both use ADD_DEVICE_REQUEST_CODE, so both kinds of result take the add path.
     */
    private int	MESSOA_REQUEST_CODE	= 0x05;
    private int	NVR_REQUEST_CODE		= 0x06;
    private int	ADD_DEVICE_REQUEST_CODE	= 0x0;
    
    /**
     * Set on the connect worker thread from the device's brand field, just before the matching
     * viewer is chosen.
     */
    public static boolean	isNVR;

    //For List adapter
    private DeviceInfoAdapter			mInfoAdapter;
    /**
     * Starts at -1, which acts like MODE_ADD because only MODE_EDIT is tested for.
     */
    private int									mMode = -1;
    private Button								addButton;
    private Button								editButton;
    private Button								theOKButton;
    private Button								cancelButton;
    private Animation 						slideDown;
    private Animation 						slideUp;
    private Animation 						slideUpFunctionsLayout;
    private Animation 						slideUpYesNoLayout;
    private LinearLayout					functionslayout;
    private LinearLayout					selectLayout;
    private List<Map<String, Object>> resourceNames;
    private List<Map<String, Object>> resourceMac;

    public static DevicesRecord	devicesRecord;

    private Handler	mHandler	= new Handler();
    private ArrayList selectedArray = new ArrayList();
    /**
     * One flag per possible row, set while the row is marked for deletion in edit mode;
     * updateDevicesInfoTable reads it to decide which MACs to unregister.
     */
    private boolean	devPosition[] = null;
    /**
     * True after OK and false after cancel. updateDevicesInfoTable unregisters marked rows only
     * when this is true, so cancelling an edit sends no delete requests.
     */
    private boolean isUpdateByOKButton;


    public static String 		appPrefix;
    public static String 		releaseVersion;
    public static int 			sdkVersion;
    
    /**
     * Push registration id captured in initParameters and used by unregisterDeletedDevice;
     * UnregisterPushNotificationServer re-reads it before each request.
     */
    private String token;
    
    public static boolean hasIPC;
    /**
     * Channel taken from the last push extras in onStart and written into the playback preferences
     * in onResume; being static, it outlives this activity instance.
     */
    private static int currentCH;
    MainListStatus mainStatus = new MainListStatus();
    
  	/**
  	 * Created in initParameters and replaced by a new instance on every onStart.
  	 */
  	private static MagicLenGCM magicLenGCM;

    /**
     * devicesRecord must exist before the two row lists are read from it, and GCM is started
     * before the registration id is read.
     */
    private void initParameters(){
        devicesRecord	= new DevicesRecord(VSListActivity.this);
        resourceNames	= devicesRecord.getNameHostDeviceMap();
        resourceMac		= devicesRecord.getNameHostMacDeviceMap();
        
      //For Push notification registration
        magicLenGCM = new MagicLenGCM(VSListActivity.this);
    	magicLenGCM.startGCM();
    	token = magicLenGCM.getRegistrationId();
    	
        // Java initialises every slot to false, so no row starts marked.
        devPosition		= new boolean[MAX_DEVICE];
        isUpdateByOKButton	= true;
    }

    /**
     * Runs after setContentView, since every findViewById here needs the inflated device_info
     * layout.
     */
    private void initUI(){
        mInfoAdapter	= new DeviceInfoAdapter(this);
        setListAdapter(mInfoAdapter);

        functionslayout	= (LinearLayout)findViewById(R.id.dvr_info_functions_linearlayout);
        selectLayout	= (LinearLayout)findViewById(R.id.dvr_info_yes_no_linearlayout);

        addButton	= (Button)findViewById(R.id.dvr_info_add_button);
        editButton	= (Button)findViewById(R.id.dvr_info_edit_button);
        theOKButton	= (Button)findViewById(R.id.dvr_info_yes_button);
        cancelButton= (Button)findViewById(R.id.dvr_info_no_button);

        iniiAnimation();
        initController();
    }
    private PlaybackPreferenceHandler preferenceHandler = null;
    /**
     * Fills the static version and prefix fields first, then builds the window. initParameters
     * runs before initUI because the adapter reads resourceNames.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

    	appPrefix= getResources().getString(R.string.app_name);
        releaseVersion	= Build.VERSION.RELEASE;
        sdkVersion		= Build.VERSION.SDK_INT;


        super.onCreate(savedInstanceState);
        Log.d("mytest", "onCreate");
        preferenceHandler = new PlaybackPreferenceHandler(this);
        
        // A window feature must be requested before setContentView; the custom title layout is
        // applied just after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.device_info);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);

        initParameters();
        initUI();
    }

    /**
     * Set while a device check runs on a worker thread, so that extra row taps are ignored. It is
     * cleared either on the worker or on the UI thread, and volatile makes each side see the
     * other's write.
     */
    private volatile boolean isLock	= false;

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if(isLock){
            return;
        }
        
        // Edit mode toggles the row's selection in devicesRecord, shows ic_delete when the row is
        // selected and ic_suggestions_delete when it is not, and records the result in
        // devPosition.
        if(this.mMode	== MODE_EDIT){
            boolean isSelect = devicesRecord.setEditingSelect(position);
            resourceNames.get(position).put("image", isSelect? R.drawable.ic_delete : R.drawable.ic_suggestions_delete);
            devPosition[position]	= isSelect;
            mInfoAdapter.notifyDataSetChanged();
        }else{
        	connectToDevice(position);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * A worker thread reads the device fields, normalises the address in field 3, and decides NVR
     * by comparing field 1 with the NVR brand string. It then probes reachability with fields 3
     * and 4, and posts either startActivityForResult or an error dialog to the UI thread. The
     * whole field array goes to the viewer under the device_info key.
     */
    private void connectToDevice(final int position){
		isLock	= true;
		Thread t	= new Thread(new Runnable(){
			public void run(){
				final String deviceInfo[] = devicesRecord.getDevice(position);
				deviceInfo[3]	= Widget.getIPFormat(deviceInfo[3]);
				isNVR = deviceInfo[1].equals(getString(R.string.device_brand_nvr));

                // Blocking network probe, which is why all of this runs off the UI thread.
                boolean avaiable = isNVR ? Widget.isNVRAvaiable(deviceInfo[3], deviceInfo[4]) : Widget.isMessoaAvaiable(deviceInfo[3], deviceInfo[4]);
                if (avaiable) {
                    final Intent intent = new Intent();
                    intent.setClass(VSListActivity.this, isNVR ? NVRActivity.class : MessoaActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArray(getString(R.string.device_info), deviceInfo);
                    intent.putExtras(bundle);
                    if (isNVR) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                startActivityForResult(intent, NVR_REQUEST_CODE);
                            }
                        });
                    } else {
                        mHandler.post(new Runnable() {
                            public void run() {
                                startActivityForResult(intent, MESSOA_REQUEST_CODE);
                            }
                        });
                    }
                    // On success the lock is released right after the post, before the viewer has
                    // actually opened.
                    isLock = false;
                } else {
                    mHandler.post(new Runnable() {
                        public void run() {
                            Widget.createErrorDialog(
                                    VSListActivity.this, HOST_ERROR_MSG).show();
                            isLock = false;
                        }
                    });
                }
			}
		});
		t.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The list is rebuilt and saved even when the device screen returns no data, for example
        // on back.
        if (requestCode == ADD_DEVICE_REQUEST_CODE) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    devicesRecord.addDevice(bundle.getStringArray("Device Infos"));
                }
            }

            // Set before rebuilding so that updateDevicesInfoTable's unregister branch, which
            // needs MODE_EDIT, does not run.
            mMode = MODE_ADD;
            updateDevicesInfoTable();
            devicesRecord.writeBack();
        } else if (requestCode == MESSOA_REQUEST_CODE) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // Only the first true flag, in this order, produces a dialog; a bundle with
                    // none of them shows nothing.
                    if (bundle.getBoolean("isAuthERROR")) {
                        Widget.createErrorDialog(
                                VSListActivity.this, AUTH_ERROR_MSG + "\nUnauthorized").show();
                    } else if (bundle.getBoolean("isRtspStream1ERROR")) {
                        Widget.createErrorDialog(
                                VSListActivity.this, "Primary stream " + RTSP_Stream_ERROR_MSG).show();
                    } else if (bundle.getBoolean("isRtspStream2ERROR")) {
                        Widget.createErrorDialog(
                                VSListActivity.this, "Secondary stream " + RTSP_Stream_ERROR_MSG).show();
                    } else if (bundle.getBoolean("isRtspStream3ERROR")) {
                        Widget.createErrorDialog(
                                VSListActivity.this, "Third stream " + RTSP_Stream_ERROR_MSG).show();
                    }
                }
            }
        } else if (requestCode == NVR_REQUEST_CODE) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // Any NVR result that carries extras shows a dialog, with the errorCode turned
                    // into text by Widget.getResponse.
                    Widget.createErrorDialog(
                            VSListActivity.this, AUTH_ERROR_MSG + "\n" + Widget.getResponse(bundle.getInt("errorCode"))).show();
                }
            }
        }
    }
    
    /**
     * Sends an HTTP DELETE with a form-encoded body (type, deviceID, appcode) to the push
     * endpoint, with the token appended to the path. It joins the response lines without their
     * line breaks and logs them. Failures are only printed, and the connection manager is shut
     * down in finally. It blocks on the network, so callers run it on a worker thread.
     */
    private void unregisterDeletedDevice(String DevID){
    	HttpClient httpclient = new DefaultHttpClient();
		String urlString = "http://api.pushgateway.example/PushMessage/v1/mobile/";
		urlString += token;
    	HttpDeleteWithBody del = new HttpDeleteWithBody(urlString);
		List nameValuePairs = new ArrayList(3);
		nameValuePairs.add(new BasicNameValuePair("type", "Android"));
		nameValuePairs.add(new BasicNameValuePair("deviceID", DevID));
		nameValuePairs.add(new BasicNameValuePair("appcode", "YOUR_APP_CODE"));
		try {
			del.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			try {
				HttpResponse response = httpclient.execute(del);
				HttpEntity resEntity = response.getEntity();
				InputStream in = resEntity.getContent();
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in), 1024);
				String line = null;
				while((line = reader.readLine()) != null)
					sb.append(line);
				Log.i(TAG, sb.toString());
				reader.close();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
    }
  
    /**
     * Pulls the MAC out of the row map's toString, which assumes a single entry keyed "device
     * mac". For example, {device mac=ab:cd} splits on "device mac=" into "{" and "ab:cd}".
     * Splitting the second part on "}" leaves "ab:cd", which becomes "AB:CD". Empty values and the
     * placeholders 400 and devNoNetwork (compared lowercased) send nothing.
     */
    private void unregisterPush(int position){
    	String position_MAC = resourceMac.get(position).toString();
    	position_MAC = position_MAC.toLowerCase();
    	if(!position_MAC.equals("{device mac=}")){
            String[] MacArray = position_MAC.split("device mac=");
            //get Mac address
              String Mac_delPosition = MacArray[1].split("\\}")[0];
              Mac_delPosition = Mac_delPosition.toUpperCase();
              if(!position_MAC.equals("{device mac=400}") && !position_MAC.equals("{device mac=devnonetwork}")){
            	  final String mac = Mac_delPosition;
            	  new Thread(new Runnable(){
            		  public void run(){
            			  unregisterDeletedDevice(mac);
            		  }
            	  }).start();
          }
    	}
    }
    
    /**
     * Unregistering happens before the maps are cleared, so indices from the old lists still match
     * the devPosition marks. Each row map and both lists are then emptied and fetched again, the
     * marks are reset, and a fresh adapter replaces the old one.
     */
    private void updateDevicesInfoTable(){
        for(int i=0; i<resourceNames.size(); i++){
        	// True only on the OK path while still in edit mode; the add path and the cancel path
        	// skip it.
        	if(isUpdateByOKButton && devPosition[i] && mMode	== MODE_EDIT){
        		unregisterPush(i);
        	}
            resourceNames.get(i).clear();        	
          resourceMac.get(i).clear();
        }
        resourceNames.clear();
        resourceNames	= devicesRecord.getNameHostDeviceMap();        
        resourceMac.clear();
      resourceMac = devicesRecord.getNameHostMacDeviceMap();
        reInitialPosition();
        mInfoAdapter	= new DeviceInfoAdapter(this);
        setListAdapter(mInfoAdapter);
    }

    /**
     * Clears all MAX_DEVICE slots, not just the current row count.
     */
    private void reInitialPosition(){
        for(int i=0; i<devPosition.length; i++){
            devPosition[i]	= false;
        }
    }

  /**
   * Compares the uppercased MAC with field 10 of each stored device. There is no break, so the
   * highest matching index wins; with no match it returns -1.
   */
  private int compareMacPotision(String devMac){
      
      String MacAddAbroad = devMac.toUpperCase();
      int positionofMAC = -1;

      for(int i=0;i<devicesRecord.getDeviceCount();i++){
    	  if(devicesRecord.getDevice(i)[10].equals(MacAddAbroad))
    		  positionofMAC = i ;    	  
      }

      return positionofMAC;
  }

  /**
   * OK opens the device at the given list position through connectToDevice; cancel only closes the
   * dialog.
   */
  private void showInputDialog(final int fpafterClick)
  {
      Resources resPushPopUpDilog = VSListActivity.this.getResources();
      String PopUpDialogTitle	= resPushPopUpDilog.getString(R.string.Push_Notification);
      String PopUpDialogMessage = resPushPopUpDilog.getString(R.string.isOpenChannel);
	  AlertDialog.Builder builder = new AlertDialog.Builder(VSListActivity.this);
      builder.setTitle(PopUpDialogTitle).setMessage(PopUpDialogMessage)
              .setPositiveButton(android.R.string.ok,
                      new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
              connectToDevice(fpafterClick);
          }
      }).setNegativeButton(android.R.string.cancel,
              new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
          }
      });
      builder.show();
  }


    /**
     * The functions bar and the yes/no bar each get their own slide-up instance, because each
     * listener reveals a different layout when its animation ends. slideDown carries no listener,
     * so callers hide the layout themselves right after starting it.
     */
    private void iniiAnimation(){
        slideDown	= AnimationUtils.loadAnimation(this, R.anim.slide_down);
        slideUp		= AnimationUtils.loadAnimation(this, R.anim.slide_up);
        slideUpFunctionsLayout	= AnimationUtils.loadAnimation(this, R.anim.slide_up);
        slideUpFunctionsLayout.setAnimationListener(new AnimationListener(){
            public void onAnimationEnd(Animation animation) {
                functionslayout.setVisibility(View.VISIBLE);
            }
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {}
        });

        slideUpYesNoLayout	= AnimationUtils.loadAnimation(this, R.anim.slide_up);
        slideUpYesNoLayout.setAnimationListener(new AnimationListener(){
            public void onAnimationEnd(Animation animation) {
                selectLayout.setVisibility(View.VISIBLE);
            }
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {}
        });
    }

    private void initController(){
        addButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(mInfoAdapter.getCount()	== MAX_DEVICE){
                    return;
                }

                Intent intent	= new Intent();
                intent.setClass(VSListActivity.this, VSDeviceActivity.class);
                startActivityForResult(intent, ADD_DEVICE_REQUEST_CODE);
            }
        });

        // Edit mode is entered only when devices exist. Every icon is reset to the unselected one,
        // then the function bar slides out and the yes/no bar slides in.
        editButton.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                int length = devicesRecord.getDeviceCount();

                if(length > 0){

                    mMode	= MODE_EDIT;

                    for(int i=0; i<length; i++){
                        resourceNames.get(i).put("image", R.drawable.ic_suggestions_delete);
                    }
                    mInfoAdapter.notifyDataSetChanged();

                    functionslayout.startAnimation(slideDown);
                    functionslayout.setVisibility(View.INVISIBLE);
                    selectLayout.startAnimation(slideUpYesNoLayout);
                }
            }
        });

        // Selected devices are removed from the record first. updateDevicesInfoTable runs while
        // mMode is still MODE_EDIT, so the marked rows are unregistered; only then does the mode
        // return to MODE_ADD and the record get saved.
        theOKButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                devicesRecord.removeSelectedDevices();

                selectLayout.startAnimation(slideDown);
                selectLayout.setVisibility(View.INVISIBLE);
                functionslayout.startAnimation(slideUpFunctionsLayout);
                isUpdateByOKButton	= true;
                updateDevicesInfoTable();
                mMode	= MODE_ADD;

                devicesRecord.writeBack();
            }
        });

        // Clears the selections without saving. Setting isUpdateByOKButton to false keeps the
        // rebuild from sending any unregister requests.
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                devicesRecord.deSelectedDevices();

                selectLayout.startAnimation(slideDown);
                selectLayout.setVisibility(View.INVISIBLE);
                functionslayout.startAnimation(slideUpFunctionsLayout);
                isUpdateByOKButton	= false;
                updateDevicesInfoTable();
                mMode	= MODE_ADD;
            }
        });
    }

    /**
     * Row count comes from resourceNames and the icon id from each row map, while the name and
     * host text come from devicesRecord by position, so the two sources must stay in step.
     */
    public class DeviceInfoAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public DeviceInfoAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return resourceNames.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if(convertView	== null){
                holder	= new ViewHolder();
                convertView = mInflater.inflate(R.layout.device_info_row, null);
                holder.name	= (TextView) convertView.findViewById(R.id.dvr_info_row_name);
                holder.host = (TextView) convertView.findViewById(R.id.dvr_info_row_host);
                holder.image = (ImageView) convertView.findViewById(R.id.dvr_info_row_image);
                convertView.setTag(holder);
            }else{
                holder	= (ViewHolder)convertView.getTag();
            }
            // Recycled rows must point at the position they currently show
            holder.image.setTag(R.id.tag_position, position);

            holder.name.setText(devicesRecord.getName(position));
            holder.host.setText(devicesRecord.getHost(position));
            holder.image.setImageDrawable(getResources().getDrawable((Integer)resourceNames.get(position).get(IMAGE_KEY)));
            // A new listener is set on each bind. It reads the position from the view tag when
            // clicked, so a recycled row acts on the row it shows now. Outside edit mode it opens
            // VSDeviceActivity in edit mode with that position under the tag_key extra.
            holder.image.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    int pos = (Integer)v.getTag(R.id.tag_position);
                    if(mMode	== MODE_EDIT){
                        boolean isSelect	= devicesRecord.setEditingSelect(pos);
                        resourceNames.get(pos).put(IMAGE_KEY, isSelect? R.drawable.ic_delete : R.drawable.ic_suggestions_delete);
                        devPosition[pos]	= isSelect;
                        mInfoAdapter.notifyDataSetChanged();
                    }else{
                        Intent intent	= new Intent();
                        intent.putExtra(EDIT_KEY, true);
                        intent.putExtra(getString(R.string.tag_key), (Integer)v.getTag(R.id.tag_position));
                        intent.setClass(VSListActivity.this, VSDeviceActivity.class);
                        startActivityForResult(intent, ADD_DEVICE_REQUEST_CODE);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's child views on the row's tag so that getView can skip findViewById for
     * recycled rows.
     */
    public final class ViewHolder {
        public TextView name;
        public TextView host;
        public ImageView image;
    }
    /**
     * Resets the playback preferences before any viewer opens: the channel comes from the last
     * push, with one cut, cut group 0 and view target 0.
     */
    @Override
  	protected void onResume() {
  		Log.d("mytest", "onResume");
  		preferenceHandler.setPlaybackCurrentChannel(currentCH);
  		preferenceHandler.setPlaybackCutCount(1);
  		preferenceHandler.setPlaybackCurrentCutGroup(0);
  		preferenceHandler.setPlaybackViewTarget(0);
  		super.onResume();
  	}
  	
  	@Override
    protected void onPause() {

    super.onPause();
    }
    @Override
    protected void onRestart() {

      super.onRestart();
      // Posts Widget.GarbageCollector to run on the UI thread one second after a restart.
      mHandler.postDelayed(Widget.GarbageCollector,1000);

    }

    @Override
    protected void onStop() {
      
      super.onStop();
      

    }

    /**
     * Reads the push extras (mac, ch, type) from the launching intent. For a stored MAC whose type
     * counts as a camera, it offers once to open that device; for an unknown MAC it unregisters
     * the MAC from the push server.
     */
    @Override
    protected void onStart() {
      
      super.onStart();
      
        mainStatus.setStatus(true);
        
      String mac="", ch="", type="";
      
      Bundle extras = getIntent().getExtras();
      Log.d("mytest", "onStart");
      magicLenGCM = new MagicLenGCM(this);

      if (extras != null) {
        extras.getString("txt");
        mac = extras.getString("mac");
        ch = extras.getString("ch");	
        type = extras.getString("type");

      if(mac!=null && !mac.equals("")){
      int position=0;
        boolean isIPC = false;
    	// The listed type codes take their channel from ch, which must parse as a decimal int.
    	// T001 shows no dialog, and any other code counts as a camera on channel 0.
    	if(type.equals("M001") || type.equals("M002") || type.equals("M003") || type.equals("M004") || type.equals("M005") || type.equals("A001"))
    	{
    		isIPC = true;
        	currentCH = Integer.parseInt(ch);
    	}
    	else if (type.equals("T001"))
    		isIPC = false;
    	else
    	{
    		isIPC = true;
    		currentCH = 0;
    	}
    	position = compareMacPotision(mac);
        if(position != -1 ){
            // setStart(true) stops later onStart calls from showing the dialog again while
            // mainStart stays set.
            if(!mainStatus.mainStart){
            	if(isIPC){
            		showInputDialog(position);
                	mainStatus.setStart(true);
            	}
            }
        }else{
        	ThreadForPushUnregPost(mac.toUpperCase());
        }
      }
      }
    }
    
    @Override
  	protected void onDestroy() {
  		super.onDestroy();
  		Log.i(TAG, getString(R.string.onDestroy));
  		Log.d("mytest", "onDestroy");
  		mainStatus.setStatus(true);
  		// Saves the device record one more time when the activity is torn down.
  		devicesRecord.writeBack();

  	} 
  	
  /**
   * Skips the three listed placeholder values; any other MAC is sent to the push server on a new
   * thread.
   */
  private void ThreadForPushUnregPost(final String devMAC){
  	if(!devMAC.equals("400") && !devMAC.equals("devNoNetwork") && !devMAC.equals("00:00:00:00:00:00")){
	    	
			Thread in_thread = new Thread(new Runnable(){
				public void run(){
					UnregisterPushNotificationServer(devMAC);
				}
			});	

			in_thread.start();
  	}

  }
  
  /**
   * Same DELETE request as unregisterDeletedDevice, except the token is first re-read from the
   * current magicLenGCM instance and the device id is logged.
   */
  private void UnregisterPushNotificationServer(String DevID){
		token = magicLenGCM.getRegistrationId();
    	HttpClient httpclient = new DefaultHttpClient();
    	String urlString = "http://api.pushgateway.example/PushMessage/v1/mobile/";
		urlString = urlString + token;
    	HttpDeleteWithBody del = new HttpDeleteWithBody(urlString);
		List nameValuePairs = new ArrayList(3);
		nameValuePairs.add(new BasicNameValuePair("type", "Android"));
		nameValuePairs.add(new BasicNameValuePair("deviceID", DevID));
		nameValuePairs.add(new BasicNameValuePair("appcode", "YOUR_APP_CODE"));
		Log.i(TAG,DevID);
		try {
					del.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					try {
						HttpResponse response = httpclient.execute(del);
						HttpEntity resEntity = response.getEntity();
						InputStream in = resEntity.getContent();
						StringBuilder sb = new StringBuilder();
						BufferedReader reader = new BufferedReader(new InputStreamReader(in), 1024);
						String line = null;
						while((line = reader.readLine()) != null)
							sb.append(line);
						Log.i(TAG, sb.toString());
						reader.close();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}			
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} finally {
					httpclient.getConnectionManager().shutdown();
				}
	}

}
