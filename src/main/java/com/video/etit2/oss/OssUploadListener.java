/*
 * Callbacks of an object-store upload.
 */
package com.video.etit2.oss;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.List;

public interface OssUploadListener {
    void success(List<String> pathList);

    void success(PutObjectRequest request, PutObjectResult result);

    /**
     * Gets a percent from 0 to 100 from OssManager, which sends 0 whenever the total size is not
     * positive.
     */
    void progress(int progress);

    void failure();
}
