/*
 * Decodes a binary game response from a ByteBuffer: a 12-byte header of short magic, short result
 * code, int extra length and int version, read in the buffer's current byte order, followed by an
 * optional UTF-8 JSON body. Gson parses that body into a second instance, and its nodes and
 * activity lists are copied into this one. success compares the result code with RESULT_SUCCESS.
 * The nested Effect type maps its android download URL to a file in the cache directory.
 */
package cn.hz.ycqy.wonderlens.bean;

import android.content.Context;

import cn.hz.ycqy.wonderlens.util.FileUtil;
import cn.hz.ycqy.wonderlens.util.LogUtil;

import com.google.gson.Gson;

import java.io.File;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * 游戏相关节点数据 <br>
 * 此为gson解析<br>
 */
public class GameResponseBean {

    public static final int RESULT_SUCCESS = 213;

    // gson - 在json的activity字段中
    public Active activity;
    // gson - 在json的nodes字段中
    public List<NodeBean> nodes;

    public int magic;
    /**
     * The 611 default is replaced by the header value in the constructor.
     */
    public int result = 611;
    public int version;
    public int extra_length;
    public String extraContent; // 额外json 格式字符串
    public int trainId; // 节点对应的id


    /**
     * The buffer must still be in write mode when it is passed in: flip makes the written bytes
     * readable, and a buffer that was already flipped would read from the wrong range.
     */
    public GameResponseBean(ByteBuffer bfs) {
        bfs.flip();
        magic = bfs.getShort();//魔数
        result = bfs.getShort();//返回码
        extra_length = bfs.getInt();//额外字符串长度
        version = bfs.getInt();
        LogUtil.logError("remain=" + bfs.remaining());
        if (extra_length > 0) {//有内容
            // A declared length longer than what remains throws instead of reading past the data;
            // for example, a length of 20 with 15 bytes remaining fails here.
            if (extra_length > bfs.remaining()) {
                throw new BufferUnderflowException();
            }
            byte[] flow = new byte[extra_length];
            bfs.get(flow);
            // Bad UTF-8 or JSON is only printed; the header fields stay set, and nodes, activity
            // and trainId keep their defaults.
            try {
                extraContent = new String(flow, "utf-8");
                GameResponseBean me = new Gson().fromJson(extraContent, GameResponseBean.class);
                nodes = me.nodes;
                activity = me.activity;
                // trainId takes the id of the first node and stays 0 when the list is empty or
                // absent.
                if (nodes != null && nodes.size() >0 ){
                    trainId = nodes.get(0).id;
                }
            } catch (java.lang.Exception e) {
                e.printStackTrace();
            }
        }

        LogUtil.logError("GameResponseBean: " + magic + ",result=" + result + ",extraLenth=" + extra_length + ",extraContent=" + extraContent);
    }

    /**
     * 判断是否成功
     */
    public boolean success(){
        return result == GameResponseBean.RESULT_SUCCESS;
    }



    /**
     * 扫码后定义的特效
     */
    public static class Active {
        public int nodeId;
        /**
         * 特效对象
         */
        public Effect effect;
        public String pageUrl;
    }

    public static class Effect {
        // 特效的id
        public int id;
        // 特效的值
        public String value;
        // 参数
        public String args;
        public int tracking;
        public boolean recording;
        //不同机型上，下载的路径
        public String iosUrl;
        public String androidUrl;
        //android Effect对应的文件
        public transient File file;

        /**
         * Builds the file name from the last path segment of androidUrl, so "a/b/c.zip" becomes
         * c.zip in the cache directory. The result is cached in the transient field, which Gson
         * skips. A URL with no slash returns null and is not cached, so it is checked again on
         * each call.
         */
        public File getFile(Context context) {
            if (file == null) {
                int slashIndex = androidUrl.lastIndexOf("/");
                if (slashIndex == -1) {
                    return null;
                }
                file = new File(FileUtil.getGdxCacheDir(context), androidUrl.substring(slashIndex + 1));
            }
            return file;
        }
    }

}
