// Stand-in for the Tencent one-sentence speech recognizer (cloud service, not served): where the recorded audio was kept.
package com.tencent.cloud.qcloudasrsdk.onesentence;

public interface QCloudOneSentenceRecognizerAudioPathListener {
    void callBackAudioPath(String audioPath);
}
