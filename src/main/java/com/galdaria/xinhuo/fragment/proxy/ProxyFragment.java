/*
 * Shows the proxy page. On creation it logs in the stored user, caches the most recent server and
 * rolls the marquee text, and the circular button starts or stops an OpenVPN tunnel. A connect
 * click runs ProxyConnectTask on a new thread, which checks expiry, releases earlier server
 * sessions and checks online limits. It then hands over to its handler, which starts the spinner
 * and startVpn; startVpn builds and saves a VpnProfile and launches LaunchVPN. VpnStatus state
 * callbacks are moved to the UI thread and drive the button, the state text and the server-side
 * session calls that sessionWorker runs in order. The static CacheUser and CacheServer hold the
 * account and server data these steps share. onResume binds OpenVPNService and registers the
 * listeners, onPause undoes both, and stopVpn can stop the tunnel only while the service is bound.
 */
package com.galdaria.xinhuo.fragment.proxy;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdaria.xinhuo.LaunchVPN;
import com.galdaria.xinhuo.R;
import com.galdaria.xinhuo.VpnProfile;
import com.galdaria.xinhuo.cache.CacheServer;
import com.galdaria.xinhuo.cache.CacheUser;
import com.galdaria.xinhuo.core.BaseFragment;
import com.galdaria.xinhuo.core.ConfigParser;
import com.galdaria.xinhuo.core.ConnectionStatus;
import com.galdaria.xinhuo.core.IOpenVPNServiceInternal;
import com.galdaria.xinhuo.core.OpenVPNService;
import com.galdaria.xinhuo.core.ProfileManager;
import com.galdaria.xinhuo.core.VpnStatus;
import com.galdaria.xinhuo.databinding.FragmentProxyBinding;
import com.galdaria.xinhuo.tools.TimerExecuter;
import com.galdaria.xinhuo.utils.MMKVUtils;
import com.galdaria.xinhuo.utils.TokenUtils;
import com.galdaria.xinhuo.utils.Utils;
import com.github.abdularis.buttonprogress.DownloadButtonProgress;
import com.xuexiang.xaop.annotation.SingleClick;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xpage.enums.CoreAnim;
import com.xuexiang.xui.utils.XToastUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.textview.MarqueeTextView;
import com.xuexiang.xui.widget.textview.marqueen.DisplayEntity;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;
import com.xuexiang.xui.widget.toast.XToast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

@Page(anim = CoreAnim.none,name = "ProxyFragment")
public class ProxyFragment extends BaseFragment<FragmentProxyBinding> implements SuperTextView.OnSuperTextViewClickListener, VpnStatus.StateListener, VpnStatus.ByteCountListener {
    /**
     * Id from the ReqAuth response, set by startVpn only for servers whose isRadius is -1 and
     * passed to UnRadiusConnect by connectSession; otherwise it keeps its last value, starting at
     * 0.
     */
    private int authId=0;
    /**
     * Passed as the callingId argument of UnRadiusConnect in connectSession; nothing shown assigns
     * it again.
     */
    private String localAddress="127.0.0.1";

    /**
     * Loads the native library util when the class is initialised, before any native method below
     * can be called; if it cannot be loaded, class initialisation fails with UnsatisfiedLinkError.
     */
    static
    {
        System.loadLibrary("util");
    }

    /**
     * Loop condition of ProcessesTask: the spinner thread keeps animating while this is true, so
     * DISCONNECTED, CONNECTED, a cancel click and a startVpn failure all set it false.
     */
    public boolean progressActive=true;
    public boolean connecting;
    /**
     * Marks that the first CONNECTED of this connection was handled, so connectSession is queued
     * once; clearHistorySessions resets it to false.
     */
    public boolean connected=false;
    /**
     * Started with this fragment by connectSession and stopped by clearHistorySessions when an
     * earlier session id was on record.
     */
    private TimerExecuter timer=new TimerExecuter();
    /**
     * Runs the online-session calls to the server one after another, off the UI thread: their
     * retries sleep, and each must see the sessions the one before released or opened.
     */
    private static final ExecutorService sessionWorker = Executors.newSingleThreadExecutor();
    /**
     * Built by startVpn from the parsed certificate config; saveProfile stores it and its UUID is
     * what LaunchVPN receives.
     */
    protected VpnProfile vpnProfile = null;
    private ProfileManager getProfileManager(){
        return ProfileManager.getInstance(getActivity());
    }
    /**
     * Binder proxy to OpenVPNService, set and cleared by serviceConnection; while it is null,
     * stopVpn cannot stop the tunnel and returns false.
     */
    private IOpenVPNServiceInternal vpnService;

    private long startTime;

    /**
     * Bound in onResume and unbound in onPause; its callbacks arrive asynchronously after
     * bindService, so vpnService stays null for a while after each resume.
     */
    private ServiceConnection serviceConnection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            vpnService = IOpenVPNServiceInternal.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            vpnService = null;
        }
    };

    /**
     * Calls loginUser on the fragment held in its own field, which must be assigned before run or
     * the call throws NullPointerException.
     */
    public class Reload implements Runnable
    {
        ProxyFragment fragment;
        @Override
        public void run() {
            fragment.loginUser();
        }

    }

    /**
     * Id of the current server session: connectSession replaces it with a fresh random UUID and
     * refreshOnlineStatus sends it; before the first connect it is empty.
     */
    String sessionId="";
    /**
     * Reads the stored credentials, calls Userlogin and copies the response fields into CacheUser.
     * NETWORK_ERR, DATA_ERR and CODE_ERR each show a toast and call TokenUtils.clearToken(). An empty
     * response returns without changes. A JSONException keeps only the fields stored before the
     * failing key.
     */
    private void loginUser()
    {
        try{
            String userName=MMKVUtils.getString("username",null);
            String passwd=MMKVUtils.getString("passwd",null);
            // Returns only when both values are missing; if just one is stored, the other reaches
            // Userlogin as null.
            if (userName==null && passwd==null){
                return;
            }
            String response=Userlogin(userName,passwd);
            if (response.equals("NETWORK_ERR")){
                XToastUtils.error("请求网络/服务不可用");
                TokenUtils.clearToken();
                return;
            }
            else if (response.equals("DATA_ERR")){
                XToastUtils.error("请求异常");
                TokenUtils.clearToken();
                return;
            }
            if (response.equals("CODE_ERR")){
                XToastUtils.error("账号/密码错误");
                TokenUtils.clearToken();
                return;
            }
            if (response.isEmpty()){
                return;
            }
            JSONObject jsonObject=new JSONObject(response);
            CacheUser.userId=jsonObject.getInt("id");
            CacheUser.username=userName;
            CacheUser.password=passwd;
            CacheUser.guestId=jsonObject.getInt("guestId");
            CacheUser.userType=jsonObject.getInt("isfree");
            // businessId is kept only for userType 1 with a non-null businessId; every other case
            // stores -1, so -1 means no business id.
            if (CacheUser.userType==1 && !jsonObject.isNull("businessId")){
                CacheUser.businessId=jsonObject.getInt("businessId");
            }
            else{
                CacheUser.businessId=-1;
            }
            CacheUser.userState = jsonObject.getInt("userstate");
            // expire must follow the yyyy-MM-dd HH:mm:ss pattern that expireHandler parses; any
            // other form ends there as a ParseException and the label is not updated.
            CacheUser.expire=jsonObject.getString("expire");
            CacheUser.userBusiness=jsonObject.getString("businessTitle");
            CacheUser.level=jsonObject.getInt("level");
            CacheUser.levelName=jsonObject.getString("levelName");
            CacheUser.levelDiscount=jsonObject.getDouble("levelDiscount");
            CacheUser.maxConnect=jsonObject.getInt("maxconnect");

            // Stored for the marquee roll in initViews; a failure before this line leaves the
            // previously stored text in place.
            MMKVUtils.put("marquee",jsonObject.getString("marquee"));
            // The message carries nothing: expireHandler recomputes the label from
            // CacheUser.expire on its own looper's thread, not on whichever thread called
            // loginUser.
            expireHandler.sendMessage(new Message());
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Created by the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs the fragment and updates tvExpire there.
     */
    private Handler expireHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try{
                if(CacheUser.expire.isEmpty()){
                    return;
                }

                SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date;
                // Formatting now and parsing it back drops the milliseconds, so both times
                // compared below have whole-second precision.
                date = dataFormat.parse(dataFormat.format(new Date()));

                // Milliseconds left until expiry; zero or negative once that moment is reached.
                long expire = (dataFormat.parse(CacheUser.expire).getTime()) - date.getTime();
                // Integer division truncates: 36 hours left is 129600000 ms, giving 1 whole day,
                // and the label shows 2 days because of the +1 below; 5 hours left gives 0 and
                // shows 1 day.
                long expireDays = expire/(24 * 60 * 60 * 1000);

                // expire > 0 already implies expireDays >= 0; an expire of 0 or less shows the
                // expired text.
                if(expire > 0 && expireDays >= 0){
                    binding.tvExpire.setCenterString(CacheUser.userBusiness + "："+ (expireDays+1) +"天");
                }
                else{
                    binding.tvExpire.setCenterString("账号已过期");
                }
            }
            catch (ParseException e){
                e.printStackTrace();
            }
        }
    };

    @Override
    protected FragmentProxyBinding viewBindingInflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToRoot) {
        return FragmentProxyBinding.inflate(inflater,container,attachToRoot);
    }


    /**
     * Backed by the library loaded in the static block. As used below, the disconnect calls end
     * their retries on 1 or -1, UnRadiusConnect on 0, and a non-zero CheckMaxOnline result stops a
     * connection. GetServerDetail, GetCertDetail, ReqAuth and Userlogin return JSON text, and
     * Userlogin may instead return one of three error codes.
     */
    private native int UnRadiusConnect(String sessionId,int userId,String userName,int serverId,String serverHost,String callingId,int authId);
    private native int UnRadiusDisConnect(String userName);
    private native int RadiusConnect(String userName,int serverId);
    private native int RadiusDisConnect(String userName);
    public native int CheckMaxOnline(int userId,String username);
    public native int GetServerRecent(int historyCount,int userId);
    public native String ReqAuth(int shareGroupId);
    public native String GetServerDetail(int userId,String userName,int serverId);
    public native String GetCertDetail(int isRadius,String userName,int certpoolId);
    public native String Userlogin(String userName,String passwd);
    public native int RefreshOnline(String sessionId);
    public native void SyncHistory(int userId,int serverId,String sessionId,int isRadius);
    public native void DelHistoryForUserID(int userId);
    public native String GetHistorySessionForUserID(int userId);
    public native String GetHistoryForUserName(String userName);
    public native void DelHistoryForUserName(String userName);

    /**
     * Page changes are refused while a tunnel is active; clicks on rows other than the two handled
     * ids do nothing.
     */
    @SingleClick
    @Override
    public void onClick(SuperTextView view) {
        int id = view.getId();
        if(VpnStatus.isVPNActive()){
            XToastUtils.warning(R.string.proxyingWaitDisconnect);
        }
        else{
            if(id == R.id.app_choice){
                openNewPage(AppListFragment.class);
            }
            else if(id == R.id.server_choice){
                openNewPage(ServerProvinceGroupFragment.class);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the tunnel and has the session worker release server-side sessions before the
        // binding is released by super.
        stopVpn();
        sessionWorker.execute(this::clearHistorySessions);
        // Undoes the centred toast gravity that initTitle set.
        XToast.Config.get().reset();
        super.onDestroyView();
    }

    /**
     * Releases the server-side sessions recorded for CacheUser: the non-radius one by its stored
     * session id, then the radius one by stored user name. Each is tried up to 3 times, 1 s apart,
     * ending early on 1 or -1. Unlike clearHistory it keeps the local history records, and it
     * catches and logs any Exception.
     */
    @SuppressLint("LongLogTag")
    private void clearHistorySessions()
    {
        try{
            int result=0;
            // Reset first, so the next CONNECTED starts a new session even if the calls below
            // fail.
            connected=false;
            String lastSessionId=GetHistorySessionForUserID(CacheUser.userId);
            if (!lastSessionId.isEmpty()){
                // Example: results 0, 0, 1 give three calls with two 1 s sleeps; three results
                // other than 1 or -1 give three calls and three sleeps, about 3 s on the worker.
                // An interrupt cuts that sleep short and the loop goes on.
                for (int i = 0; i < 3; i++) {
                    try {
                        result = UnRadiusDisConnect(lastSessionId);
                        if (result == 1 || result == -1) {
                            break;
                        }
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
                // The timer started by connectSession is stopped only when an earlier session id
                // was on record.
                timer.stop();
            }

            String lastUserName=GetHistoryForUserName(CacheUser.username);
            if (!lastUserName.isEmpty()){
                for (int i = 0; i < 3; i++) {
                    try {
                        result = RadiusDisConnect(lastUserName);
                        if (result == 1 || result == -1) {
                            break;
                        }
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
            Log.d("ProxyDisConnected Exception",e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes what onResume set up, so no state or byte-count callback touches the binding
        // while the page is paused.
        getActivity().unbindService(serviceConnection);
        VpnStatus.removeStateListener(this);
        VpnStatus.removeByteCountListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Binds with START_SERVICE as action; BIND_AUTO_CREATE creates the service if it is not
        // running, and vpnService is filled in later by serviceConnection.
        Intent intent=new Intent(getContext(), OpenVPNService.class);
        intent.setAction(OpenVPNService.START_SERVICE);
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // CacheServer.id 0 means no server is cached, the same test onIdleButtonClick uses.
        if (CacheServer.id!=0){
            binding.serverChoice.setLeftString(CacheServer.title.trim());
        }
        VpnStatus.addStateListener(this);
        VpnStatus.addByteCountListener(this);
    }

    /**
     * Adds the profile, then writes both the profile list and the profile itself; startVpn calls
     * it before starting LaunchVPN with the profile's UUID.
     */
    private void saveProfile() {
        getProfileManager().addProfile(vpnProfile);
        getProfileManager().saveProfileList(getContext());
        getProfileManager().saveProfile(getContext(), vpnProfile);
    }
    /**
     * Fallback used by handleStateChange for state names it does not match; levels not listed
     * leave tvState unchanged.
     */
    private void updateStatusText(ConnectionStatus status){
        switch (status) {
            case LEVEL_AUTH_FAILED:
                binding.tvState.setText(R.string.state_auth_failed);
                break;
            case LEVEL_CONNECTED:
                binding.tvState.setText(R.string.state_connected);
                break;
            case LEVEL_VPNPAUSED:
                binding.tvState.setText(R.string.state_screenoff);
                break;
            case LEVEL_CONNECTING_SERVER_REPLIED:
            case LEVEL_CONNECTING_NO_SERVER_REPLY_YET:
                binding.tvState.setText(R.string.state_connecting);
                break;
            case LEVEL_NONETWORK:
                binding.tvState.setText(R.string.state_nonetwork);
                break;
            case LEVEL_NOTCONNECTED:
                binding.tvState.setText(R.string.state_noprocess);
                break;
            case LEVEL_START:
                binding.tvState.setText(R.string.building_configration);
                break;
            case UNKNOWN_LEVEL:
                binding.tvState.setText(R.string.unknown_state);
                break;
            case LEVEL_WAITING_FOR_USER_INPUT:
                binding.tvState.setText("参数不完整");
                break;
        }
    }
    /**
     * Same release sequence as clearHistorySessions, but afterwards it deletes each local history
     * record whatever the last result was, and it does not touch connected or the timer. It runs
     * on ProxyConnectTask's thread, so its up to 6 s of sleeps stay off the UI thread.
     */
    private void clearHistory() {
        String lastSessionId = GetHistorySessionForUserID(CacheUser.userId);
        if (!lastSessionId.isEmpty()) {
            int result = 0;
            for (int i = 0; i < 3; i++) {
                try {
                    result = UnRadiusDisConnect(lastSessionId);
                    if (result == 1 || result == -1) {
                        break;
                    }
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
            DelHistoryForUserID(CacheUser.userId);
        }

        String lastUserName = GetHistoryForUserName(CacheUser.username);
        if (!lastUserName.isEmpty()) {
            int result = 0;
            for (int i = 0; i < 3; i++) {
                try {
                    result = RadiusDisConnect(lastUserName);
                    if (result == 1 || result == -1) {
                        break;
                    }
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
            DelHistoryForUserName(CacheUser.username);
        }
    }
    /**
     * When certpoolId is null, the server info is cached but no profile is built and nothing is
     * launched. JSON or parser errors go to ProxyConnectTask, which logs them and sets the button
     * idle again.
     */
    private void startVpn() throws Exception, IOException {
        // Server details for the selected CacheServer.id; saveServerInfo then overwrites the
        // cached server fields, including the title used as profile name below.
        String strData=GetServerDetail(CacheUser.userId,CacheUser.username,CacheServer.id);
        JSONObject json = new JSONObject(strData);
        this.saveServerInfo(json);
        if(!json.isNull("certpoolId")){
            int isRadius = json.getInt("isRadius");
            int certpoolId = json.getInt("certpoolId");
            // Certificate record for the server's certpoolId, giving the key password and the
            // config template.
            String strData2=GetCertDetail(CacheUser.userId,CacheUser.username,certpoolId);
            JSONObject json2 = new JSONObject(strData2);
            String keyPassword = json2.getString("certKeyPwd");
            // Every placeholder occurrence is replaced: with ovpnPort 443, each %port% becomes 443
            // and each %host% becomes serverHost.
            String configData = json2.getString("certContent").replace("%host%",json.getString("serverHost")).replace("%port%",String.valueOf(json.getInt("ovpnPort")));

            //解析配置
            InputStream stream = new ByteArrayInputStream(configData.getBytes(Charset.forName("UTF-8")));
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            ConfigParser cp = new ConfigParser();
            cp.parseConfig(br);
            // convertProfile turns the parsed options into the VpnProfile that the rest of this
            // method adjusts.
            vpnProfile = cp.convertProfile();

            vpnProfile.mName = CacheServer.title;
            // A non-empty CacheServer.selectedPackages routes only the listed apps. An empty one flips the list
            // to a disallow list holding CacheServer.packageName, so every other app is routed.
            if(CacheServer.selectedPackages.size()>0){
                vpnProfile.mAllowedAppsVpnAreDisallowed = false;
                vpnProfile.mAllowAppVpnBypass = true;
                vpnProfile.mAllowedAppsVpn = CacheServer.selectedPackages;
            }
            else{
                vpnProfile.mAllowedAppsVpnAreDisallowed = true;
                vpnProfile.mAllowAppVpnBypass = false;
                vpnProfile.mAllowedAppsVpn.add(CacheServer.packageName);
            }


            // isRadius -1 takes shared credentials from ReqAuth for the server's shareGroupId and
            // keeps the response id in authId for connectSession; any other value uses the
            // logged-in user's own name and password.
            if(isRadius==-1){
                String strData3 = ReqAuth(json.getInt("shareGroupId"));
                JSONObject json3 = new JSONObject(strData3);
                this.authId = json3.getInt("id");
                vpnProfile.mUsername = json3.getString("username");
                vpnProfile.mPassword = json3.getString("passwd");
            }
            else{
                vpnProfile.mUsername = CacheUser.username;
                vpnProfile.mPassword = CacheUser.password;
            }

            vpnProfile.mKeyPassword = keyPassword;
            // Retry settings come from MMKV as strings, defaulting to 5 and 300 when nothing is
            // stored.
            vpnProfile.mConnectRetryMax=MMKVUtils.getString("mConnectRetryMax","5");
            vpnProfile.mConnectRetryMaxTime=MMKVUtils.getString("mConnectRetryMaxTime","300");
            saveProfile();

            // LaunchVPN receives only the profile UUID as a string extra; the profile was saved by
            // saveProfile just before.
            Intent intent= new Intent(getActivity(),LaunchVPN.class);
            intent.putExtra(LaunchVPN.EXTRA_KEY, vpnProfile.getUUID().toString());
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
        }
    }

    /**
     * Copies the server JSON into CacheServer in order and stops silently at the first missing or
     * mistyped key. If isRadius were missing, id, host, title and shareGroupId would be updated
     * while isRadius and serverStatus keep their old values.
     */
    private void saveServerInfo(JSONObject json){
        try{
            CacheServer.id = json.getInt("id");
            CacheServer.serverHost = json.getString("serverHost");
            CacheServer.title = json.getString("serverTitle");
            CacheServer.shareGroupId = json.getInt("shareGroupId");
            CacheServer.isRadius = json.getInt("isRadius");
            CacheServer.serverStatus = json.getInt("serverStatus");
        }
        catch (JSONException e){}
    }

    /**
     * Runs on the UI thread, posted by updateState, and passes the state name and level on to
     * handleStateChange.
     */
    private void onStateUpdated(String state,ConnectionStatus level){
        VpnStatus.getLastCleanLogMessage(getActivity());
        handleStateChange(state,level);
    }

    /**
     * Matches the VpnStatus state name first and falls back to the level only for names not listed
     * here.
     */
    private void handleStateChange(String state,ConnectionStatus level){
        switch (state) {
            case "DISCONNECTED":
                // Stops the spinner, sets the button idle and queues clearHistorySessions, which
                // also resets connected for the next connection.
                progressActive=false;
                binding.btnCircularButton1.setIdle();
                binding.tvState.setText(R.string.state_disconnected);
                sessionWorker.execute(this::clearHistorySessions);
                break;
            case "RECONNECTING":
                // These checks run on the UI thread, unlike the same checks for WAIT, which run on
                // the session worker; if either check fails, the tunnel is stopped and the current
                // state text is kept.
                if(Utils.g(CacheUser.expire) == 1) {
                    XToastUtils.error(R.string.userAccountExpire);
                    this.stopVpn();
                    break;
                }
                if(CheckMaxOnline(CacheUser.userId,CacheUser.username)!=0){
                    XToastUtils.error(R.string.userAccountOnOtherDevice);
                    this.stopVpn();
                    break;
                }
                binding.tvState.setText(R.string.state_reconnecting);
                break;
            case "RESOLVE":
                binding.tvState.setText(R.string.state_resolve);
                break;
            case "WAIT":
                // Releases the previous sessions before the checks run, both on the session worker.
                sessionWorker.execute(() -> {
                    clearHistorySessions();

                    if(Utils.g(CacheUser.expire) == 1) {
                        XToastUtils.error(R.string.userAccountExpire);
                        this.stopVpn();
                        return;
                    }
                    if(CheckMaxOnline(CacheUser.userId,CacheUser.username)!=0){
                        XToastUtils.error(R.string.userAccountOnOtherDevice);
                        this.stopVpn();
                    }
                });
                // Set at once, while the queued release and checks may still be pending on the
                // worker.
                binding.tvState.setText(R.string.state_wait);
                break;
            case "AUTH_PENDING":
                binding.tvState.setText(R.string.state_auth_pending);
                break;
            case "AUTH":
                binding.tvState.setText(R.string.state_auth);
                break;
            case "ASSIGN_IP":
                binding.tvState.setText(R.string.state_assign_ip);
                break;
            case "ADD_ROUTES":
                binding.tvState.setText(R.string.state_add_routes);
                break;
            case "CONNECTED":
                // CONNECTED can be reported more than once; only the first one starts the session
                // task. When CacheServer.isRadius is 1, RadiusConnect already ran in ProxyConnectTask.
                if(!connected){
                    progressActive=false;
                    binding.btnCircularButton1.setFinish();
                    connected=true;
                    if(CacheServer.isRadius!=1){
                        sessionWorker.execute(new ProxyConnectedTask());
                    }
                }
                // Set on every CONNECTED, including repeats.
                binding.tvState.setText(R.string.state_connected);
                break;
            case "TCP_CONNECT":
                binding.tvState.setText(R.string.state_tcp_connect);
                break;
            case "EXITING":
                binding.tvState.setText(R.string.state_exiting);
                break;
            case "GET_CONFIG":
                binding.tvState.setText(R.string.state_get_config);
                break;
            case "CONNECTING":
                binding.tvState.setText(R.string.state_connecting);
                break;
            default:
                this.updateStatusText(level);
                break;
        }
    }

    @NonNull
    private DownloadButtonProgress.OnClickListener createButtonListener() {
        return new DownloadButtonProgress.OnClickListener() {
            @Override
            public void onIdleButtonClick(View view) {
                if(view.getId()==R.id.btn_circular_Button_1){
                    if(CacheServer.id==0){
                        XToastUtils.warning(R.string.noSelectedServer);
                        return;
                    }
                    // The native calls run on a worker thread. isProxy is set at once, before the
                    // worker can clear it again by stopVpn.
                    MMKVUtils.put("isProxy",true);
                    new Thread(new ProxyConnectTask(view)).start();
                }
            }

            @Override
            public void onCancelButtonClick(View view) {
                if(view.getId()==R.id.btn_circular_Button_1){
                    // Sets the button idle at once; a later DISCONNECTED state sets it idle again.
                    connecting=false;
                    progressActive=false;
                    stopVpn();
                    binding.btnCircularButton1.setIdle();
                }
            }

            @Override
            public void onFinishButtonClick(View view) {
                if(view.getId()==R.id.btn_circular_Button_1){
                    // Leaves the button as it is; here only a later DISCONNECTED state sets it
                    // idle.
                    connecting=false;
                    progressActive=true;
                    stopVpn();
                }
            }
        };
    }

    @Override
    protected TitleBar initTitle() {
        XToast.Config.get().setGravity(Gravity.CENTER);
        binding.serverChoice.setLeftString("线路选择");
        binding.appChoice.setLeftString("指定应用");
        return null;
    }
    @Override
    protected void initViews() {
        binding.btnCircularButton1.addOnClickListener(createButtonListener());
        // loginUser and loadRecentServer make their native calls on this thread, in this order.
        loginUser();
        loadRecentServer();
        // Read after loginUser, so a successful login's marquee text is the one rolled; the list
        // holds just that string, and test is shown when nothing is stored.
        List<String> marquee = Arrays.asList(MMKVUtils.getString("marquee","test"));
        // The listener hands every entry and list back unchanged.
        binding.marquee.setOnMarqueeListener(new MarqueeTextView.OnMarqueeListener() {
            @Override
            public DisplayEntity onStartMarquee(DisplayEntity info, int position) {
                return info;
            }
            @Override
            public List<DisplayEntity> onMarqueeFinished(List<DisplayEntity> infoList) {
                return infoList;
            }
        });
        binding.marquee.startSimpleRoll(marquee);
    }
    /**
     * 加载最近使用的服务器
     */
    private void loadRecentServer(){
        try{
            // Reads uid and username from MMKV rather than CacheUser; a missing uid gives 0.
            int userId = MMKVUtils.getInt("uid",0);
            // historyCount 2 goes to GetServerRecent, whose int result is used directly as the
            // server id.
            int recentServerId = GetServerRecent(2,userId);

            String strData=GetServerDetail(userId,MMKVUtils.getString("username",null),recentServerId);
            // An empty response leaves CacheServer and the row label unchanged. A malformed one
            // throws before anything is cached and is only logged, while missing keys let
            // saveServerInfo cache part of the server.
            if(!strData.isEmpty()){
                JSONObject json = new JSONObject(strData);

                this.saveServerInfo(json);
                binding.serverChoice.setLeftString(CacheServer.title);
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void initListeners() {
        binding.serverChoice.setOnSuperTextViewClickListener(this);
        binding.appChoice.setOnSuperTextViewClickListener(this);
    }

    /**
     * Radius-side counterpart of connectSession, called by ProxyConnectTask before the tunnel
     * starts when CacheServer.isRadius is 1; no session id or timer is set up for it.
     */
    public void startRadiusConnect(){
        RadiusConnect(CacheUser.username,CacheServer.id);
    }

    public void connectSession(){
        // A new random id for each connection, which refreshOnlineStatus then sends.
        this.sessionId = UUID.randomUUID().toString();
        int result = 0;

        // Up to 3 attempts, 1 s apart, ending on a result of 0. History is synced and timer.start
        // receives this fragment whatever the last result was.
        for(int i= 0;i < 3;i++) {
            try {
                result = UnRadiusConnect(sessionId,CacheUser.userId,CacheUser.username,CacheServer.id,CacheServer.serverHost,localAddress,authId);
                // Example: results 3 then 0 give two calls and one 1 s sleep; three non-zero
                // results give three calls and three sleeps.
                if(result == 0){
                    break;
                }
                Thread.sleep(1000);
            }
            catch (InterruptedException e){}
        }
        SyncHistory(CacheUser.userId,CacheServer.id,sessionId,CacheServer.isRadius);
        // The timer gets this fragment and is stopped again by clearHistorySessions.
        timer.start(this);
    }
    
    /**
     * Sends the current sessionId, which is empty until connectSession first runs.
     */
    public void refreshOnlineStatus(){
        RefreshOnline(this.sessionId);
    }

    /**
     * Clears isProxy and marks the connected profile disconnected even when the service is not
     * bound. Returns true only when stopVPN on the bound service did not throw, and logs a
     * RemoteException through VpnStatus.
     */
    public boolean stopVpn(){
        MMKVUtils.put("isProxy",false);
        ProfileManager.setConntectedVpnProfileDisconnected(getContext());
        if(vpnService != null){
            try{
                vpnService.stopVPN(false);
                return true;
            }
            catch (RemoteException e){
                VpnStatus.logException(e);
            }
        }
        return false;
    }

    /**
     * Animates the button's progress on its own thread until progressActive is false, posting
     * every change through the given handler. ProxyConnectTask passes the button view's handler,
     * so the updates run on the UI thread.
     */
    public class ProcessesTask implements Runnable {
        DownloadButtonProgress progressButton;
        /**
         * Written by the worker and read by the posted runnables when they run, so a posted update
         * may show a later value than the one current when it was posted.
         */
        private int progress = 0;
        private Handler handler;

        public ProcessesTask(Handler handler, DownloadButtonProgress progressButton){
            this.handler = handler;
            this.progressButton = progressButton;
        }

        private void setDeterminateState() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressButton.setDeterminate();
                }
            });
        }

        private void updateProgress() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressButton.setCurrentProgress(progress);
                }
            });
        }

        @Override
        public void run() {
            try {
                int i=0;
                setDeterminateState();
                // Steps every 50 ms: progress runs 1 to 100, then the step after 100 resets it to
                // 0, so one cycle takes 101 steps, about 5 s.
                while (progressActive) {
                    Thread.sleep(50);
                    if (i < 100) {
                        ++i;
                        progress=i;
                    } else {
                        i=0;
                        progress=0;
                    }
                    updateProgress();
                }
                // Reset once the loop ends, but no update is posted for this reset.
                progress=0;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * diffIn and diffOut are halved and formatted with true as second argument, the totals with
     * false; a diffIn of 2048 is formatted as 1024. The line is built on the calling thread and
     * applied on the UI thread.
     */
    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {
        if (startTime==0)
        {
            startTime = System.currentTimeMillis()/100;
        }
        String line = String.format(getString(R.string.statusline_bytecount),
                OpenVPNService.humanReadableByteCount(in, false, getActivity().getResources()),
                OpenVPNService.humanReadableByteCount(diffIn / 2, true, getActivity().getResources()),
                OpenVPNService.humanReadableByteCount(out, false, getActivity().getResources()),
                OpenVPNService.humanReadableByteCount(diffOut / 2, true, getActivity().getResources()));

        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Shows the line only while a VPN is active; otherwise the text is cleared.
                if (VpnStatus.isVPNActive()) {
                    binding.tvBytecount.setText(line);
                } else {
                    binding.tvBytecount.setText("");
                }
            }
        });
    }
    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent) {
        // requireActivity throws IllegalStateException when the fragment is not attached;
        // otherwise the change is handled on the UI thread.
        requireActivity().runOnUiThread(() -> {
            onStateUpdated(state,level);
        });
    }

    @Override
    public void setConnectedVPN(String uuid) {

    }

    /**
     * Connect attempt started on a new thread by an idle click. It checks expiry, releases earlier
     * sessions, then either checks online limits or opens the radius session, and on success
     * messages its handler to start the spinner and the tunnel.
     */
    public class ProxyConnectTask implements Runnable{
        private View view;

        public ProxyConnectTask(View view){
            this.view = view;
        }

        /**
         * Built when the task is constructed in the click listener, so handleMessage runs on that
         * thread's looper rather than on the worker. startVpn's native calls go to a worker of
         * their own.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressActive=true;
                // The spinner posts through the button view's handler, so its updates run on the
                // UI thread.
                new Thread(new ProcessesTask(view.getHandler(),binding.btnCircularButton1)).start();
                new Thread(() -> {
                    try {
                        startVpn();
                    }
                    catch(Exception e){
                        Log.d("startVPN Exception",e.getMessage());
                        // Nothing was launched: the spinner stops and the button is idle again.
                        progressActive=false;
                        stopVpn();
                        view.post(binding.btnCircularButton1::setIdle);
                    }
                }).start();
            }
        };

        @Override
        public void run() {
            // Does nothing when a tunnel is already active.
            if(!VpnStatus.isVPNActive()){
                connecting=true;
                // An expired account ends the attempt here, before any session is released.
                if(Utils.g(CacheUser.expire) == 1){
                    XToastUtils.error("账号已过期");
                    stopVpn();
                    return;
                }

                // Earlier sessions are released and their local records deleted before the online
                // check below runs.
                clearHistory();

                // When CacheServer.isRadius is not 1, other connections are checked first; when it is 1,
                // RadiusConnect runs instead.
                if(CacheServer.isRadius!=1){
                    if(CheckMaxOnline(CacheUser.userId,CacheUser.username)!=0){
                        XToastUtils.error("账号可能已在其它设备上连接");
                        stopVpn();
                        return;
                    }
                }
                else if(CacheServer.isRadius==1){
                    startRadiusConnect();
                }
                // Reached only when the checks passed; the message carries nothing, and the
                // handler starts the spinner and startVpn.
                handler.sendMessage(new Message());
            }
        }
    }

    /**
     * connectSession sleeps between retries, so it runs on the session worker.
     */
    public class ProxyConnectedTask implements Runnable{
        @Override
        public void run() {
            connectSession();
        }
    }
}
