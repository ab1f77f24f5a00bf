/*
 * Sends home Wi-Fi credentials to a new feeder with the Espressif ESP-Touch library, then confirms
 * the device by a TCP echo of the user's email. The confirm button starts EsptouchAsyncTask, which
 * runs the ESP-Touch task behind a progress dialog and, on success, starts three tasks in a shared
 * pool. The sender connects to the device on port 2003 and writes the email line up to ten times,
 * the receiver reads lines until one matches, and a watcher waits for TCP_end, closes the socket
 * and sets the dialog's final message on the UI thread. The tasks coordinate only through the
 * volatile socket and the two flags.
 */
package com.dradarel.wifi_feeder.device;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.espressif.iot.esptouch.demo_activity.EspWifiAdminSimple;
import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.base.BaseActivity;
import com.dradarel.wifi_feeder.common.CommonData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EsptouchActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mBack;

    private EspWifiAdminSimple mWifiAdmin;

    private TextView mTvApSsid;

    private EditText mEdtApPassword;

    private Button mBtnConfirm;

    /**
     * Read on each resume; null means the phone is not on Wi-Fi, and the confirm button stays
     * disabled.
     */
    private String ApSsid;

    /**
     * The exact line both sent to the device and expected back, in the form "::" + email + "::".
     */
    private String Email_Data;

    // 在多个线程之间共享
    private volatile Socket My_TCP_Socket = null;

    private static final int TCP_SERVER_PORT = 2003;

    /**
     * Set true only when the receiver reads a matching line; the sender stops early on it and the
     * watcher picks the success message from it.
     */
    private volatile boolean GetitBack;

    /**
     * Raised by the sender when it finishes, or by the receiver on a match; the receiver and the
     * watcher loop until it is true.
     */
    private volatile boolean TCP_end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device_config_no_vedio);
        mWifiAdmin = new EspWifiAdminSimple(this);
        mTvApSsid = findViewById(R.id.tvApSssidConnected);
        mEdtApPassword = findViewById(R.id.edtApPassword);
        mBtnConfirm = findViewById(R.id.btnConfirm);
        mBtnConfirm.setOnClickListener(this);
        mBack = findViewById(R.id.actionbar_back);
        mBack.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so switching networks in settings updates the label and the
        // button on return.
        ApSsid = mWifiAdmin.getWifiConnectedSsid();
        if (ApSsid != null) {
            mTvApSsid.setText(String.format("%s%s", getResources().getString(R.string.Feeder_config_route), ApSsid));
            mBtnConfirm.setEnabled(true);
        } else {
            mTvApSsid.setText(getResources().getString(R.string.Feeder_config_phone_need_wifi));
            mBtnConfirm.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnConfirm) {
            Log.v("devuser","click me! OK");
            String apPassword = mEdtApPassword.getText().toString();

            Email_Data = "::"+ CommonData.email(context) + "::";
            Log.i("myemail ::",Email_Data);
            String apBssid = mWifiAdmin.getWifiConnectedBssid();
            // Parameter order SSID, BSSID, password must match the params[0..2] reads in
            // doInBackground.
            new EsptouchAsyncTask().execute(ApSsid, apBssid, apPassword);
        }
        else if (v == mBack)
        {
            finish();
        }
    }

    // 接收设备回传的数据，与发送的数据一致则配网成功
    private class TCP_rec implements Runnable
    {
        @Override
        public void run() {
            BufferedReader in = null;
            try {
                // Polls without sleeping; while the socket is still null, this loop just spins
                // until it appears or TCP_end is raised.
                while (true)
                {
                    if (TCP_end == true)
                    {
                    break;
                    }
                    if (My_TCP_Socket != null) {
                        // The reader is created once from the first socket seen and reused for
                        // every later line.
                        if(in == null) {
                            in = new BufferedReader(new InputStreamReader(My_TCP_Socket.getInputStream()));
                        }
                        try {
                            if (My_TCP_Socket.isConnected()) {
                                // readLine blocks for up to the 2000 ms timeout the sender sets; a
                                // timeout is an IOException caught below, so the loop keeps going.
                                String getdata = in.readLine();
                                if (getdata != null) {
                                    System.out.println("tcp收到:" + getdata);
                                    // Only an exact match counts; any other line is logged and
                                    // reading continues.
                                    if (getdata.equals(Email_Data)) {
                                        Log.i("tcp msg sever received", "chenggong!!!!!");
                                        GetitBack = true;
                                        TCP_end = true;
                                        break;
                                    } else {
                                        Log.i("tcp msg sever received", "shibai!!!!!");
                                    }
                                }
                            }
                        }catch (IOException e){
                            e.printStackTrace();
                            Log.i("tcp msg sever received", "SocketTimeoutException");
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("tcp msg sever received", "TCP socket errAAAAAA!");
            }
        }
    }

    // 连接设备并重复发送数据
    private class TCP_SEND implements Runnable
    {
        private String buf;
        private String address;
        private int re_port;
        /**
         * Must be called before run: it stores the target and resets the shared socket and TCP_end
         * for a fresh attempt.
         */
        void tcp_set(String bf, String add, int port)
        {
            this.buf = bf;
            this.address = add;
            this.re_port = port;
            My_TCP_Socket = null;

            TCP_end = false;
        }

        @Override
        public void run() {
            InetAddress ip = null;
            try {
                ip = InetAddress.getByName(address);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return;
            }
            try {
                // Waits 800 ms before connecting; an interrupt is only logged.
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {

                My_TCP_Socket = new Socket(ip, re_port);
                System.out.println("tcp start!!");
                // This timeout also bounds each of the receiver's blocking reads.
                My_TCP_Socket.setSoTimeout(2000);
                PrintWriter out;
                // Auto-flush is on, so each println reaches the device at once.
                out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(My_TCP_Socket.getOutputStream())), true);
                // Sends at most ten times, one second apart, so the device gets about ten seconds
                // to echo; GetitBack is checked after each pause.
                for (int i=0;i<10;i++)
                {
                    if (My_TCP_Socket.isConnected())
                    {
                        out.println(buf);
                        System.out.println("tcp fa song:" + buf);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (GetitBack == true) {
                        My_TCP_Socket.close();
                        TCP_end = true;
                        break;
                    }
                }
                // Reached after the last send if no echo matched; closing the socket and raising
                // TCP_end ends the wait as a failure.
                My_TCP_Socket.close();
                TCP_end = true;
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("tcp msg sever received", "TCP socket errAAAAAA!");
            }
            // Also raised after a connect or write error, so the watcher stops in that case too.
            TCP_end = true;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class EsptouchAsyncTask extends AsyncTask<String, Void, IEsptouchResult> {

        /**
         * Guards mEsptouchTask so the cancel listener never sees it half-assigned.
         */
        private final Object mLock = new Object();
        private ProgressDialog mProgressDialog;
        private IEsptouchTask mEsptouchTask;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(EsptouchActivity.this);
            mProgressDialog.setMessage(getResources().getString(R.string.Feeder_no_configing));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    synchronized (mLock) {
                        Log.i("devuser", "progress dialog is canceled");
                        // Cancelling before doInBackground creates the task finds null and
                        // interrupts nothing.
                        if (mEsptouchTask != null) {
                            mEsptouchTask.interrupt();
                        }
                    }
                }
            });
            mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.Feeder_no_Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //按键响应事件
                        }
                    });
            mProgressDialog.show();
            mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }

        @Override
        protected IEsptouchResult doInBackground(String... params) {
            synchronized (mLock) {
                String apSsid = params[0];
                String apBssid = params[1];
                String apPassword = params[2];
                // Created under the lock, but executeForResult runs outside it so a cancel can
                // interrupt it while it runs.
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, EsptouchActivity.this);
            }
            return mEsptouchTask.executeForResult();
        }

        @Override
        protected void onPostExecute(IEsptouchResult result) {
            mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(getResources().getString(R.string.Sure_btn));
            // A cancelled result leaves the dialog message unchanged.
            if (!result.isCancelled()) {
                if (result.isSuc()) {

                    // The device's address from ESP-Touch becomes the TCP target.
                    String remo_ip = result.getInetAddress().getHostAddress();

                    // Flags are reset before any task starts so a prior attempt's result cannot
                    // leak in.
                    GetitBack = false;
                    TCP_end = false;
                     ExecutorService exec1 = Executors.newCachedThreadPool();//多线程.

                    TCP_SEND tcp_client = new TCP_SEND();
                    TCP_rec tcp_rec = new TCP_rec();
                    tcp_client.tcp_set(Email_Data,remo_ip,TCP_SERVER_PORT);
                    exec1.execute(tcp_client);
                    exec1.execute(tcp_rec);
                    // Wait for the handshake off the main thread
                    exec1.execute(new Runnable() {
                        @Override
                        public void run() {
                            while(true)
                            {
                                if (TCP_end)
                                {
                                    if (My_TCP_Socket != null) {
                                        try {
                                            My_TCP_Socket.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                                }
                            }
                            // Shutdown lets running tasks finish but accepts no new ones.
                            exec1.shutdown();
                            // The dialog belongs to the UI thread, so the final message is posted
                            // there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (GetitBack) {
                                        mProgressDialog.setMessage(getResources().getString(R.string.Feeder_config_no_success));
                                    } else {
                                        mProgressDialog.setMessage(getResources().getString(R.string.Feeder_config_no_fail));
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // ESP-Touch itself failed, so no TCP check is attempted.
                    mProgressDialog.setMessage(getResources().getString(R.string.Feeder_config_no_fail));
                }

            }
        }
    }
}
