/*
 * Factory that returns a plain HsuData for tag 0 and an HsuData2 for any other tag.
 */
package com.cybezo.rtsp.data.test2;

import com.cybezo.rtsp.data.test.HsuData2;

public class HsuData {

    public static HsuData Get(int tag){
        if(tag == 0){
            return new HsuData();
        }else {
            return new HsuData2();
        }
    }
}
