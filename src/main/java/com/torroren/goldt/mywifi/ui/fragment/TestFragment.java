/*
 * Runs a Wi-Fi download speed test screen. A tap on the start view zeroes the stats, starts
 * NetWorkSpeedUtils timing for 15000 ms and launches batchSize OkHttp download chains, which keep
 * re-requesting while isSpeedTest is true. NetWorkSpeedUtils reports back through
 * onNetWorkSpeedChange, onSecondChange and onSpeedResult. Each of these posts to the UI thread,
 * where maxSpeed, allSpeed, speedTimes and averageSpeed are updated and shown. A SpeedTestEvent
 * starts a 2000 ms run with isBackSpeedTest set, which skips the live gauge, remaining-time and
 * result text but still posts a WiFiSpeedEvent when the result arrives. EventBus registration
 * lasts from onAttach to onDetach.
 */
package com.torroren.goldt.mywifi.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.adapter.ToWifiConnectTabEvent;
import com.torroren.goldt.mywifi.event.SpeedTestEvent;
import com.torroren.goldt.mywifi.event.WiFiChangeEvent;
import com.torroren.goldt.mywifi.event.WiFiSpeedEvent;
import com.torroren.goldt.mywifi.listener.OnFragmentInteractionListener;
import com.torroren.goldt.mywifi.ui.view.SpeedView;
import com.torroren.goldt.mywifi.util.NetWorkSpeedUtils;
import com.torroren.goldt.mywifi.util.UIMatchTools;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TestFragment extends Fragment implements View.OnClickListener, NetWorkSpeedUtils.NetWorkSpeedChangeListener {
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "TestFragment";
    private OnFragmentInteractionListener mListener;
    private NetWorkSpeedUtils mNetWorkSpeedUtils;
    private TextView mStartSpeedTestView;
    private SpeedView mSpeedView;
    private TextView mSpeedTestRemainTimeView;
    private TextView mSpeedTestResultView;
    private String mParam1;
    private String mParam2;
    /**
     * Set by startSpeedTest and cleared by stopSpeedTest and onDetach; the download chains read it
     * on OkHttp callback threads to decide whether to enqueue another request.
     */
    private boolean isSpeedTest = false;//是否正在测速
    private ExecutorService executor;
    /**
     * Number of pool threads and of download chains started by each startSpeedTestGetResult call.
     */
    private int batchSize = 8;//测速线程数
    /**
     * These four stats are reset to 0 before each button-started or event-started run, and they
     * change only inside onNetWorkSpeedChange's posted Runnable, which runs on the UI thread.
     */
    private int maxSpeed = 0;//最大速度
    private int averageSpeed = 0;//平均速度
    private int allSpeed = 0;//速度之和
    private int speedTimes = 0;//速度次数
    /**
     * Used only for values of 1000 or more after dividing by 1000, so there is always a leading
     * digit, e.g. 1500 / 1000F gives "1.50".
     */
    private DecimalFormat df = new DecimalFormat("#.00");
    // 新建OkHttpClient对象
    private static final OkHttpClient httpClient = new OkHttpClient();
    /**
     * True for a run started by SpeedTestEvent and false for one started by the button; the speed
     * callbacks check it before touching the gauge and labels.
     */
    private boolean isBackSpeedTest = false;//是否是后台切换WiFi判断网速

    public TestFragment() {
    }

    /**
     * 创建了一个新的实例
     * 使用所提供的参数
     */
    public static TestFragment newInstance(String param1, String param2) {
        // The parameters travel in the arguments Bundle rather than in fields, so the framework
        // keeps them when it recreates the fragment, and onCreate reads them back.
        TestFragment fragment = new TestFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_test, null);

        TextView textView = view.findViewById(R.id.textView4);
        UIMatchTools.getInstance(getContext()).setNotachMargins(textView);
        // speedWrapView and speedEmptyView are swapped by onWiFiChange depending on whether Wi-Fi
        // is enabled.
        speedWrapView = view.findViewById(R.id.speed_wrap_layout);
        speedEmptyView = view.findViewById(R.id.empty_layout);
        mSpeedView = view.findViewById(R.id.speedview);
        mSpeedTestResultView = view.findViewById(R.id.speed_testresult);
        mSpeedTestRemainTimeView = view.findViewById(R.id.speed_test_time);
        mStartSpeedTestView = view.findViewById(R.id.start_speedtest);
        // onClick handles both the start/cancel view and the open_wifi view by switching on the
        // view id.
        mStartSpeedTestView.setOnClickListener(this);
        view.findViewById(R.id.open_wifi).setOnClickListener(this);

        tvYanchi = view.findViewById(R.id.tv_yanchi);
        tvAverage = view.findViewById(R.id.tv_average);
        tvFast = view.findViewById(R.id.tv_fast);
        return view;
    }

    /**
     * Forwards the uri to the host only while attached, because onDetach clears mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener; otherwise attaching fails with a
        // RuntimeException before the EventBus registration below.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        EventBus.getDefault().register(this);
        // A new NetWorkSpeedUtils is created on each attach, and every test path and onDetach
        // depend on it being non-null.
        mNetWorkSpeedUtils = new NetWorkSpeedUtils(getContext());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        EventBus.getDefault().unregister(this);
        mNetWorkSpeedUtils.stopShowNetSpeed();
        // A running test's request chains end once isSpeedTest is false.
        isSpeedTest = false;
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /**
     * setSpeedView fills these with latency, average speed and maximum speed.
     */
    private TextView tvYanchi, tvAverage, tvFast;//延迟，平均速度，最大速度
    private View speedWrapView, speedEmptyView;


    /**
     * 定义结果回调
     */
    interface ResultListerning {
        void onResult();
    }

    /**
     * 结果监听
     */
    public final ResultListerning listerning = new ResultListerning() {
        @Override
        public void onResult() {
            // Called after each request ends in failure, a full body read or a thrown exception.
            // While isSpeedTest is true it enqueues the next request, so each chain keeps one
            // download in flight until the test stops.
            Log.d(TAG, "onResult");
            //还在测速
            if (isSpeedTest) {
                getResult(listerning);
            } else {
                Log.d(TAG, "线程退出");
            }
        }
    };


    /**
     * 获取结果
     */
    private void getResult(final ResultListerning listerning) {
        // Builds a GET for the fixed download URL and enqueues it. Every outcome ends in
        // listerning.onResult, and that call is what keeps the chain going.
        try {
            Request request = new Request.Builder()
                    .url("http://ltetest3.139site.com:8080/download?nocache=sdfsdfasdfasaswt4343&size=1048576")
                    .build();
            //新建一个Call对象
            Call call = httpClient.newCall(request);
            //请求加入调度
            call.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    Log.d(TAG, "onFailure" + call.toString());
                    if (listerning != null) {
                        listerning.onResult();
                    }
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    Log.d(TAG, "onResponse");
                    // The finally block lets the chain continue even when reading the body throws.
                    try {
                        // Reading the whole body downloads the data and closes the response.
                        response.body().bytes();
                    } finally {
                        if (listerning != null) {
                            listerning.onResult();
                        }
                    }
                }
            });

        } catch (Exception e) {
            // An exception while building or enqueuing the request also reaches onResult, so the
            // chain is not lost.
            Log.e(TAG, e.toString());
            if (listerning != null) {
                listerning.onResult();
            }
        }

    }

    /**
     * 开启测速，获取结果
     */
    private void startSpeedTestGetResult() {
        // Each task only enqueues an OkHttp call, so the downloads run on OkHttp's own threads.
        // shutdownNow() in stopSpeedTest() does not end them; the chains end only once isSpeedTest
        // is false. A pool left from an earlier run is shut down first so its threads end.
        if (executor != null) {
            executor.shutdownNow();
        }
        executor = Executors.newFixedThreadPool(batchSize);//设置同时执行的线程的数量
        // Starts batchSize independent chains, e.g. 8 downloads in flight at once.
        for (int i = 0; i < batchSize; i++) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    getResult(listerning);
                }
            });
        }
    }


    /**
     * 展示测试数据
     */
    private void setSpeedView() {

        // The latency figure is a random value from 10 to 69 ms, not a measurement.
        Random random = new Random();
        int yanChi = random.nextInt(60) + 10;//模拟延迟数据
        tvYanchi.setText(yanChi + "ms");


        float speedM;
        String averageStr, fastStr;
        // Speeds of 1000 or more are divided by 1000 and given the M/s suffix, e.g. averageSpeed
        // 1500 gives "1.50M/s". Smaller values keep the raw integer with K/s, e.g. 820 gives
        // "820K/s".
        if (averageSpeed >= 1000) {
            speedM = averageSpeed / 1000F;
            averageStr = df.format(speedM) + "M/s";
        } else {
            averageStr = averageSpeed + "K/s";
        }
        if (maxSpeed >= 1000) {
            speedM = maxSpeed / 1000F;
            fastStr = df.format(speedM) + "M/s";
        } else {
            fastStr = maxSpeed + "K/s";
        }

        //发送网速事件
        EventBus.getDefault().post(new WiFiSpeedEvent(yanChi, averageStr, fastStr));

        tvAverage.setText(averageStr);
        tvFast.setText(fastStr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_speedtest://开始测速
                // A tap stops a running test. Otherwise it zeroes the stats and calls
                // startSpeedTest before startSpeedTestGetResult, because isSpeedTest must already
                // be true when the first downloads finish or their chains stop after one request.
                if (isSpeedTest) {//测速中，停止测速
                    stopSpeedTest();
                } else {//未测速，开始测速
                    isBackSpeedTest = false;
                    maxSpeed = 0;
                    averageSpeed = 0;
                    speedTimes = 0;
                    allSpeed = 0;
                    startSpeedTest();
                    startSpeedTestGetResult();
                }
                break;
            case R.id.open_wifi://去连接Wi-Fi
                // Only posts ToWifiConnectTabEvent; switching to the connect tab is left to
                // whoever subscribes to it.
                EventBus.getDefault().post(new ToWifiConnectTabEvent());
                break;
        }
    }

    /**
     * 网络速度改变，速度变化监听
     */
    @Override
    public void onNetWorkSpeedChange(final long newSpeed) {
        // The update is posted to mSpeedView so that it runs on the UI thread, so nothing can be
        // done before the view has been inflated.
        if (mSpeedView == null) return;
        mSpeedView.post(new Runnable() {
            @Override
            public void run() {
                if ((int) newSpeed > maxSpeed) {
                    maxSpeed = (int) newSpeed;//最大值
                }

                // Only positive samples count toward speedTimes, while every sample is added to
                // allSpeed. For example, samples 0, 300 and 500 give speedTimes 2, allSpeed 800
                // and averageSpeed 400. The allSpeed > 0 check skips the division while all
                // samples so far were 0 and speedTimes is still 0.
                if (newSpeed > 0) {//大于0的次数
                    speedTimes++;
                }
                Log.d("onNetWorkSpeedChange", "newSpeed： " + newSpeed + "speedTimes： " + speedTimes);
                allSpeed = allSpeed + (int) newSpeed;
                if (allSpeed > 0) {
                    averageSpeed = allSpeed / speedTimes;//平均值
                }

                // Background runs still gather the stats but leave the gauge and the labels
                // untouched until onSpeedResult.
                if (!isBackSpeedTest) {
                    mSpeedView.setCurrentSpeedKb(newSpeed);
                    setSpeedView();
                }
            }
        });
    }

    /**
     * 测速时间改变
     *
     * @param second 测速时间
     */
    @Override
    public void onSecondChange(final long second) {
        Log.d(TAG, "onSecondChange-->" + second);
        mSpeedTestRemainTimeView.post(new Runnable() {
            @Override
            public void run() {
                if (!isBackSpeedTest) {
                    // A remaining time of 0 or less clears the label instead of showing "0s".
                    if (second <= 0) {
                        mSpeedTestRemainTimeView.setText("");
                    } else {
                        mSpeedTestRemainTimeView.setText("剩余时间：" + second + "s");
                    }
                }

            }
        });
    }

    @Override
    public void onSpeedResult(final long avgSpeed) {
        mSpeedView.post(new Runnable() {
            @Override
            public void run() {
                // The final result ends the run first, in both modes, which resets the button, the
                // texts, the gauge and the download chains.
                stopSpeedTest();

                if (!isBackSpeedTest) {
                    mSpeedView.setCurrentSpeedKb(avgSpeed);
                    String speedStr;
                    // avgSpeed is multiplied by 8 and shown as bandwidth. For example, 250 gives
                    // 2000 and "2.00MB", and 100 gives 800 and "800KB".
                    long dKb = avgSpeed * 8;
                    if (dKb >= 1000) {
                        speedStr = df.format(dKb / 1000F) + "MB";
                    } else {
                        speedStr = dKb + "KB";
                    }
                    mSpeedTestResultView.setText("网速很给力，相当于" + speedStr + "带宽");
                }

                // This runs for background runs too, so the WiFiSpeedEvent carrying the stats is
                // posted either way.
                setSpeedView();
            }
        });
    }

    /**
     * WiFi状态发生变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWiFiChange(WiFiChangeEvent wiFiChangeEvent) {
        // The state is read from WifiManager, not from the event. When Wi-Fi is off the speed area
        // is hidden, and stopping any test is posted to the UI queue.
        if (((WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled()) {
            //wifi开启
            speedWrapView.setVisibility(View.VISIBLE);
            speedEmptyView.setVisibility(View.GONE);
        } else {
            //wifi关闭
            speedWrapView.setVisibility(View.GONE);
            speedEmptyView.setVisibility(View.VISIBLE);
            mSpeedView.post(new Runnable() {
                @Override
                public void run() {
                    stopSpeedTest();
                }
            });

        }
    }

    /**
     * 后台切换Wi-Fi重新测速事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeedTestEvent(SpeedTestEvent dataEvent) {
        // Resets the stats like a button-started run, but sets isBackSpeedTest so the callbacks
        // skip the live UI updates, and measures for 2000 ms instead of 15000 ms.
        isBackSpeedTest = true;
        maxSpeed = 0;
        averageSpeed = 0;
        speedTimes = 0;
        allSpeed = 0;

        // A running measurement is stopped first so its timer does not keep ticking.
        mNetWorkSpeedUtils.stopShowNetSpeed();
        mNetWorkSpeedUtils.setUseTime(2000L);
        mNetWorkSpeedUtils.setNetWorkSpeedChangeListener(this);
        mNetWorkSpeedUtils.startShowNetSpeed();
        startSpeedTestGetResult();
    }

    /**
     * Used both to cancel and to finish a run: it returns the button to "开始测速", clears both
     * labels, drops the gauge to 0 and clears isSpeedTest so the download chains wind down.
     */
    private void stopSpeedTest() {
        if (executor != null) {
            executor.shutdownNow();
        }
        mSpeedTestRemainTimeView.setText("");
        mSpeedTestResultView.setText("");
        mNetWorkSpeedUtils.stopShowNetSpeed();
        mStartSpeedTestView.setText("开始测速");
        isSpeedTest = false;
        mSpeedView.setCurrentSpeedKb(0L);
    }

    /**
     * 开始测速
     */
    private void startSpeedTest() {
        // The flag is set before timing starts. Stopping NetWorkSpeedUtils first discards a timer
        // left running, for example by a background run, before the 15000 ms window begins.
        isSpeedTest = true;
        mNetWorkSpeedUtils.stopShowNetSpeed();
        mNetWorkSpeedUtils.setUseTime(15000L);
        mNetWorkSpeedUtils.setNetWorkSpeedChangeListener(this);
        mNetWorkSpeedUtils.startShowNetSpeed();
        mStartSpeedTestView.setText("取消");
        mSpeedTestResultView.setText("");
    }

}
