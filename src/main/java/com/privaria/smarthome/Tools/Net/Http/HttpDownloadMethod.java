/*
 * Downloads one URL to a file under the HomeApp folder unless a cached copy is already recorded,
 * then reports the outcome to the IWebClient. start moves the work to a new thread. CheckExist
 * looks up ImageHelper's URL-to-path records. On a miss, download streams the body through
 * SampleBufferClient, then records the URL and file name on success or deletes the partial file on
 * failure. m_Result is shared with the response handler, which marks server errors before the
 * success check reads it.
 */
package com.privaria.smarthome.Tools.Net.Http;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.privaria.smarthome.DB.ImageHelper;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.SampleBufferClient;
import com.privaria.smarthome.Tools.Net.WebMethod;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.CoreConnectionPNames;

public class HttpDownloadMethod extends WebMethod{

    /**
     * Path relative to the HomeApp folder; CheckExist replaces it with the cached path on a hit.
     */
    protected String m_FilePath = null;
    protected String m_Url = null;
    protected SampleBufferClient m_Writer = null;

    public HttpDownloadMethod(int id,Context context,String dir,String url){
        super(id,context);
        m_FilePath = dir;
        m_Url = url;
    }

    public HttpDownloadMethod(int id,IWebClient client,Context context,String dir,String url){
        super(id,client,context);
        m_FilePath = dir;
        m_Url = url;
    }


    /**
     * Returns true only when ImageHelper holds a path for the URL and that file still exists; a
     * record whose file is gone is deleted, so the next call downloads again.
     */
    protected boolean CheckExist(String url){
        boolean result = false;

        ImageHelper iHelper = ImageHelper.newInstance(m_Context);

        String folderDir = Environment.getExternalStorageDirectory().getPath() + "/HomeApp/";

        String existPath = iHelper.getPath(url);

        if(!TextUtils.isEmpty(existPath)){
            File f = new File(folderDir + existPath);

            if(f.exists()){
                m_FilePath = existPath;
                result = true;
            }
            else {
                iHelper.delete(url);
            }

        }


        return result;
    }

    public void download(String fileName,String url) {

        try {

            HttpGet httpGet = new HttpGet(url);
            HttpClient httpClient = HttpsClient.getHttpClient();


            // Both the connection and read timeouts are 30000 ms, that is 30 seconds.
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);

            m_Writer = new SampleBufferClient(fileName);

            ResponseHandler<Integer> handler = new ResponseHandler<Integer>() {
                @Override
                public Integer handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                    // Any status but 200 marks a server error and leaves the file empty; the
                    // returned value is not used.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        m_Result = RESULT_ERROR;
                        m_ErrorCode = ERROR_SERVER;
                        LogUtil.d("on server error  : " + response.getStatusLine().getStatusCode());
                        return 0;
                    }

                    HttpEntity entity = response.getEntity();
                    m_Writer.onChunkedData(entity);
                    return 0;
                }
            };

            httpClient.execute(httpGet, handler);

  
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("==========on post exception  : " + e.getMessage());
            m_Result = RESULT_ERROR;
            m_ErrorCode = ERROR_NETWORK;
        }

        // Closed on both paths so the output file is released before it is recorded or deleted.
        if (m_Writer != null) {
            m_Writer.close();
        }

        // m_Result starts at RESULT_SUCCESS, so it stays success unless the handler or the catch
        // set an error.
        if(m_Result == WebMethod.RESULT_SUCCESS){
            ImageHelper iHelper = ImageHelper.newInstance(m_Context);
            iHelper.insert(m_Url,fileName);

        }
        else {
            String folderDir = Environment.getExternalStorageDirectory().getPath() + "/HomeApp/";

            // Deletes by m_FilePath, which equals fileName when called from start.
            File f = new File(folderDir + m_FilePath);
            if(f.exists()){
                f.delete();
            }
        }
        // Runs on the background thread started in start.
        m_Client.onResult(this,this.m_RequestId,m_Result);
    }

    @Override
    public String getMethodName() {
        return null;
    }

    @Override
    public void start() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // On a cache hit no request is made and m_Result, still at its initial value, is
                // reported.
                if(CheckExist(m_Url)){
                    m_Client.onResult(HttpDownloadMethod.this,m_RequestId,m_Result);
                }
                else {
                    download(m_FilePath,m_Url);
                }



            }
        }).start();

    }
}
