// Stand-in for Baidu's AIP OCR client (its server can't be had here): answers from the image.
package com.baidu.aip.ocr;

import com.baidu.aip.util.ImageRecognition;

import org.json.JSONObject;

public class AipOcr {
    /**
     * Credentials are ignored here.
     */
    public AipOcr(String appId, String apiKey, String secretKey) {
    }

    /** Form recognition of the image at path; timeout in milliseconds. */
    public JSONObject a(String path, long timeout) {
        return ImageRecognition.recognize("form", path, null);
    }
}
