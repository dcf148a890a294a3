/*
 * Polls a content server for zipped frames and turns each one into decoded slices for a
 * FrameListener. All work runs as messages on one handler: a state change (1) starts or stops
 * polling, a request (2) posts to a URL ending in the last origin sequence, and the response comes
 * back as data (3) or failure (4). Data is unzipped into metadata and JPEG entries, decoded by
 * SliceProcessor and handed to the listener. While the state is "CONTENT_STATE_RECEIVING", each
 * success or failure schedules the next request, so polling continues until the state changes.
 */
package com.valvirex.sdk.module.content;

import android.graphics.Bitmap;
import android.http.HttpConnector;
import android.log.L;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.f;

import com.valvirex.module.call.data.ContentStateInfo;
import com.valvirex.util.JsonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 接收内容数据，生成内容帧
 * 
 */
public class ContentReceiver {

    private static final Logger LOGGER = Logger.getLogger("ContentRxProcessor");

    /**
     * Milliseconds of elapsedRealtime. It is the delay before the first request and before a retry
     * after failure, and the minimum spacing kept by scheduleNextRequest.
     */
    private static final long REQ_INTERVAL = 300;

    // 本地缓存的最新帧数据编号，-1为无效帧号
    private volatile long originSeq = -1;

    /**
     * Set when a request is sent and again when the next one is scheduled; scheduleNextRequest
     * measures elapsed time from it.
     */
    private long lastRequestTime = SystemClock.elapsedRealtime();

    // 解析服务端返回的zip包的缓存
    private byte[] buffer;

    private FrameListener listener;

    private f handler;

    /**
     * Cleared by parseMetadata when the envelope type is not "frames", and set back to true on
     * each restart.
     */
    private boolean typeSupported;

    private volatile String state;

    private String authKey;

    private String resId;

    private String serverUrl;

    /**
     * Holds the URL prefix ending in "&origin_seq="; each request appends the current originSeq.
     * It is emptied on stop.
     */
    private StringBuilder urlBuilder;

    private SliceProcessor sliceProcessor;
    
    private long userId;

    /**
     * Starts idle with an empty key, resource id and server URL, so nothing is requested until a
     * non-idle state arrives through postStateInfo.
     */
    public ContentReceiver(FrameListener listener) {
        this.state = "CONTENT_STATE_IDLE";
        this.authKey = "";
        this.resId = "";
        this.serverUrl = "";
        this.urlBuilder = new StringBuilder();
        this.sliceProcessor = new SliceProcessor();
        this.handler = f.a("ContentRxProcessor", 10, new MessageHandler());
        this.listener = listener;
        this.buffer = new byte[1024];
        this.typeSupported = true;
    }

    /**
     * userId is read only when startReceiving builds the URL, so it must be set before the start
     * state is posted. A later change takes effect on the next start.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void postStateInfo(ContentStateInfo stateInfo) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = stateInfo;
        sendToHandler(msg, 0);
    }

    /**
     * A repeated state is ignored. Any state other than idle, not only "CONTENT_STATE_RECEIVING",
     * rebuilds the URL and queues a first request. Example: idle to receiving resets originSeq to
     * -1 and sends the first request 300 ms later.
     */
    private void handleStateInfo(ContentStateInfo stateInfo) {
        L.i("handleCRXState " + stateInfo);
        if (stateInfo == null) {
            L.w("ContentRecvInfo is null");
        } else if (state.equals(stateInfo.getState())) {
            L.i("ContentRecvInfo state is not changed!");
        } else {
            state = stateInfo.getState();
            if ("CONTENT_STATE_IDLE".equals(stateInfo.getState())) {
                stopReceiving();
            } else {
                startReceiving(stateInfo);
                // Reset here so a type rejected during the previous session does not block the new
                // one.
                typeSupported = true;
            }
        }

    }

    /**
     * A request already in flight still posts message 3 or 4. Both handlers drop it because the
     * state is no longer receiving.
     */
    private void stopReceiving() {
        L.i("stopCRX");
        urlBuilder.setLength(0);
        cancelMessages(2);
    }

    private void startReceiving(ContentStateInfo stateInfo) {
        L.i("startCRX " + stateInfo);
        authKey = stateInfo.getAuthKey();
        resId = stateInfo.getResId();
        serverUrl = stateInfo.getServerUrl();
        urlBuilder.setLength(0);
        urlBuilder.append(serverUrl).append("/content_server/v1/getcontent").append("?res_id=").append(resId)
                .append("&user_id=" + userId + "&platform=android").append("&origin_seq=");
        // -1 marks that no frame is held, so the first request sends origin_seq=-1.
        originSeq = -1;
        // Drops any pending request so a restart does not leave two request chains running.
        cancelMessages(2);
        Message msg = Message.obtain();
        msg.what = 2;
        sendToHandler(msg, REQ_INTERVAL);
    }

    /**
     * The callbacks do no parsing themselves; they post the result back as message 3 or 4 so it is
     * handled on the handler. Any exception while building or sending the request also posts a
     * failure, which keeps the retry chain going.
     */
    private void requestContent() {
        try {
            lastRequestTime = SystemClock.elapsedRealtime();
            URI uri = new URI(urlBuilder.toString() + originSeq);
            L.i(urlBuilder.toString() + originSeq);
            android.http.a.b request = new android.http.a.b(uri);
            request.b(authKey);
            HttpConnector.postExecute(request, new HttpConnector.a() {
                @Override
                public void a(android.http.b.b response) {

                    if (response.d()) {// 请求成功
                        Object data = response.c();
                        // A successful response whose body is not a ByteBuffer counts as a
                        // failure.
                        if (data instanceof ByteBuffer) {
                            postDownloadedData((ByteBuffer) data);
                        } else {
                            postDownloadFailure();
                        }

                    } else {
                        L.i("on down failed, resp = " + response.toString());
                        postDownloadFailure();
                    }
                }

                @Override
                public void a(Exception e) {
                    L.i("on down exception");
                    e.printStackTrace();
                    postDownloadFailure();
                }
            }, authKey);
        } catch (Exception ex) {
            ex.printStackTrace();
            postDownloadFailure();
        }
    }

    /**
     * A zero delay queues the message at once. If sending throws, the error is logged and the
     * message is lost.
     */
    private void sendToHandler(Message msg, long delay) {
        try {
            if (handler != null) {
                if (delay == 0) {
                    handler.sendMessage(msg);
                } else {
                    handler.sendMessageDelayed(msg, delay);
                }
            }
        } catch (Exception ex) {
            L.w("sendMessage2Handler fail " + ex.toString());
        }
    }

    private void cancelMessages(int msgType) {
        try {
            if (handler != null) {
                handler.removeMessages(msgType);
            }
        } catch (Exception ex) {
            L.w("sendMessage2Handler fail " + ex.toString());
        }
    }

    // 通知数据下载成功
    private void postDownloadedData(ByteBuffer data) {
        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = data.array();
        sendToHandler(msg, 0);
    }

    // 通知下载失败，重新向服务器请求
    private void postDownloadFailure() {
        Message msg = Message.obtain();
        msg.what = 4;
        sendToHandler(msg, 0);
    }

    /**
     * Resetting originSeq makes the retry start again from -1. A retry is queued after
     * REQ_INTERVAL only while receiving.
     */
    private void handleDownloadFailure() {
        L.i("down load failed");
        originSeq = -1;
        if (state.equals("CONTENT_STATE_RECEIVING")) {
            Message msg = Message.obtain();
            msg.what = 2;
            sendToHandler(msg, REQ_INTERVAL);
        } else {
            L.i("handleDownloadFailure on idle state, ignore");
        }
    }

    // 解析从服务器端下载到的内容数据
    private void handleContentData(byte[] data) {
        // Drops data that arrives after a stop or after an unsupported type was seen.
        if (!state.equals("CONTENT_STATE_RECEIVING")) {
            L.i("handleContentData frame data is not valid");
            return;
        }
        ContentFrame frame = parseFrame(data);
        // This is checked before frame validity because parseFrame, through parseMetadata, is what
        // clears typeSupported. An unsupported type ends polling, since no next request is queued,
        // and reports onError. The URL is kept, so a later non-idle state restarts polling.
        if (!typeSupported) {
            L.i("unsupport content Type");
            state = "CONTENT_STATE_IDLE";
            if (listener != null) {
                listener.onError();
            }
        } else if (frame == null || !frame.isValid()) {
            L.i("handleContentData frame info is not valid");
            originSeq = -1;
            scheduleNextRequest();
        } else {
            boolean success = processSlices(frame);
            if (success) {
                if (listener != null) {
                    listener.onFrameReady(frame, sliceProcessor.getBitmaps());
                }
                // The next request asks relative to this frame's sequence.
                originSeq = frame.getMetadata().getOriginSeq();// 更新最新数据帧序列号
                scheduleNextRequest();
            } else {
                L.i("handleContentData fail to process content slices");
                originSeq = -1;
                scheduleNextRequest();
            }
        }
    }

    // 从zip包中读取内容数据
    private ContentFrame parseFrame(byte[] data) {
        // Only "metadata.txt" and entries ending in ".jpg" are read, each fully into memory
        // through the shared 1024-byte buffer; other entries are skipped. Any exception yields
        // null, which the caller treats as an invalid frame.
        ContentFrame frame = null;
        ZipInputStream zipStream = null;
        try {
            frame = new ContentFrame();
            frame.setImages(new HashMap<String, byte[]>());
            zipStream = new ZipInputStream(new ByteArrayInputStream(data));
            ZipEntry ze = null;
            while ((ze = zipStream.getNextEntry()) != null) {
                String entryName = ze.getName();
                if (entryName.equals("metadata.txt")) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int len;
                    while ((len = zipStream.read(buffer, 0, buffer.length)) > 0) {
                        baos.write(buffer, 0, len);
                    }
                    ContentFrameMetadata frameMeta = parseMetadata(baos.toByteArray());
                    // Metadata that fails to parse leaves the frame with null metadata.
                    frame.setMetadata(frameMeta != null ? new FrameMetadataWrapper(frameMeta) : null);
                } else if (entryName.endsWith(".jpg")) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int len;
                    while ((len = zipStream.read(buffer, 0, buffer.length)) > 0) {
                        baos.write(buffer, 0, len);
                    }
                    frame.getImages().put(entryName, baos.toByteArray());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            frame = null;
        } finally {
            // 关闭zip文件流
            if (zipStream != null) {
                try {
                    zipStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return frame;
    }

    // 解析元数据
    private ContentFrameMetadata parseMetadata(byte[] metadata) {
        ContentFrameMetadata frameMeta = null;
        try {
            ContentEnvelope envelope = JsonUtil.toObject(ByteBuffer.wrap(metadata), ContentEnvelope.class);
            if (envelope != null) {
                // If getType returns null, the exception is caught below and null metadata is
                // returned.
                if (!envelope.getType().equals("frames")) {
                    L.i("invalid content type " + envelope.getType());
                    typeSupported = false;
                } else {
                    frameMeta = envelope.getContent() != null ? JsonUtil.toObject(envelope.getContent(),
                            ContentFrameMetadata.class) : null;
                    L.i("metadata " + frameMeta);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return frameMeta;
    }

    // 处理帧中的图片切片
    private boolean processSlices(ContentFrame frame) {
        // decode runs only if load succeeded.
        return sliceProcessor.load(frame) && sliceProcessor.decode();
    }

    /**
     * Example: with the last request at 1000 ms and now at 1120 ms, 120 ms have elapsed, so the
     * wait is 180 ms. At 1500 ms the wait is 1 ms. If the clock has not advanced past
     * lastRequestTime, the wait also stays 1 ms.
     */
    private void scheduleNextRequest() {
        if (state.equals("CONTENT_STATE_RECEIVING")) {
            long now = SystemClock.elapsedRealtime();
            long timeToWait = 1;
            if (now > lastRequestTime) {
                long elapsedTime = now - lastRequestTime;
                if (elapsedTime < REQ_INTERVAL) {
                    timeToWait = REQ_INTERVAL - elapsedTime;
                }
            }
            lastRequestTime = now;
            Message msg = Message.obtain();
            msg.what = 2;
            sendToHandler(msg, timeToWait);
        }
    }

    // 消息类型：1 状态变化，2 请求内容，3 收到内容数据，4 下载失败
    private class MessageHandler implements Handler.Callback {

        /**
         * An unknown type or a thrown exception returns false. Exceptions are caught so later
         * messages are still handled.
         */
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = true;
            try {
                switch (msg.what) {
                case 1:
                    handleStateInfo((ContentStateInfo) msg.obj);
                    break;
                case 2:
                    requestContent();
                    break;
                case 3:
                    handleContentData((byte[]) msg.obj);
                    break;
                case 4:
                    // 下载失败，稍后重新请求
                    handleDownloadFailure();
                    break;
                default:
                    result = false;
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                result = false;
            }
            return result;
        }
    }

    /**
     * onFrameReady receives the frame together with sliceProcessor.getBitmaps(). onError is called
     * only when the content type is unsupported.
     */
    public static interface FrameListener {
        void onFrameReady(ContentFrame frame, Bitmap[][] slices);

        void onError();
    }

}
