/*
 * Lets the user pick a local video with the system chooser and uploads it over HTTP to the device
 * returned by the device bridge. onClick opens the chooser and onActivityResult receives the
 * chosen URI. startUpload turns that URI into a file path, builds the upload URL from the device
 * IP and starts the OkHttp upload. Each upload callback posts its text change through mUI, so the
 * status TextView is changed only on the main thread.
 */
package com.taobao.motou.ui.localplay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.model.DeviceClient;
import com.yunos.tvhelper.ui.dongle.activity.BasePairActivity;
import com.yunos.tvhelper.utils.http.OkHttp;
import com.yunos.tvhelper.utils.http.OkHttpDef;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * 本地文件播放
 */
public class LocalPlayActivity extends BasePairActivity implements View.OnClickListener {

    private static final String TAG = "LocalPlayActivity";

    /**
     * Request code for the chooser; onActivityResult handles only results that carry this value.
     */
    private static final int FILE_SELECT_CODE = 100;
    /**
     * Bound to the main looper, so runnables posted from upload callbacks run on the UI thread.
     */
    private Handler mUI = new Handler(Looper.getMainLooper());

    //UI
    private ImageView videoImg;
    private TextView videoInfoTv;
    private TextView uploadInfoTv;

    /**
     * Static entry point; UiLocalPlayBu.open uses it to start this screen from any caller
     * activity.
     */
    public static void open(Activity activity) {
        Intent intent = new Intent(activity, LocalPlayActivity.class);

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_local_play);

        //UI
        videoImg = (ImageView)findViewById(R.id.video_img);
        videoInfoTv = (TextView)findViewById(R.id.video_info);
        uploadInfoTv = (TextView)findViewById(R.id.upload_info);

        findViewById(R.id.choose_file).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_file:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                try {
                    startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_SELECT_CODE);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "亲，木有文件管理器啊-_-!!", Toast.LENGTH_SHORT).show();

                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled pick, is logged and passed to
        // super, and no upload starts.
        if(resultCode != Activity.RESULT_OK){
            Log.e(TAG, "onActivityResult() error, resultCode: " + resultCode);
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == FILE_SELECT_CODE) {
            // The returned Intent can be null, so both a null Intent and a null URI lead to the
            // "read failed" toast.
            Uri uri = data == null? null: data.getData();
            if(uri != null) {
                startUpload(uri);
            }else {
                Toast.makeText(this, "读取文件失败-_-!!", Toast.LENGTH_SHORT).show();
            }
        }

        // Successful results also reach super, after this method has handled its own request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startUpload(Uri uri) {
        // The resolved path is shown as is and is also the file that OkHttp uploads.
        String path = UriUtils.getFilePathByUri(this, uri);

        videoInfoTv.setText("文件:" + path);

        // If no poll device exists or its IP is empty, the method returns after showing the file
        // name, and nothing is uploaded.
        DeviceClient client = DevBridgeManager.getInstance().getDeviceBridge().getPollDevice();
        String host = client == null? null: client.getIp();

        if(TextUtils.isEmpty(host)) {
            return;
        }

        URL url = null;
        try {
            // Builds an http URL with the device IP as host, port 7300 and path /w/upload.
            url = new URL("http", host, 7300, "/w/upload");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // A malformed URL leaves url null, and the upload is skipped after the stack trace is
        // printed.
        if(url == null) {
            return;
        }

        OkHttp.getInst().upload(path, url.toString(), new OkHttpDef.IOkHttpCb.IOkHttpProgressCallBack() {
            @Override
            public void onProgress(final long written, final long total) {
                // Progress is shown as "written:total", for example "1024:4096" when one quarter
                // of a 4096-byte file has been sent.
                mUI.post(new Runnable() {
                    public void run() {
                        uploadInfoTv.setText(written + ":" + total);
                    }
                });
            }

            @Override
            public void onResponse(final Response response) {
                try {
                    // The body is read and parsed before posting, whatever the status code. If the
                    // body is not JSON, the exception is caught below and the status text stays
                    // unchanged.
                    String res = response.body().string();
                    // optString returns an empty string when the "file" key is absent, so a
                    // success then shows just "file:".
                    final String filePath = new JSONObject(res).optString("file");

                    mUI.post(new Runnable() {
                        public void run() {
                            // A 2xx response shows the file path returned by the server; any other
                            // status shows its code, for example "result:500".
                            if(response.isSuccessful()) {
                                try {
                                    uploadInfoTv.setText("file:" + filePath);
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else {
                                uploadInfoTv.setText("result:" + response.code());
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, final IOException e) {

                mUI.post(new Runnable() {
                    public void run() {
                        // String.valueOf writes the exception's toString, for example its class
                        // name and message.
                        uploadInfoTv.setText("fail:" + String.valueOf(e));
                    }
                });
            }
        });
    }
}
