/*
 * Hosts a screen where the user pastes a video link or share text, picks one of four remote
 * parsing services with buttons, and plays the resulting video in an ExoPlayer view. Each parse
 * button starts a ParseTask. The chosen service method runs off the main thread, stores the found
 * address in the shared videoStandardInfo field, and calls publishProgress so playback starts on
 * the main thread; onPostExecute then reports the result and reveals the download button. Once
 * storage write permission is granted, the download button starts a DownloadTask that saves the
 * address held in videoStandardInfo as an .mp4 in external storage behind a progress bar. initView
 * must run before the lifecycle callbacks, which use the player, input field and audio focus
 * helper it creates.
 */
package com.zallazo.niuniuparse.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fingerth.supdialogutils.SYSDiaLogUtils;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Log;
import com.google.gson.Gson;
import com.zallazo.niuniuparse.BaseActivity;
import com.zallazo.niuniuparse.R;
import com.zallazo.niuniuparse.manger.AudioFocusManger;
import com.zallazo.niuniuparse.mode.FirstJsonModel;
import com.zallazo.niuniuparse.mode.FourthJsonModel;
import com.zallazo.niuniuparse.mode.SecondJsonModel;
import com.zallazo.niuniuparse.mode.ThirdJsonModel;
import com.zallazo.niuniuparse.mode.VideoStandardInfo;
import com.zallazo.niuniuparse.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import space.wangjiang.toaster.Toaster;

public class WatermarkFragment extends BaseFragment implements View.OnClickListener {
    private final static String TAG = "WatermarkFragment";
    private View view;

    private SimpleExoPlayer exoPlayer;
    private EditText videoUrl;
    private Button first;
    private Button second;
    private Button third;
    private Button fourth;
    private AudioFocusManger audioFocusManger;
    private PlayerView videoShow;
    private Button downVideo;


    /**
     * Written by whichever parse method succeeds on a background thread, and read on the main
     * thread for playback and download. A failed parse does not reset it, so it keeps the last
     * successful address.
     */
    private VideoStandardInfo videoStandardInfo;

    @Override
    public View initView() {
        view = LayoutInflater.from(mainActivity).inflate(R.layout.watermark_fragment, null);
        videoUrl = view.findViewById(R.id.video_url);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8.0 (O) 及以上
            videoUrl.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);//关闭自动填充
        }
        first = view.findViewById(R.id.first);
        second = view.findViewById(R.id.second);
        third = view.findViewById(R.id.third);
        fourth = view.findViewById(R.id.fourth);
        videoShow = view.findViewById(R.id.video_show);
        // The player created here is bound to the view below and released in onDestroy.
        exoPlayer = ExoPlayerFactory.newSimpleInstance(mainActivity);
        videoShow.setPlayer(exoPlayer);
        downVideo = view.findViewById(R.id.video_down);
        first.setOnClickListener(this);
        second.setOnClickListener(this);
        third.setOnClickListener(this);
        fourth.setOnClickListener(this);
        downVideo.setOnClickListener(this);
        // The helper is built around this player, and audio focus is requested once here while the
        // view is built.
        audioFocusManger = new AudioFocusManger((AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE), exoPlayer);
        audioFocusManger.myRequestAudioFocus();
        // Plays a bundled asset before anything is parsed; the same asset is used again when a
        // parse yields an empty address.
        mainActivity.playVideo(mainActivity, exoPlayer, "file:///android_asset/111.webm");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the playback controls back each time the fragment resumes.
        videoShow.showController();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoUrl.clearFocus();
        // Only pauses playback and keeps the player alive, so it can continue after onResume;
        // onDestroy does the release.
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
        audioFocusManger.myAbandonAudioFocusRequest();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // After release the player cannot be used again, so this must stay the last use of
        // exoPlayer.
        if (exoPlayer != null) {
            exoPlayer.release();
        }
    }

    @Override
    public void onClick(View view) {
        // Each parse button passes the field text plus a service number string, "1" to "4", as the
        // task's second parameter, and doInBackground picks the service from that number.
        switch (view.getId()) {
            case R.id.first:
                if (!TextUtils.isEmpty(videoUrl.getText())) {
                    // The thread pool executor lets several parse tasks run at once instead of
                    // queuing on the default serial executor; each writes videoStandardInfo, so
                    // the last one to succeed decides what plays and what gets downloaded.
                    new ParseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoUrl.getText().toString(), "1");
                } else {
                    Toaster.error(mainActivity, "视频连接不能为空", Toast.LENGTH_LONG).show();
                }
                videoUrl.clearFocus();
                break;
            case R.id.second:
                if (!TextUtils.isEmpty(videoUrl.getText())) {
                    new ParseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoUrl.getText().toString(), "2");
                } else {
                    Toaster.error(mainActivity, "视频连接不能为空", Toast.LENGTH_LONG).show();
                }
                videoUrl.clearFocus();
                break;
            case R.id.third:
                if (!TextUtils.isEmpty(videoUrl.getText())) {
                    new ParseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoUrl.getText().toString(), "3");
                } else {
                    Toaster.error(mainActivity, "视频连接不能为空", Toast.LENGTH_LONG).show();
                }
                videoUrl.clearFocus();
                break;
            case R.id.fourth:
                if (!TextUtils.isEmpty(videoUrl.getText())) {
                    new ParseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoUrl.getText().toString(), "4");
                } else {
                    Toaster.error(mainActivity, "视频连接不能为空", Toast.LENGTH_LONG).show();
                }
                videoUrl.clearFocus();
                break;
            case R.id.video_down:
                // Without write permission this tap only shows the system request (request code 1)
                // and starts no download.
                if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    LogUtils.e(TAG, "下载视频");
                    // Downloads the address from the most recent successful parse, using the
                    // default serial executor.
                    new DownloadTask().execute(videoStandardInfo.getVideoUrl());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Takes [input text, service number] and returns whether parsing succeeded. publishProgress
     * carries no values and only signals that videoStandardInfo is ready, so playback starts
     * before the dialog is dismissed.
     */
    private class ParseTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog shown here is dismissed in onPostExecute whichever way the parse ends.
            SYSDiaLogUtils.showProgressDialog(mainActivity, SYSDiaLogUtils.SYSDiaLogType.IosType, "解析中...", false, false);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            //判断是哪个接口
            if (strings[1].equals("1")) {
                return firstParseUrl(strings[0]);
            } else if (strings[1].equals("2")) {
                return secondParseUrl(strings[0]);
            } else if (strings[1].equals("3")) {
                return thirdParseUrl(strings[0]);
            } else {
                // Any service number other than "1", "2" or "3" falls through to the fourth
                // service.
                return fourthParseUrl(strings[0]);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread after a parse method has set videoStandardInfo. A non-empty
            // address is played, and an empty one brings back the bundled asset.
            if (videoStandardInfo != null) {
                if (videoStandardInfo.getVideoUrl() != null && videoStandardInfo.getVideoUrl().length() > 0) {
                    mainActivity.playVideo(mainActivity, exoPlayer, videoStandardInfo.getVideoUrl());
                    Log.e(TAG, "视频下载链接     长度  " + videoStandardInfo.getVideoUrl().length());
                } else {
                    mainActivity.playVideo(mainActivity, exoPlayer, "file:///android_asset/111.webm");
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            SYSDiaLogUtils.dismissProgress();
            // Both branches clear the input field. Only success shows the download button and, if
            // one has finished loading, the interstitial ad.
            if (aBoolean) {
                downVideo.setVisibility(View.VISIBLE);
                Toaster.success(mainActivity, "解析成功", Toast.LENGTH_LONG).show();
                videoUrl.setText("");
                if (mainActivity.mInterstitialAd.isLoaded()) {
                    mainActivity.mInterstitialAd.show();
                }
            } else {
                videoUrl.setText("");
                Toaster.error(mainActivity, "解析失败，检查连接是否正确然后重新解析", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Unlike the other three services, this one sends the raw input without passing it through
         * urlManger. It posts a form field named "url" whose value is the input prefixed with
         * "url=" and accepts only code "1". Any exception, including a null model or code from an
         * empty body, is caught and turns into false.
         */
        private boolean firstParseUrl(String url) {
            if (url != null) {
                try {
                    OkHttpClient okHttpClient = BaseActivity.getHttpsClient();
                    RequestBody formBody = new FormBody.Builder().add("url", "url=" + url).build();
                    Request request = new Request.Builder().url("https://api.oioweb.cn/api/dspvideo.php").post(formBody).build();
                    LogUtils.e(TAG, request.toString());
                    Response response = okHttpClient.newCall(request).execute();
                    String JsonData = response.body().string();
                    LogUtils.e(TAG, JsonData);
                    Gson gson = new Gson();
                    FirstJsonModel firstJsonModel = gson.fromJson(JsonData, FirstJsonModel.class);
                    if (firstJsonModel.getCode().equals("1")) {
                        FirstJsonModel.VideoInfo videoInfo = firstJsonModel.getData();
                        Log.e(TAG, "第一接口解析出来的地址      " + videoInfo.getVideo());
                        // Requests the returned video address so OkHttp follows its redirects; the
                        // address finally stored is the URL of the last request in that chain.
                        Request request1 = new Request.Builder().url(videoInfo.getVideo()).build();
                        Response response1 = okHttpClient.newCall(request1).execute();
                        LogUtils.e(TAG, "重新定向的链接        " + response1.request().url().toString());
                        videoStandardInfo = new VideoStandardInfo(response1.request().url().toString());
                        // Only the final request URL is needed, so this response's body is closed
                        // unread.
                        response1.close();
                        // Assigning before publishProgress matters, because onProgressUpdate reads
                        // the field on the main thread.
                        publishProgress();
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "出错了" + e.getMessage());
                    return false;
                }
            } else {
                return false;
            }
        }

        /**
         * Works in two steps: the first call returns a plain-text token, and the second sends that
         * token in an "access-token" header, with a "version" header, together with the encoded
         * link. Only code "101" counts as success; every other outcome, including exceptions, ends
         * in the final return false.
         */
        private boolean secondParseUrl(String url) {
            String newUrl = urlManger(url);
            LogUtils.e(TAG, "当前正在使用第二接口进行解析      整理后的链接" + newUrl);
            if (newUrl != null) {
                try {
                    OkHttpClient okHttpClient = BaseActivity.getHttpsClient();
                    Request request = new Request.Builder().url("https://jx.aqzyw.cn/api/index/video").build();
                    Response response = okHttpClient.newCall(request).execute();
                    String data = response.body().string();
                    if (data != null) {
                        // Uri.encode percent-encodes the trimmed link, so its own '?', '&' and '/'
                        // characters survive as a single query value.
                        Request request1 = new Request.Builder().url("https://api.aqzyw.cn/api/5cd7c8fc30d63?url=" + Uri.encode(newUrl.trim())).addHeader("version", "v3.0").addHeader("access-token", data).build();
                        // The second call goes through a new default OkHttpClient, not the HTTPS
                        // client used for the token.
                        okHttpClient = new OkHttpClient();
                        Response response1 = okHttpClient.newCall(request1).execute();
                        String dataJson = response1.body().string();
                        Gson gson = new Gson();
                        SecondJsonModel secondJsonModel = gson.fromJson(dataJson, SecondJsonModel.class);
                        LogUtils.e(TAG, "Json数据      " + dataJson);
                        if (secondJsonModel.getCode().equals("101")) {
                            SecondJsonModel.VideoInfo videoInfo = secondJsonModel.getData();
                            LogUtils.e(TAG, "下载链接        " + videoInfo.getVideourl());
                            videoStandardInfo = new VideoStandardInfo(videoInfo.getVideourl());
                            publishProgress();
                            return true;
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "出错了  " + e.getMessage());
                }
            }
            return false;
        }

        /**
         * Makes a single GET with the trimmed link encoded into the query and treats code "101" as
         * success.
         */
        private boolean thirdParseUrl(String url) {
            String newUrl = urlManger(url);
            LogUtils.e(TAG, "当前正在使用第三接口进行解析      整理后的链接" + newUrl);
            if (newUrl != null) {
                newUrl = "https://api.w0ai1uo.org/shipin.php?url=" + Uri.encode(newUrl.trim());
                try {
                    OkHttpClient okHttpClient = BaseActivity.getHttpsClient();
                    Request request = new Request.Builder().url(newUrl).build();
                    Response response = okHttpClient.newCall(request).execute();
                    String dataJson = response.body().string();
                    Gson gson = new Gson();
                    ThirdJsonModel thirdJsonModel = gson.fromJson(dataJson, ThirdJsonModel.class);
                    if (thirdJsonModel.getCode().equals("101")) {
                        ThirdJsonModel.VideolInfo videolInfo = thirdJsonModel.getData();
                        videoStandardInfo = new VideoStandardInfo(videolInfo.getVideourl());
                        publishProgress();
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "出错了" + e.getMessage());
                    return false;
                }
            }
            return false;
        }

        /**
         * Same flow as the third service, but this response reports success in a "status" field,
         * also "101", and gives the address through getUrl.
         */
        private boolean fourthParseUrl(String url) {
            String newUrl = urlManger(url);
            LogUtils.e(TAG, "当前正在使用第四接口进行解析      整理后的链接" + newUrl);
            if (newUrl != null) {
                newUrl = "https://api.tecms.net/dsp?token=YOUR_TOKEN&key=YOUR_KEY&url=" + Uri.encode(newUrl.trim());
                try {
                    OkHttpClient okHttpClient = BaseActivity.getHttpsClient();
                    Request request = new Request.Builder().url(newUrl).build();
                    Response response = okHttpClient.newCall(request).execute();
                    String dataJson = response.body().string();
                    Gson gson = new Gson();
                    FourthJsonModel fourthJsonModel = gson.fromJson(dataJson, FourthJsonModel.class);
                    if (fourthJsonModel.getStatus().equals("101")) {
                        FourthJsonModel.VideolInfo videolInfo = fourthJsonModel.getData();
                        videoStandardInfo = new VideoStandardInfo(videolInfo.getUrl());
                        publishProgress();
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, e.getMessage());
                    e.printStackTrace();
                    return false;
                }
            }
            return false;
        }

        //从分享文本中截取出链接
        private String urlManger(String url) {
            // Text without Chinese, or without "http", is returned unchanged. Example: for "中文
            // httpAB 中", position is 3 and the tail still contains Chinese, so end is the space at
            // index 9. The result is substring(3, 10) = "httpAB " with its trailing space, which
            // callers remove with trim().
            if (isContainChinese(url)) {
                int position = url.indexOf("http");
                LogUtils.e(TAG, "http首次出现位置" + position);
                if (position != -1) {
                    String newUrl = url.substring(position, url.length());
                    if (isContainChinese(newUrl)) {
                        int end = url.indexOf(" ", position);
                        if (end == -1) {
                            // With no space after the link, the cut falls at the last '/' in the
                            // whole text, and end + 1 keeps that slash in the result.
                            end = url.lastIndexOf("/");
                        }
                        newUrl = url.substring(position, end + 1);
                    }
                    return newUrl;
                } else {
                    return url;
                }
            } else {
                return url;
            }
        }

        private boolean isContainChinese(String str) {
            // Matches one character in the common CJK Unified Ideographs range; a single such
            // character is enough to return true. The pattern is compiled again on every call.
            Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
            Matcher m = p.matcher(str);
            if (m.find()) {
                LogUtils.e(TAG, "当前有中文");
                return true;
            }
            LogUtils.e(TAG, "当前无中文");
            return false;
        }
    }

    /**
     * Takes one address, publishes whole-number percentages, and reports success as a Boolean.
     */
    public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Compared with each published percentage, and only values above it are passed to the
         * progress bar.
         */
        private int lastProgress;
        /**
         * Set in doInBackground and read in onPostExecute, so the media scan can find the saved
         * file.
         */
        private File file;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SYSDiaLogUtils.showProgressBar(mainActivity, SYSDiaLogUtils.SYSDiaLogType.RoundWidthNumberProgressBar, "正在下载");
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            InputStream inputStream = null;
            RandomAccessFile savedFile = null;
            try {
                long downloadLength = 0;
                String downloadAdress = strings[0];
                // The name comes from the current time in milliseconds and the file sits in the
                // root of external storage.
                file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".mp4");
                // Whatever length the file already has is treated as downloaded bytes, and the
                // transfer resumes from there.
                if (file.exists()) {
                    downloadLength = file.length();
                }
                long contentLength = getContentLength(downloadAdress);
                // A zero length, which getContentLength also returns for a failed request, ends
                // the task as a failure. A length equal to what is already on disk counts as
                // finished without another request.
                if (contentLength == 0) {
                    return false;
                } else if (contentLength == downloadLength) {
                    return true;
                }
                OkHttpClient client = new OkHttpClient();
                // A header value of "bytes=N-" asks the server for everything from offset N
                // onward; with N = 0 that is the whole file.
                Request request = new Request.Builder()
                        //断点下载
                        .addHeader("RANGE", "bytes=" + downloadLength + "-")
                        .url(downloadAdress)
                        .build();
                Response response = client.newCall(request).execute();
                if (response != null) {
                    inputStream = response.body().byteStream();
                    savedFile = new RandomAccessFile(file, "rw");
                    // Seeking to the already-downloaded length appends new bytes after the
                    // existing data instead of overwriting it.
                    savedFile.seek(downloadLength);//跳过已下载
                    byte[] b = new byte[1024];
                    int total = 0;
                    int len;
                    while ((len = inputStream.read(b)) != -1) {
                        total += len;
                        savedFile.write(b, 0, len);
                        // Because downloadLength is a long, the sum and the multiplication are
                        // done in long and cannot overflow an int. Example: 500,000 bytes received
                        // of 2,000,000 with nothing on disk gives 500,000 * 100 / 2,000,000 = 25.
                        int progress = (int) ((total + downloadLength) * 100 / contentLength);
                        publishProgress(progress);
                    }
                    response.body().close();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success, on exception and on the early returns alike, closing whichever
                // of the two streams was opened.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (savedFile != null) {
                        savedFile.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached only after an exception, or if the response was null.
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int currentProgress = values[0];
            if (currentProgress > lastProgress) {
                SYSDiaLogUtils.setProgressBar(currentProgress);
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                Toaster.success(mainActivity, "下载成功", Toast.LENGTH_LONG).show();
                // Only after a successful download, the new file is registered with the media
                // scanner so other apps can list it.
                MediaScannerConnection.scanFile(mainActivity, new String[]{file.getAbsolutePath()}, null, null);
                SYSDiaLogUtils.dismissProgress();
            } else {
                Toaster.error(mainActivity, "下载失败,更换接口重新解析试试看", Toast.LENGTH_LONG).show();
                SYSDiaLogUtils.dismissProgress();
            }
        }

        /**
         * Makes a full GET and reads only the declared body length before closing. Any
         * non-successful status returns 0, which makes doInBackground fail. When the server gives
         * no length, OkHttp reports -1.
         */
        private long getContentLength(String downloadUrl) throws IOException {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(downloadUrl)
                    .build();
            Response response = client.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                long contentLength = response.body().contentLength();
                response.close();
                return contentLength;
            }
            response.close();
            return 0;
        }
    }
}
