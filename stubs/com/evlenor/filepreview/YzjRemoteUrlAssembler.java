// Stand-in for the host framework's remote URL assembler (host program, not served): file pictures on the portal server.
package com.evlenor.filepreview;

import com.ixvilix.unity.network.HttpManager;

public class YzjRemoteUrlAssembler {

    /**
     * 文件缩略图地址，size 如 "w260"
     */
    public static String getDocumentPicUrl(String fileId, String size) {
        return HttpManager.toServer("https://api.mobile-portal.example/app/file/v1/file/" + fileId + "/thumbnail?size=" + size);
    }
}
