/*
 * Uploads files to the object store. Endpoint and bucket come from the system properties
 * "vtb.oss.endpoint" and "vtb.oss.bucket" so that a local server can stand in for the store.
 */
package com.video.etit2.oss;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.video.etit2.common.App;

public class OssManager {
    private static OssManager instance;

    public static synchronized OssManager getInstance() {
        if (instance == null) {
            instance = new OssManager();
        }
        return instance;
    }

    /**
     * Puts the local file under objectName; the listener hears progress in percent, then
     * success or failure.
     */
    public void updatePictureFileToIjjStatic(String localPath, String objectName, OssUploadListener listener) {
        String endpoint = System.getProperty("vtb.oss.endpoint", "http://127.0.0.1:8765/oss");
        ClientConfiguration conf = new ClientConfiguration();
        // Keeps the endpoint's path; an IP endpoint gets path-style URLs: <endpoint>/<bucket>/<key>.
        conf.setCustomPathPrefixEnable(true);
        OSS oss = new OSSClient(App.myContext, endpoint,
                new OSSPlainTextAKSKCredentialProvider("accessKeyId", "accessKeySecret"), conf);
        PutObjectRequest request = new PutObjectRequest(System.getProperty("vtb.oss.bucket", "vtb"), objectName, localPath);
        request.setProgressCallback((req, current, total) ->
                listener.progress(total > 0 ? (int) (current * 100 / total) : 0));
        oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest req, PutObjectResult result) {
                listener.success(req, result);
            }

            @Override
            public void onFailure(PutObjectRequest req, ClientException clientException, ServiceException serviceException) {
                listener.failure();
            }
        });
    }
}
