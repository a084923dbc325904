/*
 * Runs the home screen for the current Wi-Fi connection. onCreate sets an hourly refresh flag
 * through MMKV and scans installed packages into up to three app names and icons. onCreateView
 * then binds the views, fills the pie chart and the app list with stored random counts, runs
 * initView and loads a banner ad. initView switches between the connected and disconnected
 * layouts; when connected it posts a SpeedTestEvent and plays a 5 s icon animation that ends on
 * the signal level. EventBus subscriptions, live from onAttach to onDetach, deliver speed results,
 * Wi-Fi changes that rerun initView after 2 s, and enhancement and permission updates.
 */
package com.torroren.goldt.mywifi.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.bean.PieChartBean;
import com.torroren.goldt.mywifi.event.EnhanceEvent;
import com.torroren.goldt.mywifi.event.PersmissonEvent;
import com.torroren.goldt.mywifi.event.SpeedTestEvent;
import com.torroren.goldt.mywifi.event.WiFiChangeEvent;
import com.torroren.goldt.mywifi.event.WiFiSpeedEvent;
import com.torroren.goldt.mywifi.listener.OnFragmentInteractionListener;
import com.torroren.goldt.mywifi.ui.activity.ConnectActivity;
import com.torroren.goldt.mywifi.ui.activity.EnhanceActivity;
import com.torroren.goldt.mywifi.ui.activity.HardwareActivity;
import com.torroren.goldt.mywifi.ui.activity.StorgeActivity;
import com.torroren.goldt.mywifi.ui.view.PieChart_View;
import com.torroren.goldt.mywifi.util.NetUtils;
import com.torroren.goldt.mywifi.util.UIMatchTools;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The host activity must implement OnFragmentInteractionListener, or onAttach throws; the class is
 * also its own banner listener, so every ad callback below lands here.
 */
public class MainFragment extends Fragment implements UnifiedBannerADListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public MainFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MainFragment.
     */
    public static MainFragment newInstance(String param1, String param2) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created with the fragment on the main thread, so runnables posted from background
     * subscribers still run on the main thread; it carries onWiFiChange's delayed initView.
     */
    private Handler handler = new Handler();
    /**
     * Carries initView's 5 s end of the icon animation, apart from handler, whose refresh clears
     * its queue after initView. onDetach clears this one too.
     */
    private Handler animHandler = new Handler();
    /**
     * Signal level from NetUtils.checkWifiState; onResume and the animation end handle only 0 to
     * 3, and any other value leaves the icon or the strength label unchanged.
     */
    int wifiState = 0;
    private TextView tvWifiName;
    private TextView tvStrength, tvYanchi;
    private TextView tvSpeedAverage;
    private TextView tvSpeedFastest;
    private TextView tvYouhua, tvQingli;
    private Button btnEnhance;
    private Button btnConnect, btnChange;
    private ImageView ivWifi;
    /**
     * Set by initView and cleared when the 5 s animation ends, so onResume does not replace the
     * running animated background with a static icon.
     */
    boolean isInitView = false;
    private PieChart_View pieView;
    private ImageView ivAppIcon1, ivAppIcon2, ivAppIcon3;
    private TextView tvAppName1, tvAppName2, tvAppName3, tvAppNum1, tvAppNum2, tvAppNum3;
    /**
     * Filled by get(), which adds to both lists in the same branch with the same cap of three, so
     * the two lists always have equal sizes.
     */
    List<Drawable> appIcons = new ArrayList<>();
    List<String> appNames = new ArrayList<>();
    /**
     * Set by EnhanceEvent and passed as an extra when the enhance screen opens.
     */
    boolean hasEnhance = false;
    private static final String TAG = "MainFragment";
    ViewGroup bannerContainer;
    UnifiedBannerView bv;
    /**
     * True when more than an hour has passed since the stored refresh time; it lets the stored
     * counts grow at most once per stored hour.
     */
    boolean isRefresh = false;
    /**
     * Default MMKV store keeps the refresh time and every displayed count across launches.
     */
    MMKV kv = MMKV.defaultMMKV();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // A missing key reads as 0, so on first launch the gap always exceeds the hour. With a
        // stored 1,000,000 and a current 4,000,000, the gap is 3,000,000 ms, under 3,600,000, so
        // there is no refresh.
        long currentTime = kv.decodeLong("currentTime", 0);
        long timeNow = System.currentTimeMillis();
        if (timeNow - currentTime > 60 * 60 * 1000) {
            // The timestamp is rewritten only when a refresh happens, so the hour is counted from
            // the last refresh, not from the last open.
            kv.encode("currentTime", System.currentTimeMillis());
            isRefresh = true;
        } else {
            isRefresh = false;
        }
        get();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout attributes are not resolved against a
        // container.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_main, null);

        TextView textView = view.findViewById(R.id.textView4);
        UIMatchTools.getInstance(getContext()).setNotachMargins(textView);
        bannerContainer = view.findViewById(R.id.bannerContainer);
        ivAppIcon1 = view.findViewById(R.id.iv_app_icon1);
        ivAppIcon2 = view.findViewById(R.id.iv_app_icon2);
        ivAppIcon3 = view.findViewById(R.id.iv_app_icon3);
        tvAppName1 = view.findViewById(R.id.iv_app_name1);
        tvAppName2 = view.findViewById(R.id.iv_app_name2);
        tvAppName3 = view.findViewById(R.id.iv_app_name3);
        tvAppNum1 = view.findViewById(R.id.iv_app_num1);
        tvAppNum2 = view.findViewById(R.id.iv_app_num2);
        tvAppNum3 = view.findViewById(R.id.iv_app_num3);
        ivWifi = view.findViewById(R.id.iv_wifi);
        tvWifiName = view.findViewById(R.id.tv_wifi_name);
        tvStrength = view.findViewById(R.id.tv_strength);
        tvYanchi = view.findViewById(R.id.tv_yanchi);
        tvSpeedAverage = view.findViewById(R.id.tv_speed_average);
        tvSpeedFastest = view.findViewById(R.id.tv_speed_fastest);
        tvYouhua = view.findViewById(R.id.tv_youhua);
        tvYouhua.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), HardwareActivity.class);
            startActivity(intent);
        });
        tvQingli = view.findViewById(R.id.tv_qingli);
        tvQingli.setOnClickListener(v -> startActivity(new Intent(getActivity(), StorgeActivity.class)));
        btnEnhance = view.findViewById(R.id.btn_enhance);
        btnEnhance.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), EnhanceActivity.class);
            intent.putExtra("hasEnhance", hasEnhance);
            startActivity(intent);
        });
        btnConnect = view.findViewById(R.id.btn_connect);
        // With Wi-Fi off, the first tap only asks to enable it; the connect screen opens on a
        // later tap once Wi-Fi reports enabled.
        btnConnect.setOnClickListener(v -> {
            WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            } else {
                Intent intent = new Intent(getActivity(), ConnectActivity.class);
                startActivity(intent);
            }
        });
        pieView = view.findViewById(R.id.pie_view);
        btnChange = view.findViewById(R.id.btn_change);
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ConnectActivity.class);
                startActivity(intent);
            }
        });

        List<PieChartBean> data = new ArrayList<>();
        int wifiNum = kv.decodeInt("wifiNum", 0);
        int yidongNum = kv.decodeInt("sujuNum", 0);
        // Only a zero stored wifiNum triggers new values, and the stored sujuNum is then replaced
        // too: wifi becomes 100 to 399 and mobile 50 to 349. On a refresh each grows by 0 to 19,
        // for example 250 plus 13 gives 263.
        if (wifiNum == 0) {
            Random r = new Random();
            wifiNum = r.nextInt(300) + 100;
            yidongNum = r.nextInt(300) + 50;
        } else {
            if ( isRefresh ) {
                Random r = new Random();
                wifiNum += r.nextInt(20);
                yidongNum += r.nextInt(20);
            }
        }
        // Both counts are written back every time, so within the hour the chart shows the same
        // numbers on each open.
        kv.encode("wifiNum", wifiNum);
        kv.encode("sujuNum", yidongNum);
        data.add(new PieChartBean(Color.parseColor("#4CAF50"), wifiNum, "wifi"));
        data.add(new PieChartBean(Color.parseColor("#2196F3"), yidongNum, "移动网络"));
        pieView.setData(data);

        // Must follow the findViewById calls, because initView sets the text and visibility of
        // these views.
        initView();

        // Fewer than three collected apps leaves the list views as the layout defines them.
        if (appNames.size() >= 3) {
            ivAppIcon1.setImageDrawable(appIcons.get(0));
            ivAppIcon2.setImageDrawable(appIcons.get(1));
            ivAppIcon3.setImageDrawable(appIcons.get(2));
            tvAppName1.setText(appNames.get(0));
            tvAppName2.setText(appNames.get(1));
            tvAppName3.setText(appNames.get(2));
            int num1 = kv.decodeInt("num1", 0);
            int num2 = kv.decodeInt("num2", 0);
            int num3 = kv.decodeInt("num3", 0);
            // Only a zero num1 triggers new values: num1 becomes 150 to 349, num2 100 to 299 and
            // num3 50 to 249. On a refresh each grows by 0 to 9, so a stored 200 with a draw of 7
            // shows 207MB.
            if ( num1 == 0) {
                Random r = new Random();
                num1 = r.nextInt(200) + 150;
                num2 = r.nextInt(200) + 100;
                num3 = r.nextInt(200) + 50;
                kv.encode("num1", num1);
                kv.encode("num2", num2);
                kv.encode("num3", num3);
            } else  {
                if ( isRefresh ) {
                    Random r = new Random();
                    num1 += r.nextInt(10);
                    num2 += r.nextInt(10);
                    num3 += r.nextInt(10);
                    kv.encode("num1", num1);
                    kv.encode("num2", num2);
                    kv.encode("num3", num3);
                }
            }
            tvAppNum1.setText(num1 + "MB");
            tvAppNum2.setText(num2 + "MB");
            tvAppNum3.setText(num3 + "MB");
        }
        getBanner();
        return view;
    }

    /**
     * Removes and destroys any previous banner before creating a new one, so the container holds
     * at most one; loadAD reports its result through this class's listener methods.
     */
    private void getBanner() {
        if (bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
        bv = new UnifiedBannerView(getActivity(), "YOUR_BANNER_POS_ID", this);
        bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
        bv.loadAD();
    }

    /**
     * Full screen width with height width / 6.4; a 1080 px wide display gives 168.75, rounded to
     * 169 px.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x,
                Math.round(screenSize.x / 6.4f));
    }

    @Override
    public void onResume() {
        super.onResume();
        Random r = new Random();
        // Resuming reloads the banner about half the time.
        int value = r.nextInt(2); //[0,2)范围的int值
        if ( value == 1) {
            getBanner();
        }
        // Restores the static icon for the stored level only when no animation is running, so a
        // resume during the 5 s sequence does not cut it short.
        if (NetUtils.isWifiConnected(getContext()) && !isInitView) {
            switch (wifiState) {
                case 0:
                    ivWifi.setBackgroundResource(R.drawable.wifi1);
                    break;
                case 1:
                    ivWifi.setBackgroundResource(R.drawable.wifi2);
                    break;
                case 2:
                    ivWifi.setBackgroundResource(R.drawable.wifi3);
                    break;
                case 3:
                    ivWifi.setBackgroundResource(R.drawable.wifi4);
                    break;
            }
        }
    }

    /**
     * Both branches reset every speed field to dashes; only the connected branch fills the name,
     * starts the animation and schedules its end.
     */
    private void initView() {
        isInitView = true;
        if (getContext() != null && NetUtils.isWifiConnected(getContext())) {
            // The speed fields set below stay as dashes until onWiFiSpeedEvent writes the received
            // values.
            EventBus.getDefault().post(new SpeedTestEvent());
            wifiState = NetUtils.checkWifiState(getContext());
            tvWifiName.setText(NetUtils.getWifiInfo(getContext()));
            btnEnhance.setVisibility(View.VISIBLE);
            btnChange.setVisibility(View.VISIBLE);
            btnConnect.setVisibility(View.GONE);
            ivWifi.setBackgroundResource(R.drawable.wifi_anim);
            // The cast depends on the wifi_anim background being an animation drawable.
            AnimationDrawable animationDrawable = ((AnimationDrawable) ivWifi.getBackground());
            animationDrawable.start();
            // After 5 s the animation stops on the frame at index wifiState and the strength label
            // is set, red for level 0, white for 1 and 2, and green for 3.
            animHandler.postDelayed(() -> {
                isInitView = false;
                animationDrawable.selectDrawable(wifiState);
                animationDrawable.stop();
                switch (wifiState) {
                    case 0:
                        tvStrength.setText("微弱");
                        tvStrength.setTextColor(getResources().getColor(R.color.red));
                        break;
                    case 1:
                        tvStrength.setText("一般");
                        tvStrength.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case 2:
                        tvStrength.setText("良好");
                        tvStrength.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case 3:
                        tvStrength.setText("较强");
                        tvStrength.setTextColor(getResources().getColor(R.color.green));
                        break;
                }
            }, 5000);
            tvYanchi.setText("——");
            tvSpeedAverage.setText("——");
            tvSpeedFastest.setText("——");
        } else {
            tvWifiName.setText("未连接到wifi网络");
            btnEnhance.setVisibility(View.GONE);
            btnChange.setVisibility(View.GONE);
            btnConnect.setVisibility(View.VISIBLE);
            ivWifi.setBackgroundResource(R.drawable.wifi_slash);
            tvStrength.setText("——");
            tvYanchi.setText("——");
            tvSpeedAverage.setText("——");
            tvSpeedFastest.setText("——");
        }
    }

    /**
     * Forwards to the host activity; it does nothing after onDetach has cleared the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration lasts from attach to detach and is matched by the unregister in onDetach.
        EventBus.getDefault().register(this);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        EventBus.getDefault().unregister(this);
        // Drops any pending delayed initView and animation end so neither runs after the fragment
        // is detached.
        handler.removeCallbacksAndMessages(null);
        animHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the main thread because it writes the speed views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWiFiSpeedEvent(WiFiSpeedEvent event) {
        tvYanchi.setText(event.getYanchi() + "ms");
        tvSpeedAverage.setText(event.getAverageSpeed());
        tvSpeedFastest.setText(event.getMaxSpeed());
    }

    /**
     * Keeps, in package-list order, up to three packages that request INTERNET, do not run under
     * the system uid, and have either zero total traffic or both counters UNSUPPORTED; every
     * matching app is logged.
     */
    public void get() {
        PackageManager pm = getContext().getPackageManager();
//通过getInstalledPackages()方法获得系统包的PackageInfo类的集合
        List<PackageInfo> allPackages = pm.getInstalledPackages(0);
        for (int i = 0; i < allPackages.size(); i++) {
            PackageInfo pinfo = allPackages.get(i);
            try {
                // If a package disappears between the listing and this lookup,
                // NameNotFoundException is printed and the loop moves on.
                String[] permissions = pm.getPackageInfo(pinfo.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
                // System-process packages are excluded.
                if (permissions != null && pinfo.applicationInfo.uid != Process.SYSTEM_UID) {
                    for (String p : permissions) {
                        if (p.equals(Manifest.permission.INTERNET)) {
                            int uid = pinfo.applicationInfo.uid;
                            long rxTraffic = TrafficStats.getUidRxBytes(uid);
                            long txTraffic = TrafficStats.getUidTxBytes(uid);
                            long totalTraffic = rxTraffic + txTraffic;
                            // UNSUPPORTED is -1, so rx and tx of -1 sum to -2; the total is
                            // nonzero, but the second test still matches.
                            if (totalTraffic == 0 || (rxTraffic == TrafficStats.UNSUPPORTED && txTraffic == TrafficStats.UNSUPPORTED)) {
                                String label = pinfo.applicationInfo.loadLabel(getContext().getPackageManager()).toString();
                                if (appNames.size() < 3) {
                                    appNames.add(label);
                                }
                                Drawable icon = pinfo.applicationInfo.loadIcon(getContext().getPackageManager());
                                if (appIcons.size() < 3) {
                                    appIcons.add(icon);
                                }
                                Log.d("应用", label + ": " + totalTraffic);
                            } else {
                                //输出该应用程序的总流量信息
                                Log.d("应用11111111", pinfo.applicationInfo.loadLabel(getContext().getPackageManager()).toString() + ": " + totalTraffic);
                            }
                            // Stops scanning permissions once INTERNET is found, so each package
                            // is measured and logged at most once.
                            break;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delivered on a background thread, so the work is posted to the main-thread handler because
     * initView touches views.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onWiFiChange(WiFiChangeEvent event) {
        Log.d("onWiFiChange", "onWiFiChange" + event.getIntent().getAction());
        // After running, the runnable clears the whole queue, so a burst keeps only the first.
        // With events at 0 and 500 ms, the runnable due at 2000 ms runs initView and removes the
        // one due at 2500 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (event.getIntent().getAction()) {
                    case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    case WifiManager.WIFI_STATE_CHANGED_ACTION:
                        // Actions other than these two only clear the queue.
                        initView();
                }
                handler.removeCallbacksAndMessages(null);
            }
        }, 2000);

    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEnhanceEvent(EnhanceEvent event) {
        hasEnhance = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPersmissonEvent(PersmissonEvent event) {
        if (NetUtils.isWifiConnected(getContext())) {
            if (tvWifiName != null) {
                tvWifiName.setText(NetUtils.getWifiInfo(getContext()));
            }
        }
    }

    @Override
    public void onNoAD(AdError error) {
        String msg = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                error.getErrorCode(), error.getErrorMsg());
        Log.i(TAG, msg);
    }

    @Override
    public void onADReceive() {
        Log.i(TAG, "onADReceive");
    }

    @Override
    public void onADExposure() {
        Log.i(TAG, "onADExposure");
    }

    @Override
    public void onADClosed() {
        Log.i(TAG, "onADClosed");
        if (bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
    }

    @Override
    public void onADClicked() {
        // The extra data can be null, in which case an empty click URL is logged.
        Log.i(TAG, "onADClicked : " + (bv.getExt() != null ? bv.getExt().get("clickUrl") : ""));
    }

    @Override
    public void onADLeftApplication() {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay() {
        Log.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay() {
        Log.i(TAG, "onADCloseOverlay");
    }
}
