// Stand-in for Baidu's AIP image client (its server can't be had here): answers from the image
// and the options given.
package com.baidu.aip.imageclassify;

import com.baidu.aip.util.ImageRecognition;

import org.json.JSONObject;

import java.util.HashMap;

public class AipImageClassify {
    /**
     * Credentials are ignored here; Baidu's client authenticates with them.
     */
    public AipImageClassify(String appId, String apiKey, String secretKey) {
    }

    /** Sets the connection timeout in milliseconds; no connection is made here. */
    public void a(int timeout) {
    }

    /** Receipt recognition. */
    public JSONObject a(String path, HashMap<String, String> options) {
        return ImageRecognition.recognize("receipt", path, options);
    }

    /** VAT invoice recognition. */
    public JSONObject b(String path, HashMap<String, String> options) {
        return ImageRecognition.recognize("vat_invoice", path, options);
    }

    /** Vehicle license recognition. */
    public JSONObject q(String path, HashMap<String, String> options) {
        return ImageRecognition.recognize("vehicle_license", path, options);
    }
}
