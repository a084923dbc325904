/*
 * Feeds a RecyclerView whose position 0 is a header showing the Wi-Fi switch state and the
 * connected network, followed by one row per network in connectModelList. The caller sets
 * wifiOpen, haveConnectWifi and connectModel through setters that only store values, so changes
 * show once the adapter is notified and rows rebind. Tapping a row posts a ConnectEvent on
 * EventBus, either at once or after a password dialog; the adapter never connects by itself.
 */
package com.torroren.goldt.mywifi.adapter;

import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.event.ConnectEvent;
import com.torroren.goldt.mywifi.ui.view.WiFiLeftView;
import com.torroren.goldt.mywifi.ui.view.WiFiRightView;
import com.torroren.goldt.mywifi.util.WiFiUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Wi-Fi列表：第0行是Wi-Fi开关状态和当前连接的Wi-Fi，其后每行一个扫描到的Wi-Fi
 */
public class ConnectAdapter extends RecyclerView.Adapter<ConnectAdapter.ViewHolder> {
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_WIFI = 1;
    /**
     * Held by reference, so the caller may change this list and then notify the adapter; list
     * index i appears at adapter position i + 1.
     */
    private final List<ConnectModel> connectModelList;
    private boolean wifiOpen;
    private boolean haveConnectWifi;
    /**
     * Read only while haveConnectWifi is true, so it must be set before that flag turns true and a
     * rebind happens.
     */
    private ConnectModel connectModel;

    public ConnectAdapter(List<ConnectModel> connectModelList) {
        this.connectModelList = connectModelList;
    }

    public void setWifiOpen(boolean wifiOpen) {
        this.wifiOpen = wifiOpen;
    }

    public void setHaveConnectWifi(boolean haveConnectWifi) {
        this.haveConnectWifi = haveConnectWifi;
    }

    public void setConnectModel(ConnectModel connectModel) {
        this.connectModel = connectModel;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEAD : TYPE_WIFI;
    }

    @Override
    public int getItemCount() {
        // One extra for the header, so an empty list still yields one item and the header always
        // shows.
        return connectModelList.size() + 1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts share one ViewHolder class; views missing from the chosen layout are left
        // null by findViewById and are not touched for that view type.
        int layout = viewType == TYPE_HEAD ? R.layout.item_connect_head : R.layout.item_connect;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (position == 0) {
            holder.tvSwitch.setText(wifiOpen ? "WLAN已开启" : "WLAN已关闭");
            // Hidden with GONE, so the header shrinks when nothing is connected.
            holder.itemView.findViewById(R.id.current_layout).setVisibility(haveConnectWifi ? View.VISIBLE : View.GONE);
            if (haveConnectWifi) {
                holder.tvName.setText(connectModel.getWifiName());
                holder.leftView.isConnect(true);
            }
            return;
        }
        // Shift back by one for the header: position 3 reads list index 2.
        final ConnectModel model = connectModelList.get(position - 1);
        holder.tvName.setText(model.getWifiName());
        holder.leftView.setCurrentWifiNum(model.getLevel());
        // INVISIBLE rather than GONE keeps the icon's space in the row.
        holder.rightView.setVisibility(model.getWifiSecurity() == WiFiUtil.SECURITY_NONE ? View.INVISIBLE : View.VISIBLE);
        holder.rightView.isKey(model.isHaveWifiConfiguration());
        holder.itemView.setOnClickListener(v -> {
            // Open networks and networks with a saved configuration need no password, so the event
            // carries null.
            if (model.getWifiSecurity() == WiFiUtil.SECURITY_NONE || model.isHaveWifiConfiguration()) {
                EventBus.getDefault().post(new ConnectEvent(model, null));
                return;
            }
            // The positive button posts whatever was typed, which may be empty; cancel posts
            // nothing.
            final EditText etPassword = new EditText(v.getContext());
            new AlertDialog.Builder(v.getContext())
                    .setTitle(model.getWifiName())
                    .setView(etPassword)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("连接", (dialog, which) ->
                            EventBus.getDefault().post(new ConnectEvent(model, etPassword.getText().toString())))
                    .show();
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvSwitch, tvName;
        WiFiLeftView leftView;
        WiFiRightView rightView;

        ViewHolder(View itemView) {
            super(itemView);
            tvSwitch = itemView.findViewById(R.id.tv_wifi_switch);
            tvName = itemView.findViewById(R.id.tv_wifi_name);
            leftView = itemView.findViewById(R.id.wifi_left_view);
            rightView = itemView.findViewById(R.id.wifi_right_view);
        }
    }

    /**
     * Mutable holder for one network: level drives the signal icon, wifiSecurity decides whether a
     * password is asked, and haveWifiConfiguration marks a saved network.
     */
    public static class ConnectModel {
        private String wifiName;
        private int level;
        private String capabilities;
        private int wifiSecurity;
        private boolean haveWifiConfiguration;

        public String getWifiName() {
            return wifiName;
        }

        public void setWifiName(String wifiName) {
            this.wifiName = wifiName;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getCapabilities() {
            return capabilities;
        }

        public void setCapabilities(String capabilities) {
            this.capabilities = capabilities;
        }

        public int getWifiSecurity() {
            return wifiSecurity;
        }

        public void setWifiSecurity(int wifiSecurity) {
            this.wifiSecurity = wifiSecurity;
        }

        public boolean isHaveWifiConfiguration() {
            return haveWifiConfiguration;
        }

        public void setHaveWifiConfiguration(boolean haveWifiConfiguration) {
            this.haveWifiConfiguration = haveWifiConfiguration;
        }
    }
}
