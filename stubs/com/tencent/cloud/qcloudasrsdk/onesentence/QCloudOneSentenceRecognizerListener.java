// Stand-in for the Tencent one-sentence speech recognizer (cloud service, not served): what the recognizer reports.
package com.tencent.cloud.qcloudasrsdk.onesentence;

public interface QCloudOneSentenceRecognizerListener {
    void didStartRecord();

    void didStopRecord();

    /** result is {"Response":{"Result":text}}; e is set (and result null) when recognition failed. */
    void recognizeResult(QCloudOneSentenceRecognizer recognizer, String result, Exception e);
}
