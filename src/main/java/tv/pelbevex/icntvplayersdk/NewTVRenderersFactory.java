/*
 * Gives ExoPlayer one custom video renderer that can decrypt each compressed video sample in place
 * before it is queued to the decoder. buildVideoRenderers replaces the default video renderer list
 * with a single NewTVMediaCodecVideoRenderer. Its onQueueInputBuffer asks the UDrm singleton
 * whether decryption is needed. If so, it decrypts the sample buffer and maps the return code to
 * pass-through, an emptied sample, or a CryptoException. Two dump helpers can write the sample
 * before and after decryption to files, gated by a per-renderer flag.
 */
package tv.pelbevex.icntvplayersdk;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Environment;
import android.os.Handler;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Description:  自定义render工厂类。
 */
public class NewTVRenderersFactory extends DefaultRenderersFactory {
    private static final String TAG = "NewTVRenderersFactory";

    NewTVRenderersFactory(Context context) {
        super(context);
    }

    @Override
    protected void buildVideoRenderers(Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector,
                                       boolean enableDecoderFallback, Handler eventHandler, VideoRendererEventListener eventListener,
                                       long allowedVideoJoiningTimeMs, ArrayList<Renderer> out) {
        // Super is not called, and the passed mediaCodecSelector, extensionRendererMode and
        // enableDecoderFallback go unused. The renderer always gets MediaCodecSelector.DEFAULT,
        // with 50 as maxDroppedFrameCountToNotify.
        out.add(new NewTVMediaCodecVideoRenderer(context, MediaCodecSelector.DEFAULT,
                allowedVideoJoiningTimeMs, eventHandler, eventListener, 50));
    }

    private static class NewTVMediaCodecVideoRenderer extends MediaCodecVideoRenderer {

        /**
         * This flag gates the two dump calls and is cleared after the first sample that goes
         * through the decrypt branch, so each renderer dumps at most one sample.
         */
        private boolean dumpFirstRenderFrame = false;
        private Context mContext;

        NewTVMediaCodecVideoRenderer(Context context, MediaCodecSelector mediaCodecSelector,
                                     long allowedJoiningTimeMs,
                                     Handler eventHandler, VideoRendererEventListener eventListener,
                                     int maxDroppedFrameCountToNotify) {
            super(context, mediaCodecSelector, allowedJoiningTimeMs,
                    eventHandler, eventListener, maxDroppedFrameCountToNotify);
            mContext = context;
        }

        @Override
        protected void onQueueInputBuffer(DecoderInputBuffer buffer) throws ExoPlaybackException {

            // The check runs for every sample, so decryption can switch on or off between samples
            // without rebuilding the renderer.
            if (UDrm.getInstance().needDecrypt()) {
                //加密的视频帧编码数据
                ByteBuffer encyptData = buffer.data;

                if (dumpFirstRenderFrame) {
                    dumpEncryptedVideoBuffer(encyptData);
                }

                //解密实现，结果存在原buffer
                int ret = UDrm.getInstance().decrypt(encyptData, buffer.data.limit());

                if (dumpFirstRenderFrame) {
                    //重置position
                    encyptData.flip();
                    dumpDecryptedVideoBuffer(encyptData);
                    //重置limit
                    encyptData.position(encyptData.limit());
                }

                dumpFirstRenderFrame = false;

                // A return of 0 passes the sample through unchanged. A return of 1 sets the limit
                // to 0, so an empty sample is queued. Any other code throws a CryptoException with
                // error code 6 and the return value in its message.
                if (ret == 1) {
                    buffer.data.limit(0);
                    Log.i(TAG, "cancel the decrypt");
                } else if (ret != 0) {
                    Log.e(TAG, "decrypt, error :" + ret);
                    throw new MediaCodec.CryptoException(6, "decrypt error: " + ret);
                }
            }
            // Every sample reaches the base renderer, including those emptied by a return of 1.
            super.onQueueInputBuffer(buffer);
        }

        /**
         * Writes the bytes between position and limit to an appended file whose name joins
         * UDrm.DUMP_URL, UDrm.DUMP_CONTENT_ID and a millisecond timestamp. I/O failures are only
         * logged.
         */
        private void dumpDecryptedVideoBuffer(ByteBuffer encyptData) {
            FileChannel fc;
            try {
                SimpleDateFormat format = new SimpleDateFormat("yy_MM_dd_HH_mm_ss_SSS");
                String path = getSDPath(mContext) + "drm_decrypted_" + UDrm.DUMP_URL + "_" + UDrm.DUMP_CONTENT_ID + "_" + format.format(new Date()) + ".txt";
                Log.e("drm", "drm decrypted log path:" + path);
                fc = new FileOutputStream(path, true).getChannel();
                fc.write(encyptData);
                fc.close();
            } catch (FileNotFoundException e) {
                Log.e(TAG, "dumpDecryptedVideo:" + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG, "dumpDecryptedVideo:" + e.getMessage());
                e.printStackTrace();
                e.printStackTrace();
            }
        }

        /**
         * The FileChannel write advances the buffer's position to its limit, which is why
         * onQueueInputBuffer rewinds the buffer before dumping the decrypted bytes.
         */
        private void dumpEncryptedVideoBuffer(ByteBuffer encyptData) {
            FileChannel fc;
            try {
                SimpleDateFormat format = new SimpleDateFormat("yy_MM_dd_HH_mm_ss_SSS");
                String path = getSDPath(mContext) + "drm_encrypted_" + UDrm.DUMP_URL + "_" + UDrm.DUMP_CONTENT_ID + "_" + format.format(new Date()) + ".txt";
                Log.e("drm", "drm encrypted log path:" + path);
                fc = new FileOutputStream(path, true).getChannel();
                fc.write(encyptData);
                fc.close();
            } catch (FileNotFoundException e) {
                Log.e(TAG, "dumpEncryptedVideo:" + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG, "dumpEncryptedVideo:" + e.getMessage());
                e.printStackTrace();
                e.printStackTrace();
            }
        }

        /**
         * Uses the app-specific external files directory when external storage is mounted, and the
         * system root directory otherwise. The returned path always ends with "/".
         */
        public String getSDPath(Context context) {
            File sdDir = null;
            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在
            if (sdCardExist) {
                sdDir = context.getExternalFilesDir(null);//获取应用外部存储目录
            } else {
                sdDir = Environment.getRootDirectory();
            }
            return sdDir.toString() + "/";
        }
    }
}
