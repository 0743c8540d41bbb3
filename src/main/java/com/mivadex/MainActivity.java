/*
 * Hosts an Egret native player that runs an HTML5 game and links it to QuickSDK for login, logout,
 * payment, role reporting and exit. onCreate registers the SDK notifiers, initialises the SDK,
 * configures the player and its JavaScript interfaces, then fetches a JSON config on a background
 * thread. get posts that config to the handler, which builds the game URL from cdnurl and
 * apkVersion and shows the player. The raw config text and its spid are kept in fields that are
 * read later by sendToNative and pay. The login notifier stores a channel-prefixed account name
 * that pay also uses. Lifecycle callbacks are forwarded to the SDK, and pause and resume also go
 * to the player.
 */
package com.mivadex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class MainActivity extends Activity {

    /**
     * Full class name, used only as the tag of the sendToNative debug log.
     */
    private final String TAG = MainActivity.class.getName();
    private EgretNativeAndroid nativeAndroid;
    /**
     * Self reference that the anonymous handler, dialog listener and SDK calls use to reach this
     * activity.
     */
    public MainActivity mainActivity = this;
    /**
     * Created in onCreate only after the OpenGL check passes; the fetch thread posts the config to
     * it.
     */
    private Handler handler;
    /**
     * Taken from the config's spid key; it stays empty until the config arrives and becomes the
     * first field of the payment extras.
     */
    private String m_szGameSpid = "";
    /**
     * Set on login success to "<channel>_<uid>"; it stays empty before any login and becomes the
     * last field of the payment extras.
     */
    private String m_szAccountName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuickSDK.getInstance().setIsLandScape(false);

        //设置初始化通知
		initQkNotifiers();

        //初始化sdk
        Sdk.getInstance().init(this, "PRODUCT_CODE_PLACEHOLDER", "PRODUCT_KEY_PLACEHOLDER");
        // The SDK lifecycle is started right after init, matching the lifecycle forwards further
        // down.
        Sdk.getInstance().onCreate(this);

        // Create the instance of EgretNativeAndroid.
        nativeAndroid = new EgretNativeAndroid(this);

        // Check the device and system on whether the game is available.
        if (!nativeAndroid.checkGlEsVersion()) {
            // When the check fails, onCreate stops here: no interfaces, no handler and no config
            // fetch, so the game never loads.
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        // These player settings are applied before initialize, which only runs later in the
        // handler.
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 0;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;

        /**
         * Expose interfaces to HTML5
         */
        setExternalInterfaces();

        // 收到服务端配置后，用其中的 cdnurl 和版本号启动游戏
        handler = new Handler(){
            // The handler is created on the UI thread in onCreate, so this runs on the main
            // thread, where setContentView is allowed.
            public void handleMessage(Message msg){
                super.handleMessage(msg);
                // The raw text is kept so that sendToNative can hand the same config back to
                // JavaScript.
                m_szJsonData = msg.getData().getString("config");
                JSONObject config = JSON.parseObject(m_szJsonData);
                String VersionStr = config.getString("apkVersion");
                String GameUrl = config.getString("cdnurl");
                m_szGameSpid = config.getString("spid");

                String gameurl = GameUrl+"?v="+VersionStr;

                // If initialize fails, only a toast is shown and the content view is never set.
                if (!mainActivity.nativeAndroid.initialize(gameurl)) {
                    Toast.makeText(mainActivity, "Initialize native failed.", Toast.LENGTH_LONG).show();
                    return;
                }

                // The player's root layout replaces the activity content only after initialize has
                // succeeded.
                mainActivity.setContentView(mainActivity.nativeAndroid.getRootFrameLayout());
            }
        };
        // The config URL is a setting: the Intent's "configUrl" extra, else the game's own server.
        final String configUrl = getIntent().getStringExtra("configUrl");
        // Network access is not allowed on Android's main thread, so the fetch runs here and hands
        // its result back through the handler.
        new Thread() {
            @Override
            public void run() {
                get(configUrl != null ? configUrl : "https://gate.example/h5json.php?resid=tfj&type=android&datatype=json","UTF-8");
            }
        }.start();
    }
    /**
     * Reads the whole response into one string, with lines joined without line breaks, and posts
     * it to handler under the key "config". A non-200 response is logged with its error body,
     * like an exception: nothing is posted and the game page is never loaded.
     */
    public void get( String url,String encode) {
        // Both are declared outside the try block so that finally can release them on every path.
        HttpURLConnection con = null;
        InputStream in = null;
        try {
            URL myUrl = new URL(url);
            con = (HttpURLConnection) myUrl.openConnection();
            con.setRequestMethod("GET");
            //* 连接超时： 15秒
            con.setConnectTimeout(15000);
            // * 读取结果超时： 60秒
            con.setReadTimeout(60000);
            // getResponseCode sends the request and blocks until the status line arrives or a
            // timeout fires.
            int responseCode = con.getResponseCode();
            // On an error status the error body is read so it can be logged. If the server sends
            // none, getErrorStream returns null and the reader below throws into the catch.
            if (HttpURLConnection.HTTP_OK == responseCode) {
                in = con.getInputStream();
            } else {
                in = con.getErrorStream();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    in, encode));
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            if (HttpURLConnection.HTTP_OK != responseCode) {
                // Throwing lets one catch block log both HTTP errors and I/O failures the same
                // way.
                throw new IOException(responseCode + " " + buffer);
            }
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("config",buffer.toString());
            msg.setData(data);
            // The message carries the config to the main thread, where handleMessage starts the
            // player.
            mainActivity.handler.sendMessage(msg);
        } catch (Exception e) {
            // Failures are only logged: there is no retry, and the handler never runs.
            Log.e("", "向[" + url + "]发送GET请求时异常：", e);

        } finally {
            // The stream is closed before disconnect. A failed close is printed and does not stop
            // the disconnect.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }
    }
    /**
     * 游戏生命周期
     */
    @Override
    protected void onStart() {
        super.onStart();
        Sdk.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Sdk.getInstance().onRestart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is paused and resumed along with the activity, before the SDK is notified.
        nativeAndroid.pause();
        Sdk.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
        Sdk.getInstance().onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Sdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Sdk.getInstance().onDestroy(mainActivity);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Sdk.getInstance().onActivityResult(mainActivity, requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
    	// Returning true for Back consumes the key, so the default finish does not run; leaving
    	// the game goes only through exitGame.
    	boolean result = true;
    	switch (keyCode)
    	{
    	case KeyEvent.KEYCODE_BACK://返回键
    		exitGame();
    		break;
    	default:
    		result = super.onKeyDown(keyCode, keyEvent);
    		break;
    	}
    	return result;
    }
	/**
	 * Raw config text; it is null until the handler has run, so a sendToNative call before that
	 * sends null to JavaScript.
	 */
	private String m_szJsonData;
    private void setExternalInterfaces() {

        // The incoming message is only logged; the reply is always the whole config, sent through
        // sendToJS.
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.d(TAG, "Native get message: " + message);
                nativeAndroid.callExternalInterface("sendToJS", m_szJsonData);
            }
        });

        nativeAndroid.setExternalInterface("login", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                login();
            }
        });

        nativeAndroid.setExternalInterface("logout", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                logout();
            }
        });

        // The message must be a JSON object string with the keys read in pay.
        nativeAndroid.setExternalInterface("pay", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                pay(JSON.parseObject(message));
            }
        });    
        // The message must be a JSON object string with the keys read in setUserInfo, dataType
        // included.
        nativeAndroid.setExternalInterface("collectuserdata", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                setUserInfo(JSON.parseObject(message));
            }
        });    
    }

    //登录接口
    private void login(){        
    	User.getInstance().login(mainActivity);
    }
    //注销接口
    private void logout(){
		User.getInstance().logout(mainActivity);
    }
    //弹出退出界面
    private void exitGame(){
		// If the SDK shows its own exit dialog, exit is called directly; otherwise the game asks
		// first, and Cancel (null listener) only dismisses the dialog.
		if (QuickSDK.getInstance().isShowExitDialog()) {
			//游戏退出接口
			Sdk.getInstance().exit(mainActivity);
		} else {
			new AlertDialog.Builder(mainActivity).setTitle("退出").setMessage("是否退出游戏?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The outcome arrives at the ExitNotifier set in initQkNotifiers.
							Sdk.getInstance().exit(mainActivity);
						}
					}).setNegativeButton("取消", null).show();
		}
    }
    
	//支付接口，cp调用该接口发起支付        
    private void pay(JSONObject data){
    	// Role keys in the pay message are all lower case, unlike the camel-case keys read in
    	// setUserInfo.
    	GameRoleInfo gameRole = new GameRoleInfo();
    	gameRole.setServerID(data.getString("serverid"));//角色所在的服务器ID
    	gameRole.setServerName(data.getString("servername"));//角色所在的服务器名称
    	gameRole.setGameRoleName(data.getString("rolename"));//角色名
    	gameRole.setGameRoleID(data.getString("roleid"));//角色ID
    	gameRole.setGameUserLevel(data.getString("rolelevel"));//角色等级
    	gameRole.setVipLevel(data.getString("vip"));//角色Vip等级
    	gameRole.setGameBalance(data.getString("moneynum"));//角色拥有货币数量
    	gameRole.setPartyName(data.getString("partynName"));//角色所属帮派

		OrderInfo order = new OrderInfo();
		order.setCpOrderID(data.getString("orderid"));//游戏订单号
		order.setGoodsName(data.getString("goodsname"));//商品名
		order.setCount(data.getInteger("goodscount"));//购买商品个数
		order.setAmount(data.getDouble("amount"));//支付的金额
		order.setGoodsID(data.getString("goodsid"));//商品ID
		// Five fields joined by "_@@_": spid "s1", server "7", channel 101, payType "2" and
		// account "101_u9" give "s1_@@_7_@@_101_@@_2_@@_101_u9".
		String szExtrasParams = String.format("%s_@@_%s_@@_%s_@@_%s_@@_%s",m_szGameSpid,data.getString("serverid"),getChannelType(),data.getString("payType"),m_szAccountName);
		order.setExtrasParams(szExtrasParams);//支付携带透传的参数

		Payment.getInstance().pay(mainActivity, order, gameRole);
    }
    public void setUserInfo(JSONObject data){
    	GameRoleInfo gameRole = new GameRoleInfo();
    	// The Integer is unboxed to int, so a message without dataType throws NullPointerException
    	// here.
    	int nDataType = data.getInteger("dataType");
    	// 只有 dataType 为 2、3、4 时才上报角色信息
    	boolean ret = false;
    	// Any other value, for example 1 or 5, leaves ret false and nothing is reported.
    	switch (nDataType){
    	case 2:
		case 3:
		case 4:
    		ret = true;
    		break;
    	}
		if(ret)
		{
			gameRole.setServerID(data.getString("serverID"));//角色所在的服务器ID
			gameRole.setServerName(data.getString("serverName"));//角色所在的服务器名称
			gameRole.setGameRoleName(data.getString("roleName"));//角色名
			gameRole.setGameRoleID(data.getString("roleID"));//角色ID
			gameRole.setGameUserLevel(data.getString("roleLevel"));//角色等级
			gameRole.setVipLevel(data.getString("vipLevel"));//角色Vip等级
			gameRole.setGameBalance(data.getString("moneyNum"));//角色拥有游戏币数量
			gameRole.setPartyName(data.getString("partyName"));//角色所属帮派

			gameRole.setRoleCreateTime(data.getString("roleCreateTime"));//角色创建时间
			gameRole.setPartyId(data.getString("prtyid")); //帮派id
			gameRole.setGameRoleGender(data.getString("rolegender"));//性别
			gameRole.setGameRolePower(data.getString("pwer")); //角色战力
			gameRole.setPartyRoleId(data.getString("partyRoleId")); //角色在帮派中的id
			gameRole.setPartyRoleName(data.getString("partyRoleName"));//角色在帮派中的名称
			gameRole.setProfessionId(data.getString("professionId"));//角色职业id
			gameRole.setProfession(data.getString("pofession")); //角色职业名称
			gameRole.setFriendlist(data.getString("friendlist")); //游戏好友关系列表
			// The last argument is true only for dataType 2, and false for 3 and 4.
			User.getInstance().setGameRoleInfo(this, gameRole, nDataType == 2);
		}
    	
    }
    /**
     * Maps the SDK channel number to the game's channel number in the range 101 to 115. Values not
     * listed pass through unchanged. The checks run in sequence, so a value changed by one check is
     * checked again by the later ones. The mapped values 101 to 115 match none of the later checks.
     */
    private int getChannelType()
    {
			// Examples: 680 becomes 102, 1023 becomes 105, and 500 stays 500. 811 becomes 101 at
			// the first check, so the 811 test in the 109 line never sees it, and only 765 yields
			// 109.
			int nChannelType = Extend.getInstance().getChannelType();
			//把拆分后的渠道号映射为游戏内使用的渠道号
			if(nChannelType==811||nChannelType==812)
				nChannelType = 101;
			if(nChannelType==680||nChannelType==681)
				nChannelType = 102;
			if(nChannelType==698||nChannelType==699)
				nChannelType = 103;
			if(nChannelType==495||nChannelType==595)
				nChannelType = 104;
			if(nChannelType==1024||nChannelType==1023)
				nChannelType = 105;
			if(nChannelType==804||nChannelType==837)
				nChannelType = 106;
			if(nChannelType==799||nChannelType==780)
				nChannelType = 107;
			if(nChannelType==524||nChannelType==525)
				nChannelType = 108;
			if(nChannelType==765||nChannelType==811)
				nChannelType = 109;
			if(nChannelType==980||nChannelType==981)
				nChannelType = 110;
			if(nChannelType==425||nChannelType==426)
				nChannelType = 111;
			if(nChannelType==664||nChannelType==956)
				nChannelType = 112;
			if(nChannelType==373||nChannelType==660)
				nChannelType = 113;
			if(nChannelType==781)
				nChannelType = 114;
			if(nChannelType==842||nChannelType==843)
				nChannelType = 115;

    	return nChannelType;
    }
	//设置通知回调
	private void initQkNotifiers() {

		// Init results are ignored; the game continues whether or not init succeeds.
		QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailed(String msg, String code) {
			}
		}).setLoginNotifier(new LoginNotifier() {
			@Override
			public void onSuccess(UserInfo info) {
				//登录成功
				if (info != null) {
			          //uid 前加上渠道号
            		int nChannelType = getChannelType();
            		// For example, channel 102 and uid "u9" give "102_u9", which is also kept for
            		// the payment extras.
            		m_szAccountName = nChannelType+"_"+info.getUID();
            		// The true argument makes fastjson keep insertion order, so the JSON lists
            		// uid, UserName and isSwitchAccount in that order.
            		JSONObject loginData = new JSONObject(true);
            		loginData.put("uid", m_szAccountName);
            		// String.valueOf turns a null user name into the text "null" rather than a
            		// JSON null.
            		loginData.put("UserName", String.valueOf(info.getUserName()));
            		// Always 0 here; a successful account switch is reported to JavaScript through
            		// switchAccount instead.
            		loginData.put("isSwitchAccount", 0);
					nativeAndroid.callExternalInterface("loginsucceed", loginData.toJSONString());
				}
			}
			@Override
			public void onFailed(String msg, String code) {
				//登录失败
			}
			@Override
			public void onCancel() {
				//取消登录
			}
		}).setLogoutNotifier(new LogoutNotifier() {
			@Override
			public void onSuccess() {
				//注销成功
				nativeAndroid.callExternalInterface("switchAccount", "");
			}
			@Override
			public void onFailed(String msg, String code) {
				//注销失败
			}
		}).setSwitchAccountNotifier(new SwitchAccountNotifier() {
			@Override
			public void onCancel() {
				//取消切换账号
			}
			@Override
			public void onSuccess(UserInfo info) {
				//切换账号成功
				if (info != null) {
					// Only a non-null user triggers the call; a null info object sends nothing.
					nativeAndroid.callExternalInterface("switchAccount", "");
				}
			}
			@Override
			public void onFailed(String msg, String code) {
			}
		}).setPayNotifier(new PayNotifier() {
			// Payment results are not passed back to JavaScript; every pay callback is empty.
			@Override
			public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
				//支付成功
			}
			@Override
			public void onFailed(String cpOrderID, String msg, String code) {
				//支付失败
			}
			@Override
			public void onCancel(String cpOrderID) {
				//取消支付
			}
		}).setExitNotifier(new ExitNotifier() {
					@Override
					public void onSuccess() {
						// The activity is finished first, then the player is told to exit.
						MainActivity.this.finish();
						nativeAndroid.exitGame();
					}

					@Override
					public void onFailed(String msg, String code) {

					}
				});
	}
}
