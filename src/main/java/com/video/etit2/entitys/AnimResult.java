/*
 * Payload of a job-status answer: the job status and, once done, the URL of the result video.
 */
package com.video.etit2.entitys;

public class AnimResult {
    private String status;
    private String resultUrl;

    public String getStatus() { return status; }
    public String getResultUrl() { return resultUrl; }
}
