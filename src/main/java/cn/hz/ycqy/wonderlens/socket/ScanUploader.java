/*
 * Uploads one packed scan (bitmap, JPEG quality and location) to the scan server on its own thread
 * and publishes the outcome. run() connects, writes ScanData's packBuffer and reads the reply into
 * a 10 KB little-endian buffer. It then posts a GameResponseResult: with the parsed
 * GameResponseBean on success, or with the exception on failure, which is also reported through
 * TCAgent. The channel is closed in every case.
 */
package cn.hz.ycqy.wonderlens.socket;

import android.location.Location;
import android.util.Log;

import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.bean.GameResponseBean;
import cn.hz.ycqy.wonderlens.bean.ScanData;
import cn.hz.ycqy.wonderlens.model.GameResponseResult;

import com.tendcloud.tenddata.TCAgent;

import org.greenrobot.eventbus.EventBus;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;

public class ScanUploader extends Thread {
    ScanData scanData;
    /**
     * Shared by all uploads: resolved once from CustomApplication.getScanAddress() and then
     * reused.
     */
    public static InetSocketAddress serverAddress;
    SocketChannel channel;

    public ScanUploader(android.graphics.Bitmap bitmap, float jpegQuality, Location location) {

        scanData = new ScanData(bitmap, jpegQuality, 0, 0, 0, location);

    }

    public void close(){
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            channel = null;
        }
    }


    @Override
    public void run() {
        try {
            channel = SocketChannel.open();
            channel.configureBlocking(true);
            channel.socket().setKeepAlive(true);
            channel.socket().setSoTimeout(15000);
            if(serverAddress == null){
                serverAddress = CustomApplication.getScanAddress();
            }
            // In blocking mode connect() returns only once connected, so the finishConnect() loop
            // below succeeds on its first check.
            channel.connect(serverAddress);

            while (!channel.finishConnect()) {
                Thread.sleep(10);
            }


            scanData.packBuffer.flip();
            int capacity = channel.write(scanData.packBuffer);
            Log.e("socket", "run: writen=" + capacity);

            ByteBuffer data = ByteBuffer.allocate(10 * 1024);
            data.order(ByteOrder.LITTLE_ENDIAN);


            Log.e("socket", "run: startSetting read");


            // Reads go through the socket's input stream so that the 15-second SO_TIMEOUT applies;
            // reads on the channel itself ignore it.
            ReadableByteChannel channelIn = Channels.newChannel(channel.socket().getInputStream());
            int read;
            // Ends when a single read returns at least 128 bytes or the stream ends. The count is
            // per call, not a running total, so reads of 60 and then 70 bytes lead to a third
            // read.
            do {
                read = channelIn.read(data);
                Log.e("socket", "run: read:" + read);

            } while (read < 128 && read != -1);


            final GameResponseBean responseBean = new GameResponseBean(data);
            EventBus.getDefault().post(new GameResponseResult(responseBean,null));

        } catch (Exception e) {
            e.printStackTrace();
            TCAgent.onError(CustomApplication.getInstance(),e);
            EventBus.getDefault().post(new GameResponseResult(null,e));
        }
        finally {
            close();
        }

    }
}
